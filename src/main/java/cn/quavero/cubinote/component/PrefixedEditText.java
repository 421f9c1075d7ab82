/*
 * init reads the tag once at construction and remembers the layout's left padding; onMeasure then
 * widens that padding by the prefix width before each measure, and onDraw paints the prefix into
 * the room so made. Because basePaddingLeft is kept apart from the current padding, repeated
 * measures never add the prefix width twice.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows a fixed prefix in front of the text. The prefix is the view's android:tag
 * from the layout; it is drawn only, so getText() holds just what the user typed. Without a tag
 * the view is a plain EditText.
 */
public class PrefixedEditText extends EditText {

    private String prefix;
    /**
     * Left padding from the layout, before the prefix width is added; both onMeasure and onDraw
     * start from it.
     */
    private int basePaddingLeft;

    public PrefixedEditText(Context context) {
        super(context);
        init();
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Object tag = getTag();
        // An empty or non-text tag leaves prefix null, and then both overrides skip their extra
        // work.
        if (tag instanceof CharSequence && ((CharSequence) tag).length() > 0) {
            prefix = tag.toString();
        }
        basePaddingLeft = getPaddingLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (prefix != null) {
            // The text starts after the prefix, which takes the room of the left padding.
            int paddingLeft = basePaddingLeft + (int) Math.ceil(getPaint().measureText(prefix));
            // Setting padding only on a change avoids asking for a new layout on every measure.
            if (getPaddingLeft() != paddingLeft) {
                setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefix != null) {
            TextPaint paint = getPaint();
            // The paint is the one the text itself uses, so its colour is saved and put back
            // around the prefix.
            int color = paint.getColor();
            paint.setColor(getCurrentTextColor());
            // getScrollX keeps the prefix in place while the text scrolls sideways.
            canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), paint);
            paint.setColor(color);
        }
    }
}
