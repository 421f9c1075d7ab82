/*
 * Lets the signed-in user send a feedback message with an optional email address, and opens the
 * feedback records page in WebActivity. Submitting validates the text and contact, then runs
 * AddfeedbackAsnycTssk, which posts to WebService off the main thread and reports the integer
 * result back through OnResultListner. Opening the records page sets reqFeebbackStatus, so the
 * next onStart asks the server whether unread replies remain and updates GlobalInfo.hasNewFeedback
 * and the red dot. Leaving with unsent text, by the back icon or the back key, goes through
 * showDialog for confirmation.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.common.SystemTool;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.EmailAutoCompleteTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.webservice.WebService;

public class ActivityFeedback extends BaseActivity {

    private CommonButton submit;

    private EmailAutoCompleteTextView edtContact;//联系方式
    private ImageView ivCancel;

    private EditText editContent;//意见反馈内容

    private TextView tvTitle, tvRght;
    private ImageView ivBack;//返回


    private TextView tvEmailHint;
    private LinearLayout llSubmitHint;

    /**
     * Set when the records page is opened; onStart consumes it once, so the unread-reply check
     * runs only on the return from that page and not on every start.
     */
    private boolean reqFeebbackStatus = false;
    /**
     * Red dot on the records link; its visibility mirrors GlobalInfo.hasNewFeedback at creation
     * and after each unread check.
     */
    private ImageView ivDotRed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        findViewById();
        setListener();
        super.onCreate(savedInstanceState);
        // The dot starts from the flag cached in GlobalInfo, which getFeedbackFoUser refreshes; no
        // request is made here.
        if (GlobalInfo.getInstance().hasNewFeedback) {
            ivDotRed.setVisibility(View.VISIBLE);
        } else {
            ivDotRed.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRght = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvEmailHint = (TextView) findViewById(R.id.tv_feedback_email_hint);
        llSubmitHint = (LinearLayout) findViewById(R.id.ll_submit_success);

        tvTitle.setText(getString(R.string.feedback));
        ivDotRed = (ImageView) findViewById(R.id.iv_feedback_dot_red);
        ivBack.setVisibility(View.VISIBLE);
        tvRght.setText(getString(R.string.feedback_records));

        ivCancel = (ImageView) findViewById(R.id.iv_cancel);

        edtContact = (EmailAutoCompleteTextView) findViewById(R.id.edt_contact);

        editContent = (EditText) findViewById(R.id.edt_feedback_content);

        submit = (CommonButton) findViewById(R.id.submit_btn);
        // Styles the send button; afterTextChanged later switches it between enabled and disabled
        // as the content changes.
        submit.setSelectColor(true, false, R.color.common_btn_select,
                R.color.common_main, R.color.common_btn_enable);
        submit.resetText(getString(R.string.send));
    }

    @Override
    protected void setListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A previous success notice is hidden at the start of every attempt, so it only
                // ever reflects the latest submission.
                llSubmitHint.setVisibility(View.GONE);
                final String contact = edtContact.getText().toString();
                final String content = editContent.getText().toString();

                // Text containing a backslash or a double quote is refused before any length check
                // is made.
                if (content.contains("\\") || content.contains("\"")) {
                    showShortToast(getString(R.string.text_cant_sign));
                    return;
                }

                if (content.length() < 1) {
                    showLongToast(R.string.feedback_content_empty);
                    return;
                }
                // The limit is 500 as counted by String.length: 500 characters pass, 501 are
                // rejected.
                if (content.length() > 500) {
                    showLongToast(R.string.max_text);
                    return;
                }
                // The address is optional: only text longer than one character is checked, so an
                // empty field or a single character goes through unchecked, while longer text that
                // CommonAPI.isEmail rejects shows the invalid-mail hint and stops the send; a
                // valid address clears the hint.
                if (contact != null && contact.length() > 1) {
                    if (contact.trim().length() <= 0 || !CommonAPI.isEmail(contact)) {
                        tvEmailHint.setText(getString(R.string.mailbox_invalid));
                        return;
                    } else {
                        tvEmailHint.setText("");
                    }
                }

                // Order matters: AddfeedbackAsnycTssk reads params[0] as the contact and params[1]
                // as the content.
                final String[] params = new String[2];
                params[0] = contact;
                params[1] = content;
                final Dialog dialog = CustomDailogFactory.showLoadingDialog(context);

                // The direct-connect check comes after the loading dialog is created and returns
                // before any task is started.
                if (WifiAdmin.getInstance(ActivityFeedback.this).isDerectConnecMode()) {
                    Toast.makeText(ActivityFeedback.this, getResources().getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }

                AddfeedbackAsnycTssk feedbackAsync = new AddfeedbackAsnycTssk(dialog);
                feedbackAsync.execute(params);
                // Setting the listener after execute still works: onPostExecute is delivered on
                // the main thread, which is busy running this click handler, so it cannot run
                // before this line.
                feedbackAsync.setOnResultListner(new OnResultListner() {
                    @Override
                    public void returnResult(int result) {
                        // A positive result counts as success: both fields are cleared and the
                        // success notice shown; zero or a negative value keeps the text so it can
                        // be sent again.
                        if (result > 0) {
                            editContent.setText("");
                            edtContact.setText("");
                            llSubmitHint.setVisibility(View.VISIBLE);
                            tvEmailHint.setText("");
                        } else {
                            ActivityFeedback.this.showShortToast(R.string.feedback_failed);
                            llSubmitHint.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsent content brings up the confirmation dialog instead of closing at once; the
                // back key follows the same rule in onKeyDown.
                if (editContent.getText().toString().length()>0){
                    showDialog();
                }else {
                    finish();
                }
            }
        });

        tvRght.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = LanguageUtil.getUrlForFeedback(getApplicationContext());
                // A null URL leaves the tap without effect, and the flag stays unset so no unread
                // check follows.
                if (url != null) {
                    Intent intent = new Intent(ActivityFeedback.this, WebActivity.class);
                    intent.putExtra("webUrl", url);
                    intent.putExtra("pageTitle", getString(R.string.feedback_records));
                    ActivityFeedback.this.startActivity(intent);
                    reqFeebbackStatus = true;
                }
            }
        });


        InputUtil.setCountWords(this,editContent,InputUtil.feedBackCount);

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the success notice is up, the first edit that leaves any text in the field
                // hides it.
                if (llSubmitHint.getVisibility() == View.VISIBLE) {
                    if (editContent.getText().toString().length() > 0) {
                        llSubmitHint.setVisibility(View.GONE);
                    }
                }

                // Send is enabled only when the content has non-whitespace text; for example three
                // spaces trim to empty and keep the button disabled.
                if (TextUtils.isEmpty(editContent.getText().toString().trim()) || editContent.getText().toString().length() <= 0) {
                    submit.setBtnUnable();
                } else {
                    submit.setBtnAble();
                }

            }
        });

        edtContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the contact field removes a stale invalid-mail hint, matching the rule
                // that an empty address is not checked.
                if (edtContact.getText().toString().length() == 0) {
                    tvEmailHint.setText("");
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled entirely here and super is not called, so the screen closes only through
        // finish or the dialog's quit button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editContent.getText().toString().length() > 0) {
                showDialog();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset before the request so later starts, such as a return from the background, do not
        // repeat the check.
        if (reqFeebbackStatus) {
            reqFeebbackStatus = false;
            getFeedbackFoUser();
        }
    }

    private void getFeedbackFoUser() {
        WebserviceInputData inputData = new WebserviceInputData();
        WebserviceInputData.InputParameter parameter = inputData.new InputParameter();
        // Asks the server for replies this user has not read yet, identified by the user's number.
        parameter.datatype = "getUserNoReadFeedBackMsg";
        parameter.guguNumber = GuGuUser.getCurrentUser(this).getGgNumber();

        final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(context);

        HttpPresenterImpl publicPresenter = new HttpPresenterImpl(new HttpViewCallBack.CommonRequest() {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData result, int statusCode) {
                mDialogLoading.dismiss();
                if (result != null) {
                    // Only code 1 means unread replies exist; any other code or a null result
                    // clears the flag, so a failed request hides the dot.
                    if (result.code == 1) {
                        GlobalInfo.getInstance().hasNewFeedback = true;
                    } else {
                        GlobalInfo.getInstance().hasNewFeedback = false;
                    }
                } else {
                    GlobalInfo.getInstance().hasNewFeedback = false;
                }
                if (GlobalInfo.getInstance().hasNewFeedback) {
                    ivDotRed.setVisibility(View.VISIBLE);
                } else {
                    ivDotRed.setVisibility(View.GONE);
                }
            }

            @Override
            public void loading() {
                mDialogLoading.show();
            }
        });

        publicPresenter.commonRequest(parameter);

    }


    /**
     * Builds the unsaved-feedback confirmation from dialog_two_button: quit closes both the dialog
     * and the activity, while cancel only closes the dialog and keeps the typed text. The layout's
     * close icon is hidden, leaving these two buttons as the choices offered.
     */
    protected void showDialog() {
        LayoutInflater inflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.dialog_two_button, null);
        TextView content = (TextView) (textEntryView.findViewById(R.id.tv_message));
        CommonButton quit = (CommonButton) textEntryView.findViewById(R.id.dialog_btn_1);
        CommonButton cancle = (CommonButton) textEntryView.findViewById(R.id.dialog_btn_2);
        ImageView close = (ImageView) textEntryView.findViewById(R.id.iv_close);
        close.setVisibility(View.GONE);
        cancle.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        quit.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        content.setText(getString(R.string.not_submit_feedback));
        quit.resetText(getString(R.string.quit));
        cancle.resetText(getString(R.string.cancel));
        final Dialog mDialog = CustomDailogFactory.createDialog(
                ActivityFeedback.this,
                textEntryView, false);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                ActivityFeedback.this.finish();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    // 异步任务
    class AddfeedbackAsnycTssk extends AsyncTask<String, Void, Integer> {

        Dialog dailog;
        OnResultListner onResultListner;

        /**
         * The dialog may be null; null skips both showing it before the request and cancelling it
         * afterwards.
         */
        public AddfeedbackAsnycTssk(Dialog dailog) {
            this.dailog = dailog;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread; the version name falls back to an empty string when
            // SystemTool cannot read it, so the send still goes ahead.
            GuGuUser user = GuGuUser.getCurrentUser(context);
            String currentVersion = "";
            try {
                currentVersion = SystemTool.getVersionName(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Arguments go as user id, user number, content, contact, version, which is the
            // reverse of the contact-then-content order of the params array.
            return new WebService().AddUserfeedback(String.valueOf(user.getUserId()), user.getGgNumber(), params[1], params[0], currentVersion);
        }

        protected void onPreExecute() {
            if (dailog != null)
                dailog.show();
            super.onPreExecute();
        }

        /**
         * Back on the main thread, the dialog is cancelled before the listener runs, so the
         * listener works on a screen without the spinner.
         */
        protected void onPostExecute(Integer result) {

            if (dailog != null)
                dailog.cancel();
            if (onResultListner != null) {
                onResultListner.returnResult(result);
            }

            super.onPostExecute(result);
        }

        public OnResultListner getOnResultListner() {
            return onResultListner;
        }

        public void setOnResultListner(OnResultListner onResultListner) {
            this.onResultListner = onResultListner;
        }

    }


    /**
     * Receives the WebService result; ActivityFeedback treats values above zero as success.
     */
    public interface OnResultListner {
        public void returnResult(int result);
    }


}
