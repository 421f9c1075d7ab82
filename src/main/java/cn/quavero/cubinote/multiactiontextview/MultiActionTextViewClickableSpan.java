/*
 * A tappable text range whose link look can be turned off while the tap still works.
 */
package cn.quavero.cubinote.multiactiontextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * ClickableSpan of MultiActionTextView; the subclass's onClick handles the tap. With link set the
 * range is drawn as a link (link colour, underlined), otherwise it keeps the look of the text
 * around it.
 */
public abstract class MultiActionTextViewClickableSpan extends ClickableSpan {

    private final boolean link;

    public MultiActionTextViewClickableSpan(boolean link) {
        this.link = link;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Skipping super leaves the paint unchanged, because ClickableSpan's version is the one
        // that sets the link colour and the underline.
        if (link) {
            super.updateDrawState(ds);
        }
    }
}
