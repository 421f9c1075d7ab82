/*
 * Draws a vertical index bar of 27 entries, "#" followed by A to Z, and turns touches on it into
 * letter selections. onTouchEvent maps the touch height to an entry, sends the raw action and then
 * the letter to the listener, and stores the entry and a pressed flag that onDraw reads to shade
 * the background and paint that entry red.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.quavero.cubinote.R;

public class LetterSideBar extends View {

    private static final int LETTER_LENGTH = 27;

    private OnLetterChangedListener listener;
    private Paint paint;
    /**
     * Entry being touched, 0 for "#" and 1 to 26 for A to Z; -1 means none is highlighted.
     */
    private int index = -1;
    private boolean isPressed;

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);

        void onTouchAction(int action);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetterSideBar);
        float textSize = typedArray.getDimension(0, 32);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        //define normal text color
        paint.setColor(getResources().getColor(R.color.black_comomon));
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //change background color to indicate touching event
        if (isPressed) {
            canvas.drawColor(getResources().getColor(R.color.letter_bar_bg));
        }

        int height = getHeight();
        int width = getWidth();
        // Each entry gets an equal slice; with a height of 540 each is 20 pixels and entry i has
        // its baseline at 20*(i+1), so "#" sits at 20 and Z at 540.
        int singleHeight = height / 27;

        //paint letter by traverse
        for (int i = 0; i < 27; i++) {
            if (index == i) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(getResources().getColor(R.color.black_comomon));
            }
            String letter = "#";
            if (i >= 1) {
                letter = "" + (char) ('A' +i -1);
            }
            float textWidth = paint.measureText(letter);
            int x = (int) (width / 2 - textWidth / 2);
            canvas.drawText(letter, x, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String letter = "#";
        // Same slicing as onDraw: with a height of 540, a touch at y=100 gives 100*27/540 = 5,
        // which is E.
        index = (int) (event.getY() * 27 / getHeight());
        if(index>=1) {
            letter = "" + (char) ('A'+index-1);
        }else{
            letter = "#";
        }
        int action = event.getAction();
        // The listener sees every action, including up and cancel, before any letter.
        if (listener != null) {
            listener.onTouchAction(action);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onLetterChanged(letter);
                }
                isPressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears both the shading and the red highlight; other actions
                // keep the current state and only redraw.
                isPressed = false;
                index = -1;
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }
}
