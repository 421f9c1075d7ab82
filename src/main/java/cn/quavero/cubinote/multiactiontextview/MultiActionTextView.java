/*
 * Makes ranges of a SpannableStringBuilder tappable and shows the builder in a TextView. Each
 * add-action method attaches a span over the InputObject's start–end range that calls its
 * listener. setSpannableText sets the movement method and link color so taps reach those spans.
 * The two add-action methods differ only in the boolean passed to the span.
 */
package cn.quavero.cubinote.multiactiontextview;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class MultiActionTextView {

    public static void setSpannableText(TextView textView, SpannableStringBuilder mSpannableStringBuilder, int textColor) {
        // LinkMovementMethod sends taps to clickable spans in the text; without it the onClick
        // handlers below would not run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
        textView.setLinkTextColor(textColor);
    }

    public static void addActionOnTextViewWithLink(final InputObject inputObject) {
        inputObject.getStringBuilder().setSpan(new MultiActionTextViewClickableSpan(true) {
            @Override
            public void onClick(View view) {
                // The listener is fetched when the tap happens, not when the span is attached, and
                // it gets the same InputObject, so it can tell which range was tapped.
                inputObject.getMultiActionTextviewClickListener().onTextClick(inputObject);
            }
        }, inputObject.getStartSpan(), inputObject.getEndSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void addActionOnTextViewWithoutLink(final InputObject inputObject) {
        inputObject.getStringBuilder().setSpan(new MultiActionTextViewClickableSpan(false) {
            @Override
            public void onClick(View view) {
                inputObject.getMultiActionTextviewClickListener().onTextClick(inputObject);
            }
        }, inputObject.getStartSpan(), inputObject.getEndSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
