/*
 * Lets the user confirm the phone's current Wi-Fi network and enter its password before setup. A
 * NetworkConnectChangedReceiver registered in onCreateView posts to mHandler, and messages 1 and 4
 * rerun checkWifi. checkWifi reads the connected SSID, refuses missing, unknown and device-hotspot
 * names, fills in a stored password and blocks 5 GHz networks whose name ends in 5g. currentSSID
 * holds the accepted name or null. The Next button stores it with the password in
 * StartConfigWifiActivity and then shows FragmentConfigCubinote.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.WifiData;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;

public class FragmentConfigWifiInfo extends BaseFragment {
    private CommonButton btnNext;
    private EditText edtPassword;
    private MyTextView handConfigBtn;
    private TextView tvCurrentWifi;
    private TextView tvHint;
    private NetworkConnectChangedReceiver wifiReceiver;
    /**
     * Null whenever checkWifi has refused the network; the Next handler will not continue in that
     * case.
     */
    String currentSSID = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wifi_info, container, false);
        findViewById();
        setListener();
        // Registered on mContext here and unregistered in onDestroyView, so these two calls must
        // stay paired.
        wifiReceiver = new NetworkConnectChangedReceiver(mHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(wifiReceiver, intentFilter);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    protected void findViewById() {
        edtPassword = (EditText) findViewById(R.id.edt_passwds);
        btnNext = (CommonButton) findViewById(R.id.btn_next);
        btnNext.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        // Stays disabled until checkWifi accepts a network.
        btnNext.setBtnUnable();
        tvCurrentWifi = (TextView) findViewById(R.id.tv_current_wifi);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        handConfigBtn = (MyTextView) findViewById(R.id.fragment_wifi_info_hand_config);
        handConfigBtn.getPaint().setFlags(8);
        handConfigBtn.getPaint().setAntiAlias(true);
        handConfigBtn.setVisibility(View.VISIBLE);
    }

    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once checkWifi has cleared currentSSID or never accepted a network.
                if (StringUtils.isNullOrEmpty(currentSSID)) {
                    return;
                }

                ((StartConfigWifiActivity) getActivity()).mDevice.getType();
                ((StartConfigWifiActivity) getActivity()).setSsid(currentSSID);
                ((StartConfigWifiActivity) getActivity()).setPassword(edtPassword.getText().toString());
                // The setters above must run first, because FragmentConfigCubinote reads the SSID
                // and password back from the activity in its initData.
                FragmentConfigCubinote fragmentConfigCubinote = new FragmentConfigCubinote();
                ((StartConfigWifiActivity) getActivity()).startFragment(fragmentConfigCubinote);
            }
        });
        handConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoHandWifi();
            }
        });
    }

    private void intoHandWifi() {
        Intent intent = new Intent(mContext, HandConfigCubinoteActivity.class);
        // Sends the label text, not currentSSID, so the value is whatever tvCurrentWifi shows at
        // that moment.
        intent.putExtra("ssid", tvCurrentWifi.getText().toString());
        intent.putExtra("password", edtPassword.getText().toString());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Looks up str in the JSON list of verified networks from WifiAdmin and returns the password
     * of the first entry whose SSID matches exactly and case-sensitively. Returns null when
     * nothing is stored or no entry matches; for example, str Home matches an entry Home but not
     * home.
     */
    public String autofillWifiPassword(String str) {
        new WifiLocalList();
        String verificatedWifi = WifiAdmin.getVerificatedWifi(getContext());
        if (verificatedWifi != null) {
            ArrayList<WifiData> wifiList = ((WifiLocalList) WifiLocalList.jsonStrToObject(WifiAdmin.getVerificatedWifi(mContext), WifiLocalList.class)).getWifiList();
            for (int i = 0; i < wifiList.size(); i++) {
                if (str.equals(wifiList.get(i).getSsid())) {
                    return wifiList.get(i).getPasswd();
                }
            }
        }
        return null;
    }

    /**
     * Also updates currentSSID as a side effect. Returns true only when the frequency in MHz
     * starts with 5 and the name ends in 5g. For example, at 5180 MHz getSSID gives "Office_5G" in
     * quotes; cutting the quotes leaves Office_5G, lowercasing gives office_5g, and the last two
     * characters 5g match. A 2437 MHz network fails the first test whatever its name.
     */
    public boolean isWifiFor5G() {
        WifiInfo currentWifi = WifiAdmin.getInstance(getContext()).getCurrentWifi();
        currentSSID = WifiAdmin.getInstance(getContext()).getCurrentConnectSSID();
        if (currentWifi != null && ("" + currentWifi.getFrequency()).startsWith("5")) {
            String ssid = currentWifi.getSSID();
            if (ssid != null && ssid.length() >= 3) {
                // Cuts the first and last characters, the double quotes WifiInfo.getSSID puts
                // around a UTF-8 name. The second length check makes sure enough characters remain
                // to take a two-character suffix.
                String substring = ssid.substring(1, ssid.length() - 1);
                if (substring.length() >= 3) {
                    String lowerCase = substring.toLowerCase();
                    String substring2 = lowerCase.substring(lowerCase.length() - 2);
                    return substring2 != null && substring2.equals("5g");
                }
            }
        }
        return false;
    }


    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(this.wifiReceiver);
    }

    /**
     * Only what values 1 and 4 trigger a recheck; every other message is ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 1) {
                checkWifi();
            } else if (i == 4) {
                checkWifi();
            }
        }
    };

    /**
     * There are three outcomes. A name that is empty, <unknown ssid> or 0x clears the state and
     * shows a toast. A device hotspot name disables Next and clears currentSSID without a toast,
     * leaving the label unchanged. Any other network is shown and accepted unless isWifiFor5G
     * refuses it.
     */
    private void checkWifi() {
        currentSSID = WifiAdmin.getInstance(getContext()).getCurrentConnectSSID();
        if (StringUtils.isNullOrEmpty(currentSSID)) {
            btnNext.setBtnUnable();
            tvCurrentWifi.setText(R.string.none);
            tvHint.setText(R.string.wifi_connect_hint);
            Toast.makeText(getActivity(), getString(R.string.wifi_connect_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // The literals <unknown ssid> and 0x are treated like an empty name and drop through to
        // the shared failure block at the end.
        if ("<unknown ssid>".compareTo(currentSSID) != 0) {
            if ("0x".compareTo(currentSSID) != 0) {
                // Names containing either device SSID from GlobalInfo are refused as setup
                // targets.
                if (!currentSSID.contains(GlobalInfo.CUBINOTE_HOME_DEVICE_SSID) && !currentSSID.contains(GlobalInfo.CUBINOTE_PRO_DEVICE_SSID)) {
                    btnNext.setBtnAble();
                    tvCurrentWifi.setText(currentSSID);
                    // The password field is overwritten only when a stored password exists, so
                    // typed text is kept otherwise.
                    String savedPassword = autofillWifiPassword(currentSSID);
                    if (savedPassword != null) {
                        edtPassword.setText(savedPassword);
                    }
                    if (isWifiFor5G()) {
                        tvHint.setText(R.string.wifi_limit);
                        btnNext.setBtnUnable();
                        // Opens the hint screen with request code 28; Next stays disabled and the
                        // hint stays on wifi_limit.
                        startActivityForResult(new Intent(getActivity(), Wifi5GHintActivity.class), 28);
                        return;
                    }
                    tvHint.setText("");
                    btnNext.setBtnAble();
                    return;
                }
                btnNext.setBtnUnable();
                currentSSID = null;
                return;
            }
        }
        btnNext.setBtnUnable();
        currentSSID = null;
        tvCurrentWifi.setText(R.string.none);
        tvHint.setText(R.string.wifi_connect_hint);
        Toast.makeText(getActivity(), getString(R.string.wifi_connect_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    protected void refreshUI() {
    }

    @Override
    protected void initData() {
    }
}
