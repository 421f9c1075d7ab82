/*
 * Runs the sign-in screen. It fills the account field from saved preferences or the launching
 * intent, and it enables the sign-in button only while both fields hold text. Every sign-in
 * attempt first goes through a runtime permission request: reqPermission stores the pressed route
 * in pressLoginType, and reqReadPhoneStateSuccess then starts account login, the Facebook SDK
 * login or Google Sign-In. Account login builds a GuGuUser and runs LoginAsyncTask, while the two
 * third-party routes build a JSON payload and run ThirdLoginAsyncTask through upUserInfoFinal. A
 * positive result on either path opens StartPageActivity, clears GlobalInfo.OFFLINE_MODE and
 * finishes.
 */
package cn.quavero.cubinote.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.StartPageActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.emailbind.EmailOptionActivity;
import cn.quavero.cubinote.emailbind.RegisterActivity;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.wxapi.LoginData;
import cn.quavero.cubinote.wxapi.Parameter;
import cn.quavero.cubinote.wxapi.ThirdLoginAsyncTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * A login screen that offers login via phone_number/password.
 */

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,View.OnClickListener {

    private static final int LOGIN_TYPE_WINXIN = 0;
    private static final int LOGIN_TYPE_WEIBO = 1;
    private static final int LOGIN_TYPE_FACEBOOK = 2;
    private static final int LOGIN_TYPE_GOOGLE = 3;

    /**
     * Account passed by the launching intent under the key userCode; when non-null it replaces the
     * stored account in onCreate.
     */
    String userCode;
    String unionIdQQ;
    int loginMethod;
    /**
     * Facebook SDK login button found in initFacebook; the visible Facebook icon starts login
     * through LoginManager rather than through this button.
     */
    private LoginButton realBtnFb;
    /**
     * Receives Facebook SDK activity results; onActivityResult forwards every result to it, so it
     * must exist before any result arrives, which initFacebook in onCreate ensures.
     */
    private CallbackManager callbackManager;

    private static final String TAG = "LoginActivity";
    // UI references.
    private EditText etUserCode;
    private EditText mPasswordView;
    private CommonButton login_but;
    private ImageView ivCancelPhone;
    private ImageView ivShowPwd;
    private ImageView ivDeletePwd;
    private TextView tvRegistNow, tvForgetPasswd;
    private ImageView ivFacebookLogin;
    private ImageView ivGoogleLogin;
    /**
     * Resource ids read from the login_icons typed array in findViewById, in array order.
     */
    private ArrayList<Integer> iconList;
    /**
     * Created in setListener, so it stays null when setListener returns early; onDestroy checks
     * for that before stopping it.
     */
    private ProfileTracker profileTracker;

    private BaseApplication application;
    /**
     * Loading dialog created by login and handed to LoginAsyncTask.
     */
    private Dialog mDailog;
    /**
     * Sent to StartPageActivity as the command extra after a successful account login; nothing in
     * this class assigns it after its declaration, so it is sent as 0.
     */
    int keyCommand = 0;

    /**
     * Built in initGoogle with auto-manage, so its connection follows this activity's lifecycle;
     * signIn needs it to be non-null.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that tags the Google sign-in intent so onActivityResult can pick that result
     * out from the others.
     */
    private static final int RC_SIGN_IN = 9001;

    private ProgressDialog mProgressDialog;

    /**
     * Order matters here: views are found before setListener and setTextChange attach listeners to
     * them. The stored account is filled in before the intent's userCode, so the intent value wins
     * when both exist. Because setText fires the TextChange watchers, the button state follows the
     * prefilled text. initFacebook must run before any activity result can reach callbackManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Gives the GlobalInfo singleton the application context; the payload builders later use
        // the no-argument getInstance().
        GlobalInfo.getInstance(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            userCode = intent.getStringExtra("userCode");
        }
        application = (BaseApplication) getApplication();
        findViewById();
        setListener();
        setTextChange();
        SharedPreferences pref = getSharedPreferences("cn.quavero.cubinote",
                Context.MODE_PRIVATE);

        String storedAccount = pref.getString("last_user_account", "");

        // The default is an empty string, so text is only set when an account was saved, and the
        // cursor is placed after it.
        if (!"".equals(storedAccount)) {
            etUserCode.setText(storedAccount);
            etUserCode.setSelection(storedAccount.length());
        }
        // An account from the intent overrides the stored one, and the password field becomes
        // focusable in touch mode so the user can move straight to it.
        if (userCode != null) {
            etUserCode.setText(userCode);
            mPasswordView.setFocusableInTouchMode(true);
        }

        initFacebook();
        initGoogle();
        showPolicy();
    }

    /**
     * Shows the policy dialog on each launch until the showPolicy preference holds false; because
     * the default is true, the dialog also appears when the key was never written.
     */
    private void showPolicy(){
        SharedPreferences pref = getSharedPreferences("cn.quavero.cubinote",
                Context.MODE_PRIVATE);


        boolean showPolicy = pref.getBoolean("showPolicy", true);

        if (showPolicy) {
            Dialog dialog = CustomDailogFactory.createPolicyDailog(this,false);
            dialog.show();
        }
    }

    /**
     * Attaches a separate TextChange to each field, so an edit in either one re-evaluates both
     * fields together.
     */
    private void setTextChange() {
        etUserCode.addTextChangedListener(new TextChange());
        mPasswordView.addTextChangedListener(new TextChange());
    }

    /**
     * Creates the Google Sign-In client with the email scope; enableAutoManage ties connect and
     * disconnect to this activity and routes connection failures to onConnectionFailed.
     */
    private void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic

        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestEmail()

                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the

        // options specified by gso.

        mGoogleApiClient = new GoogleApiClient.Builder(this)

                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)

                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)

                .build();


    }
    /**
     * Keeps the sign-in button enabled only while both fields are non-empty. It reads both
     * EditTexts instead of the Editable it receives, so one class can serve both fields.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Whitespace counts as text here: an account made only of spaces enables the button,
            // and goToLogin then trims it and reports it as empty.
            boolean phoneEnable = etUserCode.getText().toString().length() > 0;

            boolean codeEnable = mPasswordView.getText().toString().length() > 0;

            if (phoneEnable && codeEnable) {
                login_but.setBtnAble();
            } else {
                login_but.setBtnUnable();
            }
        }

    }

    /**
     * The registered LoginManager callback only logs success, cancel or error. The server login is
     * started from profileTracker in setListener, not from here.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        realBtnFb = (LoginButton) findViewById(R.id.real_button_fb);

        realBtnFb.setOnClickListener(this);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        CommonAPI.PrintLog("Facebook login is success ");

                    }

                    @Override
                    public void onCancel() {
                        CommonAPI.PrintLog("Facebook login is cancel ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        CommonAPI.PrintLog("Facebook login is error ");
                    }
                });
    }

    /**
     * Validates both fields and shows every error found rather than stopping at the first; login
     * only starts when there is none. The account is trimmed but the password is not, so spaces
     * count toward the password length. An account that StringUtils.isEmail accepts is sent as
     * LOGIN_EMAIL; anything else is sent as LOGIN_PHONE.
     */
    public void goToLogin() {
        String phoneNumber = etUserCode.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setFocusable(true);
            mPasswordView
                    .setError(getString(R.string.error_field_required) + "      ");
            cancel = true;
        } else if (password.length() < 3) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            cancel = true;
        }

        // Check for a valid user name.
        if (TextUtils.isEmpty(phoneNumber)) {
            etUserCode.setError(getString(R.string.hint_input_user_name));
            cancel = true;
        }

        if (!cancel) {

            LogUtils.Printjay("email------" + phoneNumber);

            if (StringUtils.isEmail(phoneNumber)) {
                LogUtils.Printjay("email--" + phoneNumber);
                login(phoneNumber, password, GuGuUser.LOGIN_EMAIL);
            } else {
                login(phoneNumber, password, GuGuUser.LOGIN_PHONE);
            }
        }
    }

    /**
     * Normalises the account, writes it back into the field and runs LoginAsyncTask. Spaces are
     * removed from every account, but hyphens only when the result is not an email. For example,
     * "555-123 4567" becomes "5551234567", while an address that isEmail accepts keeps its
     * hyphens.
     */
    public void login(final String phoneNubmer, final String passwd,
                      int loginType) {

        GuGuUser guGuUser = new GuGuUser();

        String phoneNubmerTemp = phoneNubmer.replace(" ", "");
        if (!StringUtils.isEmail(phoneNubmerTemp)) {
            phoneNubmerTemp = phoneNubmerTemp.replace("-", "");
        }

        // Writing the normalised account back matters because the success handler saves the
        // field's text, not this argument, as last_user_account.
        etUserCode.setText(phoneNubmerTemp);

        guGuUser.userCode = phoneNubmerTemp;

        guGuUser.passwd = passwd;
        guGuUser.type = loginType;

        mDailog = CustomDailogFactory.showLoadingDialog(this);

        // In direct-connect mode the server login is not attempted; the user is told to switch to
        // network printing instead.
        if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
            showLongToast(R.string.switch_to_network_print);
            return;
        }
        LoginAsyncTask loginAsyncTask = new LoginAsyncTask(this, guGuUser,
                mDailog);
        loginAsyncTask.execute();

        loginAsyncTask
                .setOnTaskReturnListener(new LoginAsyncTask.OnTaskReturnListener() {

                    @Override
                    public void returnResult(int result) {

                        // Any positive result counts as success: the account is stored,
                        // StartPageActivity opens with the fromActivity and command extras,
                        // offline mode is cleared and this screen finishes. A result of -13 shows
                        // the network-exception toast, and every other value is shown as a wrong
                        // password on the password field.
                        if (result > 0) {

                            SharedPreferences pref = getSharedPreferences(
                                    "cn.quavero.cubinote",
                                    Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("last_user_account", etUserCode
                                    .getText().toString());

                            // commit() writes synchronously, so the stored account is on disk
                            // before finish() runs.
                            editor.commit();
                            startActivity(new Intent          (LoginActivity.this,
                            StartPageActivity.class).putExtra("fromActivity","LoginActivity").putExtra("command",keyCommand));
                            if (GlobalInfo.OFFLINE_MODE)
                                GlobalInfo.OFFLINE_MODE = false;
                            finish();

                        } else if (result == -13) {

                            showShortToast(getString(R.string.error_network_exception));

                        } else {
                            mPasswordView
                                    .setError(getString(R.string.error_incorrect_password));
                            mPasswordView.requestFocus();
                        }

                    }
                });
    }

    @Override
    protected void init() {

    }

    @Override
    protected void reLayout() {

    }

    /**
     * Asks the application to check for an update every time this screen comes to the front,
     * before the base class resumes.
     */
    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume");
        ((BaseApplication) getApplication()).checkUpdate(LoginActivity.this);
        super.onResume();
    }


    /**
     * 重写返回键事件,按返回键时直接退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key never reaches the base class implementation; every other key does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            getApplication().onTerminate();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Looks up every view this class uses and must run before setListener, which uses them. Both
     * clear icons start hidden; the watchers in setListener show them once their field has text.
     */
    @Override
    protected void findViewById() {

        ivCancelPhone = (ImageView) findViewById(R.id.iv_cancel_phone);
        ivCancelPhone.setVisibility(View.GONE);
        ivShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
        ivDeletePwd = (ImageView) findViewById(R.id.iv_cancel_pwd);
        ivDeletePwd.setVisibility(View.GONE);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action, or IME_NULL, which a hardware Enter key reports,
                // starts the account route just like the sign-in button.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    reqPermission(0);
                    return true;
                }
                return false;
            }
        });

        etUserCode = (EditText) findViewById(R.id.et_phone_number);
        login_but = (CommonButton) findViewById(R.id.sign_in_button);
        login_but.setSelectColor(true, false, R.color.common_btn_select,
                R.color.common_main, R.color.common_btn_enable);
        login_but.resetText(getString(R.string.action_sign_in_register));
        tvRegistNow = (TextView) findViewById(R.id.tv_register);
        tvForgetPasswd = (TextView) findViewById(R.id.tv_forget_passwd);

        iconList = new ArrayList<Integer>();

        TypedArray typedArray = getResources()
                .obtainTypedArray(R.array.login_icons);

        int[] resId = new int[typedArray.length()];

        // The loop runs once per entry of the typed array; getResourceId returns 0 for an entry
        // that is not a resource reference.
        for (int i = 0; i < resId.length; i++) {

            iconList.add(typedArray.getResourceId(i, 0));
        }


        ivFacebookLogin = (ImageView) findViewById(R.id.iv_facebook_login);

        ivGoogleLogin = (ImageView) findViewById(R.id.iv_google_login);


    }

    /**
     * When BaseApplication.ClientFlag is 1 it returns before attaching anything, so the sign-in
     * button, links, social icons, clear and show-password icons get no handlers and
     * profileTracker is never created.
     */
    @Override
    protected void setListener() {

        if (BaseApplication.ClientFlag == 1)
            return;

        login_but.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // A click only starts the account route while the button's touchAutoTab flag is
                // set.
                if (login_but.touchAutoTab) {
                    reqPermission(0);
                }

            }
        });

        tvRegistNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration, like password recovery below, is blocked in direct-connect mode
                // with the same hint that login shows.
                if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                    Toast.makeText(context, context.getResources().getString( R.string.switch_to_network_print),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent in = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(in);
            }
        });

        tvForgetPasswd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                    Toast.makeText(context, context.getResources().getString( R.string.switch_to_network_print),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent in = new Intent(LoginActivity.this,
                        EmailOptionActivity.class);

                // Opens the email screen in its find-password mode.
                in.putExtra("emailOptionType",
                        GlobalInfo.emailOptionFindPwd);
                startActivity(in);
            }
        });

        ivFacebookLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs the network availability check, passing this activity, then the
                // direct-connect check, before asking for permissions on route 1, Facebook.
                WifiAdmin.IsNetworkAvailable(context, true,LoginActivity.this);
                if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                    Toast.makeText(context, context.getResources().getString( R.string.switch_to_network_print),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                reqPermission(1);
            }
        });

        ivGoogleLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiAdmin.IsNetworkAvailable(context, true,LoginActivity.this);
                if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                    Toast.makeText(context, context.getResources().getString( R.string.switch_to_network_print),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Route 2 leads to Google Sign-In once the permissions are granted.
                reqPermission(2);
            }
        });


        ivCancelPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so both fields end up empty and
                // the TextChange watchers disable the sign-in button.
                etUserCode.setText("");
                mPasswordView.setText("");
                ivCancelPhone.setVisibility(View.GONE);

            }
        });

        ivDeletePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.setText("");
                ivDeletePwd.setVisibility(View.GONE);
            }
        });

        ivShowPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles by comparing against the shared singleton transformations and puts the
                // cursor back at the end after each switch. If the field uses neither
                // transformation, neither branch runs and the click does nothing.
                if (mPasswordView.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {

                    // 显示密码
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getText().toString().length());
                    ivShowPwd.setImageResource(R.drawable.ico_pwd_visible_checked);
                } else if (mPasswordView.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    //隐藏密码
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getText().toString().length());
                    ivShowPwd.setImageResource(R.drawable.ico_pwd_visible_unchecked);
                }

            }
        });

        // These watchers only show or hide the clear icons; they run alongside the TextChange
        // watchers added in onCreate.
        etUserCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(etUserCode.getText().toString())) {
                    ivCancelPhone.setVisibility(View.GONE);
                } else {
                    ivCancelPhone.setVisibility(View.VISIBLE);
                }
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(mPasswordView.getText().toString())) {
                    ivDeletePwd.setVisibility(View.GONE);
                } else {
                    ivDeletePwd.setVisibility(View.VISIBLE);
                }
            }
        });


        // Constructing a ProfileTracker starts tracking at once; each change to a non-null current
        // profile starts facebookLogin.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    facebookLogin(currentProfile);
                }

            }
        };


    }

    /**
     * Facebook login
     */
    private void facebookLogin(Profile currentProfile) {
        // Proceeds only when there is a current access token, whose user id becomes the uid passed
        // with the payload. Logging out right after starting the task clears the SDK session
        // whatever the server result turns out to be.
        if (AccessToken.getCurrentAccessToken() != null) {
            String unionId = AccessToken.getCurrentAccessToken().getUserId();

            upUserInfoFinal(toJsonForUserInfo(currentProfile), GuGuUser.LOGIN_FACEBOOK, unionId);
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Builds the third-party login request from a Facebook profile. It holds a timestamp used as
     * tkey and a Parameter with the token's user id in the nickName slot and the profile name in
     * the openid slot. It also carries empty password and phone, the version code, a server
     * address, a picture URI and a device description, all serialised by LoginData.toJson.
     */
    private String toJsonForUserInfo(Profile currentProfile) {
        CommonAPI.PrintLog("packagingJson");
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        //tkey
        final String tkeyStr = sDateFormat.format(new Date());

        String nickName = AccessToken.getCurrentAccessToken().getUserId();
        int type = GuGuUser.LOGIN_FACEBOOK;
        // Quote and backslash characters are stripped from the name: for example, Ann "A" Lee
        // becomes Ann A Lee.
        String openid = currentProfile.getName().replace("\"", "").replace("\\", "");
        String pswd = "";
        String phoneNum = "";
        String version = getVersionNum();
        String serverIp = GlobalInfo.getInstance().getServerIp(1);
        // Concatenating with an empty string turns a null URI into the text "null" rather than
        // throwing.
        String imgUrl = currentProfile.getProfilePictureUri(50, 50) + "";
        String modle = Build.MODEL.replace(" ", "");
        // The model loses its spaces, so the description stays three space-separated parts: brand
        // Acme and model Model X give "Acme ModelX" followed by the device id.
        String mobile_type = Build.BRAND + " " + modle + " " + CommonAPI.getDeviceId(this.getApplicationContext());
        String os = "3";
        Parameter parameter = new Parameter(nickName, type, openid, pswd,
                phoneNum, version, serverIp, imgUrl, phoneNum, mobile_type, os);
        LoginData loginData = new LoginData(tkeyStr, parameter);
        String msgJson = loginData.toJson();
        CommonAPI.PrintLog("msgJson：" + msgJson);
        return msgJson;
    }

    /**
     * Builds the same payload as the Facebook overload, but with the Google account id in the
     * nickName slot and the display name, unmodified, in the openid slot. The image URL is empty
     * when the account has no photo.
     */
    private String toJsonForUserInfo(GoogleSignInAccount acct) {
        CommonAPI.PrintLog("packagingJson");
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        //tkey
        final String tkeyStr = sDateFormat.format(new Date());

        String nickName = acct.getId();
        int type = GuGuUser.LOGIN_GOOGLE;
        String openid = acct.getDisplayName();
        String pswd = "";
        String phoneNum = "";
        String version = getVersionNum();
        String serverIp = GlobalInfo.getInstance().getServerIp(1);
        String imgUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";
        String modle = Build.MODEL.replace(" ", "");
        String mobile_type = Build.BRAND + " " + modle + " " + CommonAPI.getDeviceId(this.getApplicationContext());
        String os = "3";
        Parameter parameter = new Parameter(nickName, type, openid, pswd,
                phoneNum, version, serverIp, imgUrl, phoneNum, mobile_type, os);
        LoginData loginData = new LoginData(tkeyStr, parameter);
        String msgJson = loginData.toJson();
        CommonAPI.PrintLog("msgJson：" + msgJson);
        return msgJson;
    }

    /**
     * Every result goes to the Facebook CallbackManager first, and a result tagged RC_SIGN_IN is
     * also parsed as a Google sign-in. The base class is only called when the result code is
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result is skipped so handleSignInResult never receives null.
            if (result != null) {
                handleSignInResult(result);
            }
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the integer versionCode as text, so 42 becomes "42"; if the package lookup fails it
     * returns an empty string.
     */
    public String getVersionNum() {
        PackageManager packageManager = this.getPackageManager();
        String versionNmae = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            int i = packInfo.versionCode;
            versionNmae = String.valueOf(i);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNmae;
    }

    /**
     * Shared by both third-party routes: it runs ThirdLoginAsyncTask with the JSON, a new loading
     * dialog, the login type and the uid. Success opens StartPageActivity without a command extra
     * and finishes. A result of -13 shows the network toast, and any other non-positive result
     * shows a generic failure toast.
     */
    private void upUserInfoFinal(String json, int loginType, String uid) {
        LogUtils.Printjay("login--" + json);
        Dialog dialog = CustomDailogFactory.showLoadingDialog(this);

        ThirdLoginAsyncTask task = new ThirdLoginAsyncTask(this, json, dialog, loginType, uid);

        task.setOnTaskReturnListener(new ThirdLoginAsyncTask.OnThirdTaskReturnListener() {
            @Override
            public void returnResult(int result) {
                if (result > 0) {
                    startActivity(new Intent          (LoginActivity.this,
                            StartPageActivity.class).putExtra("fromActivity","LoginActivity"));
                    if (GlobalInfo.OFFLINE_MODE)
                        GlobalInfo.OFFLINE_MODE = false;
                    finish();
                } else if (result == -13) {
                    showShortToast(getString(R.string.error_network_exception));
                } else {
                    showShortToast(getString(R.string.do_fail));
                }
            }
        });

        task.execute();
    }

    /**
     * Ends both SDK sessions: it stops profile tracking if setListener created the tracker, logs
     * out of Facebook and calls signOut for Google.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        LoginManager.getInstance().logOut();
        signOut();
    }

    /**
     * Takes the text after the last colon and returns what lies between its first two double
     * quotes: {"unionid":"abc"} splits into ["{\"unionid\"", "\"abc\"}"], and the last part then
     * yields abc. Input without a colon uses the whole string, and input with no quote after the
     * last colon throws ArrayIndexOutOfBoundsException.
     */
    public String parseUnionId(String response) {
        final String temp = response.split(":")[response.split(":").length - 1];
        String result = temp.split("\"")[1];
        return result;
    }

    /**
     * Receives clicks from realBtnFb and does nothing with them.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * A successful result with an account sends the Google payload, using the account id as uid,
     * and a successful result with a null account does nothing. A failed result stops
     * auto-management and disconnects the client.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct != null) {
                String unionId = acct.getId();
                upUserInfoFinal(toJsonForUserInfo(acct), GuGuUser.LOGIN_GOOGLE, unionId);

            }
        } else {

            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient.disconnect();
            }
        }
    }


    /**
     * Launches the Google account picker; the result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * Signs out of Google only while the client reports it is connecting; the result callback
     * ignores the returned status.
     */
    private void signOut() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        }

    }

    /**
     * Called by auto-management when the client cannot connect; it only logs the connection
     * result.
     */
    @Override

    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "onConnectionFailed:" + connectionResult);

    }

    /**
     * Runs after the permissions are granted and starts the route stored in pressLoginType. It
     * repeats the direct-connect check because the keyboard action and the sign-in button reach
     * here without one. Facebook login asks only for the email read permission, and any stored
     * value other than 0, 1 or 2 does nothing.
     */
    public void reqReadPhoneStateSuccess() {
        if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
            showLongToast(R.string.switch_to_network_print);
            return;
        }

        // 0: account login, 1: Facebook, 2: Google
        switch (pressLoginType) {
            case 0:
                goToLogin();
                break;
            case 1:
                LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, Arrays.asList("email"));
                break;
            case 2:
                signIn();
                break;
            default:
                break;
        }


    }

    /**
     * Shown when a requested permission is denied; the chosen login is not started.
     */
    public void reqReadPhoneStateFail() {
        showShortToast(R.string.permission_hint_1
        );
    }

    /**
     * Kept as a field because the permission grant arrives later in a callback that must know
     * which route to start.
     */
    private int pressLoginType = 0;

    /**
     * Records the route, then requests a permission set chosen by SDK level. Below S (API 31) that
     * is storage plus both location permissions; at API 31 and 32 it adds BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT; from 33 up it is location and Bluetooth without storage. RxPermissions
     * emits true only when every requested permission is granted, so on API 31 denying
     * BLUETOOTH_SCAN alone leads to reqReadPhoneStateFail.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void reqPermission(int pressLoginType) {
        this.pressLoginType= pressLoginType;
        RxPermissions rxPermission = new RxPermissions(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ,Manifest.permission.ACCESS_COARSE_LOCATION
                    ,Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe(granted -> {
                if (granted) { // Always true without pre-M
                    reqReadPhoneStateSuccess();
                } else {
                    reqReadPhoneStateFail();
                }
            });
        }else {
            if (Build.VERSION.SDK_INT < 33) {
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.BLUETOOTH_SCAN
                        , Manifest.permission.BLUETOOTH_CONNECT
                ).subscribe(granted -> {
                    if (granted) { // Always true without pre-M
                        reqReadPhoneStateSuccess();
                    } else {
                        reqReadPhoneStateFail();
                    }
                });
            } else {
                rxPermission.request(Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.BLUETOOTH_SCAN
                        , Manifest.permission.BLUETOOTH_CONNECT
                ).subscribe(granted -> {
                    if (granted) { // Always true without pre-M
                        reqReadPhoneStateSuccess();
                    } else {
                        reqReadPhoneStateFail();
                    }
                });
            }
        }

    }







}
