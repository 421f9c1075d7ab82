/*
 * Shows the screen a user lands on after a verification email has been sent, with its wording and
 * behaviour chosen by the "emailCheckType" intent extra: register, bind, find-password or
 * activate-to-main. init sets the title and hint for that type, and in the activate-to-main case
 * it sends an activation email straight away. The resend button maps the check type to a
 * send-email type and calls sendEmail. The finish button either closes the screen (find-password)
 * or calls checkAccountLive, which asks the web service whether the address is activated. An
 * activated address either updates the current user and opens MainActivity, or logs in through
 * toLogin, which then offers registSuccess's dialog leading to StartPageActivity. Every request
 * and navigation reads the intent extras "emailName", "emailPwd", "emailBindAccount" and
 * "command".
 */
package cn.quavero.cubinote.emailbind;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.StartPageActivity;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.LoginAsyncTask;

/***
 * explain：邮箱检验(注册、绑定、忘记密码、激活)
 */

public class EmailCheckActivity extends BaseActivity
{
    /**
     * Title-bar views: findViewById makes only the back icon visible and hides the left and right
     * text views.
     */
    private ImageView backBtn;
    private MyTextView titleView;
    private MyTextView rightView;
    private MyTextView backView;
    /**
     * Holds the type-specific instruction text that init sets; emailView shows the address from
     * the "emailName" extra.
     */
    private TextView emailCheckAlert;
    private TextView emailView;
    private CommonButton finishBtn;
    /**
     * Plain TextViews that act as the resend and open-mail-app buttons.
     */
    private TextView resendEmail,openEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the layout must be set before findViewById looks up views, and init fills
        // those views once listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        findViewById();
        setListener();
        init();

    }

    @Override
    protected void findViewById()
    {
        titleView = (MyTextView) findViewById(R.id.tv_title);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = (MyTextView) findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = (MyTextView) findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        emailCheckAlert = (TextView) findViewById(R.id.check_email_alert_tv);
        emailView = (TextView) findViewById(R.id.email_show_tv);
        resendEmail = (TextView) findViewById(R.id.resend_email_btn);
        openEmail = (TextView) findViewById(R.id.open_email_btn);
        finishBtn = (CommonButton) findViewById(R.id.check_email_finish);
        finishBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);

    }

    @Override
    protected void reLayout()
    {

    }

    @Override
    protected void setListener()
    {
        //返回
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        //重发邮件
        resendEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The resend type follows the check type: find-password resends the find-password
                // email, bind resends the bind email, and activate-to-main and register both
                // resend the activation email; a type matching none of these sends nothing.
                if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckFindPwd))
                {
                    sendEmail(GlobalInfo.sendEmailTypeFindPwd, true,null);

                } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckBind))
                {
                    // A bind resend happens only for users whose open type is LOGIN_NORMAL,
                    // passing the "emailBindAccount" extra as the mobile field; for any other open
                    // type the click makes no request and shows no toast.
                    if (GlobalInfo.getInstance(EmailCheckActivity.this).getCurrentUser().getOpenType() == GuGuUser.LOGIN_NORMAL)
                    {
                        sendEmail(GlobalInfo.sendEmailTypeBind, true,getIntent().getStringExtra("emailBindAccount"));
                    }


                } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckActivateToMain))
                {
                    //注册和登录的已绑定未激活 -> Main

                    sendEmail(GlobalInfo.sendEmailTypeActivate, true,null);
                }else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckRegister))
                {

                    // Registration reuses the activation email type, the same as the
                    // activate-to-main branch.
                    sendEmail(GlobalInfo.sendEmailTypeActivate, true,null);
                }

            }
        });


        //前往打开邮箱
        openEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens whatever app handles the email category. If none is installed,
                // the user is told with a toast.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    showShortToast(getString(R.string.no_email_app));
                }
            }
        });

        //验证完成
        finishBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For find-password the screen just closes with no server check; every other type
                // asks the server whether the address is now activated.
                if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckFindPwd))
                {
                    finish();

                } else
                {
                    checkAccountLive();

                }
            }
        });


    }

    @Override
    protected void init()
    {
        // Each branch sets the title and hint. Only activate-to-main also fires a request here,
        // sending an activation email with toasts on as soon as the screen opens.
        if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckRegister))
        {
            titleView.setText(R.string.action_sign_in_short);
            emailCheckAlert.setText(R.string.email_check_register_alert);
        } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckBind))
        {
            titleView.setText(R.string.email_bind);
            emailCheckAlert.setText(R.string.email_check_bind_alert);
        } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckFindPwd))
        {
            titleView.setText(R.string.forget_passwd);
            emailCheckAlert.setText(R.string.email_check_forget_pwd_alert);
        } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckActivateToMain))
        {
            //注册和登录的已绑定未激活 -> Main
            titleView.setText(R.string.email_activate);
            emailCheckAlert.setText(R.string.email_check_activate_alert);
            sendEmail(GlobalInfo.sendEmailTypeActivate, true,null);
        }
        // Shows the same "emailName" address that sendEmail and checkAccountLive submit.
        emailView.setText(getIntent().getStringExtra("emailName"));


    }



    /**
     * Sends a "checkEmail" request for the "emailName" address and routes on the returned code.
     * The loading dialog is created here, shown only when the presenter calls loading(), and
     * dismissed first thing in the result callback.
     */
    private void checkAccountLive()
    {
        WebserviceInputData webserviceInputData = new WebserviceInputData();
        WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
        inputParameter.datatype = "checkEmail";
        inputParameter.email = getIntent().getStringExtra("emailName");
        final Dialog loading = CustomDailogFactory.showLoadingDialog(this);
        new HttpPresenterImpl(new HttpViewCallBack.CommonRequest()
        {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int errorCode)
            {
                loading.dismiss();

                // A null result, whatever errorCode says, gets the same "email does not exist"
                // toast as an emailIsNoExist code.
                if (decryptionData != null)
                {
                    // Only an activated address moves the user on, and where to depends on the
                    // check type; codes other than the three tested give no feedback at all.
                    if (decryptionData.code == GlobalInfo.emailIsActvate)
                    {
                        if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckBind))
                        {
                            // For bind, the in-memory user gets the new email and the EMAIL_ACTIVE
                            // flag, then MainActivity opens with fromActivity "StartPageActivity";
                            // users of other open types see nothing happen.
                            if (GlobalInfo.getInstance(EmailCheckActivity.this).getCurrentUser().getOpenType() == GuGuUser.LOGIN_NORMAL)
                            {
                                //邮箱绑定 -> 更新用户信息（email）
                                GlobalInfo.getInstance(EmailCheckActivity.this).getCurrentUser().setEmail(getIntent().getStringExtra("emailName"));
                                GlobalInfo.getInstance(EmailCheckActivity.this).getCurrentUser().setEmailActive(GuGuUser.EMAIL_ACTIVE);
                                //跳转
                                Intent intent = new Intent();
                                intent.setClass(EmailCheckActivity.this, MainActivity.class);
                                intent.putExtra("fromActivity", "StartPageActivity");
                                startActivity(intent);
                                finish();
                            }

                        } else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckRegister))
                        {
                            //注册验证 -> 直接登录
                            String name = getIntent().getStringExtra("emailName");
                            // Registration logs in as an email login, using the address and the
                            // "emailPwd" password handed over by the caller.
                            String word = getIntent().getStringExtra("emailPwd");
                            toLogin(name, word, GuGuUser.LOGIN_EMAIL);

                        }else if (getIntent().getStringExtra("emailCheckType").equals(GlobalInfo.emailCheckActivateToMain))
                        {
                            //注册和登录的已绑定未激活 -> Main
                            Intent intent = new Intent();
                            intent.setClass(EmailCheckActivity.this, MainActivity.class);
                            intent.putExtra("fromActivity", "StartPageActivity");
                            // Forwards the caller's "command" extra to MainActivity, defaulting to
                            // 0 when it is absent.
                            intent.putExtra("command", getIntent().getIntExtra("command",0));
                            startActivity(intent);
                            finish();
                        }

                    } else if (decryptionData.code == GlobalInfo.emailIsNoActvate)
                    {
                        showShortToast(getString(R.string.email_no_activate_alert));
                    } else if (decryptionData.code == GlobalInfo.emailIsNoExist)
                    {
                        showShortToast(getString(R.string.email_no_exist_alert));
                    }

                } else
                {
                    showShortToast(getString(R.string.email_no_exist_alert));

                }


            }

            @Override
            public void loading()
            {
                loading.show();
            }
        }).commonRequest(inputParameter);
    }

    /*** 注册成功 -> 直接登录*/
    public void toLogin(String normal_account, String normal_password, int type)
    {

        final GuGuUser n_gusr = new GuGuUser();
        n_gusr.userCode = n_gusr.userName = normal_account.replace(" ", "").replace("-", "");
        n_gusr.passwd = normal_password;
        n_gusr.type = type;

        // While WifiAdmin reports direct-connect mode, login is refused with a long
        // switch_to_network_print toast and no request is made.
        if (WifiAdmin.getInstance(context).isDerectConnecMode())
        {
            showLongToast(R.string.switch_to_network_print);
            return;
        }

        Dialog loadingDialog = CustomDailogFactory.showLoadingDialog(this);
        LoginAsyncTask loginAsyncTask = new LoginAsyncTask(EmailCheckActivity.this, n_gusr, loadingDialog);
        loginAsyncTask.execute();
        loginAsyncTask.setOnTaskReturnListener(new LoginAsyncTask.OnTaskReturnListener()
        {
            @Override
            public void returnResult(int result)
            {

                // A positive result counts as success: the cleaned account name is stored as
                // "last_user_account" in the "cn.quavero.cubinote" preferences with a synchronous
                // commit, then the register-success dialog opens.
                if (result > 0)
                {
                    SharedPreferences sp =
                            getSharedPreferences("cn.quavero.cubinote", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("last_user_account", n_gusr.getUserName());
                    editor.commit();

                    registSuccess();//跳转

                } else
                {
                    // A result of -13 is shown as a network error; every other non-positive result
                    // is shown as an incorrect password.
                    if (result == -13)
                    {
                        showShortToast(getString(R.string.error_network_exception));
                    } else
                    {
                        showShortToast(getString(R.string.error_incorrect_password));
                    }
                }
            }
        });

    }

     /* 注册结束，提示绑定设备或跳过，并跳转到起始页*/

    private void registSuccess()
    {

        // Builds a two-button dialog from dialog_two_button. Bind and skip both cancel it, open
        // StartPageActivity with fromActivity "LoginActivity" and finish this screen, differing
        // only in command 1 or 0; the close icon only cancels, leaving this screen open.
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View alert = mInflater.inflate(R.layout.dialog_two_button, null);

        TextView message = (TextView) alert.findViewById(R.id.tv_message);
        final CommonButton btn_1 = (CommonButton) alert.findViewById(R.id.dialog_btn_1);
        final CommonButton btn_2 = (CommonButton) alert.findViewById(R.id.dialog_btn_2);
        final ImageView closeBtn = (ImageView) alert.findViewById(R.id.iv_close);

        message.setText(getString(R.string.hint_register_success));
        btn_1.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn_1.resetText(getString(R.string.bind_it));
        btn_2.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn_2.resetText(getString(R.string.skip_this_step));


        final Dialog mDialog = CustomDailogFactory.createDialog(this, alert, false);

        btn_1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //绑定
                mDialog.cancel();

                Intent intent = new Intent(EmailCheckActivity.this, StartPageActivity.class);
                intent.putExtra("fromActivity", "LoginActivity");
                intent.putExtra("command", 1);
                startActivity(intent);
                finish();

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //关闭
                mDialog.cancel();

            }
        });
        btn_2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //跳过
                mDialog.cancel();

                Intent intent = new Intent(EmailCheckActivity.this, StartPageActivity.class);
                intent.putExtra("fromActivity", "LoginActivity");
                intent.putExtra("command", 0);
                startActivity(intent);
                finish();

            }
        });
        mDialog.show();
    }


    //邮件重发
    private void sendEmail(final int type, final boolean show, String areaPhone)
    {
        // Posts a "sendEmail" request for the "emailName" address with the given send type;
        // areaPhone fills the mobile field and is null except for bind resends. show gates every
        // toast, and each call in this class passes true.
        WebserviceInputData webserviceInputData = new WebserviceInputData();
        WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
        inputParameter.datatype = "sendEmail";
        inputParameter.email = getIntent().getStringExtra("emailName");
        inputParameter.sendEmailType = type;
        inputParameter.mobile = areaPhone;//手机绑定
        final Dialog loading = CustomDailogFactory.showLoadingDialog(this);
        new HttpPresenterImpl(new HttpViewCallBack.CommonRequest()
        {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int errorCode)
            {
                loading.dismiss();

                if (decryptionData != null)
                {
                    // Four codes are handled, each with its own toast; any other code is ignored
                    // silently, while a null result is reported as a send failure.
                    if (decryptionData.code == GlobalInfo.emailSendSuccess)
                    {
                        if (show)
                        {
                            showShortToast(getString(R.string.email_resend_success));
                        }

                    } else if (decryptionData.code == GlobalInfo.emailSendNoExist)
                    {
                        if (show)
                        {
                            showShortToast(getString(R.string.email_no_exist_alert));
                        }

                    } else if (decryptionData.code == GlobalInfo.emailSendFail)
                    {
                        if (show)
                        {
                            showShortToast(getString(R.string.email_resend_failure));
                        }

                    } else if (decryptionData.code == GlobalInfo.emailSendBindedExist)
                    {
                        //该邮箱已被绑定
                        if (show)
                            showShortToast(getString(R.string.email_bind_already));
                    }

                } else
                {

                    if (show)
                    {
                        showShortToast(getString(R.string.email_resend_failure));
                    }
                }


            }

            @Override
            public void loading()
            {
                loading.show();
            }
        }).commonRequest(inputParameter);
    }
}
