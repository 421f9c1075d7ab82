/*
 * Runs the screen where a user types a text note, styles it, and then prints it or saves it as a
 * draft. Toolbar listeners change shared flags (rotation, bold, alignment, importance), the
 * editor's proportion and the typeface. Printing and saving both draw the visible editor, or the
 * rotated text view, into a bitmap and pass a compressed copy to ConvertImageAsyncTask. Its result
 * goes to the EditingScrip singleton, either to print or to store or update a draft row. The
 * global saveDraftFlag, set in onCreate and cleared after a save, decides whether leaving asks to
 * save first.
 */
package cn.quavero.cubinote.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FontListAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.Rotate90TextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.data.ScripTypeInfo;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.ConvertImageAsyncTask;
import cn.quavero.cubinote.writingboard.CustomEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编辑文字小票页
 *
 */

public class EditTextBoardActivity extends BaseActivity {

    /**
     * First save of this screen's content: the result is stored as a new draft, after which the
     * mode switches to SAVE_DRAFT_MODIFY.
     */
    public static final int SAVE_DRAFT_FIRST = 1;
    /**
     * Later saves update the draft row whose id was read into modifyDraftId after the first save.
     */
    public static final int SAVE_DRAFT_MODIFY = 2;

    private ImageView ivBack;
    private ImageView ivDelete;
    private ImageView ivSave;
    private ImageView ivPrint;

    private TextView btnAlign1, btnAlign2, btnAlign3;

    /**
     * Read by saveDraft and moved from SAVE_DRAFT_FIRST to SAVE_DRAFT_MODIFY only inside the
     * conversion callback, so a second save started before the first returns still counts as a
     * first save.
     */
    private int currentSaveMode = SAVE_DRAFT_FIRST; // 1表示第一次保存草稿，2表示编辑草稿后再保存

    LinearLayout llFontSize;

    Rotate90TextView rtvRotateText;

    private CustomEditText customEditor;
    private ImageView ebtnRotateText;//旋转按钮
    private ImageView ebtnBold;//加粗按钮
    private ImageView ebtnAlign;//居中对齐
    private ImageView ebtnAlignLeft;//居左对齐
    private ImageView ebtnAlignRight;//居右对齐
    private RecyclerView rcvFont;
    private SeekBar skFontSise;
    private TextView tvFontSize;

    //键盘管理器
    private InputMethodManager imm;
    LinearLayout memuLayout;
    ScrollView scrollviewRotate;
    ScrollView scrollviewEditArea;
    private LinearLayoutManager linearLayoutManager;

    private CommonButton btnSetImportant;
    private ImageView importantView;

    private ViewGroup popLayoutForAlign = null;
    private PopupWindow popupWindow;
    private RelativeLayout boardShow;

    /**
     * Root view height minus the visible window frame height, refreshed on every global layout
     * pass by getKeyBoardHeight.
     */
    private int heightDifference;

    /**
     * While true, the rotated text view is shown in place of the editor, and the bold, alignment,
     * font and size controls ignore input.
     */
    private boolean isRotate = false;
    private boolean isBold = false;

    private RelativeLayout importantTagView;

    /**
     * Text proportions indexed by the size bar's progress, with 15 entries for indices 0 to 14;
     * the label shows progress + 1, so index 0 reads "1" and maps to 1.2f, and index 14 reads "15"
     * and maps to 12.5f.
     */
    private float[] sizeFloats = {1.2f, 1.4f, 1.6f, 1.8f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 5.0f, 6.0f, 8.0f, 10.0f, 12.0f, 12.5f};

    private ScripTypeInfo scripTypeInfo;

    private FontListAdapter fontListAdapter;

    private List<String> fontsName;

    /**
     * Draft row id taken from DBManager.getLastDraftId right after the first save; used only by
     * SAVE_DRAFT_MODIFY saves.
     */
    private int modifyDraftId;

    /**
     * Height limit in pixels: passed to ImageUtil.convertViewToBitmap, and any bitmap taller than
     * this is refused with a toast before printing or saving.
     */
    private int IMAGE_MAX_HEIGHT = 5000;


    @Override
    protected void reLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_text);

        /**
         * 首次进来，flag置为true，保存之后置为false。
         */
        GlobalInfo.getInstance().saveDraftFlag = true;
        // Views must be looked up first because setListener and init both dereference the fields
        // that findViewById and initBoeadView fill.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        ivBack = findViewById(R.id.iv_back);
        ivDelete = findViewById(R.id.iv_edit_delete);
        ivSave = findViewById(R.id.iv_edit_save);
        ivPrint = findViewById(R.id.iv_edit_print);
        boardShow = findViewById(R.id.edit_board_show);
        boardShow.setVisibility(View.VISIBLE);

        btnSetImportant = findViewById(R.id.edit_top_important_btn);
        btnSetImportant.resetText(getString(R.string.important));
        // The important button starts unselected and the corner tag hidden, matching isImportant's
        // initial false.
        btnSetImportant.setSelectColor(false, false, R.color.common_btn_important, R.color.common_btn_normal);
        importantTagView = findViewById(R.id.edit_top_important_tag);
        importantTagView.setVisibility(View.GONE);
        importantView = findViewById(R.id.edit_top_important_iv);
        LanguageUtil.showImportant(this, importantView);
        initBoeadView();
    }


    @Override
    protected void setListener() {

        //返回按钮监听
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });

        //删除按钮监听
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting needs existing text; with an empty editor the click does nothing and no
                // dialog appears.
                if (customEditor != null && !StringUtils.isNullOrEmpty(customEditor.getText().toString())) {
                    //显示提示对话框
                    CustomDailogFactory.showAlertDialog(EditTextBoardActivity.this, getString(R.string.delete_content_alert), new CustomDailogFactory.DialogListener() {
                        @Override
                        public void okBtn() {

                            //清空，退出旋转，恢复全部按钮
                            if (isRotate) {

                                isRotate = !isRotate;

                                ebtnRotateText.setBackgroundResource(R.color.white);

                                scrollviewEditArea.setVisibility(View.VISIBLE);
                                scrollviewRotate.setVisibility(View.GONE);

                                ebtnBold.setImageResource(R.drawable.ico_overstriking);

                                ebtnAlignLeft.setImageResource(R.drawable.ico_align_left);
                                ebtnAlign.setImageResource(R.drawable.ico_align_center);
                                ebtnAlignRight.setImageResource(R.drawable.ico_align_right);
                            }

                            // Clears the text and puts the caret at position 0, the length of the
                            // now empty text.
                            customEditor.setText("");
                            customEditor.setSelection(customEditor.getText().length());
                            showShortToast(R.string.deleted_edit);
                        }

                        @Override
                        public void cancelBtn() {

                        }
                    });
                }
            }
        });

        //保存按钮监听
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveDraft(false);
            }
        });

        //打印按钮监听
        ivPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Printing goes ahead only when the launching intent carried a non-empty
                // "fromActivity" extra and the editor has text; otherwise the click has no effect.
                if (StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {
                } else {

                    if (StringUtils.isNullOrEmpty(customEditor.getText().toString())) {
                    } else {

                        // Coming from the draft box or the history screen, the user first picks a
                        // recipient, who is stored in EditingScrip before device selection; from
                        // any other source the recipient already held by EditingScrip is used.
                        if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {

                            //从草稿进入的编辑页再进行打印
                            SelectDeviceUtil.showFriendListDialog(EditTextBoardActivity.this, new SelectDeviceUtil.ReturnSelectUser() {
                                @Override
                                public void returnUserInfo(Friend user) {

                                    EditingScrip.getInstance(getApplicationContext()).setToUser(user);

                                    selectDevice();
                                }
                            });
                        } else {

                            selectDevice();
                        }
                    }
                }
            }
        });

        btnSetImportant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and mirrors it on the button style and the tag's visibility, then
                // writes it to EditingScrip so the note being built carries the choice.
                if (isImportant) {
                    isImportant = false;
                    btnSetImportant.setUnimportant();
                    importantTagView.setVisibility(View.GONE);
                } else {
                    isImportant = true;
                    btnSetImportant.setImportant();
                    importantTagView.setVisibility(View.VISIBLE);
                }

                EditingScrip.getInstance(EditTextBoardActivity.this).setImportant(isImportant, getApplicationContext());
            }
        });

        initBoardListener();
    }


    private boolean isPureText = true;

    private boolean isImportant = false;

    /**
     * Alignment index shared with setAlign: 0 is left, 1 is center, 2 is right.
     */
    private int currentAlign = 0;

    private void selectDevice() {


        // Device selection needs a recipient in EditingScrip; without one the call returns having
        // done nothing.
        if (EditingScrip.getInstance(this).getToUser() == null) {

        } else {

            SelectDeviceUtil.selectDevice(EditingScrip.getInstance(this).getToUser().getUserId(), EditTextBoardActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                @Override
                public void returnDeviceInfo(Device device, final int deviceType) {

                    // A null device means the picker was cancelled, so nothing is drawn or
                    // printed.
                    if (device == null) {

                        //取消打印
                    } else {

                        // Hides the keyboard and moves the caret to the start before the editor is
                        // drawn into a bitmap.
                        InputUtil.hideKeyboard(getApplicationContext(), customEditor);
                        customEditor.setSelection(0);
                        // The 100 ms pause on a background thread gives the keyboard and selection
                        // changes a moment to apply. The message is then posted to
                        // handlerToConvert, which was created on the main thread with the
                        // activity, so the drawing runs on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message message = new Message();
                                message.what = deviceType;
                                // The device type travels in msg.what and comes back as doImage's
                                // printType.
                                handlerToConvert.sendMessage(message);
                            }
                        }).start();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.customEditor:

                    // A tap on the editor shows the toolbar again only if the editor already has
                    // focus; the first tap is covered by the focus listener.
                    if (customEditor.isFocused()) {
                        memuLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.btnBold:

                    // Each style and alignment case is skipped while rotated, because the rotated
                    // view shows a plain copy of the text.
                    if (!isRotate) {

                        isPureText = false;

                        isBold = !isBold;

                        // The editor keeps its own copy of the bold state, and toggleStyle(0) then
                        // applies it.
                        customEditor.isBoldSelect = isBold;

                        if (isBold) {

                            ebtnBold.setBackgroundResource(R.drawable.dot_solid_gray);
                        } else {

                            ebtnBold.setBackgroundResource(R.color.white);
                        }
                        customEditor.toggleStyle(0);
                    }
                    break;
                case R.id.btnAlign:

                    if (!isRotate) {

                        //居中对齐
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is closed before the editor's gravity changes, so the
                        // realigned text shows over the full editor height.
                        imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);
                        customEditor.setGravity(Gravity.CENTER_HORIZONTAL);

                        currentAlign = 1;

                        setAlign(1);
                    }
                    break;
                case R.id.btnAlignLeft:

                    if (!isRotate) {

                        //左对齐
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);
                        customEditor.setGravity(Gravity.LEFT);

                        currentAlign = 0;

                        setAlign(0);
                    }
                    break;
                case R.id.btnAlignRight:

                    if (!isRotate) {

                        //右对齐
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);
                        customEditor.setGravity(Gravity.RIGHT);

                        currentAlign = 2;

                        setAlign(2);
                    }
                    break;
            }
        }
    };

    /**
     * Highlights one alignment button: all three are first reset to white, then the one for align
     * (0 left, 1 center, 2 right) gets the grey dot. Any other value leaves none highlighted.
     */
    public void setAlign(int align) {

        ebtnAlignLeft.setBackgroundResource(R.color.white);
        ebtnAlign.setBackgroundResource(R.color.white);
        ebtnAlignRight.setBackgroundResource(R.color.white);

        switch (align) {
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

    //初始化编辑区与工具条监听
    public void initBoardListener() {

        // The toolbar is visible only while the editor has focus.
        customEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    memuLayout.setVisibility(View.VISIBLE);
                } else {

                    memuLayout.setVisibility(View.GONE);
                }
            }
        });

        customEditor.setOnClickListener(clickListener);

        ebtnBold.setOnClickListener(clickListener);

        ebtnAlign.setOnClickListener(clickListener);

        ebtnAlignLeft.setOnClickListener(clickListener);

        ebtnAlignRight.setOnClickListener(clickListener);

        //旋转工具条监听
        ebtnRotateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果有文本
                if (customEditor.getText().toString().length() > 0) {

                    // Rotation toggles only when the editor has text; with an empty editor a hint
                    // toast is shown and the state stays as it is.
                    isRotate = !isRotate;

                    InputUtil.hideKeyboard(getApplicationContext(), customEditor);

                    if (isRotate) {

                        scrollviewEditArea.setVisibility(View.GONE);
                        scrollviewRotate.setVisibility(View.VISIBLE);

                        ebtnRotateText.setBackgroundResource(R.drawable.dot_solid_gray);

                        // The rotated view gets a snapshot of the current text. Its size is the
                        // editor proportion times 22, so a proportion of 1.2 gives 26.4.
                        float proportion = customEditor.getProportion();
                        rtvRotateText.setShowText(customEditor.getText().toString(), proportion * 22.0f);
                        memuLayout.setVisibility(View.VISIBLE);
                        memuLayout.invalidate();

                        // The disabled icons mirror the !isRotate checks in clickListener, which
                        // ignore these buttons while rotated.
                        ebtnBold.setImageResource(R.drawable.ico_overstriking_disabled);

                        ebtnAlignLeft.setImageResource(R.drawable.ico_align_left_disabled);
                        ebtnAlign.setImageResource(R.drawable.ico_align_center_disabled);
                        ebtnAlignRight.setImageResource(R.drawable.ico_align_right_disabled);

                    } else {

                        scrollviewRotate.setVisibility(View.GONE);
                        scrollviewEditArea.setVisibility(View.VISIBLE);

                        ebtnRotateText.setBackgroundResource(R.color.white);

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

                    memuLayout.setVisibility(View.VISIBLE);
                } else {

                    memuLayout.setVisibility(View.GONE);
                }
            }
        });

        skFontSise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows progress + 1 and sets the matching proportion, so progress 4 displays "5"
                // and sets 2.0f. toggleStyle(2) then applies the new size.
                tvFontSize.setText(progress + 1 + "");
                //设置EditText的字体大小
                customEditor.setProportion(sizeFloats[progress]);
                customEditor.toggleStyle(2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isPureText = false;
            }
        });

        // Returning isRotate consumes every touch while rotated, which freezes the size bar;
        // otherwise the touch passes on to the SeekBar as normal.
        skFontSise.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isRotate;
            }
        });
    }


    //初始化加载界面
    public void initBoeadView() {

        // Fills the board fields from the layout and sets the starting state: the edit area is
        // shown, the rotated area is hidden, and the size tools and toolbar are visible.
        memuLayout = findViewById(R.id.lnlAction);

        scrollviewEditArea = findViewById(R.id.sv_edit);
        scrollviewRotate = findViewById(R.id.sv_edit_rotate);

        scrollviewEditArea.setVisibility(View.VISIBLE);
        scrollviewRotate.setVisibility(View.GONE);

        rtvRotateText = findViewById(R.id.tv_rotate);
        ebtnRotateText = findViewById(R.id.stbtn_rotate_text);

        tvFontSize = findViewById(R.id.tv_font_size);
        skFontSise = findViewById(R.id.sk_font_size);
        rcvFont = findViewById(R.id.rcv_font);
        llFontSize = findViewById(R.id.ll_font_size_tool);
        llFontSize.setVisibility(View.VISIBLE);

        ebtnBold = findViewById(R.id.btnBold);
        ebtnAlign = findViewById(R.id.btnAlign);
        ebtnAlignLeft = findViewById(R.id.btnAlignLeft);
        ebtnAlignRight = findViewById(R.id.btnAlignRight);
        memuLayout.setVisibility(View.VISIBLE);

        customEditor = findViewById(R.id.customEditor);

        SpannableString ss = new SpannableString(getResources().getText(R.string.pls_input_text));
        //设置hint字体大小为16dp
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        // The hint is wrapped in a span so it stays at 16 dp whatever proportion the editor text
        // later uses.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        customEditor.setHint(new SpannableString(ss));

        customEditor.setSingleLine(false);
        customEditor.setMinLines(1);
        customEditor.setGravity(Gravity.LEFT);

        // 1.2f equals sizeFloats[0], the value the size bar gives for progress 0.
        customEditor.setProportion(1.2f);

        customEditor.setBoldToggleButton(ebtnBold);

        // Lays the font choices out in one horizontal row.
        linearLayoutManager = new LinearLayoutManager(EditTextBoardActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvFont.setLayoutManager(linearLayoutManager);
    }


    //初始化加载界面
    @Override
    protected void init() {

        // Writes the starting importance (false) into EditingScrip so nothing left over from a
        // previous note carries into this one.
        EditingScrip.getInstance(this).setImportant(isImportant, getApplicationContext());

        initBoardData();

        scripTypeInfo = EditingScrip.getInstance(getApplicationContext()).getScripTypeInfo();

        GuGuUser toUser = EditingScrip.getInstance(getApplicationContext()).getToUser();

        // The line limit is applied only when the note type is 1 and the recipient is the
        // signed-in user.
        if (scripTypeInfo != null && toUser != null && scripTypeInfo.getType() == 1) {

            if (toUser.getUserId() == GlobalInfo.getInstance().getCurrentUser().getUserId()) {

                //判断高度，控制输入框行数
                int height = StringUtils.getCanEditHeight(true, scripTypeInfo.getHeight());

                // Turns the editable height for the note type's height into a line count and caps
                // the editor with it.
                int maxline = StringUtils.returnCanInsertLines(height);


                customEditor.setTextMaxLines(maxline);
            }
        }


    }

    public void initBoardData() {

        getKeyBoardHeight();


        // The font adapter starts with position 0 selected, which is the default typeface.
        fontListAdapter = new FontListAdapter(this, 0);

        rcvFont.setAdapter(fontListAdapter);

        fontsName = new ArrayList<>();
        // Index 0 is the empty entry that stands for Typeface.DEFAULT. Every other entry is an
        // asset file name, so position 4 loads "fonts/lobster.ttf".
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

                // Font picks are ignored while rotated, so the list selection and the rotated view
                // stay as they were.
                if (isRotate) {

                    return;

                } else {

                    fontListAdapter.setSelectPos(position);

                    fontListAdapter.notifyDataSetChanged();

                    // The typeface goes to both the editor and the rotated view, so leaving
                    // rotation later shows the same font that was captured.
                    if (position != 0) {
                        Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/" + fontsName.get(position));
                        /** 设置字体 */
                        customEditor.setTypeface(fontType);
                        rtvRotateText.setTypeface(fontType);
                    } else {
                        /** 设置默认字体 */
                        customEditor.setTypeface(Typeface.DEFAULT);
                        rtvRotateText.setTypeface(Typeface.DEFAULT);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Returning true lets change animations reuse the same ViewHolder, so notifyDataSetChanged
        // after a pick redraws rows in place.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator() {

            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {

                // 复用ViewHolder
                return true;
            }
        };
        rcvFont.setItemAnimator(defaultItemAnimator);

        // Text passed in the "textContent" extra fills the editor, with the caret at the end.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("textContent"))) {

            customEditor.setText(getIntent().getStringExtra("textContent"));
            customEditor.setSelection(customEditor.getText().length());
        }
    }

    // 把文字转成图片后打印，msg.what为设备类型
    Handler handlerToConvert = new Handler() {
        // Runs on the main thread after selectDevice's delay. It snapshots the visible view into a
        // bitmap and hands it to doImage with msg.what as the print type.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Editable text = customEditor.getText();

            /**清空后再赋值，使光标消除*/
            customEditor.setText(text);
            // Setting the text back and moving the caret to the end resets the selection.
            customEditor.setSelection(customEditor.getText().length());
            // The cursor is hidden so it does not appear in the captured bitmap; it is shown again
            // after doImage returns.
            customEditor.setCursorVisible(false);

            Bitmap bitmap;

            // Empty text gives a null bitmap, which doImage returns on at once.
            if ("".equals(text.toString())) {

                bitmap = null;
            } else {

                // The rotated view is captured while rotation is on, otherwise the editor itself,
                // so what prints matches what is on screen.
                if (isRotate) {

                    bitmap = ImageUtil.convertViewToBitmap(rtvRotateText, IMAGE_MAX_HEIGHT, -1);
                } else {

                    bitmap = ImageUtil.convertViewToBitmap(customEditor, IMAGE_MAX_HEIGHT, -1);
                }
            }
            doImage(bitmap, msg.what);
            customEditor.setCursorVisible(true);
        }
    };

    /**
     * Attaches a layout listener that recomputes heightDifference on every layout pass of
     * my_layout.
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

                        // Example: a root height of 2000 and a visible frame from 0 to 1200 give
                        // 800.
                        heightDifference = screenHeight - (r.bottom - r.top);
                    }
                });
    }

    private void showToast(int resId) {
        Toast.makeText(EditTextBoardActivity.this, EditTextBoardActivity.this.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    private File getOutputMediaFile() {
        // Files go under the app's folder on external storage; null is returned when the folder is
        // missing and cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getApplicationContext().getPackageName() + "/" + "Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The name carries day, month, year, hour and minute, so images written within the same
        // minute share one name.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String fileName = "MI_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        return mediaFile;
    }

    private void storeImage(Bitmap image) {
        // A null file means no folder was available, and the bitmap is not written.
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Writes the full-size bitmap, before the print compression in doImage.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
    }

    /**
     * Sends a captured bitmap to print. A null bitmap or one taller than IMAGE_MAX_HEIGHT stops
     * here, the second case with a toast. Otherwise the image is stored, compressed to the default
     * width and converted under a loading dialog.
     */
    private void doImage(Bitmap bitmap, int printType) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.getHeight() > IMAGE_MAX_HEIGHT) {
            showToast(R.string.image_too_big);
            return;
        }

        // The uncompressed bitmap is saved to file before compression replaces it for printing.
        storeImage(bitmap);

        //        压缩
        Bitmap compressedBitmap = ImageUtil.compressBitmapWithDefaultWidth(bitmap);

        Dialog dialog = CustomDailogFactory.showLoadingDialog(EditTextBoardActivity.this);

        ConvertImageAsyncTask task = new ConvertImageAsyncTask(EditTextBoardActivity.this, compressedBitmap, dialog);
        task.execute();
        task.setOnTaskReturnListener(new ConvertImageAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(ImageObject iamgeObject) {

                // The converted image, the plain text and the device type from msg.what go to
                // EditingScrip to print.
                EditingScrip.getInstance(getApplicationContext()).printImageScrip(EditTextBoardActivity.this, EditTextBoardActivity.this, iamgeObject, 1, customEditor.getText().toString(), printType);
            }
        });
    }

    /**
     * Captures the current view as a bitmap and saves it as a draft. Nothing happens when the text
     * is empty. isBackWithAlert, true only from back's dialog, makes the screen close once the
     * save completes.
     */
    private void saveDraft(boolean isBackWithAlert) {
        if (customEditor != null && !StringUtils.isNullOrEmpty(customEditor.getText().toString())) {
            //隐藏键盘
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden first so the captured view is not squeezed by it.
            imm.hideSoftInputFromWindow(customEditor.getWindowToken(), 0);

            Editable text = customEditor.getText();
            customEditor.setText(text);
            customEditor.setSelection(customEditor.getText().length());
            // The same cursor hiding as in handlerToConvert keeps the caret out of the draft
            // image.
            customEditor.setCursorVisible(false);

            Bitmap bitmap;

            if ("".equals(text.toString())) {

                bitmap = null;
            } else {

                if (isRotate) {

                    bitmap = ImageUtil.convertViewToBitmap(rtvRotateText, IMAGE_MAX_HEIGHT, -1);
                } else {

                    bitmap = ImageUtil.convertViewToBitmap(customEditor, IMAGE_MAX_HEIGHT, -1);
                }

                customEditor.setCursorVisible(true);
            }
            // Both branches pass the current mode through; saveImageDraft makes the choice between
            // new and updated draft.
            if (currentSaveMode == SAVE_DRAFT_FIRST) {
                saveImageDraft(bitmap, currentSaveMode, isBackWithAlert, customEditor.getText().toString());
            } else if (currentSaveMode == SAVE_DRAFT_MODIFY) {
                saveImageDraft(bitmap, currentSaveMode, isBackWithAlert, customEditor.getText().toString());
            }
        }
    }

    /**
     * Checks the bitmap, compresses it and converts it to an ImageObject under a loading dialog.
     * In the callback it builds the script and then inserts a draft (first save) or updates
     * modifyDraftId (later saves). A null or over-tall bitmap returns early, so a save from back()
     * then leaves the screen open.
     */
    private void saveImageDraft(Bitmap bitmap, final int saveMode, final boolean isBackWithAlert, final String textContent) {
        if (bitmap == null) {


            return;
        }
        // Too tall: a toast is shown and the method returns before any draft is written or the
        // screen closed.
        if (bitmap.getHeight() > IMAGE_MAX_HEIGHT) {
            showToast(R.string.image_too_big);


            return;
        }

        // For drafts reopened from the draft box or history, the recipient is reset to the draft's
        // saved user so the saved draft keeps its owner.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {

            if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {

                EditingScrip.getInstance(getApplicationContext()).setToUser(EditingScrip.getInstance(getApplicationContext()).getSaveDraftUser());
            }
        }

        //        压缩
        Bitmap compressedBitmap = ImageUtil.compressBitmapWithDefaultWidth(bitmap);

        Dialog dialog = CustomDailogFactory.showLoadingDialog(EditTextBoardActivity.this);

        ConvertImageAsyncTask task = new ConvertImageAsyncTask(EditTextBoardActivity.this, compressedBitmap, dialog);
        task.execute();
        task.setOnTaskReturnListener(new ConvertImageAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(ImageObject imageObject) {

                // The script is built from the converted image before it is saved.
                EditingScrip.getInstance(getApplicationContext()).makeImageScript(EditTextBoardActivity.this, EditTextBoardActivity.this, imageObject);

                // The mode captured when saving started decides between insert and update, not the
                // field's value when the callback runs.
                if (saveMode == SAVE_DRAFT_FIRST) {

                    EditingScrip.getInstance(getApplicationContext()).saveImageDraft(EditTextBoardActivity.this, 1, imageObject, textContent);

                    // Later saves now update this draft instead of adding new ones.
                    currentSaveMode = SAVE_DRAFT_MODIFY;
                    // Assumes the row just inserted is the newest one, and keeps its id for later
                    // updates.
                    modifyDraftId = DBManager.getInstance(getApplicationContext()).getLastDraftId();

                    // Clearing the global flag stops back() from asking to save again.
                    GlobalInfo.getInstance().saveDraftFlag = false;

                    // The screen closes only after the asynchronous save finishes, so the draft is
                    // written before the previous screen reads it.
                    if (isBackWithAlert) {

                        refreshBack();

                        finish();
                    }


                } else if (saveMode == SAVE_DRAFT_MODIFY) {

                    // As with a first save, the flag is cleared so leaving no longer asks to save.
                    GlobalInfo.getInstance().saveDraftFlag = false;

                    EditingScrip.getInstance(getApplicationContext()).modifyImageDraft(EditTextBoardActivity.this, modifyDraftId, imageObject, textContent);

                    if (isBackWithAlert) {

                        refreshBack();

                        finish();
                    }


                }

            }
        });
    }



    /**
     * Shared exit for the back arrow and the hardware back key. With text present and no save yet,
     * it asks whether to save. OK saves and closes in the save callback; Cancel closes at once.
     * Otherwise it closes straight away.
     */
    public void back() {

        InputUtil.hideKeyboard(EditTextBoardActivity.this, customEditor);

        // Both conditions are needed: empty text never asks, and once any save has finished the
        // flag is false, so later edits close without asking.
        if (!StringUtils.isNullOrEmpty(customEditor.getText().toString()) && GlobalInfo.getInstance().saveDraftFlag) {

            //显示提示对话框
            CustomDailogFactory.showAlertDialog(this, getString(R.string.save_draft_dialog_alert), new CustomDailogFactory.DialogListener() {
                @Override
                public void okBtn() {

                    // Passing true makes saveImageDraft call refreshBack and finish once the draft
                    // is stored.
                    saveDraft(true);
                }

                @Override
                public void cancelBtn() {

                    // Leaving without saving still reports back to a draft-box or history caller.
                    refreshBack();

                    finish();
                }
            });
        } else {

            refreshBack();

            finish();
        }
    }

    /**
     * The back key goes through back() so the save prompt is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // super is skipped for the back key, so the framework's default back handling does not
            // also close the screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果从草稿进入，在返回的时候刷新上一页草稿内容
     */
    private void refreshBack() {

        // Only callers named in "fromActivity" as the draft box or history get result code 1002,
        // so those screens can reload their lists; other callers get no result set here.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {

            if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {

                // 1002 is the result code those two screens receive on return from this one.
                setResult(1002);
            }
        }
    }


}
