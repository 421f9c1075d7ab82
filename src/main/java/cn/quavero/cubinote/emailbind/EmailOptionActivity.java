/*
 * Collects an email address and asks the server to send a find-password or bind email, chosen by
 * the "emailOptionType" extra: find-password, third-party bind or phone bind. The TextChange
 * watcher enables the next button whenever the field has text, and a click checks the format with
 * StringUtils.isEmail before calling sendEmail. On a success code sendEmail opens
 * EmailCheckActivity with the matching check type, the typed address as "emailName" and, for
 * binding, the "emailBindAccount" extra passed along. Phone bind also greets the current user by
 * name and offers a button back to LoginActivity.
 */
package cn.quavero.cubinote.emailbind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.user.LoginActivity;

/***
 * explain：邮箱操作(三方注册Email-绑定、找回密码、手机注册-绑定)
 */

public class EmailOptionActivity extends BaseActivity
{
    private ImageView backBtn;
    private MyTextView titleView;
    private MyTextView rightView;
    private MyTextView backView;
    private TextView emailBindAlertView;
    private CommonButton nextBtn;
    private EditText emailInput;
    /**
     * init makes this title bar visible only for find-password and third-party bind; the
     * phone-bind branch leaves it as the layout sets it.
     */
    private View titleBarShow;
    /**
     * Made visible for phone bind and hidden for the other two types.
     */
    private Button changeAccountBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_option);
        findViewById();
        setListener();
        init();

    }

    @Override
    protected void findViewById()
    {
        titleBarShow = findViewById(R.id.title_bar_show);
        titleView = (MyTextView) findViewById(R.id.tv_title);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = (MyTextView) findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = (MyTextView) findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        emailBindAlertView = (TextView) findViewById(R.id.email_bind_alert_tv);
        nextBtn = (CommonButton) findViewById(R.id.email_input_next_btn);
        nextBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        // Starts disabled; TextChange enables it once the field holds any text.
        nextBtn.setBtnUnable();
        emailInput = (EditText) findViewById(R.id.email_input);
        changeAccountBtn = (Button) findViewById(R.id.change_account_btn);
    }

    @Override
    protected void reLayout()
    {

    }

    @Override
    protected void setListener()
    {
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        emailInput.addTextChangedListener(new TextChange());

        //下一步
        nextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click does anything only while the button's touchAutoTab flag is set.
                if (nextBtn.touchAutoTab)
                {
                    String email=emailInput.getText().toString();
                    // The format is checked only on click, e.g. "abc" enables the button but just
                    // gets the email_error toast, with no request.
                    if (StringUtils.isEmail(email))
                    {
                        //忘记密码
                        if (getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionFindPwd))
                        {
                            sendEmail(GlobalInfo.sendEmailTypeFindPwd,null);
                        }
                        //三方注册或手机注册的邮箱绑定
                        if (getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionThirdBind)||getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionPhoneBind))
                        {
                            sendEmail(GlobalInfo.sendEmailTypeBind,getIntent().getStringExtra("emailBindAccount"));
                        }
                    } else
                    {
                        showShortToast(getString(R.string.email_error));
                    }
                }
            }
        });

        //切换账号
        changeAccountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //切换账号 -> 回到登录页
                Intent intent = new Intent(EmailOptionActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });

    }

    @Override
    protected void init()
    {
        //手机注册
        if (getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionPhoneBind))
        {
            // Greets the current user by name above the bind hint.
            emailBindAlertView.setVisibility(View.VISIBLE);
            emailBindAlertView.setText("Hi " + GlobalInfo.getInstance(getApplicationContext()).getCurrentUser().getUserName() + "\n"
            +getString(R.string.bind_email_alert));
            changeAccountBtn.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionFindPwd))
        {
            //找回密码
            titleBarShow.setVisibility(View.VISIBLE);
            changeAccountBtn.setVisibility(View.GONE);
            titleView.setText(getString(R.string.forget_passwd));
        }else if (getIntent().getStringExtra("emailOptionType").equals(GlobalInfo.emailOptionThirdBind))
        {
            //三方注册中的邮箱绑定
            titleBarShow.setVisibility(View.VISIBLE);
            changeAccountBtn.setVisibility(View.GONE);
            titleView.setText(getString(R.string.email_bind));
        }

    }
    //type: 找回密码或邮箱绑定
    //手机绑定传phone
    private void sendEmail(final int type, String areaPhone)
    {
        // Like EmailCheckActivity's sendEmail, but it reads the address from the input field,
        // always shows toasts, and on a success code moves on to EmailCheckActivity.
        WebserviceInputData webserviceInputData = new WebserviceInputData();
        WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
        inputParameter.datatype = "sendEmail";
        inputParameter.email = emailInput.getText().toString();
        inputParameter.sendEmailType = type;
        inputParameter.mobile = areaPhone;

        final Dialog loading = CustomDailogFactory.showLoadingDialog(this);
        new HttpPresenterImpl(new HttpViewCallBack.CommonRequest()
        {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int errorCode)
            {
                loading.dismiss();

                if (decryptionData != null)
                {
                    if (decryptionData.code == GlobalInfo.emailSendSuccess)
                    {
                        showShortToast(getString(R.string.email_resend_success));
                        // This screen is not finished, so going back from the check screen returns
                        // here with the address still filled in.
                        if (type == GlobalInfo.sendEmailTypeFindPwd)
                        {
                            Intent intent = new Intent(EmailOptionActivity.this, EmailCheckActivity.class);
                            intent.putExtra("emailCheckType", GlobalInfo.emailCheckFindPwd);
                            intent.putExtra("emailName", emailInput.getText().toString());
                            startActivity(intent);
                        } else if (type == GlobalInfo.sendEmailTypeBind)
                        {
                            //邮箱绑定
                            Intent intent = new Intent(EmailOptionActivity.this, EmailCheckActivity.class);
                            intent.putExtra("emailCheckType", GlobalInfo.emailCheckBind);
                            intent.putExtra("emailName", emailInput.getText().toString());
                            // Passes the bind account on so the check screen can resend the bind
                            // email with the same mobile value.
                            intent.putExtra("emailBindAccount",getIntent().getStringExtra("emailBindAccount"));
                            startActivity(intent);

                        }
                    } else if (decryptionData.code == GlobalInfo.emailSendNoExist)
                    {
                        showShortToast(getString(R.string.email_no_exist_alert));
                    } else if (decryptionData.code == GlobalInfo.emailSendFail)
                    {
                        showShortToast(getString(R.string.email_resend_failure));
                    } else if (decryptionData.code == GlobalInfo.emailSendBindedExist)
                    {
                        //该邮箱已被绑定
                        showShortToast(getString(R.string.email_bind_already));
                    }

                } else
                {
                    // A null result is treated as a send failure.
                    showShortToast(getString(R.string.email_resend_failure));

                }


            }

            @Override
            public void loading()
            {
                loading.show();
            }
        }).commonRequest(inputParameter);
    }


    /**
     * Only afterTextChanged does any work: it enables the next button when the field has text and
     * disables it when empty, e.g. deleting the last character disables it again.
     */
    class TextChange implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (emailInput.getText().toString().length() > 0)
            {
                nextBtn.setBtnAble();
            } else
            {
                nextBtn.setBtnUnable();
            }

        }
    }

}
