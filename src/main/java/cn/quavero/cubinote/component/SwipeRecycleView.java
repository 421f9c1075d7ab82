/*
 * All swipe handling sits in dispatchTouchEvent, ahead of the list's own touch code: on each down
 * it picks the row and a touch mode, on move it may turn the gesture into a swipe, and on up or
 * cancel it settles the row, fires the action or reports an item click. The swipe state is each
 * row's translationX plus openRow, the one row left open; the actionPainter decoration reads
 * translationX on every draw to paint the action in the gap. Rows move by translation only, so
 * adapter layouts and positions are untouched, and onChildDetachedFromWindow resets rows that get
 * recycled.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;

/**
 * RecyclerView whose rows swipe left to uncover a "delete" action at their right end. A tap on
 * the action calls ItemListener.onRightClick(position, "delete"); unless that returns true the
 * row closes again. A tap on a row calls onItemClick. While a row is open, any other touch only
 * closes it. Show mode 1 pulls the action in together with the row; show mode 2 leaves it lying
 * fixed at the right edge, uncovered as the row slides away. The action is drawn by this view,
 * so the row layouts need nothing for it.
 */
public class SwipeRecycleView extends RecyclerView {

    public interface ItemListener {
        /**
         * Gets the tapped row's view and adapter position; a touch that starts while a row is open
         * never reaches it.
         */
        void onItemClick(View view, int position);

        /**
         * id names the action tapped ("delete"); return true to keep the row open.
         */
        boolean onRightClick(int position, String id);
    }

    /**
     * The only id ever passed to onRightClick.
     */
    private static final String ACTION_DELETE = "delete";
    private static final int SHOW_MODE_LAY_DOWN = 2;

    /**
     * Per-gesture mode: NONE lets the list handle the gesture, SWIPE drags touchedRow, ACTION
     * follows a touch that began on the open row's action, CLOSE swallows a touch that closed the
     * open row.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_ACTION = 2;
    private static final int TOUCH_CLOSE = 3;

    private ItemListener itemListener;
    /**
     * Any value other than 2 behaves as mode 1.
     */
    private int showMode = 1;
    private final int touchSlop;
    /**
     * Width of the action, 80 dp; it is also the farthest a row can slide.
     */
    private final int actionWidth;
    private final String actionText;
    private final Paint actionPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchMode = TOUCH_NONE;
    /**
     * Row under the finger at the last down, or null over empty space; then no swipe or item click
     * can follow.
     */
    private View touchedRow;
    /**
     * At most one row is open, and it is the only row left with a non-zero translation after a
     * gesture ends.
     */
    private View openRow;
    private float downX;
    private float downY;

    /**
     * Draws the action under every row that is slid left, clipped to the uncovered part.
     */
    private final ItemDecoration actionPainter = new ItemDecoration() {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                float translation = row.getTranslationX();
                if (translation >= 0) {
                    continue;
                }
                // Left edge of the gap the row has uncovered; with row right 1000 and translation
                // -40 it is 960.
                float uncoveredLeft = row.getRight() + translation;
                // In mode 2 the action stays at the row's right end and the clip reveals it bit by
                // bit; otherwise its left edge follows the gap, so the whole action slides in.
                float actionLeft = showMode == SHOW_MODE_LAY_DOWN ? row.getRight() - actionWidth : uncoveredLeft;
                int save = c.save();
                c.clipRect(uncoveredLeft, row.getTop(), row.getRight(), row.getBottom());
                c.drawRect(actionLeft, row.getTop(), actionLeft + actionWidth, row.getBottom(), actionPaint);
                // Subtracting the mean of ascent and descent centres the text vertically on the
                // row's middle.
                float textY = (row.getTop() + row.getBottom()) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                c.drawText(actionText, actionLeft + actionWidth / 2f, textY, textPaint);
                c.restoreToCount(save);
            }
        }
    };

    public SwipeRecycleView(Context context) {
        this(context, null);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        actionWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        actionText = getResources().getString(R.string.delete);
        actionPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        // Registered once here, so the action is painted under the rows on every draw of the list.
        addItemDecoration(actionPainter);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * 1: the action slides in with the row; 2: the action lies still under the row.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchedRow = findChildViewUnder(x, y);
                touchMode = TOUCH_NONE;
                // With a row open, this touch either targets its action or only closes it; no new
                // swipe can start in it.
                if (openRow != null) {
                    if (isOnAction(openRow, x, y)) {
                        touchMode = TOUCH_ACTION;
                    } else {
                        touchMode = TOUCH_CLOSE;
                        closeOpenRow();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts only from a leftward move beyond the touch slop that is wider
                // than it is tall, and not while the list itself is being dragged.
                if (touchMode == TOUCH_NONE && touchedRow != null && getScrollState() != SCROLL_STATE_DRAGGING
                        && downX - x > touchSlop && downX - x > Math.abs(y - downY)) {
                    touchMode = TOUCH_SWIPE;
                    // Resetting downX makes the row start moving from zero here rather than jump
                    // by the slop distance.
                    downX = x;
                    // The row's own views and the list stop following this gesture.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        // Stops parents such as a ScrollView from taking over the sideways drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (touchMode == TOUCH_SWIPE) {
                    // Clamped to [-actionWidth, 0]: with an action 80 px wide, a drag 120 px to
                    // the left stops at -80, and moving right of the start gives 0.
                    touchedRow.setTranslationX(Math.max(-actionWidth, Math.min(0, x - downX)));
                    // Redraws so actionPainter paints the newly uncovered gap.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
                // The mode is read and reset first, so whichever branch runs, the next gesture
                // starts from TOUCH_NONE.
                int mode = touchMode;
                touchMode = TOUCH_NONE;
                if (mode == TOUCH_SWIPE) {
                    // Past half way the row stays open, otherwise it springs back.
                    if (touchedRow.getTranslationX() < -actionWidth / 2f) {
                        touchedRow.setTranslationX(-actionWidth);
                        openRow = touchedRow;
                    } else {
                        touchedRow.setTranslationX(0);
                    }
                    invalidate();
                    // The list saw a cancel when the swipe began, so the up is not passed on.
                    return true;
                }
                if (mode == TOUCH_ACTION) {
                    // The action fires only when the finger also lifts on it; a cancel or a lift
                    // elsewhere does nothing and the row stays open.
                    if (up && openRow != null && isOnAction(openRow, x, y)) {
                        clickAction();
                    }
                    return true;
                }
                if (mode == TOUCH_CLOSE) {
                    return true;
                }
                // An item click needs a lift within the touch slop of the down in both directions
                // and a list that is not scrolling.
                if (up && touchedRow != null && itemListener != null && getScrollState() == SCROLL_STATE_IDLE
                        && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    int position = getChildAdapterPosition(touchedRow);
                    // A row with no current adapter position is skipped rather than reported with
                    // a wrong index.
                    if (position != NO_POSITION) {
                        itemListener.onItemClick(touchedRow, position);
                    }
                }
                // The up still goes on to RecyclerView below, so the row's own click listeners
                // also run.
                break;
            default:
                break;
        }
        // During a swipe, action or close touch the list gets no events, so it neither scrolls nor
        // clicks.
        if (touchMode != TOUCH_NONE) {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean isOnAction(View row, float x, float y) {
        // The uncovered gap has zero width for a closed row, so only an open row's action can be
        // hit.
        float uncoveredLeft = row.getRight() + row.getTranslationX();
        return x >= uncoveredLeft && x <= row.getRight() && y >= row.getTop() && y <= row.getBottom();
    }

    private void clickAction() {
        View row = openRow;
        int position = getChildAdapterPosition(row);
        boolean keepOpen = false;
        if (position != NO_POSITION && itemListener != null) {
            // Without a listener or a position, keepOpen stays false and the row simply closes.
            keepOpen = itemListener.onRightClick(position, ACTION_DELETE);
        }
        if (!keepOpen) {
            closeOpenRow();
        }
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.setTranslationX(0);
            openRow = null;
            invalidate();
        }
    }

    /**
     * A row leaving the screen is closed, so a recycled view comes back unshifted.
     */
    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        child.setTranslationX(0);
        // Forgetting openRow keeps a later touch from acting on a view that may now show another
        // item.
        if (child == openRow) {
            openRow = null;
        }
    }
}
