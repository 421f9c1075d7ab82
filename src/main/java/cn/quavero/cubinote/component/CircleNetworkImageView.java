/*
 * Applies CircleImageView's circular clip around Volley's NetworkImageView drawing, so default,
 * error and loaded pictures all appear round.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView (setImageUrl with an ImageLoader, default and error pictures) that draws
 * its picture clipped to a circle, like CircleImageView.
 */
public class CircleNetworkImageView extends NetworkImageView {

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas state is restored after drawing, so the clip does not reach anything drawn
        // later on the same canvas.
        int save = canvas.save();
        CircleImageView.clipToCircle(canvas, this);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
