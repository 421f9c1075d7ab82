/*
 * Draws an ImageView's picture through a circular clip. The static clipToCircle helper is also
 * used by CircleNetworkImageView's onDraw.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that draws its picture clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the clip limits it to the picture, so drawing done after
        // onDraw is not cut to the circle.
        int save = canvas.save();
        clipToCircle(canvas, this);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Clips the canvas to the circle inscribed in the view's padded area; shared with
     * CircleNetworkImageView.
     */
    static void clipToCircle(Canvas canvas, View view) {
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float width = view.getWidth() - left - view.getPaddingRight();
        float height = view.getHeight() - top - view.getPaddingBottom();
        Path circle = new Path();
        // The radius comes from the shorter side: a 100 by 60 view with 10 px padding on each side
        // has an 80 by 40 area, centre (50, 30) and radius 20.
        circle.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        canvas.clipPath(circle);
    }
}
