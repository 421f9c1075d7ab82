/*
 * Adds a size multiplier and a line cap to CustomEditText2. toggleStyle sends the size code to its
 * own branch and every other code to the parent. setTextMaxLines installs, once, a TextWatcher
 * that records each plain insertion and deletes it again when the laid-out text runs over the cap.
 */
package cn.quavero.cubinote.writingboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cn.quavero.cubinote.notebook.CustomEditText2;

/**
 * Editor of the text note and writing board screens: CustomEditText2 (bold toggle, typing style,
 * 1500 character cap) with the text size given as a multiplier of 22sp, the size the rotated view
 * uses too, and an optional cap on the number of lines.
 */
public class CustomEditText extends CustomEditText2 {

    private static final float BASE_TEXT_SIZE = 22f;
    /** toggleStyle's code for the size style. */
    private static final int STYLE_SIZE = 2;

    /**
     * A proportion of 1 gives 22sp and 1.5 gives 33sp, once toggleStyle(2) runs.
     */
    private float proportion = 1f;
    /**
     * Stays 0 until setTextMaxLines is called; the watcher does not exist before then.
     */
    private int textMaxLines;
    private boolean lineLimitOn = false;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the size multiplier; toggleStyle(2) applies it.
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    public float getProportion() {
        return proportion;
    }

    /**
     * Size (2) becomes 22sp times the proportion; bold, italic and underline work as in
     * CustomEditText2.
     */
    @Override
    public void toggleStyle(int stype) {
        if (stype == STYLE_SIZE) {
            // The float setTextSize takes sp and sizes the whole view, not a selection, so a new
            // proportion shows only after this runs.
            setTextSize(BASE_TEXT_SIZE * proportion);
        } else {
            super.toggleStyle(stype);
        }
    }

    /**
     * Limits the text to maxLines lines as laid out: typed or pasted text that makes more lines is
     * taken out again. Text that replaces other text, as setText does, is left alone.
     */
    public void setTextMaxLines(int maxLines) {
        this.textMaxLines = maxLines;
        // The watcher is added only on the first call; later calls only change the cap it reads.
        if (!lineLimitOn) {
            lineLimitOn = true;
            addTextChangedListener(new LineLimitWatcher());
        }
    }

    private class LineLimitWatcher implements TextWatcher {
        private int insertStart;
        private int insertCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            insertStart = start;
            // Typing a letter gives before 0 and count 1, which is recorded. Replacing two letters
            // with one gives before 2, so 0 is recorded.
            insertCount = before == 0 ? count : 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Before the first layout getLayout is null, so nothing is removed. Example: with a
            // cap of 3 and 3 lines shown, pasting a line break and a word (count 6) at 40 makes 4
            // lines, so characters 40 to 46 are deleted.
            if (insertCount > 0 && getLayout() != null && getLineCount() > textMaxLines) {
                int end = insertStart + insertCount;
                // The removal comes back through here with nothing inserted, so it stops there.
                insertCount = 0;
                s.delete(insertStart, end);
            }
        }
    }
}
