/*
 * An EditText that lets the user toggle bold, italic and underline on a selection, or on the whole
 * text when nothing is selected, and keeps three external ImageView buttons in step with the style
 * under the caret. Toggling goes through handleStyleSpannable and underlineButtonClick, which
 * split or add spans and set the isBoldSelect, isItalicSelect and isUnderlineSelect flags.
 * onSelectionChanged recomputes those flags from the spans around the caret. An inner TextWatcher
 * reads the flags to style or unstyle newly typed text, and it caps the content at 1500
 * characters. getDraftFromEdit and reloadEdit turn the text, font, gravity, size index and style
 * ranges into a CustomEditTextData and back.
 */
package cn.quavero.cubinote.notebook;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.CustomEditIndex;
import cn.quavero.cubinote.data.CustomEditTextData;
import cn.quavero.cubinote.writingboard.AgsUnderlineSpan;
import cn.quavero.cubinote.writingboard.SelectionForSize;

public class CustomEditText2 extends EditText {
    String fontName;
    /**
     * Text sizes in sp, chosen by the proportion index; proportion must stay in 0..14, because any
     * other value makes the setTextSize lookups throw ArrayIndexOutOfBoundsException.
     */
    final int[] sizeInts = {20, 25, 30, 35, 40, 50, 60, 70, 80, 100, 120, 140, 160, 180, 200};
    /**
     * Index into sizeInts; it is saved in drafts as the size index and restored by reloadEdit.
     */
    private int proportion = 0;
    private ImageView ivBold;
    private ImageView ivItalic;
    private ImageView ivUnderline;
    private SeekBar seekBarSize;
    private Context mContext;
    public static final String TAG = "DroidWriter";
    /**
     * Set by the watcher's onTextChanged when a change inserts no characters, and read in
     * afterTextChanged to skip styling for deletions.
     */
    boolean isDeleteCharaters = false;
    private SelectionForSize selection;
    private RelativeSizeSpan relativeSizeSpan;

    public CustomEditText2(Context context) {
        super(context);
        this.mContext = context;
        this.initialize();
    }

    public CustomEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initialize();
    }

    public CustomEditText2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initialize();
    }

    /**
     * Only stores the index; the size is applied later by toggleStyle with stype 2 or by
     * reloadEdit.
     */
    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    /**
     * Registers the watcher that styles typed text, and builds a hint fixed at 20 dip through an
     * AbsoluteSizeSpan, so the hint keeps that size whatever text size is set later; flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void initialize() {
        this.addTextChangedListener(new DWTextWatcher());
        SpannableString ss = new SpannableString(this.mContext.getString(R.string.pls_input_content));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), 33);
        this.setHint(new SpannedString(ss));
    }

    /**
     * Dispatches on stype as in the STYLE_ constants: 0 bold, 1 italic, 2 size, 3 underline. The
     * bounds are ordered first because a selection dragged backwards reports a start greater than
     * its end.
     */
    public void toggleStyle(int stype) {
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        if (start > end) {
            start = this.getSelectionEnd();
            end = this.getSelectionStart();
        }

        // With a real selection the change applies to it and the selection is put back afterwards
        // (reset true); case 2 ignores the selection and resizes the whole view.
        if (start < end) {
            switch (stype) {
                case 0:
                    this.boldButtonClick(start, end);
                    break;
                case 1:
                    this.italicButtonClick(start, end);
                    break;
                case 2:
                    this.setTextSize(this.sizeInts[this.proportion]);
                    break;
                case 3:
                    this.underlineButtonClick(start, end, true);
            }
        } else if (end == start) {
            // No selection: the style is applied to the whole text
            end = this.length();
            // Here reset is false, so the caret stays where it was; on empty text end is 0 and the
            // span covers no characters.
            switch (stype) {
                case 0:
                    this.handleStyleSpannable(0, end, 1, false);
                    break;
                case 1:
                    this.handleStyleSpannable(0, end, 2, false);
                    break;
                case 2:
                    this.setTextSize(this.sizeInts[this.proportion]);
                    break;
                case 3:
                    this.underlineButtonClick(0, end, false);
            }
        }

    }

    /**
     * Toggles underline over start..end. Every AgsUnderlineSpan overlapping the range is removed,
     * and the parts that reach past either edge are put back as exclusive spans, so the range ends
     * up underlined only when no underline overlapped it before. Example: underline over 2..10,
     * toggle 4..6: the span is removed and 2..4 and 6..10 are re-added, leaving 4..6 plain.
     */
    private void underlineButtonClick(int start, int end, boolean reset) {
        Spannable spanable = this.getText();
        AgsUnderlineSpan[] spans = spanable.getSpans(start, end, AgsUnderlineSpan.class);
        boolean found = false;
        int underlinePosStart = -1;
        int underlinePosEnd = -1;

        for (AgsUnderlineSpan span : spans) {
            if (spanable.getSpanStart(span) < start) {
                underlinePosStart = spanable.getSpanStart(span);
            }

            if (spanable.getSpanEnd(span) > end) {
                underlinePosEnd = spanable.getSpanEnd(span);
            }

            spanable.removeSpan(span);
            found = true;
        }

        if (underlinePosStart > -1) {
            spanable.setSpan(new AgsUnderlineSpan(), underlinePosStart, start, 33);
        }

        if (underlinePosEnd > -1) {
            spanable.setSpan(new AgsUnderlineSpan(), end, underlinePosEnd, 33);
        }

        // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge of the new
        // underline is underlined too; the button highlight follows the outcome of this toggle.
        if (!found) {
            spanable.setSpan(new AgsUnderlineSpan(), start, end, 18);
            this.setUnderlineSelect();
        } else {
            this.setUnderlineUnselect();
        }

        // Puts the selection back on start..end after the span changes.
        if (reset) {
            this.setSelection(start, end);
        }

    }

    private void italicButtonClick(int start, int end) {
        this.handleStyleSpannable(start, end, 2, true);
    }

    private void boldButtonClick(int start, int end) {
        this.handleStyleSpannable(start, end, 1, true);
    }

    private RelativeSizeSpan[] getRelativeSizeSpans(Spannable spannable, SelectionForSize selection) {
        RelativeSizeSpan[] spans = spannable.getSpans(selection.getStart(), selection.getEnd(), RelativeSizeSpan.class);
        return spans;
    }

    /**
     * Same toggle as underlineButtonClick, but for StyleSpans whose getStyle() equals style (1
     * Typeface.BOLD, 2 Typeface.ITALIC); spans of other styles, including 3 for bold-italic, are
     * left untouched. Example: italic span 0..8, toggle italic on 3..5: spans 0..3 and 5..8
     * remain, 3..5 loses its italic span, and the italic button is unselected.
     */
    private void handleStyleSpannable(int start, int end, int style, boolean reset) {
        Spannable spanable = this.getText();
        StyleSpan[] spans = spanable.getSpans(start, end, StyleSpan.class);
        boolean found = false;
        int italicPosStart = -1;
        int italicPosEnd = -1;

        for (StyleSpan span : spans) {
            if (span.getStyle() == style) {
                if (spanable.getSpanStart(span) < start) {
                    italicPosStart = spanable.getSpanStart(span);
                }

                if (spanable.getSpanEnd(span) > end) {
                    italicPosEnd = spanable.getSpanEnd(span);
                }
                spanable.removeSpan(span);
                found = true;
            }
        }

        if (italicPosStart > -1) {
            spanable.setSpan(new StyleSpan(style), italicPosStart, start, 33);
        }

        if (italicPosEnd > -1) {
            spanable.setSpan(new StyleSpan(style), end, italicPosEnd, 33);
        }

        // When no matching span overlapped, the whole range gets a new inclusive span and the
        // matching button is lit; otherwise the button is cleared. Styles other than 1 and 2
        // change no button.
        if (!found) {
            spanable.setSpan(new StyleSpan(style), start, end, 18);
            switch (style) {
                case 1:
                    this.setBoldSelect();
                    break;
                case 2:
                    this.setItalicSelect();
            }
        } else {
            switch (style) {
                case 1:
                    this.setBoldUnselect();
                    break;
                case 2:
                    this.setItalicUnselect();
            }
        }

        if (reset) {
            this.setSelection(start, end);
        }

    }

    /**
     * Recomputes the three button states whenever the selection moves. A caret after the first
     * character takes the styles of the character just before it, the same character
     * afterTextChanged inspects. A range, or a caret at 0, counts a style only if one single span
     * covers the whole selection, so a selection that is half bold and half plain leaves bold off.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        boolean boldSelect = false;
        boolean italicSelect = false;
        boolean underLineSelect = false;
        int index;
        if (selStart > 0 && selStart == selEnd) {
            CharacterStyle[] ds = this.getText().getSpans(selStart - 1, selStart, CharacterStyle.class);

            for (index = 0; index < ds.length; ++index) {
                if (ds[index] instanceof StyleSpan) {
                    if (((StyleSpan) ds[index]).getStyle() == 1) {
                        boldSelect = true;
                    } else if (((StyleSpan) ds[index]).getStyle() == 2) {
                        italicSelect = true;
                    } else if (((StyleSpan) ds[index]).getStyle() == 3) {
                        boldSelect = true;
                        italicSelect = true;
                    }
                } else if (ds[index] instanceof AgsUnderlineSpan) {
                    underLineSelect = true;
                }
            }
        } else if (!TextUtils.isEmpty(this.getText())) {
            CharacterStyle[] ds = this.getText().getSpans(selStart, selEnd, CharacterStyle.class);

            for (index = 0; index < ds.length; ++index) {
                if (ds[index] instanceof StyleSpan) {
                    if (((StyleSpan) ds[index]).getStyle() == 1) {
                        if (this.getText().getSpanStart(ds[index]) <= selStart && this.getText().getSpanEnd(ds[index]) >= selEnd) {
                            boldSelect = true;
                        }
                    } else if (((StyleSpan) ds[index]).getStyle() == 2) {
                        if (this.getText().getSpanStart(ds[index]) <= selStart && this.getText().getSpanEnd(ds[index]) >= selEnd) {
                            italicSelect = true;
                        }
                    } else if (((StyleSpan) ds[index]).getStyle() == 3 && this.getText().getSpanStart(ds[index]) <= selStart && this.getText().getSpanEnd(ds[index]) >= selEnd) {
                        boldSelect = true;
                        italicSelect = true;
                    }
                } else if (ds[index] instanceof AgsUnderlineSpan && this.getText().getSpanStart(ds[index]) <= selStart && this.getText().getSpanEnd(ds[index]) >= selEnd) {
                    underLineSelect = true;
                }
            }
        }
        // The flags are written only through these helpers, and each helper does nothing when its
        // view is missing, so a flag without a button keeps its last value.
        if (this.ivBold != null) {
            if (boldSelect) {
                this.setBoldSelect();
            } else {
                this.setBoldUnselect();
            }
        }

        if (this.ivItalic != null) {
            if (italicSelect) {
                this.setItalicSelect();
            } else {
                this.setItalicUnselect();
            }
        }

        if (this.ivUnderline != null) {
            if (underLineSelect) {
                this.setUnderlineSelect();
            } else {
                this.setUnderlineUnselect();
            }
        }

    }

    /**
     * The three flags mirror the highlighted state of the buttons; the text watcher reads them to
     * decide whether newly typed text gets or loses a style.
     */
    public boolean isBoldSelect = false;
    boolean isUnderlineSelect = false;
    boolean isItalicSelect = false;

    /**
     * A gray dot background marks an active style and white marks an inactive one; nothing changes
     * when the view is absent.
     */
    private void setBoldSelect() {
        if (this.ivBold != null) {
            this.ivBold.setBackgroundResource(R.drawable.dot_solid_gray);
            this.isBoldSelect = true;
        }

    }

    private void setBoldUnselect() {
        if (this.ivBold != null) {
            this.ivBold.setBackgroundResource(R.color.white);
            this.isBoldSelect = false;
        }

    }

    private void setUnderlineSelect() {
        if (this.ivUnderline != null) {
            this.ivUnderline.setBackgroundResource(R.drawable.dot_solid_gray);
            this.isUnderlineSelect = true;
        }

    }

    private void setUnderlineUnselect() {
        if (this.ivUnderline != null) {
            this.ivUnderline.setBackgroundResource(R.color.white);
            this.isUnderlineSelect = false;
        }

    }

    private void setItalicSelect() {
        if (this.ivItalic != null) {
            this.ivItalic.setBackgroundResource(R.drawable.dot_solid_gray);
            this.isItalicSelect = true;
        }

    }

    private void setItalicUnselect() {
        if (this.ivItalic != null) {
            this.ivItalic.setBackgroundResource(R.color.white);
            this.isItalicSelect = false;
        }

    }

    public void setSizeToggleButton(SeekBar seekBarSize) {
        this.seekBarSize = seekBarSize;
    }

    /**
     * Starts unselected and, when a view is given, routes clicks through toggleStyle(0) after
     * calling CommonAPI.reportEvenByMTA and marking the notebook as changed through
     * NotebookActivity.isViewsChange.
     */
    public void setBoldToggleButton(ImageView ivBold) {
        this.ivBold = ivBold;
        this.setBoldUnselect();
        if (ivBold != null) {
            ivBold.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CommonAPI.reportEvenByMTA(mContext, "WrittingBoard4", "Bold", "加粗处理");
                    NotebookActivity.isViewsChange = true;
                    CustomEditText2.this.toggleStyle(0);
                }
            });
        }
    }

    /**
     * Unlike setBoldToggleButton, this does not reset the button state first; clicks toggle
     * underline through toggleStyle(3).
     */
    public void setUnderlineToggleButton(ImageView ivUnderline) {
        this.ivUnderline = ivUnderline;
        this.ivUnderline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotebookActivity.isViewsChange = true;
                CustomEditText2.this.toggleStyle(3);
            }
        });
    }

    public void setItalicsToggleButton(ImageView ivItalic) {
        this.ivItalic = ivItalic;
        this.ivItalic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotebookActivity.isViewsChange = true;
                CustomEditText2.this.toggleStyle(1);
            }
        });
    }

    /**
     * Loads the font file from the app's assets under fonts/; a null or empty name falls back to
     * Typeface.DEFAULT. The name is kept in fontName so that getDraftFromEdit can save it.
     */
    public void setTypeface(Context context, String fontName) {
        this.fontName = fontName;
        Typeface tf = Typeface.DEFAULT;
        if (fontName != null && fontName.length() > 0) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            if (tf == null) {
                tf = Typeface.DEFAULT;
            }
        }

        // Calls the framework overload that takes a Typeface, not this two-argument method.
        this.setTypeface(tf);
    }

    /**
     * Snapshots the plain text, font name, gravity and size index, then records each bold, italic
     * and underline span as a typed range. Only StyleSpans with style 1 or 2 and AgsUnderlineSpans
     * are recorded; bold-italic spans and any other CharacterStyle, such as a ForegroundColorSpan,
     * are left out of the draft.
     */
    public CustomEditTextData getDraftFromEdit() {
        CustomEditTextData data = new CustomEditTextData(this.getText().toString(), this.fontName, this.getGravity(), this.proportion);
        if (!this.getText().toString().isEmpty()) {
            Editable editable = this.getText();
            int end = this.getText().length();
            CharacterStyle[] spans = editable.getSpans(0, end, CharacterStyle.class);

            // Index types: 1 = bold, 2 = underline, 3 = italic
            for (CharacterStyle span : spans) {
                int spanStart;
                int spanEnd;
                if (span instanceof StyleSpan) {
                    if (((StyleSpan) span).getStyle() == 1) {
                        spanStart = this.getText().getSpanStart(span);
                        spanEnd = this.getText().getSpanEnd(span);
                        data.addIndex(new CustomEditIndex(1, spanStart, spanEnd));
                    } else if (((StyleSpan) span).getStyle() == 2) {
                        spanStart = this.getText().getSpanStart(span);
                        spanEnd = this.getText().getSpanEnd(span);
                        data.addIndex(new CustomEditIndex(3, spanStart, spanEnd));
                    }
                } else if (span instanceof AgsUnderlineSpan) {
                    spanStart = this.getText().getSpanStart(span);
                    spanEnd = this.getText().getSpanEnd(span);
                    data.addIndex(new CustomEditIndex(2, spanStart, spanEnd));
                }
            }
        }

        return data;
    }

    /**
     * Rebuilds the editor from a draft; a null draft does nothing. setText replaces the content
     * and its spans and fires the text watcher. Each saved range is then replayed through the same
     * toggle methods with reset false, so it becomes a new inclusive span when no span of its type
     * overlaps it, and the buttons are updated as a side effect. The saved size index must lie
     * within sizeInts.
     */
    public void reloadEdit(Context context, CustomEditTextData draftData) {
        if (draftData == null) {
            return;
        }
        this.setText(draftData.getTextContent());
        this.setTypeface(context, draftData.getFontName());
        this.setGravity(draftData.getTextGravity());
        this.proportion = draftData.getTxtSizeIndex();
        this.setTextSize(this.sizeInts[draftData.getTxtSizeIndex()]);

        for (CustomEditIndex index : draftData.getEditIndexList()) {
            switch (index.getType()) {
                case 1:
                    this.handleStyleSpannable(index.getStart(), index.getEnd(), 1, false);
                    break;
                case 2:
                    this.underlineButtonClick(index.getStart(), index.getEnd(), false);
                    break;
                case 3:
                    this.handleStyleSpannable(index.getStart(), index.getEnd(), 2, false);
            }
        }

        // Skipped when the draft has no text; the caret goes to the end, using the draft string's
        // length, which matches the editor after setText.
        if (draftData.getTextContent() != null) {
            this.setSelection(draftData.getTextContent().length());
        }

    }

    /**
     * True only for empty content; whitespace counts as content.
     */
    public boolean isContentNull() {
        return this.getText().toString().length() <= 0;
    }

    /**
     * Lets the inner watcher reach the view as an EditText.
     */
    EditText getEditText() {
        return this;
    }

    static final int STYLE_BOLD = 0;
    static final int STYLE_ITALIC = 1;
    static final int STYLE_SIZE = 2;
    static final int STYLE_UNDERLINE = 3;

    /**
     * Tracks each edit across the three TextWatcher callbacks. beforeTextChanged records the edit
     * offset and whether the result would be too long. onTextChanged notes deletions and strips
     * spans from emptied text. afterTextChanged either removes an oversize insertion or styles the
     * inserted characters from the button flags.
     */
    private class DWTextWatcher implements TextWatcher {
        private int textLength;
        private int beforeChangeTextLength = 0;
        private int appendTextLength = 0;
        private boolean isTooMuch = false;

        private DWTextWatcher() {
        }

        /**
         * textLength - count + after is the length the text will have after the change. Example:
         * 1490 characters plus a 20-character paste that replaces nothing gives 1510, so isTooMuch
         * is set.
         */
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            int selectionStart = Selection.getSelectionStart(CustomEditText2.this.getText());
            this.textLength = CustomEditText2.this.getEditText().getText().toString().length();
            // Inserted text beyond 1500 characters is removed again in afterTextChanged
            if (this.textLength - count + after > 1500) {
                this.isTooMuch = true;
            }

            if (selectionStart < 0) {
                selectionStart = 0;
            }

            // start is where the change begins, so after an insertion the caret position minus
            // this offset is the number of inserted characters.
            this.beforeChangeTextLength = start;
            if (count - after == 1 || charSequence.length() == 0 && selectionStart > 0) {
                CustomEditText2.this.getText();
            }

        }

        /**
         * count is the number of new characters, so 0 means a pure deletion. Once the text is
         * empty, the remaining spans are removed; otherwise zero-length inclusive spans would
         * remain and could expand over the next typed text.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            CustomEditText2.this.isDeleteCharaters = count == 0;
            if (CustomEditText2.this.getText().toString().isEmpty()) {
                CharacterStyle[] spans = CustomEditText2.this.getText().getSpans(0, CustomEditText2.this.getText().length(), CharacterStyle.class);
                int length = spans.length;

                for (int index = 0; index < length; ++index) {
                    CharacterStyle span = spans[index];
                    CustomEditText2.this.getText().removeSpan(span);
                }
            }

        }

        /**
         * Marks the notebook as changed on every edit, including those made by setText and by this
         * watcher's own deletions.
         */
        public void afterTextChanged(Editable editable) {
            NotebookActivity.isViewsChange = true;

            try {
                int selectionStart = Selection.getSelectionStart(CustomEditText2.this.getText());
                // Example: typing one character at offset 5 leaves the caret at 6, so
                // appendTextLength is 1 and the new text occupies 5..6.
                this.appendTextLength = Math.abs(selectionStart - this.beforeChangeTextLength);
                if (this.appendTextLength != 0 && !CustomEditText2.this.isDeleteCharaters) {
                    if (selectionStart < 0) {
                        selectionStart = 0;
                    }

                    int index;
                    // Deleting the inserted range fires this watcher again as a deletion (count
                    // 0), so that nested pass skips styling; isTooMuch is cleared only after it
                    // returns.
                    if (this.isTooMuch) {
                        CommonAPI.getInstance().showToastMsg(CustomEditText2.this.mContext, CustomEditText2.this.mContext.getString(R.string.error_copy_too_much));
                        CustomEditText2.this.getEditableText().delete(selectionStart - this.appendTextLength, selectionStart);
                        this.isTooMuch = false;
                    } else if (selectionStart > 0) {
                        CharacterStyle[] ds = editable.getSpans(selectionStart - 1, selectionStart, CharacterStyle.class);
                        StyleSpan boldSpan = null;
                        StyleSpan italicSpan = null;
                        AgsUnderlineSpan underlineSpan = null;
                        ForegroundColorSpan foregroundColorSpan = null;

                        for (index = 0; index < ds.length; ++index) {
                            if (ds[index] instanceof StyleSpan) {
                                if (((StyleSpan) ds[index]).getStyle() == 1) {
                                    boldSpan = (StyleSpan) ds[index];
                                } else if (((StyleSpan) ds[index]).getStyle() == 2) {
                                    italicSpan = (StyleSpan) ds[index];
                                }
                            } else if (ds[index] instanceof AgsUnderlineSpan) {
                                underlineSpan = (AgsUnderlineSpan) ds[index];
                            } else if (ds[index] instanceof ForegroundColorSpan && foregroundColorSpan == null) {
                                foregroundColorSpan = (ForegroundColorSpan) ds[index];
                            }
                        }

                        this.handleInsertBoldCharacter(editable, selectionStart, boldSpan);
                        this.handleInsertItalicCharacter(editable, selectionStart, italicSpan);
                        this.handleInsertUnderlineCharacter(editable, selectionStart, underlineSpan);
                    }
                } else {
                    this.textLength = CustomEditText2.this.getEditText().getText().toString().length();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

        /**
         * Reconciles the inserted range with the underline button. If the button is on and the
         * character before the caret has no underline, the insertion gets a new inclusive span. If
         * the button is off and an underline covers it, that span is split around the insertion.
         * Nothing happens when the button view is absent.
         */
        private void handleInsertUnderlineCharacter(Editable editable, int selectionStart, AgsUnderlineSpan underlineSpan) {
            if (CustomEditText2.this.ivUnderline != null && CustomEditText2.this.isUnderlineSelect && underlineSpan == null) {
                editable.setSpan(new AgsUnderlineSpan(), selectionStart - this.appendTextLength, selectionStart, 18);
            } else if (CustomEditText2.this.ivUnderline != null && !CustomEditText2.this.isUnderlineSelect && underlineSpan != null) {
                int underlinePosStart = editable.getSpanStart(underlineSpan);
                int underlinePosEnd = editable.getSpanEnd(underlineSpan);
                editable.removeSpan(underlineSpan);
                // Example: underline 0..10 grows to 0..11 when "x" is typed at 4 with the button
                // off; the caret is at 5 and appendTextLength is 1, so 0..4 and 5..11 are restored
                // and "x" stays plain.
                if (underlinePosStart <= selectionStart - this.appendTextLength) {
                    editable.setSpan(new AgsUnderlineSpan(), underlinePosStart, selectionStart - this.appendTextLength, 33);
                }

                if (underlinePosEnd > selectionStart) {
                    editable.setSpan(new AgsUnderlineSpan(), selectionStart, underlinePosEnd, 33);
                }
            }

        }

        /**
         * Same reconciliation as for underline, applied to italic StyleSpans (style 2) against the
         * italic button.
         */
        private void handleInsertItalicCharacter(Editable editable, int selectionStart, StyleSpan italicSpan) {
            if (CustomEditText2.this.ivItalic != null && CustomEditText2.this.isItalicSelect && italicSpan == null) {
                editable.setSpan(new StyleSpan(2), selectionStart - this.appendTextLength, selectionStart, 18);
            } else if (CustomEditText2.this.ivItalic != null && !CustomEditText2.this.isItalicSelect && italicSpan != null) {
                int italicPosStart = editable.getSpanStart(italicSpan);
                int italicPosEnd = editable.getSpanEnd(italicSpan);
                editable.removeSpan(italicSpan);
                if (italicPosStart <= selectionStart - this.appendTextLength) {
                    editable.setSpan(new StyleSpan(2), italicPosStart, selectionStart - this.appendTextLength, 33);
                }

                if (italicPosEnd > selectionStart) {
                    editable.setSpan(new StyleSpan(2), selectionStart, italicPosEnd, 33);
                }
            }

        }

        /**
         * Same reconciliation for bold StyleSpans (style 1); here one check for the button view
         * wraps both branches.
         */
        private void handleInsertBoldCharacter(Editable editable, int selectionStart, StyleSpan boldSpan) {
            if (CustomEditText2.this.ivBold != null) {
                if (CustomEditText2.this.isBoldSelect && boldSpan == null) {
                    editable.setSpan(new StyleSpan(1), selectionStart - this.appendTextLength, selectionStart, 18);
                } else if (!CustomEditText2.this.isBoldSelect && boldSpan != null) {
                    int boldPosStart = editable.getSpanStart(boldSpan);
                    int boldPosEnd = editable.getSpanEnd(boldSpan);
                    editable.removeSpan(boldSpan);
                    if (boldPosStart <= selectionStart - this.appendTextLength) {
                        editable.setSpan(new StyleSpan(1), boldPosStart, selectionStart - this.appendTextLength, 33);
                    }

                    if (boldPosEnd > selectionStart) {
                        editable.setSpan(new StyleSpan(1), selectionStart, boldPosEnd, 33);
                    }
                }

            }
        }
    }
}
