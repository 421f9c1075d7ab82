/*
 * Text view that always reports itself as focused, so behaviour gated on focus, such as marquee
 * scrolling, runs whether or not it holds input focus.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeText extends AppCompatTextView {
    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true unconditionally hides the real focus state from every caller.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
