/*
 * Hosts the fragment steps of the WiFi setup for one device. It resolves the device from the
 * "deviceGuid" extra and publishes it in the static mDevice and in GlobalInfo.connectWifiDevice.
 * It then chooses GlobalInfo.DEVICE_SSID from the device type and loads the cached list of
 * verified WiFi networks. Fragments move forward through startFragment. The toolbar back arrow
 * pops the fragment back stack, and the back key is swallowed on two fragments matched by simple
 * class name. If the phone is on a 5 GHz network whose name ends in "5g", a hint screen opens
 * first, and its result can finish this activity.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.WifiData;
import cn.quavero.cubinote.device.DevicesManage;

import java.util.ArrayList;

public class StartConfigWifiActivity extends BaseActivity {
    /**
     * Static and replaced on each creation, so it always refers to the device of the latest
     * instance.
     */
    public static Device mDevice;

    public BaseFragment currentFragment;
    ArrayList<BaseFragment> fragmentList;
    TextView tvBack;
    TextView tvTitle;
    TextView tvSend;
    ImageView ivBack;
    int deviceType;
    ArrayList<WifiData> rightWifiList;
    boolean finishEnable = false;
    String ssid;
    String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_wifi);
        fragmentList = new ArrayList<>();
        findViewById();
        setListener();
        init();
    }


    @Override
    protected void findViewById() {
        // The guid must match a device known to DevicesManage, because getType is called on the
        // result without a check.
        String deviceGuid = getIntent().getStringExtra("deviceGuid");
        mDevice = DevicesManage.getInstance().getDeviceByGuid(deviceGuid);
        GlobalInfo.connectWifiDevice = mDevice;
        deviceType = mDevice.getType();
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle.setText(getString(R.string.set_wifi));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);


        FragmentManager fm = getSupportFragmentManager();
        // The first fragment is added without a back-stack entry. popBackStack therefore returns
        // false on it, and the back arrow finishes the activity.
        FragmentStartConfigWifi dialogFragment = new FragmentStartConfigWifi();
        currentFragment = dialogFragment;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.layout_content, dialogFragment);
        transaction.commit();

        if (isWifiFor5G()){
            Intent intent = new Intent(this, Wifi5GHintActivity.class);
            //开启5G提示界面
            startActivityForResult(intent, 28);
        }

    }


    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Hides the back arrow while FragmentConfigCubinote or FragmentConfigWifiSuccess is shown, and
     * shows it for every other fragment. fragmentList only grows.
     */
    public void startFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
        if ("FragmentConfigCubinote".equals(this.currentFragment.getClass().getSimpleName())||"FragmentConfigWifiSuccess".equals(this.currentFragment.getClass().getSimpleName())){
            ivBack.setVisibility(View.GONE);
        }else{
            ivBack.setVisibility(View.VISIBLE);
        }
        fragmentList.add(currentFragment);
        replaceFragment(currentFragment, currentFragment.getClass().getName(), true);
    }

    @Override
    protected void init() {
        // Types 301, 302 and 304 use the Pro hotspot SSID, and 601, 602 and 603 use the Home one.
        // Any other type leaves GlobalInfo.DEVICE_SSID as it was.
        switch (deviceType) {
            case 301:
            case 302:
            case 304:
                GlobalInfo.DEVICE_SSID = GlobalInfo.CUBINOTE_PRO_DEVICE_SSID;
                break;
            case 601:
            case 602:
            case 603:
                GlobalInfo.DEVICE_SSID = GlobalInfo.CUBINOTE_HOME_DEVICE_SSID;
                break;
        }
        //缓存连接成功的wifi列表
        rightWifiList = new ArrayList<>();
        // The cached JSON is parsed into WifiLocalList. When nothing is stored, the list stays
        // empty.
        if (WifiAdmin.getVerificatedWifi(context) != null) {
            WifiLocalList wifiLocalList = (WifiLocalList) WifiLocalList.jsonStrToObject(WifiAdmin.getVerificatedWifi(context), WifiLocalList.class);
            rightWifiList = wifiLocalList.getWifiList();
        }
    }

    /**
     * Keeps at most one entry per SSID. For example, with {home, a} cached, saving {home, a}
     * returns without writing. Saving {home, b} removes the old entry, appends the new one and
     * writes the whole list back as JSON. The loop breaks right after remove, so the shifted
     * indexes are never read.
     */
    public void saveVerificatedWifi(WifiData mWifiData){
        //先尝试从缓存列表找出是否有相同的ssid
        for (int i = 0;i < rightWifiList.size();i++) {
            //如果找到相同的ssid；
            if (mWifiData.ssid.equals(rightWifiList.get(i).getSsid())){
                //如果密码一样，直接返回
                if (mWifiData.passwd.equals(rightWifiList.get(i).getPasswd())){
                    return;
                } else{
                    //ssid相同但密码不相同，先删除旧的无用密码
                    rightWifiList.remove(i);
                    break;
                }
            }
        }
        //走到这里的两种情况：1、rightList列表里没有相同ssid；2、列表里有ssid相同但密码不同的；
        rightWifiList.add(mWifiData);
        WifiLocalList mWifiLocalList = new WifiLocalList();
        mWifiLocalList.setWifiList(rightWifiList);
        WifiAdmin.savaVerificatedWifi(context,mWifiLocalList.toJson());
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = StartConfigWifiActivity.this.getSupportFragmentManager();
                //每点击返回按钮后，判断是否回到第一界面
                if (!popBackStack()) {
                    //回退栈为空，关闭activity
                    finish();
                }

            }
        });
    }

    /**
     * Returns true when an entry was popped. It returns false on the first fragment, where nothing
     * is on the stack.
     */
    public boolean popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * getFrequency is in MHz, so 5180 gives "5180" and passes while 2412 fails. getSSID wraps the
     * name in quotes, which the first substring strips. For example "\"Home_5G\"" becomes Home_5G,
     * then home_5g, then "5g", giving true. The name must keep at least 3 characters after
     * stripping.
     */
    public boolean isWifiFor5G() {
        boolean result = false;
        WifiInfo wifiInfo = WifiAdmin.getInstance(getContext()).getCurrentWifi();

        if (wifiInfo != null) {
            String frequency = wifiInfo.getFrequency() + "";

            if (frequency.startsWith("5")) {
                if (wifiInfo != null) {
                    String SSID = wifiInfo.getSSID();
                    if (SSID != null && SSID.length() >= 3) {
                        SSID = SSID.substring(1, SSID.length() - 1);

                        if (SSID.length() >= 3) {
                            SSID = SSID.toLowerCase();
                            SSID = SSID.substring(SSID.length() - 2);
                            if (SSID != null && SSID.equals("5g")) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the back key, so on these two fragments the back key does
        // nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ("FragmentConfigCubinote".equals(currentFragment.getClass().getSimpleName())
                    ||"FragmentConfigWifiSuccess".equals(currentFragment.getClass().getSimpleName())){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // The activity closes only on RESULT_OK with finish_wifi_config set to true. Any other
        // result leaves the setup flow open.
        if(resultCode != RESULT_OK)return;

        if(data != null){
            boolean need = data.getBooleanExtra("finish_wifi_config",false);
            if (need) {
                this.finish();
            }
        }
    }

    @Override
    protected void reLayout() {

    }
}
