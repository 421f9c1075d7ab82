/*
 * Lets the user type the router SSID and password a device should join, then runs the hand
 * configuration through ConifgWiFiViaHotspotThread. The fields are prefilled from the
 * "ssid"/"password" extras, or else from the values saved by WifiAdmin. Next opens a confirm
 * dialog, checks that the phone is on a device hotspot, and starts the thread with stepHandle. The
 * thread reports progress through stepHandle messages, which startStepView turns into the loading
 * dialog or into HandConfigResultActivity. The back key raises the thread's stop flag before the
 * screen closes.
 */
package cn.quavero.cubinote.smartconfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.WifiData;
import cn.quavero.cubinote.quickprint.util.StringUtils;

public class HandConfigCubinoteActivity extends BaseActivity {
    private EditText inputSSID;
    private EditText inputPwd;
    private CommonButton nextBtn;
    /**
     * Null until startConfig runs, and set back to null by cancelConfig.
     */
    private ConifgWiFiViaHotspotThread configWifiThread;
    /**
     * Built once in findViewById; startStepView shows it for message 7 and dismisses it for
     * messages 8 and 9.
     */
    private Dialog loadingDialog;
    private MyTextView tvBack;
    private MyTextView tvTitle;
    private MyTextView tvRight;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_config_cubinote);
        // findViewById must run first, because setListener and init both use the views it assigns.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        inputSSID = (EditText) findViewById(R.id.hand_config_wifi_SSID);
        inputPwd = (EditText)findViewById(R.id.hand_config_password);
        nextBtn = (CommonButton)findViewById(R.id.hand_config_next);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);
        tvBack = findViewById(R.id.tv_left);
        ivBack = findViewById(R.id.iv_back);
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        loadingDialog = CustomDailogFactory.showLoadingDialog(this);
    }

    @Override
    protected void init() {
        // The extras are used only when both are non-empty. HandConfigResultActivity passes "" for
        // both, so a retry falls back to the pair stored by WifiAdmin.saveHandConfig: index 0 is
        // the SSID and index 1 is the password.
        if(!StringUtils.isNullOrEmpty(getIntent().getStringExtra("ssid"))&&!StringUtils.isNullOrEmpty(getIntent().getStringExtra("password"))){
            inputSSID.setText(getIntent().getStringExtra("ssid"));
            inputPwd.setText(getIntent().getStringExtra("password"));
        }else{
            inputSSID.setText(WifiAdmin.getHandConfig(getApplicationContext())[0]);
            inputPwd.setText(WifiAdmin.getHandConfig(getApplicationContext())[1]);
        }
        // Places the cursor after the prefilled text in both fields.
        InputUtil.selectionEnd(inputSSID);
        InputUtil.selectionEnd(inputPwd);
        tvTitle.setText(getString(R.string.hand_config_title));
    }


    @Override
    protected void setListener() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message appends the SSID of GlobalInfo.connectWifiDevice, which
                // StartConfigWifiActivity sets from its deviceGuid extra, so that screen must have
                // run first.
                CustomDailogFactory.showAlertDialog(HandConfigCubinoteActivity.this,
                        getString(R.string.check_cubinote_device)+GlobalInfo.connectWifiDevice.getDeviceSSID(),
                        new CustomDailogFactory.DialogListener() {
                            @Override
                            public void okBtn() {
                                // If canConfig returns false, the click ends here with nothing
                                // else done.
                                if(WifiAdmin.getInstance(getContext()).canConfig(HandConfigCubinoteActivity.this)){
                                    // The phone's current SSID must contain the Pro or the Home
                                    // device SSID as a substring; otherwise a toast names the
                                    // expected device and configuration does not start.
                                    if(!WifiAdmin.getInstance(getContext()).getCurrentConnectSSID().contains(GlobalInfo.CUBINOTE_PRO_DEVICE_SSID)
                                            &&!WifiAdmin.getInstance(getContext()).getCurrentConnectSSID().contains(GlobalInfo.CUBINOTE_HOME_DEVICE_SSID)){
                                        showLongToast(getString(R.string.error_device_1)+GlobalInfo.connectWifiDevice.getDeviceSSID()+getString(R.string.error_device_2));
                                    }else{
                                        startConfig();
                                    }
                                }
                            }

                            @Override
                            public void cancelBtn() {

                            }
                        }, getString(R.string.ok));
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity(HandConfigCubinoteActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the running thread before closing, and returns false without calling super, so the
        // base class never sees this back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfig();
            finishActivity(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the no-argument constructor on the UI thread, so it uses the main looper and the
     * thread's messages update views safely.
     */
    Handler stepHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String, so the thread must send a String or null as the object.
            startStepView(msg.what, (String) msg.obj);
            super.handleMessage(msg);
        }
    };

    /**
     * Message 7 shows the loading dialog. Messages 8 and 9 dismiss it and open the result screen
     * with configFail or configSuccess plus the thread's text. Any other code is ignored.
     */
    private void startStepView(int what, String stsString) {
        switch (what) {
            case 7:
                //显示等待界面
                loadingDialog.show();
                break;
            case 8:
                loadingDialog.dismiss();

                Intent failureIntent = new Intent(this,HandConfigResultActivity.class);
                failureIntent.putExtra("configStatus", GlobalInfo.configFail);
                failureIntent.putExtra("configResult", stsString);
                startActivity(failureIntent);
                finishActivity(this);
                break;
            case 9:
                loadingDialog.dismiss();
                // Credentials are saved only on success, so a later launch without extras refills
                // the last working pair.
                WifiAdmin.saveHandConfig(getApplicationContext(),inputSSID.getText().toString(),inputPwd.getText().toString());
                Intent successIntent = new Intent(this,HandConfigResultActivity.class);
                successIntent.putExtra("configStatus", GlobalInfo.configSuccess);
                successIntent.putExtra("configResult", stsString);
                startActivity(successIntent);
                finishActivity(this);
                break;
        }
    }

    /** 开始配网 */
    private void startConfig() {
        // Only the SSID must be non-empty; an empty password is passed on as "".
        if (!StringUtils.isNullOrEmpty(inputSSID.getText().toString())) {
            WifiData wifiData = new WifiData(inputSSID.getText().toString(), null);
            wifiData.setPasswd(inputPwd.getText().toString());

            // 初始化 配网 信息
            configWifiThread = new ConifgWiFiViaHotspotThread(
                    getApplicationContext(), stepHandle, wifiData, true);
            configWifiThread.start();
        } else {
            // 提示 用户输入路由名
            showLongToast(getString(R.string.error_router));
        }
    }

    /** 取消配网 */
    private void cancelConfig() {
        if (configWifiThread != null) {
            // Asks the thread to stop through its public flag instead of interrupting it. Dropping
            // the reference makes a second cancel do nothing.
            configWifiThread.stopThread = true;
            configWifiThread = null;
        }
    }

    @Override
    protected void reLayout() {

    }
}
