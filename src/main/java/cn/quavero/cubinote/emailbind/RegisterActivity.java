/*
 * Collects a nickname, email and password for a new account, keeps the submit button enabled only
 * while all three fields hold text, and validates them on tap before starting a RegisterAsyncTask.
 * The task's integer result decides the outcome: a positive value becomes the user id, the user is
 * saved and made current in GlobalInfo, and EmailCheckActivity is opened with the email and
 * password, while zero and -1 each produce a toast. onCreate needs findViewById to run before
 * setListener, because the listeners are attached to the views it looks up.
 */
package cn.quavero.cubinote.emailbind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.user.RegisterAsyncTask;

public class RegisterActivity extends BaseActivity {

    private MyTextView titleView, backView, rightView;
    private ImageView backBtn;
    private EditText nameInput, emailInput, pwdInput;
    private CommonButton okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Views must be bound before setListener, which dereferences every input and button field;
        // init is not called here and its body is empty.
        findViewById();
        setListener();
    }

    @Override
    protected void findViewById() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.action_sign_in_short);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);

        nameInput = (EditText) findViewById(R.id.register_nick_name_input);
        emailInput = (EditText) findViewById(R.id.register_email_input);
        pwdInput = (EditText) findViewById(R.id.register_password_input);
        okBtn = (CommonButton) findViewById(R.id.register_submit_btn);
        okBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        // The button starts disabled, and TextChange enables it once all three fields are
        // non-empty.
        okBtn.setBtnUnable();

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {
        // Each field gets its own TextChange, but every instance re-reads all three fields, so the
        // button state is right whichever field was edited last.
        nameInput.addTextChangedListener(new TextChange());
        emailInput.addTextChangedListener(new TextChange());
        pwdInput.addTextChangedListener(new TextChange());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtil.hideKeyboard(RegisterActivity.this);
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless okBtn.touchAutoTab is true.
                if(okBtn.touchAutoTab) {
                    // An invalid email short-circuits validation: only the email error is shown,
                    // and the name and password are not checked at all.
                    if (StringUtils.isEmail(emailInput.getText().toString())) {
                        // The name and password checks all run even after one fails, so each bad
                        // field shows its error after one tap; with name a"b and a too-short
                        // password, both errors are set, canOk ends false and no request is made.
                        boolean canOk = true;
                        // Trimming means a name of only spaces enables the button, since
                        // TextChange does not trim, but is rejected here.
                        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                            nameInput.setError(Html.fromHtml(getString(R.string.nick_name_not_null)));
                            canOk = false;
                        }

                        if (nameInput.getText().toString().contains("\\") || nameInput.getText().toString().contains("\"") ) {
                            nameInput.setError(Html.fromHtml(getString(R.string.text_cant_sign)));
                            canOk = false;
                        }

                        // The else-if chain sets at most one password error, and the length is
                        // compared with InputUtil.pwdMinCount and pwdMaxCount only when the
                        // password is non-empty.
                        if (TextUtils.isEmpty(pwdInput.getText().toString())) {
                            pwdInput.setError(Html.fromHtml(getString(R.string.hint_no_null)));
                            canOk = false;
                        } else if (pwdInput.getText().toString().length() < InputUtil.pwdMinCount) {
                            pwdInput.setError(getString(R.string.hint_passwd_min_lenth));
                            canOk = false;
                        } else if (pwdInput.getText().toString().length() > InputUtil.pwdMaxCount) {
                            pwdInput.setError(getString(R.string.hint_passwd_max_lenth));
                            canOk = false;
                        }
                        if (canOk) {
                            RegisterActivity.this.registerUser();
                        }
                    } else {
                        emailInput.setError(Html.fromHtml(getString(R.string.email_error)));
                    }
                }
            }
        });

        InputUtil.setCountWords(getApplicationContext(), nameInput, InputUtil.nameCount);
    }

    @Override
    protected void reLayout() {

    }

    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is taken without trimming, so whitespace counts as content.
            boolean nameFlag = nameInput.getText().toString().length() > 0;
            boolean emailFlag = emailInput.getText().toString().length() > 0;
            boolean pwdFlag = pwdInput.getText().toString().length() > 0;

            if(nameFlag && emailFlag && pwdFlag) {
                okBtn.setBtnAble();
            } else {
                okBtn.setBtnUnable();
            }
        }
    }


    /**
     * The email text fills both phoneNumber and userCode of the new GuGuUser, and the dialog
     * returned by showLoadingDialog is handed to the task.
     */
    private void registerUser() {
        final GuGuUser mUser = new GuGuUser();
        mUser.phoneNumber = emailInput.getText().toString();
        mUser.passwd = pwdInput.getText().toString();
        mUser.userName = nameInput.getText().toString();
        mUser.userCode = emailInput.getText().toString();
        RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask(RegisterActivity.this, mUser, CustomDailogFactory.showLoadingDialog(RegisterActivity.this));
        registerAsyncTask.execute();
        registerAsyncTask.setOnTaskReturnListener(new RegisterAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(int result) {
                // A positive result is taken as the new user id; the user is saved and set as
                // current before registSuccess runs. Negative values other than -1 show no
                // message.
                if (result > 0) {
                    mUser.userId = result;
                    mUser.saveUser(RegisterActivity.this);
                    GlobalInfo.getInstance(RegisterActivity.this).setCurrentUser(mUser);
                    registSuccess();
                } else if (result == 0) {
                    CommonAPI.getInstance().showToastMsg(RegisterActivity.this, getString(R.string.register_error));
                } else if (result == -1) {
                    CommonAPI.getInstance().showToastMsg(RegisterActivity.this, getString(R.string.email_register_already));
                }
            }
        });
    }

    /**
     * Email and password are read from the inputs at the moment of success and sent with
     * GlobalInfo.emailCheckRegister; this activity is not finished, so going back returns to the
     * filled form.
     */
    private void registSuccess() {
        Intent goToEmail = new Intent(RegisterActivity.this, EmailCheckActivity.class);
        goToEmail.putExtra("emailCheckType", GlobalInfo.emailCheckRegister);
        goToEmail.putExtra("emailName", emailInput.getText().toString());
        goToEmail.putExtra("emailPwd", pwdInput.getText().toString());
        startActivity(goToEmail);
    }
}
