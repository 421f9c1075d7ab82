/*
 * Runs the app's main screen: a content area that shows one fragment at a time under a bottom bar
 * of three icons for the home, friends and "me" tabs. onCreate binds the views, wires the icon
 * clicks and adds the home fragment. When launched with command 1 it asks for the camera and then
 * opens the QR scanner. Outside offline mode it sends users who are not logged in to the login
 * screen, refills empty device and friend caches from stored data, and uploads the push token. Tab
 * fragments are built on first use and then reused, and currentFragment records which one is
 * showing. The back key goes through a two-press exit.
 */
package cn.quavero.cubinote;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.FriendsDevices;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.firebase.FcmUtil;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.main.FragmentMe;
import cn.quavero.cubinote.main.MainFragment;
import cn.quavero.cubinote.main.MainFriendFragment;
import cn.quavero.cubinote.qr.NewQrScanActivity;
import cn.quavero.cubinote.user.LoginActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    private ImageView ivHome, ivMe, ivFriend;
    private LinearLayout llLayoutBottom;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press always shows the hint, because the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;

    /**
     * The three tab fragments are kept once built, so switching back to a tab reuses the same
     * instance; currentFragment is read by startFragmentByFragment and must be set before any tab
     * click.
     */
    private BaseFragment mainFragment, meFragment, currentFragment, friendFragment;

    private int[] menuItemTitleId = {R.string.subscribe,
            R.string.home,
            R.string.discover_title,

            R.string.my};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // findViewById has to run before setListener and setTagHome, because both use the icon
        // fields it assigns.
        findViewById();

        setListener();
        ((BaseApplication)getApplication()).checkUpdate(this);    //检查更新版本
        Intent intent = getIntent();
        intent.getStringExtra("fromActivity");
        // A missing extra gives 0, and only the value 1 starts the camera permission request.
        int command = intent.getIntExtra("command", 0);
        initContent();
        CommonAPI.PrintLog(" MainActivity fromActivity command=" + command);
        if(command == 1)
            reqPermission();

        if (!GlobalInfo.OFFLINE_MODE) {
            // When not logged in, the friend, message and device singletons are cleared so no
            // earlier account's data remains, and the login screen is started.
            if (!GlobalInfo.getInstance(this).hasLogin()) {  //如果未登录

                FriendsManage.getInstance().clearData();
                MessageManage.getInstance().clearData();
                DevicesManage.getInstance().clearData();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finishActivity(this);
                getApplication().onTerminate();
            }
            // The device list is reloaded from stored preferences only when it is null or empty,
            // so a list already in memory is kept.
            if (DevicesManage.getInstance().getDeviceList() == null || (DevicesManage.getInstance().getDeviceList() != null && DevicesManage.getInstance().getDeviceList().size() < 1)) {  //如果设备数据为空
                DevicesManage.getInstance().loadDevicesFromShare(MainActivity.this);
            }
            if (FriendsManage.getInstance().getFriendList() == null || (FriendsManage.getInstance().getFriendList() != null && FriendsManage.getInstance().getFriendList().size() < 1)) {  //如果好友数据为空
                // Cached friends and their devices are restored together; if nothing is stored, d
                // is null and both lists stay as they are.
                FriendsDevices d = FriendsDevices.getFriendsDevicesFromSharedPre(getContext());
                if (d != null) {
                    FriendsManage.getInstance().setFriendList(d.users);
                    FriendsManage.getInstance().setFriendDeviceList(d.devices);
                }
            }

            // The token is uploaded only when Play services report SUCCESS, and the callback
            // ignores its result.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.this) == ConnectionResult.SUCCESS) {
                FcmUtil.uploadFireBaseToken(MainActivity.this, FirebaseInstanceId.getInstance().getToken(), new FcmUtil.ReturnDeleteToken() {
                    @Override
                    public void returnDelete(boolean isDelete) {

                    }
                });
            }
            FcmUtil.mainToNotificationIntent(this);
        }



        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // ORs the translucent-status bit into the window's layout flags, leaving the other flags
        // set.
        winParams.flags |= bits;


    }

    @Override
    protected void findViewById() {
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivMe = (ImageView) findViewById(R.id.iv_me);
        ivFriend = (ImageView) findViewById(R.id.mainmenu_friend);
        llLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);

        // Index 1 highlights the home icon, which matches the home fragment that initContent shows
        // first.
        setTagHome(1);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void setListener() {
        ivHome.setOnClickListener(onMenuClickListener);
        ivMe.setOnClickListener(onMenuClickListener);
        ivFriend.setOnClickListener(onMenuClickListener);
        llLayoutBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //llLayoutBottom悬浮规避
            }
        });
    }

    /**
     * 独立按钮点击事件
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonAPI.PrintLog("onClick =" + v.getId());
            // Each case first highlights its icon (1 home, 2 friend, 3 me), then builds that tab's
            // fragment if needed and hands it to switchContent.
            switch (v.getId()) {
                case R.id.iv_home:
                    CommonAPI.reportEvenByMTA(getApplication(), "clickMenu4", "menu_scrip", "传纸条");
                    setTagHome(1);
                    if (mainFragment == null)
                        mainFragment = new MainFragment(mApplication,MainActivity.this,MainActivity.this);

                    switchContent(mainFragment);

                    break;
                case R.id.iv_me:
                    CommonAPI.reportEvenByMTA(getApplication(), "clickMenu2", "menu_me", "我的");
                    setTagHome(3);
                    if (meFragment == null)
                        meFragment = new FragmentMe(mApplication, MainActivity.this, MainActivity.this);

                    switchContent(meFragment);
                    break;

                case R.id.mainmenu_friend:
                    setTagHome(2);
                    if (friendFragment == null)
                        friendFragment = new MainFriendFragment(mApplication, MainActivity.this, MainActivity.this);

                    switchContent(friendFragment);
                    break;
            }

        }


    };


    /**
     * 默认加载的Fragment
     */
    private void initContent() {

        FragmentManager fm = getSupportFragmentManager();
        if (mainFragment == null)
            mainFragment = new MainFragment(mApplication, this, this);


        FragmentTransaction ft = fm.beginTransaction();
        // The first fragment is added without a back-stack entry, so it becomes the base content
        // of the container.
        ft.add(R.id.layout_content, mainFragment);
        ft.commit();
        currentFragment = mainFragment;
    }

    /**
     * 启动另一个fragment
     *
     * @param fragment
     */
    @Override
    public void startFragmentByFragment(BaseFragment fragment) {
        if (fragment != null) {

            // Tabs are compared by class, not by instance, so tapping the tab that is already
            // showing does nothing.
            if (!currentFragment.getClass().equals(fragment.getClass())) {
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                //添加到堆栈中
                ft.hide(currentFragment);
                ft.show(fragment);
                // replace swaps out whatever fragment is in the container, and addToBackStack
                // records every switch. For example, going home → me → friends leaves two entries
                // on the back stack.
                ft.replace(R.id.layout_content, fragment);
                ft.addToBackStack(null);
                ft.commit();

                // currentFragment is updated only when a switch really happens, so the class check
                // always compares against the fragment on screen.
                currentFragment = fragment;

            }
        }
    }

    /**
     * 切换显示的Fragment
     *
     * @param to
     */
    @Override
    public void switchContent(BaseFragment to) {
        this.startFragmentByFragment(to);
    }


    /**
     * 监听退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always sent to exit() and is never passed to the superclass; other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出App
     */
    public void exit() {

        // Trace: a press at 10000 ms with exitTime 0 shows the hint and stores 10000. A second
        // press at 11500 is 1500 ms later, which is within the 2000 ms window, so the app
        // terminates, finishes and calls System.exit(0). Any press more than 2000 ms after the
        // hint shows the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            mApplication.onTerminate();
            finish();
            System.exit(0);
        }

    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG, " onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonAPI.PrintLog(TAG, " onStart");
    }

    /**
     * Exactly one icon shows as checked: 1 is home, 2 is friends, 3 is me. Any other value leaves
     * all three images unchanged.
     */
    private void setTagHome(int index) {
        if (index == 1) {

            ivHome.setImageResource(R.drawable.ico_home_checked);
            ivMe.setImageResource(R.drawable.ico_mine_unchecked);
            ivFriend.setImageResource(R.drawable.ico_contact_unchecked);
        } else if (index == 3) {
            ivHome.setImageResource(R.drawable.ico_home_unchecked);
            ivMe.setImageResource(R.drawable.ico_mine_checked);
            ivFriend.setImageResource(R.drawable.ico_contact_unchecked);

        } else if (index == 2) {
            ivHome.setImageResource(R.drawable.ico_home_unchecked);
            ivMe.setImageResource(R.drawable.ico_mine_unchecked);
            ivFriend.setImageResource(R.drawable.ico_contact_checked);

        }
    }

    /**
     * 打开扫码页面绑定设备
     */
    public void reqReadPhoneStateSuccess() {

        // Called by reqPermission once the camera is granted. The "scan_function" extra tells the
        // scanner to bind a device, and overridePendingTransition(0,0) turns off the transition
        // animation.
        Intent intent = new Intent(this, NewQrScanActivity.class);
        intent.putExtra("scan_function", "bindDevice");
        startActivity(intent);
        overridePendingTransition(0,0);

    }

    public void reqReadPhoneStateFail() {
        // Runs when the camera request is refused; the scanner is not opened.
        showShortToast(R.string.permission_hint_2);
    }

    private void reqPermission() {
        RxPermissions rxPermission= new RxPermissions(this);
        // RxPermissions emits one granted flag for the single CAMERA request, and that flag picks
        // the success or failure path.
        rxPermission.request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                reqReadPhoneStateSuccess();
            } else {
               reqReadPhoneStateFail();
            }
        });
    }
}
