/*
 * Shows the current 5 GHz network name, plus the same name with its 5G suffix stripped. A button
 * opens the system Wi-Fi settings. init registers a NetworkConnectChangedReceiver that reports
 * Wi-Fi and connectivity changes to mHandler. On messages 1 or 4, checkWifi refreshes the hint
 * while the phone stays on such a network and closes the screen once it joins any other named
 * network. Leaving by back key or back icon goes through a confirm dialog that returns RESULT_OK
 * with finish_wifi_config set to true.
 */
package cn.quavero.cubinote.smartconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;

public class Wifi5GHintActivity extends BaseActivity {
    ImageView ivBack;

    TextView tvBack;

    TextView tvTitle;

    TextView tvSend;

    private TextView tvWifiName5G;

    private TextView tvWifiName;

    String currentSSID = null;

    private CommonButton btnNext;

    /**
     * Set by isWifiFor5G to the SSID without its surrounding quotes, then shortened in place by
     * updateHint; each check overwrites it again.
     */
    String current5gWifiName = "";

    private NetworkConnectChangedReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hint);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        tvBack = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvSend = findViewById(R.id.tv_right);
        ivBack = findViewById(R.id.iv_back);
        tvTitle.setText(getString(R.string.set_wifi));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btnNext.resetText(getString(R.string.guid_connect_hint));
        tvWifiName5G = findViewById(R.id.tv_hint_2_2);
        tvWifiName = findViewById(R.id.tv_hint_4_2);
    }


    @Override
    protected void init() {
        wifiReceiver = new NetworkConnectChangedReceiver(mHandler);
        // 建立IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi state broadcasts are sticky, so one can arrive right after registration and
        // trigger a first check without any network change. The matching unregister is in
        // onDestroy.
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitHint();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open while the user is in settings; a later network change
                // reaches checkWifi through the receiver.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * 网络状态变化handler
     */
    public Handler mHandler = new Handler() {
        // Message codes come from NetworkConnectChangedReceiver; codes 1 and 4 both re-run the
        // check, and all others are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkWifi();
                    break;
                case 4:
                    checkWifi();
                    break;
                default:
                    break;
            }

        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in init; without it, the receiver would outlive the activity
        // and keep posting to mHandler.
        unregisterReceiver(wifiReceiver);
    }

    protected void reLayout() {

    }

    private void checkWifi() {
        currentSSID = WifiAdmin.getInstance(getContext()).getCurrentConnectSSID();
        if (currentSSID == null) {
            this.showShortToast(R.string.wifi_connect_hint);
        } else if ("<unknown ssid>".compareTo(currentSSID) == 0 || "0x".compareTo(currentSSID) == 0 || currentSSID.length() < 1) {
            currentSSID = null;
            this.showShortToast(R.string.wifi_connect_hint);
        } else {
            if (this.isWifiFor5G()) {
                updateHint();
            } else {
                // The phone is on a network that is not a 5 GHz one ending in 5G, so the screen
                // closes without setting a result.
                finish();
            }
        }
    }

    /**
     * 更新提示内容
     */
    private void updateHint() {
        ForegroundColorSpan colorSpanBlack = new ForegroundColorSpan(getResources().getColor(R.color.black_comomon));
        ForegroundColorSpan colorSpanGray = new ForegroundColorSpan(getResources().getColor(R.color.bg_me_page2));
        // The full 5 GHz name goes in the first label and the trimmed name in the second. Example:
        // Home-5G drops two characters to Home-, then the trailing dash, giving Home.
        tvWifiName5G.setText(current5gWifiName);
        if (current5gWifiName != null && current5gWifiName.length() >= 3) {
            current5gWifiName = current5gWifiName.substring(0, current5gWifiName.length() - 2);//去掉后面的5g字符串
            //判断名称结尾是否是 - 或者 _,是的话继续去掉
            String end = null;
            // The second label is only updated when at least 2 characters remain. A5G leaves just
            // A, so that label keeps its previous text.
            if (current5gWifiName.length() >= 2) {
                end = current5gWifiName.substring(current5gWifiName.length() - 1, current5gWifiName.length());
                if (end.equals("-") || end.equals("_")) {
                    current5gWifiName = current5gWifiName.substring(0, current5gWifiName.length() - 1);
                }
                tvWifiName.setText(current5gWifiName);
            }
        }
    }

    /**
     * 检查当前的wifi是否是为 (2) 5GHZ wifi  的设置
     */
    public boolean isWifiFor5G() {
        // The first digit of the frequency in MHz decides the band: 5180 gives 5 and passes, 2412
        // gives 2 and fails. The name must also end in 5g, ignoring case.
        WifiInfo wifiInfo = WifiAdmin.getInstance(getContext()).getCurrentWifi();
        boolean ret = false;
        if (wifiInfo != null) {
            String frequencyHeader = (wifiInfo.getFrequency() + "").substring(0, 1);
            if (frequencyHeader.startsWith("5") && wifiInfo != null) { //5开头为5gwifi
                String ssid = wifiInfo.getSSID();
                if (ssid != null && ssid.length() >= 3) {

                    // WifiInfo wraps UTF-8 SSIDs in double quotes, so the first and last
                    // characters are cut: "Home-5G" becomes Home-5G. The field is set here even
                    // when the 5g test then fails.
                    current5gWifiName = ssid.substring(1, ssid.length() - 1);
                    if (current5gWifiName.length() >= 3) {
                        String headerStr = current5gWifiName.toLowerCase();//转成小写
                        headerStr = headerStr.substring(headerStr.length() - 2);
                        if (headerStr != null && headerStr.equals("5g")) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the same confirm dialog as the back icon, so
        // leaving always asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitHint();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExitHint() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_warn_prompt1, null);
        MyTextView mContent = layout.findViewById(R.id.tv_message);
        CommonButton btnSure = layout.findViewById(R.id.dialog_ok);
        CommonButton btnCancel = layout.findViewById(R.id.dialog_cancel);
        ImageView ivClose = layout.findViewById(R.id.iv_close);
        mContent.setText(getString(R.string.wifi_config_exit_hint));
        btnCancel.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btnSure.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
        btnSure.resetText(getString(R.string.sure));
        btnCancel.resetText(getString(R.string.cancel));
        final Dialog myDialog = CustomDailogFactory.createDialog(this, layout, true);

        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                myDialog.cancel();

            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                myDialog.cancel();
                // The extra finish_wifi_config=true with RESULT_OK lets the calling screen tell a
                // confirmed exit apart from the plain finish in checkWifi, which sets no result.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("finish_wifi_config", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v3) {
                myDialog.cancel();
            }
        });
        myDialog.show();
    }
}
