/*
 * Differs from ScrollView in two ways: every scroll change, whether from a drag, a fling or a
 * scrollTo call, updates the static offsetY, and onTouchEvent still scrolls but reports the touch
 * as not handled.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView of the notebook canvas. offsetY always holds its current vertical scroll position,
 * which NotebookActivity and Subview use to turn touch points into canvas coordinates. It takes no
 * touch for itself: a touch on the canvas goes on to NotebookActivity.onTouchEvent, which picks
 * the sticker or text box under the finger, or else hands the touch back here to scroll.
 */
public class NoteScrollView extends ScrollView {

    /** Vertical scroll position of the notebook canvas, in pixels. */
    public static int offsetY = 0;

    public NoteScrollView(Context context) {
        super(context);
    }

    public NoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch is still applied to the scroll before false is returned, so dragging keeps
        // working.
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // offsetY is static, so it holds the scroll of whichever instance moved last.
        offsetY = t;
    }
}
