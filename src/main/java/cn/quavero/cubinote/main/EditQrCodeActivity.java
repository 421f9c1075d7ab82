/*
 * Lets the user type text, render it as a QR code bitmap, then save that image as a draft or send
 * it to a chosen device for printing. The bitmap in sourceBitMap is shared by generateQr,
 * getImageInfo and the save, print and back paths, and it is recycled whenever it is replaced and
 * in onDestroy. QRcodeIsGenerate is cleared on any text edit, so save and print refuse a stale
 * image until the code is generated again. Drafts go through the shared EditingScrip: the first
 * save creates a draft and records its id from DBManager, and later saves modify that same draft.
 * GlobalInfo.saveDraftFlag marks unsaved work so back() offers to save.
 */
package cn.quavero.cubinote.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.quickprint.util.StringUtils;

/**
 * Function:编辑二维码Activity
 */

public class EditQrCodeActivity extends BaseActivity {
    //是否标记重要

    private boolean isImportant = false;
    //生成二维码
    private CommonButton generateBtn;
    private ImageView qrCodeView;
    private TextView alertView;
    private RelativeLayout importantTagView;
    private ImageView importantView;
    private Bitmap sourceBitMap = null;
    private CommonButton btnSetImportant;
    private ImageView ivBack, ivDelete, ivSave, ivPrint;
    private EditText editContent;
    private TextView textCountView;
    /**
     * currentSaveMode starts as SAVE_DRAFT_FIRST and switches to SAVE_DRAFT_MODIFY after the first
     * save, so later saves update one draft instead of adding new ones.
     */
    public static final int SAVE_DRAFT_FIRST = 1;
    public static final int SAVE_DRAFT_MODIFY = 2;
    /**
     * Filled from DBManager.getLastDraftId right after the first save; it is only read once
     * currentSaveMode is SAVE_DRAFT_MODIFY.
     */
    private int modifyDraftId;
    /**
     * True only between a generateQr call and the next text change, so it tells whether the bitmap
     * still matches the typed text.
     */
    private boolean QRcodeIsGenerate = false;
    private int currentSaveMode = SAVE_DRAFT_FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_qr);

        // Marks the screen as holding unsaved work; saveImageDraft clears it and generateQr sets
        // it again.
        GlobalInfo.getInstance().saveDraftFlag = true;

        // Views must be bound before listeners and init run, because init can call generateQr,
        // which reads editContent and qrCodeView.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory once the screen is gone; the null keeps later checks
        // from touching a recycled bitmap.
        if (sourceBitMap != null) {
            sourceBitMap.recycle();
            sourceBitMap = null;
        }
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There are three cases: a current code is saved; a stale code gives the modify
                // toast; with no code yet, a toast appears only if text was typed, and empty input
                // does nothing.
                if (sourceBitMap != null) {
                    if (QRcodeIsGenerate) {
                        saveImageDraft(false, editContent.getText().toString());
                    } else {
                        CommonAPI.getInstance().showToastMsg(getContext(), getString(R.string.qrcode_modify_alert));
                    }

                } else {
                    if (!StringUtils.isNullOrEmpty(editContent.getText().toString())) {
                        CommonAPI.getInstance().showToastMsg(getContext(), getString(R.string.qrcode_null_alert));
                    }
                }
            }
        });

        ivPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sourceBitMap != null) {
                    if (QRcodeIsGenerate) {
                        // If the fromActivity extra is missing, pressing print does nothing. For
                        // the draft box and history screens a friend is chosen first and stored as
                        // recipient. Other callers go straight to device selection with the
                        // recipient already set.
                        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {
                            if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {
                                SelectDeviceUtil.showFriendListDialog(EditQrCodeActivity.this, new SelectDeviceUtil.ReturnSelectUser() {
                                    @Override
                                    public void returnUserInfo(Friend friendInfo) {
                                        EditingScrip.getInstance(getApplicationContext()).setToUser(friendInfo);
                                        selectDevice();
                                    }
                                });
                            } else {
                                selectDevice();
                            }
                        }
                    } else {
                        CommonAPI.getInstance().showToastMsg(getContext(), getString(R.string.qrcode_modify_alert));
                    }

                } else {
                    if (!StringUtils.isNullOrEmpty(editContent.getText().toString())) {
                        CommonAPI.getInstance().showToastMsg(getContext(), getString(R.string.qrcode_null_alert));
                    }
                }
            }
        });

        generateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateQr();
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even retyping the same text, marks the image stale.
                if (QRcodeIsGenerate) {
                    QRcodeIsGenerate = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The generate button is disabled when the text is empty or only whitespace, for
                // example "   ", and enabled otherwise.
                if (TextUtils.isEmpty(editContent.getText().toString().trim()) || editContent.getText().toString().length() <= 0) {
                    generateBtn.setBtnUnable();
                } else {
                    generateBtn.setBtnAble();
                }
            }
        });

        btnSetImportant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag, the button look and the tag visibility switch together. The new value
                // is then pushed to EditingScrip so a saved or printed scrip carries it.
                if (isImportant) {
                    isImportant = false;
                    btnSetImportant.setUnimportant();
                    importantTagView.setVisibility(View.GONE);
                } else {
                    isImportant = true;
                    btnSetImportant.setImportant();
                    importantTagView.setVisibility(View.VISIBLE);
                }
                EditingScrip.getInstance(EditQrCodeActivity.this).setImportant(isImportant, getApplicationContext());
            }
        });
    }

    private void selectDevice() {
        // With no recipient set, the method does nothing. A null device from the callback ends the
        // flow. Otherwise the current bitmap is printed with type 3 and the current text.
        if (EditingScrip.getInstance(EditQrCodeActivity.this).getToUser() != null) {
            SelectDeviceUtil.selectDevice(EditingScrip.getInstance(EditQrCodeActivity.this).getToUser().getUserId(), this, new SelectDeviceUtil.ReturnSelectDevice() {
                @Override
                public void returnDeviceInfo(Device device, int type) {
                    if (device != null) {
                        ImageObject imageObject = getImageInfo();
                        if (imageObject != null) {
                            EditingScrip.getInstance(getApplicationContext()).printImageScrip(EditQrCodeActivity.this, EditQrCodeActivity.this, imageObject, 3, editContent.getText().toString(), type);
                        }
                    }
                }
            });
        }
    }

    private void generateQr() {
        if (!StringUtils.isNullOrEmpty(editContent.getText().toString())) {
            InputUtil.hideKeyboard(this, editContent);
            // The old bitmap is recycled before it is replaced. The new one is set on qrCodeView
            // right away, so the view never shows a recycled bitmap.
            if (sourceBitMap != null) {
                sourceBitMap.recycle();
            }
            sourceBitMap = ImageUtil.generateQRcode(editContent.getText().toString());
            QRcodeIsGenerate = true;
            if (qrCodeView != null) {
                qrCodeView.setVisibility(View.VISIBLE);
                alertView.setVisibility(View.GONE);
                qrCodeView.setImageBitmap(sourceBitMap);
            }

            // A new code counts as unsaved work, so back() will offer to save it.
            GlobalInfo.getInstance().saveDraftFlag = true;
        }
    }

    @Override
    protected void init() {
        // Resets the shared EditingScrip importance to this screen's starting value, false, so the
        // scrip does not keep a value left from earlier use.
        EditingScrip.getInstance(this).setImportant(isImportant, getApplicationContext());
        initData();
    }

    @Override
    protected void reLayout() {
    }

    /*用于填充控件*/
    public void initData() {
        // Prefilled text is generated at once. setText fires the watcher, which clears
        // QRcodeIsGenerate, and only then does generateQr set it to true. This order leaves the
        // restored code counted as current.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("textContent"))) {
            editContent.setText(getIntent().getStringExtra("textContent"));
            generateQr();
        }
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivDelete = (ImageView) findViewById(R.id.iv_edit_delete);
        // No delete action exists on this screen, so the icon is hidden.
        ivDelete.setVisibility(View.GONE);
        ivSave = (ImageView) findViewById(R.id.iv_edit_save);
        ivPrint = (ImageView) findViewById(R.id.iv_edit_print);

        btnSetImportant = (CommonButton) findViewById(R.id.edit_top_important_btn);
        btnSetImportant.resetText(getString(R.string.important));
        btnSetImportant.setSelectColor(false, false, R.color.common_btn_important, R.color.common_btn_normal);
        importantTagView = (RelativeLayout) findViewById(R.id.edit_top_important_tag);
        importantTagView.setVisibility(View.GONE);
        importantView = (ImageView) findViewById(R.id.edit_top_important_iv);
        LanguageUtil.showImportant(this, importantView);
        alertView = (TextView) findViewById(R.id.qrcode_alert_view);
        // The alert text shows until the first code is generated; generateQr then swaps it for
        // qrCodeView.
        alertView.setVisibility(View.VISIBLE);
        qrCodeView = (ImageView) findViewById(R.id.qrcode_imageview);
        qrCodeView.setVisibility(View.GONE);
        generateBtn = (CommonButton) findViewById(R.id.qr_code_ok_btn);
        generateBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        generateBtn.resetText(getString(R.string.generate_qrcode));
        editContent = (EditText) findViewById(R.id.qrcode_input);
        textCountView=(TextView)findViewById(R.id.qr_code_text_number);
        // Ties editContent to textCountView with the limit InputUtil.qrCodeCount.
        InputUtil.setCountWords(editContent,textCountView,InputUtil.qrCodeCount);
    }

    /**
     * A new ImageObject wraps the current bitmap on each call. null means no code has been
     * generated, and callers treat that as nothing to save or print.
     */
    private ImageObject getImageInfo() {
        if (sourceBitMap != null) {
            ImageObject imageObject = new ImageObject(sourceBitMap, false, false);
            return imageObject;
        }
        return null;
    }

    private void saveImageDraft(boolean isBack, String source) {
        ImageObject imageObject = getImageInfo();
        if (imageObject != null) {
            /*如果是已发送过来的,对于保存草稿则还是保存到联系人草稿箱中*/
            if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {
                if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {
                    // The print path may have replaced the recipient with a friend picked in the
                    // dialog. This restores the save-draft user before the draft is written.
                    EditingScrip.getInstance(getApplicationContext()).setToUser(EditingScrip.getInstance(getApplicationContext()).getSaveDraftUser());
                }
            }

            // Cleared before saving, so leaving after a save needs no prompt.
            GlobalInfo.getInstance().saveDraftFlag = false;
            EditingScrip.getInstance(getApplicationContext()).makeImageScript(this, this, imageObject);
            // Trace: on the first save the mode is FIRST, so saveImageDraft inserts a draft, the
            // mode becomes MODIFY and the newest draft id is stored. On the second save
            // modifyImageDraft(modifyDraftId) overwrites that draft. The stored id is correct only
            // if the draft just inserted is the last one in the database.
            if (currentSaveMode == SAVE_DRAFT_FIRST) {
                EditingScrip.getInstance(getApplicationContext()).saveImageDraft(this, 3, imageObject, source);
                currentSaveMode = SAVE_DRAFT_MODIFY;
                /*获取上次修改草稿箱Id*/
                modifyDraftId = DBManager.getInstance(getApplicationContext()).getLastDraftId();
                // isBack is true only when the back dialog's OK calls this method, so a plain save
                // keeps the screen open.
                if (isBack) {
                    refreshBack();
                    finish();
                }
            } else if (currentSaveMode == SAVE_DRAFT_MODIFY) {
                EditingScrip.getInstance(getApplicationContext()).modifyImageDraft(this, modifyDraftId, imageObject, source);
                if (isBack) {
                    refreshBack();
                    finish();
                }
            }
        }
    }

    public void back() {
        InputUtil.hideKeyboard(this, editContent);
        // The screen leaves at once unless a bitmap exists, it matches the text and saveDraftFlag
        // is set. In that case a dialog offers to save: OK saves and then finishes, Cancel
        // finishes without saving.
        if (sourceBitMap != null) {
            if (QRcodeIsGenerate) {
                if (GlobalInfo.getInstance().saveDraftFlag) {
                    CustomDailogFactory.showAlertDialog(EditQrCodeActivity.this, getString(R.string.save_draft_dialog_alert), new CustomDailogFactory.DialogListener() {
                        @Override
                        public void okBtn() {
                            saveImageDraft(true, editContent.getText().toString());
                        }

                        @Override
                        public void cancelBtn() {
                            refreshBack();
                            finish();
                        }
                    });
                } else {
                    refreshBack();
                    finish();
                }
            } else {
                refreshBack();
                finish();
            }
        } else {
            refreshBack();
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so back() alone decides whether and when the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshBack() {
        // Result 1002 is set only when opened from the draft box or history screen; other callers
        // get the default result.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("fromActivity"))) {
            if (getIntent().getStringExtra("fromActivity").equals("DraftBoxActivity") || getIntent().getStringExtra("fromActivity").equals("ScripHistoryActivity")) {
                setResult(1002);
            }
        }
    }
}
