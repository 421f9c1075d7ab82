/*
 * Carries the settings of one clickable range as plain fields with getters and setters and no
 * checks of their own.
 */
package cn.quavero.cubinote.multiactiontextview;

import android.text.SpannableStringBuilder;

/**
 * One clickable range of a MultiActionTextView text: the text it lies in, its start and end, the
 * operation type that tells the listener which range was tapped, and the listener itself.
 */
public class InputObject {

    /**
     * Start and end are stored exactly as given; whether they are in order or inside the builder's
     * length is not checked here.
     */
    private int startSpan;
    private int endSpan;
    private SpannableStringBuilder stringBuilder;
    private MultiActionTextviewClickListener multiActionTextviewClickListener;
    private int operationType;

    public int getStartSpan() {
        return startSpan;
    }

    public void setStartSpan(int startSpan) {
        this.startSpan = startSpan;
    }

    public int getEndSpan() {
        return endSpan;
    }

    public void setEndSpan(int endSpan) {
        this.endSpan = endSpan;
    }

    public SpannableStringBuilder getStringBuilder() {
        return stringBuilder;
    }

    /**
     * Only the reference is stored, so later edits to the builder show through this object.
     */
    public void setStringBuilder(SpannableStringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }

    public MultiActionTextviewClickListener getMultiActionTextviewClickListener() {
        return multiActionTextviewClickListener;
    }

    public void setMultiActionTextviewClickListener(MultiActionTextviewClickListener multiActionTextviewClickListener) {
        this.multiActionTextviewClickListener = multiActionTextviewClickListener;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
