/*
 * Runs the start screen and decides where the app goes next. onCreate notes which screen opened it
 * and any notification type, then init chooses a route. A first launch goes to the guide. With no
 * network, it turns on offline mode and opens MainActivity after a delay. Coming from
 * LoginActivity, it loads server data at once. Otherwise it asks for runtime permissions and then
 * logs the saved user in by account type. After login, loadDataFromeServer starts the message,
 * friend and device syncs. When the device task calls back, it opens MainActivity or an email bind
 * or verify screen, and each startActivity here is followed by finish.
 */
package cn.quavero.cubinote;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Devices;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.GetAdvPicAsyncTask;
import cn.quavero.cubinote.device.GetDevicesAsyncTask;
import cn.quavero.cubinote.device.GetMsgFromServerAsyncTask;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.emailbind.EmailCheckActivity;
import cn.quavero.cubinote.emailbind.EmailOptionActivity;
import cn.quavero.cubinote.firebase.FcmUtil;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.guidepage.GuideActivity;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.LoginActivity;
import cn.quavero.cubinote.user.LoginAsyncTask;
import cn.quavero.cubinote.wxapi.LoginData;
import cn.quavero.cubinote.wxapi.Parameter;
import cn.quavero.cubinote.wxapi.ThirdLoginAsyncTask;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartPageActivity extends BaseActivity
{
    private static final String TAG = StartPageActivity.class.getSimpleName();
    private static final long SPLASH_DELAY_MILLIS = 1;
    /**
     * Set in init from shared preferences, where a missing key means true (first launch); no shown
     * code writes the key back.
     */
    boolean isFirstIn = false;
    /**
     * Delay in milliseconds before loginDirectly opens MainActivity, so the start page stays up
     * for two seconds.
     */
    private int times = 2000;

    public static final String key_advtisement = "advtisement";
    /**
     * Never null once onCreate has run; init compares it with "LoginActivity" to skip the
     * permission and auto-login step.
     */
    private String fromActivity;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        Intent intent = getIntent();
        fromActivity = intent.getStringExtra("fromActivity");
        // Turns a missing extra into an empty string so the compareTo in init cannot be called on
        // null.
        if (fromActivity == null)
        {
            fromActivity = "";
        }

        // getInt gives 0 for a missing key, so FcmUtil.toIntentType changes only when the extra
        // equals one of the two notice constants, and keeps its old value otherwise.
        if (intent.getExtras() != null)
        {
            if (intent.getExtras().getInt("noticeType") == FcmUtil.toScripNotice)
            {
                FcmUtil.toIntentType = FcmUtil.toScripNotice;
            } else if (intent.getExtras().getInt("noticeType") == FcmUtil.toFriendNotice)
            {
                FcmUtil.toIntentType = FcmUtil.toFriendNotice;
            }
        }
        // init can already call finish (for example, on first launch), but finish does not stop
        // onCreate, so findViewById still runs and fills in the version label.
        init();
        findViewById();
    }

    /**
     * 登录后调用，加载消息、好友和设备信息，设备加载完后跳转
     */
    public void loadDataFromeServer()
    {
        // The feedback request runs independently; its only effect is the hasNewFeedback flag in
        // GlobalInfo, and navigation below does not wait for it.
        getFeedbackFoUser();//获取反馈是否已读
        CommonAPI.PrintLog("loadDataFromeServer");
        final GuGuUser mUser = GlobalInfo.getInstance(getApplication()).getCurrentUser();
        CommonAPI.PrintLog("本地存储的User信息：" + (mUser != null ? mUser.toJson() : null));
        // The syncs and the later navigation start only when a user is stored; with null, no task
        // starts and no screen is opened here.
        if (mUser != null)
        {
            //下载信息
            GetMsgFromServerAsyncTask getMsgFromServerAsyncTask = new GetMsgFromServerAsyncTask(this, mUser.getUserId());
            // Message download starts without waiting for its result; the jump below depends only
            // on the device task.
            getMsgFromServerAsyncTask.execute();

            /**
             * 同步好友信息
             * */
            FriendsManage.getInstance().sycnWithServer(StartPageActivity.this.getApplicationContext());

            GetDevicesAsyncTask getMessageAsyncTask = new GetDevicesAsyncTask(this, mUser.getUserId());
            getMessageAsyncTask.execute();
            // The device task's callback is the only thing that triggers navigation, and its int
            // result is ignored, so the jump happens whether or not the device list loaded.
            getMessageAsyncTask.setOnTaskReturnListener(new GetDevicesAsyncTask.OnTaskReturnListener()
            {
                @Override public void returnResult(int result)
                {
                    CommonAPI.PrintLog("执行登录跳转");
                    Intent intent = new Intent();
                    // Normal accounts are routed by email state: bound and active go to
                    // MainActivity, unbound go to EmailOptionActivity, and bound but not active go
                    // to EmailCheckActivity. Third-party accounts always go to MainActivity.
                    if (mUser.getOpenType() == GuGuUser.LOGIN_NORMAL)
                    {
                        if (mUser.emailIsActive() == GuGuUser.EMAIL_BIND_AND_ACTIVE)
                        {
                            intent.setClass(StartPageActivity.this, MainActivity.class);
                            intent.putExtra("fromActivity", "StartPageActivity");
                            // Passes on the launch intent's "command" extra, or 0 when it is
                            // absent, so MainActivity can act on it.
                            intent.putExtra("command", getIntent().getIntExtra("command", 0));
                        } else if (mUser.emailIsActive() == GuGuUser.EMAIL_NO_BIND_NO_ACTIVE)
                        {//没绑，跳绑定邮箱页面。
                            intent.putExtra("emailOptionType", GlobalInfo.emailOptionPhoneBind);
                            intent.putExtra("emailBindAccount", mUser.getUserCode());
                            intent.setClass(StartPageActivity.this, EmailOptionActivity.class);
                        } else if (mUser.emailIsActive() == GuGuUser.EMAIL_BIND_NO_ACTIVE)
                        {//绑定（没激活，跳验证邮箱页面
                            intent.putExtra("emailCheckType", GlobalInfo.emailCheckActivateToMain);
                            intent.setClass(StartPageActivity.this, EmailCheckActivity.class);
                            intent.putExtra("command", getIntent().getIntExtra("command", 0));
                            intent.putExtra("emailName", mUser.getEmail());
                        }
                    } else
                    {
                        intent.setClass(StartPageActivity.this, MainActivity.class);
                        intent.putExtra("fromActivity", "StartPageActivity");
                        intent.putExtra("command", getIntent().getIntExtra("command", 0));
                    }
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    //获取反馈是否已读
    private void getFeedbackFoUser()
    {
        WebserviceInputData mI = new WebserviceInputData();
        WebserviceInputData.InputParameter mP = mI.new InputParameter();
        // The request is named by datatype and keyed by the user's gg number, which is read from
        // stored user data rather than GlobalInfo.
        mP.datatype = "getUserNoReadFeedBackMsg";
        mP.guguNumber = GuGuUser.getCurrentUser(this).getGgNumber();

        new HttpPresenterImpl(new HttpViewCallBack.CommonRequest()
        {
            @Override public void loading()
            {

            }

            @Override public void returnCommonResult(WebserviceReturnData.DecryptionData result, int flag)
            {
                if (result != null)
                {
                    // Only code 1 sets the flag; any other code, or a null result, clears it. For
                    // example, code 0 gives false, and so does a failed request.
                    if (result.code == 1)
                    {  //1:存在未读feedback
                        GlobalInfo.getInstance().hasNewFeedback = true;
                        CommonAPI.PrintLog(TAG, " user have new feedback ");
                    } else
                    { //0:不存在或已读
                        GlobalInfo.getInstance().hasNewFeedback = false;
                        CommonAPI.PrintLog(TAG, " user don't have feedback");
                    }
                } else
                {
                    GlobalInfo.getInstance().hasNewFeedback = false;
                    CommonAPI.PrintLog(TAG, " requset feedback status error");
                }
            }
        }).commonRequest(mP);
    }

    public void loadAdvPic()
    {
        GetAdvPicAsyncTask getAdvPicAsyncTask = new GetAdvPicAsyncTask();
        getAdvPicAsyncTask.execute();
        getAdvPicAsyncTask.setOnTaskReturnListener(new GetAdvPicAsyncTask.OnTaskReturnListener()
        {
            @Override public void returnResult(String result)
            {
                // A null result keeps the previous advertisementStr, so a failed fetch never
                // erases an earlier value.
                if (result != null)
                {
                    advertisementStr = result;
                }
            }
        });

    }

    /**
     * Holds the last non-null string returned by GetAdvPicAsyncTask.
     */
    private String advertisementStr;

    @Override protected void findViewById()
    {
        MyTextView tvVersion = (MyTextView) findViewById(R.id.tv_version);

        // Prefixes the version name with "V", so "1.2.3" is shown as "V1.2.3".
        tvVersion.setText("V" + CommonAPI.getInstance().getVersionName(this));
    }

    /**
     * 首次进入引导页，否则直接走StartPage
     */
    @Override protected void init()
    {
        SharedPreferences preferences = getSharedPreferences("cn.quavero.cubinote", MODE_PRIVATE);
        // Defaults to true, so a fresh install with no saved preference is treated as a first
        // launch.
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        if (isFirstIn)
        {
            goGuide();
        }
        else
        {
            if ((WifiAdmin.IsNetworkAvailable(getApplicationContext(), false, this)))
            {
                // compareTo equal to 0 means exact string equality. Coming back from LoginActivity
                // means the user has just logged in, so only the data load runs.
                if ("LoginActivity".compareTo(fromActivity) == 0)
                {
                    loadDataFromeServer();
                } else
                {
                    // 登录，并进行其它所需权限操作
                    reqPermission();
                }
            }
            // 无网 -> 无网模式
            else
            {
                // The global offline flag is set before the delayed jump, so MainActivity already
                // sees offline mode when it starts.
                GlobalInfo.OFFLINE_MODE = true;
                loginDirectly();
            }
        }
    }

    /**
     * 直接跳转MainActivity，2s后跳转
     */
    private void loginDirectly()
    {
        // A Handler created here on the UI thread posts the Runnable back to that thread after
        // times milliseconds, so the UI calls inside it are allowed.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                GuGuUser user = GlobalInfo.getInstance(getApplication()).getCurrentUser();
                // Cached devices and messages are restored only for a stored user; without one,
                // MainActivity still opens, just with nothing preloaded.
                if (user != null)
                {
                    Devices tmpDevice = Devices.getUserDevicesFromSharedPre(StartPageActivity.this);
                    if (tmpDevice != null)
                    {
                        // When no device list is cached in shared preferences, the current list in
                        // DevicesManage is left unchanged.
                        DevicesManage.getInstance().setDeviceList(tmpDevice.devices);
                    }

                    MessageManage.getInstance().loadDataFromDB(StartPageActivity.this);
                }
                Intent intent = new Intent();
                intent.setClass(StartPageActivity.this, MainActivity.class);
                intent.putExtra("fromActivity", "StartPageActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        }, times);
    }

    /**
     * 自动登录
     */
    private void loginByType()
    {
        // The user must be non-null: the only caller, reqReadPhoneStateSuccess, checks this after
        // putting the stored user into GlobalInfo.
        final GuGuUser guguUser = GlobalInfo.getInstance(getApplication()).getCurrentUser();
        // In direct-connect mode this schedules the delayed jump and returns, so the login below
        // does not run.
        if (WifiAdmin.getInstance(getApplicationContext()).isDerectConnecMode())
        {
            loginDirectly();
            return;
        }
        // Normal accounts log in with their code. Facebook and Google accounts go through the
        // third-party task. Any other open type starts no login and opens no screen.
        if (guguUser.getOpenType() == GuGuUser.LOGIN_NORMAL)
        {
            //注册方式判断
            if (StringUtils.isEmail(guguUser.getUserCode()))
            {
                guguUser.type = GuGuUser.LOGIN_EMAIL;
            } else
            {
                guguUser.type = GuGuUser.LOGIN_PHONE;
            }
            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(StartPageActivity.this, guguUser);
            loginAsyncTask.execute();
            loginAsyncTask.setOnTaskReturnListener(new LoginAsyncTask.OnTaskReturnListener()
            {
                @Override
                public void returnResult(int result)
                {
                    // A positive result means success and leads to the data load. Zero or a
                    // negative result sends the user to LoginActivity to sign in by hand.
                    if (result > 0)
                    {
                        loadDataFromeServer();
                    } else
                    {
                        Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });
        } else if (guguUser.getOpenType() == GuGuUser.LOGIN_FACEBOOK
                || guguUser.getOpenType() == GuGuUser.LOGIN_GOOGLE)
        {
            //第三方登陆登陆方式
            LogUtils.Printjay(guguUser.toJson());
            // The third-party login posts a JSON body built from the stored profile instead of a
            // user code and password.
            String json = packJson(guguUser, guguUser.getOpenType());
            ThirdLoginAsyncTask loginAsyncTask = new ThirdLoginAsyncTask(this, json, guguUser.getOpenType(), guguUser.getOpenid());
            // Here the listener is attached before execute, so it is in place before the task can
            // finish.
            loginAsyncTask.setOnTaskReturnListener(new ThirdLoginAsyncTask.OnThirdTaskReturnListener()
            {
                @Override
                public void returnResult(int result)
                {
                    if (result > 0)
                    {
                        loadDataFromeServer();
                    } else
                    {
                        Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });
            loginAsyncTask.execute();
        }
    }

    /**
     * 组装成json格式
     *
     * @param user 当前用户
     * @param type 第三方登录类型
     * @return 登录请求的json
     */
    private String packJson(GuGuUser user, int type)
    {
        // Stays an empty string if the package lookup throws, so the request is still sent, just
        // without a version.
        String versionCode = "";
        String msgJson;
        int loginType = type;
        PackageManager manager = getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        //传递的时间
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String mTime;
        String openid;
        String token_ios = "";
        String token_Android = "";
        String serverIp;
        String headImage; // Url
        String mDevice;
        String source = "3";
        String userName;

        mTime = mFormat.format(new Date());
        openid = user.getOpenid();
        userName = user.getUserName();
        serverIp = GlobalInfo.getInstance().getServerIp(1);
        headImage = user.getPic();

        String t = Build.MODEL;
        // Spaces are removed from the model so that the single spaces in mDevice separate its
        // parts. For example, brand "Acme" and model "X 10 Pro" give "Acme X10Pro " followed by
        // the device id.
        t = t.replace(" ", "");
        mDevice = Build.BRAND + " " + t + " " + CommonAPI.getDeviceId(this.getApplicationContext());


        Parameter parameter = new Parameter(
                openid, loginType, userName, token_ios, token_Android, versionCode, serverIp, headImage, "", mDevice, source);

        // The timestamp and the parameter object are wrapped together, and toJson produces the
        // request body that ThirdLoginAsyncTask sends.
        LoginData loginData = new LoginData(mTime, parameter);
        msgJson = loginData.toJson();
        CommonAPI.PrintLog("msgJson" + msgJson);
        return msgJson;
    }

    /**
     * 引导ActivityTag 第一次进入
     **/
    private void goGuide()
    {
        // Finishing here keeps the start page off the back stack behind the guide.
        Intent intent = new Intent(StartPageActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override protected void setListener()
    {

    }

    public void reqReadPhoneStateSuccess()
    {
        // Reloads the stored user into GlobalInfo first, because loginByType reads the user from
        // there, not from storage.
        GlobalInfo.getInstance(getApplication()).setCurrentUser(GuGuUser.getCurrentUser(getApplication()));
        final GuGuUser user = GlobalInfo.getInstance(getApplication()).getCurrentUser();
        //自动登录
        if (user != null)
        {
            loginByType();
        } else
        {
            // This calls finish, like the failure paths in loginByType, so
            // StartPageActivity does not stay on the back stack.
            Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs when the permission request reports denial: the user goes to LoginActivity with a
     * toast, and the stored account is not logged in automatically.
     */
    public void reqReadPhoneStateFail()
    {
        Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
        startActivity(intent);
        showShortToast(R.string.permission_hint_1);
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }



    @Override
    protected void reLayout()
    {

    }

    /**
     * Each branch requests a set of permissions through RxPermissions, whose request emits true
     * only when every permission in the set is granted. Any single denial leads to
     * reqReadPhoneStateFail.
     */
    private void reqPermission()
    {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Below API level S, the set is storage write plus coarse and fine location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            //用于Android 12以下版本的权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            rxPermissions.request(permissions).subscribe(granted -> {
                if (granted)
                {
                    //权限申请成功
                    reqReadPhoneStateSuccess();
                } else
                {
                    //权限申请失败
                    reqReadPhoneStateFail();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            //用于Android 12（包括）至Android 13以下版本的权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            // From S up to, but not including, TIRAMISU, Bluetooth scan and connect are added to
            // the storage and location set.
            rxPermissions.request(permissions).subscribe(granted -> {
                if (granted)
                {
                    reqReadPhoneStateSuccess();
                } else
                {
                    //权限申请失败
                    reqReadPhoneStateFail();
                }
            });
        } else
        {
            //用于Android 13（包括）及Android 13以上版本的权限
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            // From TIRAMISU on, storage write is dropped, leaving location plus Bluetooth scan and
            // connect.
            rxPermissions.request(permissions).subscribe(granted -> {
                if (granted)
                {
                    reqReadPhoneStateSuccess();
                } else
                {
                    //权限申请失败
                    reqReadPhoneStateFail();
                }
            });
        }
    }
}
