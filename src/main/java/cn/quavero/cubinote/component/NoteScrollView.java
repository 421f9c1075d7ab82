package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the notebook canvas. offsetY always holds its current vertical scroll position,
 * which NotebookActivity and Subview use to turn touch points into canvas coordinates.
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
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        offsetY = t;
    }
}
