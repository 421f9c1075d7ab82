/*
 * Hosts a QR camera fragment and sends each decoded string down one path, chosen by its content.
 * The scan callback tests the text, in order, for the bind URLs, the other vendor URL, an "AF#"
 * friend code, and the words "Login" or "login". Anything else goes to QrScanResultActivity as
 * plain text. Bind codes go to the server through bindDevice, friend codes open the add-friend
 * screen, and login links open WebAuthLoginActivity. Before any network action the callback
 * rejects direct-connect mode, and when the network check fails it starts scanning again through
 * reLayout.
 */
package cn.quavero.cubinote.qr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BlePrint.BlueUtil;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.AsyncTaskSimple;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.UrlUtil;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.WebResult;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.GetDevicesAsyncTask;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.GGQAddFriendActivity;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.StartConfigWifiActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.xuexiang.xqrcode.ui.CaptureFragment;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;

public class NewQrScanActivity extends BaseActivity {

    public static final String TAG = NewQrScanActivity.class.getSimpleName();
    /**
     * These URLs are matched with contains against the whole scan text, so a code holding any of
     * the three bind URLs anywhere in it counts as a bind request; QUAVERO_BIND_URL leads only to
     * an error message.
     */
    public String CUBINOTE_BIND_URL3 = "https://us.stickyprint.example/bind.html";
    public String CUBINOTE_BIND_URL = "http://us.thermoprint.example/bind.html";
    public String QUAVERO_BIND_URL = "http://www.thermoprint.example/download";
    public String CUBINOTE_BIND_URL2 = "http://study.thermoprint.example/device.html";
    /**
     * True only when the launching intent's "scan_function" extra is "bindDevice"; then an "AF#"
     * code skips the friend branch, is tested against the login words, and otherwise is shown as
     * raw text.
     */
    boolean isBoundDevice;
    private ImageView           backBtn;
    private TextView            titleView;
    private TextView            backView;
    private TextView            rightView;
    /**
     * Replaced by a new instance on every reLayout, so this field always points at the fragment
     * currently in the container.
     */
    private CaptureFragment     captureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        findViewById();
        init();
        setListener();

    }

    @Override
    protected void findViewById() {
        backBtn = findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
    }

    @Override
    protected void init() {

        // The extra may be absent; calling equals on the literal keeps a null value on the
        // plain-scan path.
        String scanFunction = getIntent().getStringExtra("scan_function");
        if ("bindDevice".equals(scanFunction)) {
            isBoundDevice = true;
            showHint(this);
            titleView.setText(R.string.bond_device);
        } else {
            titleView.setText(R.string.rich_scan);
        }

        // onResume runs after onCreate and its reLayout replaces this fragment at once, so the one
        // added here is short-lived on first start.
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.qr_scan_content, captureFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume builds a fresh capture fragment, so scanning starts again after returning
        // from any screen this activity opened.
        reLayout();
    }


    @Override
    protected void reLayout() {
        // replace rather than add keeps a single capture fragment in the container; each new
        // fragment must get the callback again, or decoded results would not reach this activity.
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.qr_scan_content, captureFragment).commit();
    }

    /**
     * Shown only in bind mode, before scanning starts; the close icon cancels the dialog, and the
     * scanner keeps running behind it.
     */
    private void showHint(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View qrView = inflater.inflate(R.layout.dialog_hint_image2, null);
        TextView tvMessage = qrView.findViewById(R.id.tv_message);
        ImageView ivHit = qrView.findViewById(R.id.iv_close);
        ImageView ivHitImage = qrView.findViewById(R.id.iv_hint);
        tvMessage.setText(context.getString(R.string.hint_press_btn_and_scan_qr_code));
        ivHitImage.setImageResource(R.drawable.pic_wifi);

        final Dialog mDialog = CustomDailogFactory.createDialog(NewQrScanActivity.this, qrView, false);

        ivHit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });

        mDialog.show();

    }


    /**
     * The text is passed in the "scanResult" extra, which QrScanResultActivity shows as is; this
     * screen stays open underneath and resumes with a new scanner when the user comes back.
     */
    private void showScanResult(Context context, String result) {
        Intent intent = new Intent(NewQrScanActivity.this, QrScanResultActivity.class);
        intent.putExtra("scanResult", result);
        startActivity(intent);
    }

    /**
     * The device guid lies between the first '?' and the first '_'. For "a?G1_S9", startIndex is 2
     * and endIndex is 4, giving "G1"; for "a?G1" there is no '_', so endIndex becomes the length 4
     * and the result is also "G1".
     */
    private void bindDevice(String scanResult) {
        int startIndex = scanResult.indexOf("?") + 1;
        int endIndex = scanResult.indexOf("_");
        if (endIndex == -1 && startIndex < scanResult.length()) { //二维码内容中无序列号
            endIndex = scanResult.length();
        }

        // With no '?', startIndex is 0; for "a?" the '?' is last, so endIndex stays -1. Both cases
        // fail this test and show the failure text with the raw scan appended.
        if (startIndex > 0 && endIndex > 0) {
            final String deviceGuid = scanResult.substring(startIndex, endIndex);
            CommonAPI.PrintLog("qr content=" + deviceGuid);
            WebserviceInputData data = new WebserviceInputData();
            WebserviceInputData.InputParameter input = data.new InputParameter();
            input.intUserID = GlobalInfo.getInstance().getCurrentUser().getUserId();
            input.strGuid = deviceGuid;
            LogUtils.Printjay("device Id--"+scanResult);
            // The bind request is named "ActivationXG" and carries the current user id and the
            // extracted guid as JSON; the reply string reaches returnResult below.
            final AsyncTaskSimple bondDevice = new AsyncTaskSimple(this, "ActivationXG", input.toJson());
            bondDevice.execute();
            bondDevice.setOnTaskReturnListener(new AsyncTaskSimple.OnSimpleTaskReturnListener() {
                @Override
                public void returnResult(String result) {
                    LogUtils.Printjay("bond result=" + result);
                    // If the reply cannot be parsed, webResult is null and nothing is shown; the
                    // scanner is not restarted on this path.
                    WebResult webResult = (WebResult) WebResult.jsonStrToObject(result, WebResult.class);
                    if (webResult != null) {
                        switch (webResult.getCode()) {
                            case 1: //绑定成功，获取所有设备，并从设备列表中判断该设备是否已绑定蓝牙

                                // The device list is reloaded so the newly bound device can be
                                // found by guid, together with its Bluetooth address.
                                final GetDevicesAsyncTask getDevicesAsyncTask1 = new GetDevicesAsyncTask(NewQrScanActivity.this, GlobalInfo.getInstance(getApplication()).getCurrentUser().userId, CustomDailogFactory.showLoadingDialog(NewQrScanActivity.this));
                                getDevicesAsyncTask1.execute();
                                getDevicesAsyncTask1.setOnTaskReturnListener(new GetDevicesAsyncTask.OnTaskReturnListener() {
                                    @Override
                                    public void returnResult(int code) {
                                        // Pairing is skipped only when some listed device has the
                                        // scanned guid and its Bluetooth address is already bonded
                                        // on this phone; an empty list leaves isNeedBond true.
                                        boolean isNeedBond = true;
                                        if (DevicesManage.getInstance().getDeviceList().size() > 0) {
                                            for (Device device:DevicesManage.getInstance().getDeviceList()) {
                                                if (device.getGuid().equals(deviceGuid)){
                                                    if (BlueUtil.isBondedDevice(getApplicationContext(),device.getBluetooth())){
                                                        isNeedBond=false;
                                                    }
                                                }
                                            }
                                        }
                                        if (isNeedBond) {
                                            // If canConfig returns false, nothing further happens
                                            // here and this screen stays open.
                                            if (WifiAdmin.getInstance(getApplicationContext()).canConfig(NewQrScanActivity.this)){
                                                Intent intent = new Intent(NewQrScanActivity.this, StartConfigWifiActivity.class);
                                                intent.putExtra("fromActivity", "NewQrScanActivity");
                                                intent.putExtra("deviceGuid", deviceGuid);
                                                startActivity(intent);
                                                // RESULT_OK tells the activity that started this
                                                // scan that binding went through before the Wi-Fi
                                                // setup screen took over.
                                                setResult(RESULT_OK);
                                                finish();

                                            }
                                        } else {
                                            showShortToast(getString(R.string.third_bind_success));
                                           finish();
                                        }


                                    }
                                });

                                break;
                            case -3: //GUID错误码
                                showScanResult(NewQrScanActivity.this, getString(R.string.bind_error_device));
                                break;
                            case -13:
                                showScanResult(NewQrScanActivity.this, getString(R.string.hint_net_error));
                                break;
                            case -2: //设备已被绑定

                                // The message names how the current owner signs in; remark starts
                                // as the server's remark and is replaced per sign-in type.
                                int openType = webResult.getOpenType();
                                String remark = webResult.getRemark();
                                String openTypeString = "";
                                switch (openType) {
                                    case 0:
                                        // For type 0, a remark means an email account. Otherwise a
                                        // user code means a phone, which is masked as its first
                                        // three characters, "****", then everything from index 7
                                        // on: "12345678901" becomes "123****8901". With neither,
                                        // the facebook label is used with the empty remark.
                                        if (!StringUtils.isNullOrEmpty(remark)) {
                                            openTypeString = getString(R.string.email);
                                        } else {
                                            if (!StringUtils.isNullOrEmpty(webResult.getUserCode())) {
                                                openTypeString = getString(R.string.phone);
                                                remark = webResult.getUserCode().substring(0, 3) + "****" + webResult.getUserCode().substring(7);
                                            } else {
                                                openTypeString = getString(R.string.facebook);
                                                remark = webResult.getRemark();
                                            }
                                        }

                                        break;
                                    case 4:
                                        openTypeString = getString(R.string.facebook);
                                        remark = webResult.getRemark();
                                        break;
                                    case 5:
                                        openTypeString = getString(R.string.google);
                                        remark = webResult.getRemark();
                                        break;
                                    // Unknown types keep the empty label and clear the remark, so
                                    // the message shows an empty "()".
                                    default:
                                        remark = "";
                                        break;
                                }

                                // The message is assembled as: hint, space, sign-in label, the
                                // remark in parentheses, then the remove-binding text.
                                showScanResult(NewQrScanActivity.this, getString(R.string.bond_device_hint_has_been_bond) + " " + openTypeString + "(" + remark + ")" + getString(R.string.remove_binding));
                                break;
                            default:
                                showScanResult(NewQrScanActivity.this, getString(R.string.bond_device_fail));
                                break;
                        }
                    }
                }
            });
        } else {
            showScanResult(NewQrScanActivity.this, getString(R.string.bond_device_fail)+" scan result="+scanResult);
        }
    }

    /**
     * Branch order matters: a bind URL wins over every other test, and the login test only sees
     * texts that matched none of the earlier branches.
     */
    private QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback = new QRCodeAnalyzeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtils.Printjay("scan result--" + result);

            // 绑定打印机
            if (result.contains(CUBINOTE_BIND_URL) || result.contains(CUBINOTE_BIND_URL2) || result.contains(CUBINOTE_BIND_URL3)) {
                // When the network check fails, the scan is restarted rather than left on a dead
                // camera view.
                if (!WifiAdmin.IsNetworkAvailable(context, true, NewQrScanActivity.this)) {
                    reLayout();
                    return;
                }

                if(WifiAdmin.getInstance(context).isDerectConnecMode()){  //直连模式，无法绑定设备
                    showScanResult(NewQrScanActivity.this, getString(R.string.bind_device_switch_to_network_print));
                    return;
                }
                bindDevice(result);
            } else if (result.contains(QUAVERO_BIND_URL)) {
                showScanResult(NewQrScanActivity.this, getString(R.string.scan_quavero_device_error));
            } else if (result.startsWith("AF#") && !isBoundDevice) {

                // This branch checks direct-connect mode before the network, the reverse of the
                // bind branch; either failure stops before the code is parsed.
                if(WifiAdmin.getInstance(context).isDerectConnecMode()){  //直连模式，无法绑定设备
                    showScanResult(NewQrScanActivity.this, getString(R.string.bind_device_switch_to_network_print));
                    return;
                }


                if (!WifiAdmin.IsNetworkAvailable(context, true, NewQrScanActivity.this)) {
                    reLayout();
                    return;
                }

                // "AF#<userId>" format; a missing or non-numeric second field is shown as plain
                // text.
                String strs[] = result.split("#");
                // For "AF#1024", split gives ["AF", "1024"] and userId is 1024; "AF#" alone splits
                // to ["AF"], which makes strs[1] throw and the raw text be shown.
                int userId;
                try {
                    userId = Integer.parseInt(strs[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    showScanResult(NewQrScanActivity.this, result);
                    return;
                }
                // Your own code and an existing friend are each answered with a message, not the
                // add-friend screen.
                if (userId == GuGuUser.getCurrentUser(context).getUserId()) {
                    showScanResult(NewQrScanActivity.this, getString(R.string.is_myself));
                } else if (FriendsManage.getInstance().isInFriendListByUserId(userId)) {
                    showScanResult(NewQrScanActivity.this, getString(R.string.had_added_before));
                } else {
                    // Mode and network are checked again right before the add-friend screen is
                    // opened.
                    if(WifiAdmin.getInstance(context).isDerectConnecMode()){  //直连模式，无法绑定设备
                        showScanResult(NewQrScanActivity.this, getString(R.string.bind_device_switch_to_network_print));
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, NewQrScanActivity.this)) {
                        reLayout();
                        return;
                    }

                    // The add-friend screen gets the scanned id as an int and this class's simple
                    // name under "activity_add_friend".
                    Intent intent = new Intent(context, GGQAddFriendActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("activity_add_friend", TAG);
                    context.startActivity(intent);
                }
            } else if (result.contains("Login") || result.contains("login")) {
                if(WifiAdmin.getInstance(context).isDerectConnecMode()){  //直连模式，无法登录

                    showScanResult(NewQrScanActivity.this, getString(R.string.switch_to_network_print));
                    return;
                }

                if (!WifiAdmin.IsNetworkAvailable(context, true, NewQrScanActivity.this)) {
                    reLayout();
                    return;
                }

                // The query parameters of the scanned link are parsed into a map. An empty map
                // does nothing, and the scanner is not restarted here.
                if (!UrlUtil.URLRequest(result).isEmpty()) {
                    // The guid parameter is base64-decoded into GBK text before it is handed on.
                    String guid = CommonAPI.base64DecodeBufferToGBK((String) UrlUtil.URLRequest(result).get("guid"));
                    String type = (String) UrlUtil.URLRequest(result).get("type");
                    if (!StringUtils.isNullOrEmpty(type)) {
                        // type must equal the literal exactly; a matching type with an empty
                        // decoded guid does nothing.
                        if (type.equals("Cubinote")) {
                            if (!StringUtils.isNullOrEmpty(guid)) {
                                try {
                                    Intent intent = new Intent(NewQrScanActivity.this, WebAuthLoginActivity.class);
                                    intent.putExtra(WebAuthLoginActivity.KEY_SCAN_GUID, guid);
                                    // This screen is closed once the login screen starts, so
                                    // backing out of the login screen does not return to the
                                    // scanner.
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showScanResult(NewQrScanActivity.this, getString(R.string.scan_login_error));
                        }
                    } else {
                        showScanResult(NewQrScanActivity.this, getString(R.string.scan_login_error));
                    }

                }


            } else {
                showScanResult(NewQrScanActivity.this, result);
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode shows a short toast and rebuilds the capture fragment so the user
            // can scan again.
            Toast.makeText(getApplicationContext(), getString(R.string.scan_failure), Toast.LENGTH_SHORT).show();
            reLayout();
        }
    };


}
