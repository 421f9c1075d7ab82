/*
 * Implements a scrolling rich-note editor whose content is a vertical stack of EditText blocks and
 * image blocks (inflated RelativeLayouts holding a ScripImageView) inside mContainerLayout.
 * Inserting a photo, icon or QR code splits the focused EditText at its cursor into three parts:
 * the text before it, the new image block, and a new EditText holding the text after it. Backspace
 * at the start of a block and the image close button both remove blocks. Once the removal
 * animation of mTransition ends, the EditTexts left on either side are merged. getText serializes
 * the stack into one string with tag markers, and every insertion and typed change is checked
 * against maxLength using that string's length. mLastFocusEdit, shared by all these paths, tracks
 * the EditText that the next insertion splits.
 */
package cn.quavero.cubinote.component;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.ImageObject;

import java.util.ArrayList;
import java.util.List;

public class ScripEditor extends ScrollView {

    public static final int MAX_IMAGE_COUNT = 3;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Animates additions and removals in mContainerLayout. Code that adds or removes blocks
     * without an animation or a merge sets the container's transition to null for that call and
     * then restores this one.
     */
    private LayoutTransition mTransition;


    private static final int   EDIT_PADDING          = 10;
    private static final int   EDIT_FIRST_PADDING_TOP= 10;
    /**
     * Child index of the image block last removed by onImageCloseClick. After the removal, the
     * view that followed it occupies this index, which mergeEditText relies on.
     */
    private        int   disappearingImageIndex= 0;
    /**
     * Left and right padding of every EditText, in pixels. initDefaultContent sets it to 10 dp,
     * and the constructor calls that before any other block is created.
     */
    private        int   editNormalPadding     = 0;

    /**
     * Holds the blocks in document order; getText serializes the children in this order.
     */
    public LinearLayout               mContainerLayout;
    /**
     * Sample size chosen by the most recent getScaledBitmap call of either overload.
     */
    private int mSampleScale;
    private View.OnKeyListener mKeyListener;
    private View.OnClickListener  mCloseBtnListener;
    private View.OnFocusChangeListener mFocusChangeListener;

    /**
     * EditText that receives insertions. It is updated when an EditText gains focus, after a
     * merge, and whenever a new EditText block is added.
     */
    private EditText mLastFocusEdit;

    /**
     * Counter shared by EditText and image blocks, so each created view gets its own integer tag.
     */
    private int  viewTagIndex     = 1;

    /**
     * Limit on the length of the string returned by getText, tag markers included.
     */
    private int maxLength = 4000;

    /**
     * Markers written by getText for photo, icon and QR code blocks; their lengths count toward
     * maxLength just like typed characters.
     */
    public static final String TAG_IMAGE_START = "<scripImage imageID=";
    public static final  String TAG_IMAGE_END   = ">";
    public static final String TAG_ICON        = "<scripIcon iconID=";
    public static final  String TAG_ICON_END    = ">";


    public static final String TAG_QRCODE = "<scripQrcodeImage>";

    /**
     * Notified each time any EditText block gains focus.
     */
    public interface OnEditTextClickListener{
        public void editTextOnClick();
    }


    InputMethodManager inputMethodManager;
    private OnEditTextClickListener mOnEditTextClickListener;

    public void setOnEditTextClickListener(OnEditTextClickListener listener){
        mOnEditTextClickListener = listener;
    }

    /**
     * Makes the placeholder hint apply only to the EditText from the first initDefaultContent
     * call, not to those from later calls.
     */
    private boolean isFirstInit = true;

    /**
     * Chains to the three-argument constructor, which does all the setup.
     */
    public ScripEditor(Context context) {
        this(context, null);
        mContext = context;
    }

    public ScripEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;

    }

    /**
     * Builds the container, the three shared listeners and the first empty EditText. The listeners
     * must exist before initDefaultContent runs, because createEditText attaches them to every new
     * EditText.
     */
    public ScripEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        mInflater = LayoutInflater.from(context);

        mContainerLayout = new LinearLayout(context);
        mContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mContainerLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        setupLayoutTransitions(mContainerLayout);
        addView(mContainerLayout, containerParams);

        mKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of delete. Returning false lets the EditText still
                // perform its normal deletion afterwards.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    EditText edit = (EditText) v;
                    onBackspacePress(edit);
                }
                return false;
            }
        };

        mCloseBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button's parent is the inflated image block, and that whole block is
                // what gets removed.
                RelativeLayout parentView = (RelativeLayout) v.getParent();
                onImageCloseClick(parentView);
            }
        };



        mFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus makes this EditText the target for the next image, icon or QR code
                // insertion.
                if (hasFocus) {
                    mLastFocusEdit = (EditText) v;
                    if (mOnEditTextClickListener != null) mOnEditTextClickListener.editTextOnClick();
                }
            }
        };


        // Called with true, so the editor takes focus and opens the keyboard as soon as it is
        // constructed.
        initDefaultContent(true);
    }

    /**
     * Appends a new empty EditText at the end of the container and makes it the insertion target;
     * with focus true it also opens the keyboard on it.
     */
    public void initDefaultContent(boolean focus){


        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // dip2px(10) at density 2.0 gives 10 * 2.0 + 0.5 = 20.5, truncated to 20 px.
        editNormalPadding = dip2px(10);
        EditText editText = createEditText("", dip2px(EDIT_FIRST_PADDING_TOP));
        mContainerLayout.addView(editText, lllp);
        mLastFocusEdit = editText;
        if (isFirstInit) {
            isFirstInit = false;
            // The hint is drawn at 16 dp, because AbsoluteSizeSpan is created with dip set to
            // true.
            SpannableString spannableString = new SpannableString(getResources().getText(R.string.pls_input_text));
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
            spannableString.setSpan(ass, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLastFocusEdit.setHint(new SpannableString(spannableString));
        }

        if (focus) {
            setFoucus();
        }
    }

    /**
     * Requires mLastFocusEdit to be non-null. It makes that EditText focusable, focuses it, and
     * forces the soft keyboard open with both showSoftInput and toggleSoftInput.
     */
    public void setFoucus(){
        mLastFocusEdit.setFocusable(true);
        mLastFocusEdit.setFocusableInTouchMode(true);
        mLastFocusEdit.requestFocus();
        if(inputMethodManager == null)
            inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mLastFocusEdit, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the keyboard using this ScrollView's window token. hideKeyBoard below uses the focused
     * EditText's token and a different InputMethodManager call instead.
     */
    public void hideKeyboard(){
        if(inputMethodManager == null)
            inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Runs before the delete is applied and acts only when the cursor start is 0, where the key
     * has nothing left to delete inside this block.
     */
    private void onBackspacePress(EditText editTxt) {
        int startSelection = editTxt.getSelectionStart();
        if (startSelection == 0) {
            int editIndex = mContainerLayout.indexOfChild(editTxt);
            // getChildAt returns null for index -1, so pressing delete in the first block does
            // nothing here.
            View preView = mContainerLayout.getChildAt(editIndex - 1);
            if (null != preView) {
                // An image block directly above is removed, and when its animation ends the
                // EditTexts around it are merged.
                if (preView instanceof RelativeLayout) {
                    onImageCloseClick(preView);
                } else if (preView instanceof EditText) {
                    String str1 = editTxt.getText().toString();
                    EditText preEdit = (EditText) preView;
                    String str2 = preEdit.getText().toString();

                    // Removing with the transition detached skips the animation and keeps
                    // endTransition from calling mergeEditText with a stale
                    // disappearingImageIndex.
                    mContainerLayout.setLayoutTransition(null);
                    mContainerLayout.removeView(editTxt);
                    mContainerLayout.setLayoutTransition(mTransition);

                    // The two texts are joined without a separator: "ab" above and "cd" here
                    // become "ab" + "cd" = "abcd", with the cursor at 2, where the two parts meet.
                    preEdit.setText(str2 + str1);
                    preEdit.requestFocus();
                    preEdit.setSelection(str2.length(), str2.length());
                    mLastFocusEdit = preEdit;
                }
            }
        }
    }

    /**
     * Ignored while a transition is still running, so a second click cannot remove another block
     * before the previous merge has happened.
     */
    private void onImageCloseClick(View view) {
        if (mTransition != null && !mTransition.isRunning()) {
            // Saved before the removal, because mergeEditText runs later from the transition
            // listener, after the block has gone.
            disappearingImageIndex = mContainerLayout.indexOfChild(view);
            ScripImageView imageView = (ScripImageView) view.findViewById(R.id.edit_imageView);
            // Also removes the image's entry from EditingScrip by its image id.
            if(imageView!=null)
                EditingScrip.getInstance(getContext()).removeImageObject(imageView.getImageID());
            mContainerLayout.removeView(view);
        }
    }





    /**
     * Creates mTransition with a 300 ms duration. Its listener merges the EditTexts around a
     * removed image once every running animation has ended.
     */
    private void setupLayoutTransitions(LinearLayout layout){
        mTransition = new LayoutTransition();
        layout.setLayoutTransition(mTransition);


        mTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container,
                                        View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                      int transitionType) {
                // CHANGE_DISAPPEARING ends for the siblings that shift after a removal. The
                // isRunning check waits until the whole set has finished, so mergeEditText sees
                // the final child order.
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                    mergeEditText();
                }
            }
        });
        mTransition.setDuration(300);
        mContainerLayout.setLayoutTransition(mTransition);
    }

    /**
     * Appends the EditText now at disappearingImageIndex to the one before it, adding a newline
     * only if the appended text is non-empty. For example, "hello" and "world" become hello, a
     * newline, then world, with the cursor at 5, while "hello" and "" stay "hello". Nothing
     * happens unless both neighbours are EditTexts.
     */
    private void mergeEditText() {
        View preView = mContainerLayout.getChildAt(disappearingImageIndex - 1);
        View nextView = mContainerLayout.getChildAt(disappearingImageIndex);
        if (null != preView && preView instanceof EditText && null != nextView
                && nextView instanceof EditText) {
            EditText preEdit = (EditText) preView;
            EditText nextEdit = (EditText) nextView;
            String str1 = preEdit.getText().toString();
            String str2 = nextEdit.getText().toString();
            String mergeText = str1;
            if(str2.length()>0){
                mergeText = str1 + "\n" + str2;
            }

            // Removal runs with the transition detached, so it does not animate or re-enter this
            // method through the listener.
            mContainerLayout.setLayoutTransition(null);
            mContainerLayout.removeView(nextEdit);

            preEdit.setText(mergeText);
            preEdit.requestFocus();
            preEdit.setSelection(str1.length(), str1.length());
            mContainerLayout.setLayoutTransition(mTransition);

        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. At density 1.5, an argument of 3 gives 4.5 + 0.5 = 5.
     */
    public int dip2px(float px) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }

    /**
     * Inflates one EditText block and wires it to the shared key and focus listeners and to a
     * watcher that enforces maxLength. The hint argument replaces any hint set in the layout.
     */
    private EditText createEditText(String hint, int paddingTop) {
        final EditText editText = (EditText) mInflater.inflate(R.layout.editor_item, null);
        editText.setOnKeyListener(mKeyListener);
        editText.setTag(viewTagIndex++);
        editText.setPadding(editNormalPadding, paddingTop, editNormalPadding, 0);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(mFocusChangeListener);
        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // getText() here is the editor's serialized text across all blocks, not this
                // EditText's own text, so the limit covers every block and tag.
                int words = getText().length();
                if (words > maxLength) {
                    // Over the limit: drop the characters just entered
                    Toast.makeText(mContext, getResources().getString(R.string.words_over_limit), Toast.LENGTH_SHORT).show();
                    String modded = editText.getText().toString();
                    // Cuts out the count characters just inserted at start. For example, pasting
                    // "xyz" at 3 into "abc" gives "abcxyz", which becomes "abc" again. The setText
                    // call re-enters this watcher with the shortened text.
                    String currentString = modded.subSequence(0,start)+""+modded.substring(start+count);

                    editText.setText(currentString);
                    // When any text is left, the cursor moves to its end.
                    if (currentString.length() != 0) {
                        editText.setSelection(currentString.length());
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return editText;
    }

    /**
     * Inflates an image block and gives its close button the block's tag, so both share one value
     * of viewTagIndex.
     */
    private RelativeLayout createImageLayout() {
        RelativeLayout imageLayout = (RelativeLayout) mInflater.inflate(R.layout.edit_imageview, null);
        imageLayout.setTag(viewTagIndex++);
        View closeView = imageLayout.findViewById(R.id.image_close);
        closeView.setTag(imageLayout.getTag());
        closeView.setOnClickListener(mCloseBtnListener);
        return imageLayout;
    }

    /**
     * Decodes only the bounds first, then uses inSampleSize = 1 + outWidth / newWidth when the
     * image is wider than newWidth. For example, width 1000 with newWidth 300 gives 1 + 3 = 4, a
     * result 250 px wide. newWidth must be positive whenever the image is wider, or the division
     * throws.
     */
    private Bitmap getScaledBitmap(String filePath, int newWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int outWidth = options.outWidth;
        mSampleScale = 1;
        if (outWidth > newWidth) {
            mSampleScale = 1 + outWidth / newWidth;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = mSampleScale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Same sampling as the file overload, but reading from an app resource; it also overwrites
     * mSampleScale.
     */
    private Bitmap getScaledBitmap(int resourceID, int newWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resourceID, options);
        int outWidth = options.outWidth;
        mSampleScale = 1;
        if (outWidth > newWidth) {
            mSampleScale = 1 + outWidth / newWidth;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = mSampleScale;
        return BitmapFactory.decodeResource(getResources(), resourceID, options);
    }

    /**
     * Removes every block. mLastFocusEdit keeps pointing at a detached EditText until a new one is
     * added, for example by initDefaultContent or insertString.
     */
    public void clean(){
        mContainerLayout.removeAllViews();
    }


    /**
     * When true, new image and text blocks are appended at the end right away. When false, they
     * are inserted after the focused block, the image after a 200 ms delay.
     */
    public boolean loadDraftMode = false;

    /**
     * Inserts the object's bitmap as a photo block at the cursor, then registers the object with
     * EditingScrip. The registration happens whatever addImageViewAtIndex returned.
     */
    public void insertImageByImageObject(ImageObject imageObject){
        insertImage(imageObject.getImageBitmap(), null, imageObject.getImageId());
        EditingScrip.getInstance(getContext()).addImage(imageObject);
    }
    /**
     * Splits the focused EditText at its cursor: the text before stays, the image goes after it,
     * and a new EditText gets the text after. Both halves are trimmed, so "Hello world" with the
     * cursor at 6 gives "Hello" and "world".
     */
    private void insertImage(final Bitmap bitmap, String picturePath, Long imageId) {
        CommonAPI.PrintLog("insertImage ");
        String etFoucusText = mLastFocusEdit.getText().toString();
        int cursorIndex = mLastFocusEdit.getSelectionStart();
        String editStr1 = etFoucusText.substring(0, cursorIndex).trim();
        int lastEditIndex = mContainerLayout.indexOfChild(mLastFocusEdit);
        // The shortened text is set first, so the length check in addImageViewAtIndex sees only
        // the first half. That is why editStr2's length is passed to it separately.
        mLastFocusEdit.setText(editStr1);
        String editStr2 = etFoucusText.substring(cursorIndex).trim();
        // The new EditText is added now at lastEditIndex + 1, and the image at the same index 200
        // ms later, which pushes the EditText to lastEditIndex + 2. The final order is text,
        // image, text.
        if (addImageViewAtIndex(lastEditIndex + 1, bitmap, picturePath, imageId, editStr2.length())) {
            if(loadDraftMode) addEditTextAtIndex(editStr2);
            else addEditTextAtIndex(lastEditIndex + 1, editStr2);
            mLastFocusEdit.requestFocus();
            mLastFocusEdit.setSelection(mLastFocusEdit.getText().toString().length());
        } else {
            // When refused, the halves are rejoined without the trimmed whitespace, so "Hello
            // world" becomes "Helloworld".
            mLastFocusEdit.setText(editStr1 + editStr2);
        }
        hideKeyBoard();
    }

    /**
     * Appends a new EditText holding the string at the end, regardless of the cursor position, and
     * moves focus to its end.
     */
    public void insertString(String string) {
        addEditTextAtIndex(string);
        mLastFocusEdit.requestFocus();
        mLastFocusEdit.setSelection(mLastFocusEdit.getText().toString().length());
        hideKeyBoard();
    }

    /**
     * Same split-and-insert sequence as insertImage, placing the bundled QR code image as a type 3
     * block.
     */
    public void insertQrcode() {
        String etFoucusText = mLastFocusEdit.getText().toString();
        int cursorIndex = mLastFocusEdit.getSelectionStart();
        String editStr1 = etFoucusText.substring(0, cursorIndex).trim();
        int lastEditIndex = mContainerLayout.indexOfChild(mLastFocusEdit);
        mLastFocusEdit.setText(editStr1);
        String editStr2 = etFoucusText.substring(cursorIndex).trim();
        if (addQrCodeAtIndex(lastEditIndex + 1, editStr2.length())) {
            if(loadDraftMode) addEditTextAtIndex(editStr2);
            else addEditTextAtIndex(lastEditIndex + 1, editStr2);
            mLastFocusEdit.requestFocus();
            mLastFocusEdit.setSelection(mLastFocusEdit.getText().toString().length());
        } else {
            mLastFocusEdit.setText(editStr1 + editStr2);
        }
        hideKeyBoard();
    }


    /**
     * Same split-and-insert sequence as insertImage, placing an icon drawn from resId; iconId is
     * the value getText writes into the icon tag.
     */
    public void insertIcon(int resId, int iconId) {
        String etFoucusText = mLastFocusEdit.getText().toString();
        int cursorIndex = mLastFocusEdit.getSelectionStart();
        String editStr1 = etFoucusText.substring(0, cursorIndex).trim();
        int lastEditIndex = mContainerLayout.indexOfChild(mLastFocusEdit);
        mLastFocusEdit.setText(editStr1);
        String editStr2 = etFoucusText.substring(cursorIndex).trim();
        if (addIconAtIndex(lastEditIndex + 1, resId, iconId, editStr2.length())) {
                if(loadDraftMode) addEditTextAtIndex(editStr2);
                else addEditTextAtIndex(lastEditIndex + 1, editStr2);
                mLastFocusEdit.requestFocus();
                mLastFocusEdit.setSelection(mLastFocusEdit.getText().toString().length());
        } else {
            mLastFocusEdit.setText(editStr1 + editStr2);
        }
        hideKeyBoard();
    }

    /**
     * Appends an EditText at the end with the transition detached, so it appears without
     * animation, and makes it the insertion target.
     */
    private void addEditTextAtIndex(String editstr) {
        EditText editText2 = createEditText("", getResources().getDimensionPixelSize(R.dimen.edit_padding_top));
        editText2.setText(editstr);
        mContainerLayout.setLayoutTransition(null);
        mContainerLayout.addView(editText2);
        mContainerLayout.setLayoutTransition(mTransition);
        mLastFocusEdit = editText2;
    }

    /**
     * Inserts an EditText at index without animation, shifting later blocks down, and makes it the
     * insertion target.
     */
    private void addEditTextAtIndex(int index, String editstr) {
        EditText editText2 = createEditText("", getResources().getDimensionPixelSize(R.dimen.edit_padding_top));
        editText2.setText(editstr);
        mContainerLayout.setLayoutTransition(null);
        mContainerLayout.addView(editText2, index);
        mContainerLayout.setLayoutTransition(mTransition);
        mLastFocusEdit = editText2;
    }

    /**
     * Builds a type 5 photo block sized to the bitmap's pixel dimensions. It schedules the block's
     * insertion only if the serialized text, plus the moved-out second half, plus the image tag
     * fits within maxLength. Returns true when scheduled; otherwise it shows a toast and returns
     * false.
     */
    private boolean addImageViewAtIndex(final int index, final Bitmap imageBitmap, final String picturePath,
                                        long imageId, final int lastEditLen) {
        final RelativeLayout imageLayout = createImageLayout();
        if(imageLayout != null){
            ScripImageView imageView = (ScripImageView) imageLayout.findViewById(R.id.edit_imageView);
            imageView.setImageBitmap(imageBitmap);
            imageView.setType(5);
            imageView.setPicturePath(picturePath);
            imageView.setImage(imageBitmap);
            imageView.setImageID(imageId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = imageBitmap.getHeight();
            layoutParams.width = imageBitmap.getWidth();
            imageView.setLayoutParams(layoutParams);

            String tmp =  TAG_IMAGE_START + imageView.getImageID() + TAG_IMAGE_END;

            CharSequence text = this.getText();
            // For example, with 3970 characters already present, a second half of 10 and image id
            // 12, the tag is 20 + 2 + 1 = 23 characters. Since 3970 + 10 + 23 = 4003 exceeds 4000,
            // the image is refused.
            if(text.length() + lastEditLen + tmp.length()<= maxLength) {
                if(loadDraftMode) mContainerLayout.addView(imageLayout);
                else{
                    // The delayed add lands after the caller has inserted the new EditText at the
                    // same index, which places the image between the two text halves.
                    mContainerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContainerLayout.addView(imageLayout, index);
                        }
                    }, 200);
                }
                return true;
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.words_over_limit), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    /**
     * Works like addImageViewAtIndex for a QR block: type 3, the bundled qr_image drawable, and
     * the 18-character TAG_QRCODE counted against maxLength.
     */
    private boolean addQrCodeAtIndex(final int index, final int lastEditLen) {
        final RelativeLayout imageLayout = createImageLayout();
        if(imageLayout != null){
            ScripImageView imageView = (ScripImageView) imageLayout.findViewById(R.id.edit_imageView);
            imageView.setType(3);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.qr_image );
            imageView.setImageBitmap(bm);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = bm.getHeight();
            layoutParams.width = bm.getWidth();
            imageView.setLayoutParams(layoutParams);

            String tmp = TAG_QRCODE;

            CharSequence text = this.getText();
            if( text.length() + lastEditLen + tmp.length() <= maxLength) {
                if(loadDraftMode) mContainerLayout.addView(imageLayout);
                else{
                    mContainerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContainerLayout.addView(imageLayout,index);
                        }
                    }, 200);
                }
                return true;
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.words_over_limit), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }



    /**
     * Works like addImageViewAtIndex for an icon block: type 4, decoded from resourceID, shown
     * FIT_CENTER with adjusted bounds, and its icon tag counted against maxLength.
     */
    private boolean addIconAtIndex(final int index, int resourceID, final int iconID, final int lastEditLen) {


        final RelativeLayout imageLayout = createImageLayout();
        if(imageLayout != null){
            ScripImageView imageView = (ScripImageView) imageLayout.findViewById(R.id.edit_imageView);
            imageView.setType(4);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceID);
            imageView.setImageBitmap(bm);
            imageView.setIconID(iconID);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = bm.getHeight();
            layoutParams.width = bm.getWidth();
            imageView.setLayoutParams(layoutParams);

            CharSequence text = this.getText();
            if( text.length() +  lastEditLen + (TAG_ICON + imageView.getIconID() + TAG_ICON_END).length() <= maxLength) {
                if(loadDraftMode) mContainerLayout.addView(imageLayout);
                else{
                    mContainerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContainerLayout.addView(imageLayout,index);
                        }
                    }, 200);
                }
                return true;
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.words_over_limit), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }


    /**
     * Hides the keyboard through hideSoftInputFromInputMethod with the focused EditText's window
     * token, so mLastFocusEdit must be non-null.
     */
    public void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(mLastFocusEdit.getWindowToken(), 0);
    }




    /**
     * Returns one EditData per child, in order. EditTexts give type 1 with their text, icons type
     * 4 with resource id and bitmap, and photos type 5 with path and bitmap. QR blocks (type 3)
     * and image blocks without a ScripImageView still add an entry, whose fields this method
     * leaves unset.
     */
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<EditData>();
        int num = mContainerLayout.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = mContainerLayout.getChildAt(index);
            EditData itemData = new EditData();
            if (itemView instanceof EditText) {
                EditText item = (EditText) itemView;
                itemData.type = 1;
                itemData.inputStr = item.getText().toString();
            }else if (itemView instanceof RelativeLayout) {
                ScripImageView item = (ScripImageView) itemView.findViewById(R.id.edit_imageView);
                if(item!=null) {
                    int type = 0;
                    type = item.getType();

                    switch (type){
                        case 4:
                            itemData.type = 4;
                            itemData.resourceID= item.getResourceID();
                            itemData.picture = item.getImage();
                            break;
                        case 5:
                            itemData.type = 5;
                            itemData.imagePath = item.getPicturePath();
                            itemData.picture = item.getImage();
                            break;
                    }
                }
            }
            dataList.add(itemData);
        }
        return dataList;
    }

    /**
     * Counts only type 5 photo blocks; text, icons and QR codes are skipped. For example, text,
     * photo, icon, photo gives 2.
     */
    public int getImageCount() {
        int imageCount = 0;
        int num = mContainerLayout.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = mContainerLayout.getChildAt(index);
            EditData itemData = new EditData();
            if (itemView instanceof EditText) {
                EditText item = (EditText) itemView;
                itemData.type = 1;
                itemData.inputStr = item.getText().toString();
            }else if (itemView instanceof RelativeLayout) {
                ScripImageView item = (ScripImageView) itemView.findViewById(R.id.edit_imageView);
                if(item==null) continue;
                int type = 0;
                type = item.getType();

                switch (type){
                    case 4:
                        itemData.type = 4;
                        itemData.resourceID= item.getResourceID();
                        itemData.picture = item.getImage();
                        break;
                    case 5:
                        itemData.type = 5;
                        itemData.imagePath = item.getPicturePath();
                        itemData.picture = item.getImage();
                        imageCount++;
                        break;
                }
            }
        }

        return imageCount;
    }

    /**
     * Serializes the blocks in order: EditText text as it is, icons as TAG_ICON + iconID +
     * TAG_ICON_END, photos as TAG_IMAGE_START + imageID + TAG_IMAGE_END, and the QR code as
     * TAG_QRCODE. No separator is added, so "Hi", photo 7, "there" gives Hi<scripImage
     * imageID=7>there. The length of this string is what maxLength limits.
     */
    public String getText(){
        StringBuffer buffer = new StringBuffer();
        int num = mContainerLayout.getChildCount();
        for (int i = 0;i<num;i++) {
            View itemView = mContainerLayout.getChildAt(i);
            if (itemView instanceof EditText) {
                EditText et = (EditText)itemView;
                buffer.append(et.getText().toString());
             }else if (itemView instanceof RelativeLayout) {
                ScripImageView imageView = (ScripImageView) itemView.findViewById(R.id.edit_imageView);
                if(imageView == null) continue;
                int imageScripType = imageView.getType();
                switch (imageScripType){
                    case 4:
                        buffer.append(TAG_ICON + imageView.getIconID() + TAG_ICON_END);
                        break;
                    case 5:
                        buffer.append(TAG_IMAGE_START + imageView.getImageID() + TAG_IMAGE_END);
                        break;
                    case 3:
                        buffer.append(TAG_QRCODE);
                        break;
                }
            }
        }
        return buffer.toString();
    }

}
