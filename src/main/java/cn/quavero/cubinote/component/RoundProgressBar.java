/*
 * The constructor sets up two stroke paints of the same 3 dp width; setProgress clamps and
 * redraws, and onDraw fits the largest square into the padded area, draws the full ring in it and
 * then the arc over it. The drawing depends only on the current size and progress, so a resize
 * needs no extra work.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.quavero.cubinote.R;

/**
 * Round progress view: a grey ring with an arc in the main colour that runs clockwise from the
 * top over the share of the progress (0 to 100).
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;

    public RoundProgressBar(Context context) {
        // Delegates with null attributes so both constructors share the paint setup.
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(getResources().getColor(R.color.gray));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(getResources().getColor(R.color.common_main));
    }

    /**
     * Sets the progress in percent, kept within 0..100.
     */
    public void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the square and is not
        // cut off at the edges.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square along the longer side; in a 200 by 100 area the square is 100 and
        // sits 50 in from the left.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        // -90 degrees is the top; progress 25 sweeps 90 degrees, ending at the right side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
    }
}
