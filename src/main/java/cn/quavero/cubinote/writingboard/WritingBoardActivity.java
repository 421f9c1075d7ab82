/*
 * Runs a text-writing board: the user types into an editor, sets size, bold, alignment, typeface
 * or a 90-degree rotated layout, and the result is captured as a bitmap. The flag isRotate decides
 * which view is captured, the editor or the rotated text view, and while it is set the bold,
 * alignment, font and size controls ignore input. The insert button saves the capture as a PNG in
 * the cache and returns its path to the caller as the "bitmapPath" extra with RESULT_OK. The print
 * button instead picks a device, converts the bitmap in a background task and hands it to
 * EditingScrip for printing. onCreate must look up views before it registers listeners and fills
 * the font list, because both steps use the cached fields.
 */
package cn.quavero.cubinote.writingboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FontListAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.component.Rotate90TextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.scrip.ConvertImageAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate calls the BaseActivity hooks findViewById, setListener and init itself, in that order.
 */
public class WritingBoardActivity extends BaseActivity {
    /**
     * Passed to ImageUtil.convertViewToBitmap on every capture, both for insert and for print;
     * doImage separately rejects captures taller than 5000 pixels.
     */
    static final int IMAGE_MAX_HEIGHT = 6000;
    LinearLayout llFontSize;
    private MyTextView tvTitle;
    private MyTextView tvBack;
    private MyTextView tvRight;
    private LinearLayout lnl;
    private ImageView iVprint;
    private TextView tvFontSize;
    private SeekBar skFontSise;
    private ImageView ivGoBack;
    private ImageView ebtnAlignLeft;
    private ImageView ebtnAlignRight;
    private ImageView ebtnAlign;
    private ImageView ebtnBold;
    private RecyclerView rcvFont;
    private ImageView ivClean, ivInsert;
    private TextView btnAlign1;
    private TextView btnAlign2;
    private TextView btnAlign3;
    private ViewGroup popLayoutForAlign = null;
    /**
     * When true, the rotated text view is shown and captured instead of the editor, and style
     * controls return early or consume touches.
     */
    private boolean isRotate = false;//如果是旋转
    /**
     * Mirrors the bold button's toggled state into customEditor.isBoldSelect before each
     * toggleStyle(0) call.
     */
    private boolean isBold = false;//如果是是否加粗
    private CustomEditText customEditor;
    private LinearLayoutManager linearLayoutManager;
    private FontListAdapter fontListAdapter;
    private List<String> fontsName;
    /**
     * Root view height minus the visible window frame height; it is refreshed on every global
     * layout and used to shift the alignment popup vertically.
     */
    private int heightDifference;
    /**
     * Size multipliers indexed by seek-bar progress (0..14) and by setPopWindowsSize; e.g.
     * progress 4 shows label "5" and sets multiplier 2f.
     */
    private float[] sizeFloats = new float[]{1.2f, 1.4f, 1.6f, 1.8f, 2f, 2.5f, 3f, 3.5f, 4f, 5f, 6f, 8f, 10f, 12f, 12.5F};//字号倍数
    /**
     * Kept in step with the editor gravity; any value other than 0 clears isPureText when text is
     * inserted.
     */
    private int currentAlign = 0;//0是左，1是中，2是右
    /**
     * Starts true and is only ever set to false here: by bold, by a non-left alignment or rotation
     * at insert time, and when a size drag ends.
     */
    private boolean isPureText = true;//是否是纯字符
    private String strFontData = "";
    private ImageView ebtnRotateText;
    private PopupWindow popupWindow;
    Rotate90TextView rtvRotateText;
    ScrollView scrollviewEditArea;
    LinearLayout memuLayout;
    InputMethodManager inputMethodManager;
    /**
     * Shared by the editor and the bold, alignment and print buttons; it dispatches on view id,
     * and its imm field is re-fetched in each branch that uses it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private InputMethodManager imm;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.customEditor://输入框
                    // The focus listener hides the toolbar on focus loss, so a click on an already
                    // focused editor brings it back.
                    if (customEditor.isFocused()) {
                        lnl.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btnPrint:
                    // Printing needs a target user from the EditingScrip singleton; without one
                    // the click does nothing.
                    if (null != EditingScrip.getInstance(WritingBoardActivity.this).getToUser()) {
                    int accountId = EditingScrip.getInstance(WritingBoardActivity.this).getToUser().userId;
                    // The device chooser reports back through the callback; a null device leaves
                    // the editor untouched.
                    SelectDeviceUtil.selectDevice(accountId, WritingBoardActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                        @Override
                        public void returnDeviceInfo(Device device, int printType) {
                            if (device != null) {
                                imm = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);//强制隐藏键盘
                                // The text is cleared and put back as the same Editable, the caret
                                // is moved to the end and hidden, so no caret is drawn into the
                                // captured bitmap.
                                Editable printContent = customEditor.getText();
                                customEditor.setText("");
                                customEditor.setText(printContent);
                                customEditor.setSelection(customEditor.getText().length());
                                customEditor.setCursorVisible(false);//光标消失
                                // Empty text skips capture; the caret is shown again only after
                                // doImage on this path.
                                if (!"".equals(printContent.toString())) {
                                    Bitmap bitmap;
                                    // While rotated the editor is GONE, so the visible rotated
                                    // view is the one rendered.
                                    if (isRotate) {
                                        bitmap = ImageUtil.convertViewToBitmap(rtvRotateText, IMAGE_MAX_HEIGHT, Color.WHITE);
                                    } else {
                                        bitmap = ImageUtil.convertViewToBitmap(customEditor, IMAGE_MAX_HEIGHT, Color.WHITE);
                                    }
                                    doImage(bitmap, printType);
                                    customEditor.setCursorVisible(true);//光标出现
                                }
                            }
                        }
                    });
                    }
                    break;
                case R.id.btnAlignLeft://左对齐
                    // Alignment is ignored in rotated mode, matching the disabled icons set by the
                    // rotate button.
                    if (isRotate) {
                        return;
                    }
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);//强制隐藏键盘
                    customEditor.setGravity(Gravity.LEFT);
                    currentAlign = 0;
                    tabAlign();
                    // Highlights the chosen button; the popup alignment path below sets gravity
                    // without calling this.
                    setAlign(currentAlign);
                    break;
                case R.id.btnAlignRight://右对齐
                    if (isRotate) {
                        return;
                    }
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);//强制隐藏键盘
                    customEditor.setGravity(Gravity.RIGHT);
                    currentAlign = 2;
                    tabAlign();
                    setAlign(currentAlign);
                    break;
                case R.id.btnAlign://居中
                    if (isRotate) {
                        return;
                    }
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);//强制隐藏键盘
                    customEditor.setGravity(Gravity.CENTER_HORIZONTAL);
                    currentAlign = 1;
                    tabAlign();
                    setAlign(currentAlign);
                    break;
                case R.id.btnBold://加粗
                    if (isRotate) {
                        return;
                    }
                    // Bold flips isBold, copies it to the editor, swaps the button background
                    // between gray dot and white, then applies the style with toggleStyle(0).
                    isPureText = false;
                    isBold = !isBold;
                    customEditor.isBoldSelect = isBold;
                    if (isBold) {
                        ebtnBold.setBackgroundResource(R.drawable.dot_solid_gray);
                    } else {
                        ebtnBold.setBackgroundResource(R.color.white);
                    }
                    customEditor.toggleStyle(0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the three buttons of the alignment popup: each dismisses the popup, sets editor
     * gravity and records currentAlign (0 left, 1 center, 2 right).
     */
    private View.OnClickListener clickListenerForAlign = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_align1:
                    popupWindow.dismiss();
                    customEditor.setGravity(Gravity.LEFT);
                    currentAlign = 0;
                    break;
                case R.id.bt_align2:
                    popupWindow.dismiss();
                    customEditor.setGravity(Gravity.CENTER_HORIZONTAL);
                    currentAlign = 1;
                    break;
                case R.id.bt_align3:
                    popupWindow.dismiss();
                    customEditor.setGravity(Gravity.RIGHT);
                    currentAlign = 2;
                    break;
            }
            tabAlign();
        }
    };

    /**
     * 改变对齐方式之后对应颜色的变化（深色为当前选择）
     *
     * @param currentAlign 当前对齐方式
     */
    public void setAlign(int currentAlign) {
        ebtnAlignLeft.setBackgroundResource(R.color.white);
        ebtnAlign.setBackgroundResource(R.color.white);
        ebtnAlignRight.setBackgroundResource(R.color.white);
        switch (currentAlign) {
            case 0:
                ebtnAlignLeft.setBackgroundResource(R.drawable.dot_solid_gray);
                break;
            case 1:
                ebtnAlign.setBackgroundResource(R.drawable.dot_solid_gray);
                break;
            case 2:
                ebtnAlignRight.setBackgroundResource(R.drawable.dot_solid_gray);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_board);
        // Cached here but the click paths fetch their own InputMethodManager instances.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById();
        setListener();
        getKeyBoardHeight();
        init();
    }

    @Override
    protected void onResume() {
        // Capture paths hide the caret; this makes it visible again whenever the activity returns
        // to the foreground.
        customEditor.setCursorVisible(true);//光标出现
        super.onResume();
    }

    /**
     * Registers a listener that runs on every layout pass; e.g. root height 1920 with visible
     * frame top 72 and bottom 1100 gives 1920 - 1028 = 892.
     */
    private void getKeyBoardHeight() {
        final LinearLayout myLayout = findViewById(R.id.my_layout);
        myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        myLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = myLayout.getRootView().getHeight();
                        int heightDifference1 = screenHeight - (r.bottom - r.top);
                        heightDifference = heightDifference1;
                    }
                });
    }

    /**
     * Requires popupWindow to exist, since it is dismissed first; position must be 0..14, then the
     * multiplier is applied with toggleStyle(2) and the keyboard is shown again.
     */
    void setPopWindowsSize(int position) {
        popupWindow.dismiss();
        customEditor.setProportion(sizeFloats[position]);
        customEditor.toggleStyle(2);
        InputUtil.showKeyboard(customEditor);
    }

    public void showPopForTextAlign(View v) {
        // The popup layout is inflated once and reused, while a new PopupWindow is built on every
        // call.
        if (popLayoutForAlign == null) {
            // layout of popWindow
            popLayoutForAlign = (ViewGroup) View.inflate(this, R.layout.pop_align, null);

        }
        // Buttons are looked up and their listeners attached again on each call, on the same
        // reused layout.
        btnAlign1 = popLayoutForAlign.findViewById(R.id.bt_align1);
        btnAlign2 = popLayoutForAlign.findViewById(R.id.bt_align2);
        btnAlign3 = popLayoutForAlign.findViewById(R.id.bt_align3);
        btnAlign1.setOnClickListener(clickListenerForAlign);
        btnAlign2.setOnClickListener(clickListenerForAlign);
        btnAlign3.setOnClickListener(clickListenerForAlign);
        tabAlign();
        // 设置好参数之后再show
        popupWindow = new PopupWindow(popLayoutForAlign, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Gives the popup a fully transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = calcPopupXY(popLayoutForAlign, v);
        // Y is the spot above the anchor from calcPopupXY, moved down by heightDifference and up
        // by 45 pixels.
        popupWindow.showAtLocation((View) v.getParent(), Gravity.NO_GRAVITY, location[0], location[1] + heightDifference - 45);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void tabAlign() {
    }

    /**
     * Centers the popup horizontally over the anchor and puts its bottom at the anchor's top; e.g.
     * anchor left 100, right 200, popup 80x60, top 500 gives x = 100 + 50 - 40 = 110 and y = 500 -
     * 60 = 440.
     */
    private int[] calcPopupXY(View menuPopLayout, View anchor) {
        // The layout is measured before it is shown so its measured width and height can be read
        // below.
        menuPopLayout.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        int popupWidth = menuPopLayout.getMeasuredWidth();
        int popupHeight = menuPopLayout.getMeasuredHeight();
        Rect rect = getViewAbsoluteLocation(anchor);
        location[0] = rect.left + (rect.right - rect.left) / 2 - popupWidth / 2;
        location[1] = rect.top - popupHeight;
        return location;
    }

    /**
     * Returns the view's bounds in screen coordinates using its measured size; a null view yields
     * an empty Rect at 0,0.
     */
    public static Rect getViewAbsoluteLocation(View view) {
        if (view == null) {
            return new Rect();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }

    @Override
    protected void findViewById() {
        // memuLayout and lnl both point at the same lnlAction toolbar view.
        memuLayout = findViewById(R.id.lnlAction);
        scrollviewEditArea = (ScrollView) findViewById(R.id.sv_edit);
        rtvRotateText = (Rotate90TextView) findViewById(R.id.tv_rotate);
        ebtnRotateText = findViewById(R.id.stbtn_rotate_text);
        tvBack = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivInsert = findViewById(R.id.iv_right);
        tvFontSize = findViewById(R.id.tv_font_size);
        skFontSise = findViewById(R.id.sk_font_size);
        ivGoBack = findViewById(R.id.iv_back);
        rcvFont = findViewById(R.id.rcv_font);
        llFontSize = findViewById(R.id.ll_font_size_tool);
        // Sets up the shared title bar: title text, back icon in place of back text, and the
        // insert icon in place of the right-hand text.
        tvTitle.setText(getString(R.string.writing_board));
        llFontSize.setVisibility(View.VISIBLE);
        ivGoBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        ivInsert.setImageResource(R.drawable.ico_insert);
        ivInsert.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        ebtnBold = findViewById(R.id.btnBold);
        ebtnAlign = findViewById(R.id.btnAlign);
        ebtnAlignLeft = findViewById(R.id.btnAlignLeft);
        ebtnAlignRight = findViewById(R.id.btnAlignRight);
        iVprint = findViewById(R.id.btnPrint);
        lnl = findViewById(R.id.lnlAction);
        lnl.setVisibility(View.VISIBLE);
        customEditor = findViewById(R.id.customEditor);
        //提示文字字号设为16dp
        SpannableString ss = new SpannableString(getResources().getText(R.string.pls_input_text));
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(16, true);
        ss.setSpan(textSize, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customEditor.setHint(new SpannableString(ss));
        customEditor.setSingleLine(false);
        customEditor.setMinLines(1);
        customEditor.setGravity(Gravity.LEFT);
        // The editor starts at the first multiplier step, 1.2.
        customEditor.setProportion(sizeFloats[0]);
        // Hands the bold button to the editor.
        customEditor.setBoldToggleButton(ebtnBold);

        linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvFont.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void setListener() {

        ivGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides the keyboard before finishing, with no result set.
                InputUtil.hideKeyboard(WritingBoardActivity.this, customEditor);
                finish();
            }
        });
        //点击完成按钮
        ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Insert does nothing for empty text; otherwise it captures, saves and returns the
                // image.
                if (!"".equals(customEditor.getText().toString())) {
                    InputUtil.hideKeyboard(WritingBoardActivity.this, customEditor);
                    if (currentAlign != 0) {
                        isPureText = false;
                    }
                    if (isRotate) {
                        isPureText = false;//无论横向纵向只要是旋转过，打印出来都是图，所以都不是纯文字
                    }
                    // Text is set back to itself, the caret moved to the end and hidden, so the
                    // capture shows no caret.
                    customEditor.setText(customEditor.getText());
                    customEditor.setSelection(customEditor.getText().length());
                    customEditor.setCursorVisible(false);//光标消失
                    Bitmap bitmap;
                    if (isRotate) {
                        bitmap = ImageUtil.convertViewToBitmap(rtvRotateText, IMAGE_MAX_HEIGHT, Color.WHITE);
                    } else {
                        bitmap = ImageUtil.convertViewToBitmap(customEditor, IMAGE_MAX_HEIGHT, Color.WHITE);
                    }

                    // The cache file is named from the current time in milliseconds plus ".png".
                    String name = System.currentTimeMillis() + "";
                    File file = FileUtils.getCacheFile(name + ".png");
                    ImageUtil.saveBitmapToPNGFile(bitmap, file);
                    String bitmapPath = file.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.putExtra("bitmapPath", bitmapPath);
                    // The caller receives the absolute PNG path in the "bitmapPath" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        //输入框获得焦点时显示工具栏，失去焦点时隐藏
        customEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lnl.setVisibility(View.VISIBLE);
                } else {
                    lnl.setVisibility(View.GONE);
                }
            }
        });
        customEditor.setOnClickListener(clickListener);
        ebtnBold.setOnClickListener(clickListener);
        ebtnAlign.setOnClickListener(clickListener);
        ebtnAlignLeft.setOnClickListener(clickListener);
        ebtnAlignRight.setOnClickListener(clickListener);
        iVprint.setOnClickListener(clickListener);
        ebtnRotateText.setOnClickListener(new View.OnClickListener() {//点击旋转按钮
            @Override
            public void onClick(View v) {
                // Rotation toggles only when the editor has text; otherwise a hint toast is shown.
                if (customEditor.getText().toString().length() > 0) {//若有文字才允许旋转操作
                    isRotate = !isRotate;
                    if (isRotate) {
                        ebtnRotateText.setBackgroundResource(R.drawable.dot_solid_gray);
                        float proportion = customEditor.getProportion();
                        // The rotated view gets a plain String, so editor spans such as bold are
                        // not carried over; its size is 22 times the multiplier, e.g. 1.2 gives
                        // 26.4.
                        rtvRotateText.setShowText(customEditor.getText().toString(), 22 * proportion);
                        customEditor.setVisibility(View.GONE);
                        rtvRotateText.setVisibility(View.VISIBLE);
                        //添加在旋转状态下memuLayout一直显示的功能
                        memuLayout.setVisibility(View.VISIBLE);
                        memuLayout.invalidate();
                        ebtnBold.setImageResource(R.drawable.ico_overstriking_disabled);
                        ebtnAlignLeft.setImageResource(R.drawable.ico_align_left_disabled);
                        ebtnAlign.setImageResource(R.drawable.ico_align_center_disabled);
                        ebtnAlignRight.setImageResource(R.drawable.ico_align_right_disabled);

                    } else {
                        // Leaving rotation restores the editor, hides the rotated view and puts
                        // back the enabled icons.
                        ebtnRotateText.setBackgroundResource(R.color.white);
                        customEditor.setVisibility(View.VISIBLE);
                        rtvRotateText.setVisibility(View.GONE);
                        ebtnBold.setImageResource(R.drawable.ico_overstriking);
                        ebtnAlignLeft.setImageResource(R.drawable.ico_align_left);
                        ebtnAlign.setImageResource(R.drawable.ico_align_center);
                        ebtnAlignRight.setImageResource(R.drawable.ico_align_right);
                    }
                } else {
                    showShortToast(R.string.hint_input_words_first);
                }

            }
        });

        customEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lnl.setVisibility(View.VISIBLE);
                } else {
                    lnl.setVisibility(View.GONE);
                }
            }
        });

        skFontSise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is 1-based, so progress 0 shows "1".
                tvFontSize.setText(progress + 1 + "");
                customEditor.setProportion(sizeFloats[progress]);
                customEditor.toggleStyle(2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished drag clears isPureText; progress changes alone do not.
                isPureText = false;
            }
        });

        skFontSise.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the seek bar cannot be dragged while
                // rotated.
                return isRotate;//如果已经旋转，不能拖拽
            }
        });
    }

    /**
     * 初始化字体列表
     */
    @Override
    protected void init() {
        fontListAdapter = new FontListAdapter(WritingBoardActivity.this, 0);
        rcvFont.setAdapter(fontListAdapter);

        //加载字体assets文件夹必须在main下
        fontsName = new ArrayList<>();
        // Position 0 holds an empty name and selects Typeface.DEFAULT instead of loading an asset.
        fontsName.add("");
        fontsName.add("architects_daughter.ttf");
        fontsName.add("gloria_hallelujah.ttf");
        fontsName.add("lato_regular.ttf");
        fontsName.add("lobster.ttf");
        fontsName.add("opensans_regular.ttf");
        fontsName.add("pacifico.ttf");
        fontsName.add("satisfy_regular.ttf");
        fontsName.add("sedgwickave_regular.ttf");
        fontListAdapter.setOnItemClickLitener(new FontListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Font changes are ignored while rotated.
                if (isRotate) {//如果已经旋转，不能改字体
                    return;
                }
                fontListAdapter.setSelectPos(position);
                fontListAdapter.notifyDataSetChanged();
                if (position == 0) {
                    customEditor.setTypeface(Typeface.DEFAULT);
                    rtvRotateText.setTypeface(Typeface.DEFAULT);
                } else {
                    // Other positions load "fonts/<name>" from assets on every click; the face
                    // goes to both views so a later rotation keeps it.
                    Typeface face = Typeface.createFromAsset(getAssets(), "fonts/" + fontsName.get(position));
                    customEditor.setTypeface(face);
                    rtvRotateText.setTypeface(face);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Reusing the same view holder for updates, so notifyDataSetChanged after a selection
        // change updates items in place.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        rcvFont.setItemAnimator(animator);
    }

    /**
     * A null bitmap is skipped and one taller than 5000 pixels only shows a toast; otherwise it is
     * compressed and converted in a background task under a loading dialog.
     */
    private void doImage(Bitmap cropMap, int type) {

        if (cropMap != null) {
            if (cropMap.getHeight() > 5000) {
                showToast(R.string.image_too_big);
                return;
            }
            Bitmap bitmap = ImageUtil.compressBitmapWithDefaultWidth(cropMap);
            Dialog progressDialog = CustomDailogFactory.showLoadingDialog(this);
            ConvertImageAsyncTask convertImageAsyncTask = new ConvertImageAsyncTask(this, bitmap, progressDialog);
            convertImageAsyncTask.execute();
            convertImageAsyncTask.setOnTaskReturnListener(new ConvertImageAsyncTask.OnTaskReturnListener() {
                @Override
                public void returnResult(ImageObject mImageObj) {
                    // The converted image goes to EditingScrip for printing with the fixed
                    // arguments 5 and "" and the print type picked in the device chooser.
                    EditingScrip.getInstance(getApplicationContext()).printImageScrip(WritingBoardActivity.this, WritingBoardActivity.this, mImageObj, 5, "", type);
                }
            });
        }
    }

    @Override
    protected void reLayout() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resolves the string resource and shows it as a short toast.
     */
    private void showToast(@StringRes int msg) {
        Toast.makeText(this, getResources().getString(msg), Toast.LENGTH_SHORT).show();
    }
}
