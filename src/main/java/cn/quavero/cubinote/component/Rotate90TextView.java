/*
 * setShowText stores the text and asks for a new layout; onMeasure then builds a StaticLayout as
 * wide as the longest line and swaps its two sides, and onDraw rotates the canvas to draw that
 * layout. The layout is rebuilt on every measure, and onDraw draws nothing until a first measure
 * has made one.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws the text given to setShowText turned 90 degrees clockwise: each line runs
 * from top to bottom, the first line at the right edge. Lines are broken only at line breaks, so
 * the view is as high as the longest line and as wide as all lines together. Typeface and colour
 * are the TextView's own.
 */
public class Rotate90TextView extends TextView {

    /**
     * Never null: setShowText turns null into an empty string.
     */
    private String showText = "";
    private StaticLayout layout;

    public Rotate90TextView(Context context) {
        super(context);
    }

    public Rotate90TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rotate90TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text at textSize (in sp, as setTextSize).
     */
    public void setShowText(String text, float textSize) {
        showText = text == null ? "" : text;
        setText(showText);
        // setTextSize changes the paint that onMeasure measures and lays out with, so the new size
        // takes effect on the requested layout.
        setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextPaint paint = getPaint();
        // Width of the longest line at the current paint size, rounded up so no line wraps.
        int textLength = (int) Math.ceil(Layout.getDesiredWidth(showText, paint));
        // Math.max keeps the layout width at least 1 when the text is empty.
        layout = new StaticLayout(showText, paint, Math.max(1, textLength), Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false);
        // Sides are swapped: the layout's height, the sum of its lines, becomes the view width,
        // and the line length becomes the height.
        int wantedWidth = layout.getHeight() + getPaddingLeft() + getPaddingRight();
        int wantedHeight = textLength + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        getPaint().setColor(getCurrentTextColor());
        int save = canvas.save();
        // Moves the origin to the top right inside the padding; after the clockwise turn the
        // layout's top edge lies along the right side, which puts the first line there.
        canvas.translate(getWidth() - getPaddingRight(), getPaddingTop());
        canvas.rotate(90);
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }
}
