/*
 * Shows the device list from the DevicesManage singleton and offers a tile for binding a new
 * device by QR scan. onCreateView inflates the layout, reads an optional "deviceGuid" argument,
 * finds the views and wires listeners, and onResume then refetches devices through getDevice.
 * Tapping a row opens FragmentDeviceSettings for that device, and the back arrow closes either the
 * activity or one back-stack entry. The bind tile checks connection mode and network, asks for
 * camera permission, and starts the scanner with request code 21, whose RESULT_OK return sets
 * isUpdata.
 */
package cn.quavero.cubinote.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.DeviceListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.GetDevicesAsyncTask;
import cn.quavero.cubinote.main.FragmentMe;
import cn.quavero.cubinote.qr.NewQrScanActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.tbruyelle.rxpermissions3.RxPermissions;

public class FragmentDeviceManage extends BaseFragment {
    /**
     * Used as the log tag and also returned by getFragmentName.
     */
    private String TAG = "FragmentDeviceManage";
    /**
     * Filled from the "deviceGuid" argument in onCreateView and stays null when the fragment has
     * no arguments.
     */
    String deviceGuid = null;

    ListView lvDeviceList;
    RelativeLayout rlBondNewDevice;
    /**
     * Created in findViewById; the fetch callback in getDevice checks it for null before
     * notifying.
     */
    DeviceListAdapter deviceListAdapter;

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSend;
    private ImageView ivBack;

    private View lineTop;
    private MyTextView rightBtn;
    /**
     * Set to true only in onActivityResult, for request code 21 with RESULT_OK.
     */
    boolean isUpdata;  // 判断从二维码进行跳转


    public FragmentDeviceManage() {
    }

    public FragmentDeviceManage(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshUI() {

    }


    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, "____onCreate");
    }

    /**
     * Fetches the current user's devices only when a network is available and the app is not in
     * direct-connect mode; in direct-connect mode it shows a toast and fetches nothing.
     */
    public void getDevice() {

        if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
            return;
        }
        if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
            Toast.makeText(mContext, R.string.switch_to_network_print, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads userId from the current user, so a signed-in user must exist when this runs.
        GetDevicesAsyncTask task = new GetDevicesAsyncTask(getActivity(), GlobalInfo.getInstance().getCurrentUser().userId);
        task.execute();
        // The callback ignores resultCode and only notifies the adapter, so the list changes on
        // screen only if the task updated the shared DevicesManage list.
        task.setOnTaskReturnListener(new GetDevicesAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(int resultCode) {
                if (deviceListAdapter != null) {
                    deviceListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void findViewById() {

        lvDeviceList = (ListView) findViewById(R.id.listview_device_list);
        rlBondNewDevice = (RelativeLayout) findViewById(R.id.rl_bond_new_device);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.mydevice));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        lineTop = findViewById(R.id.line_top);
        tvSend.setVisibility(View.GONE);

        // Hides the top divider when the list is empty; this check runs only when the views are
        // found, not after a later fetch.
        if (DevicesManage.getInstance().getDeviceList().size() <= 0) {
            lineTop.setVisibility(View.GONE);
        }


        // The adapter wraps the list object returned by DevicesManage itself, which is why
        // notifyDataSetChanged in getDevice is enough to show new data.
        deviceListAdapter = new DeviceListAdapter(getActivity(), DevicesManage.getInstance().getDeviceList());
        lvDeviceList.setAdapter(deviceListAdapter);

        rightBtn = (MyTextView) findViewById(R.id.tv_right);
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {

        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentDeviceSettings fragmentDeviceSettings = new FragmentDeviceSettings(mApplication, mActivity, mContext);
                Bundle bundle = new Bundle();
                // The row position indexes the DevicesManage list directly, which lines up with
                // the adapter because both use the same list; the cast below needs the host
                // activity to be SettingsActivity.
                bundle.putString("deviceGuid", ((Device) DevicesManage.getInstance().getDeviceList().get(position)).getGuid());
                fragmentDeviceSettings.setArguments(bundle);
                ((SettingsActivity) getActivity()).replaceFragment(fragmentDeviceSettings, "", true);

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opened from FragmentMe, the fragment closes its whole activity; otherwise it
                // pops the back stack. Missing arguments count as not opened from FragmentMe.
                String str = getArguments() != null ? (String) getArguments().get("fromActivity") : null;
                if (FragmentMe.TAG.equals(str)) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        rlBondNewDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs the same two checks as getDevice but in the opposite order, and asks for
                // the camera only when both pass.
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                reqPermission();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        // The layout must be inflated first because findViewById and setListener work on its
        // views.
        mView = inflater.inflate(R.layout.fragment_device_list, container, false);

        if (getArguments() != null) {
            deviceGuid = getArguments().getString("deviceGuid");
        }
        // findViewById has to run before setListener, which dereferences lvDeviceList, ivBack and
        // rlBondNewDevice.
        findViewById();
        setListener();
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled scan, is logged and ignored, so
        // isUpdata keeps its value.
        if (resultCode != Activity.RESULT_OK) {
            CommonAPI.PrintLog("onActivityResult", "返回的resultCode出错");
            return;
        }
        // 21 is the request code passed to startActivityForResult in reqReadPhoneStateSuccess.
        if (requestCode == 21) {
            isUpdata = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG, " onHiddenChanged" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume");
        super.onResume();
        // Refetches on every resume, including the return from the scanner or from device
        // settings.
        getDevice();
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
    /**
     * Called after the camera permission is granted; it opens NewQrScanActivity with
     * "scan_function" set to "bindDevice", and the zero animations remove the activity transition.
     */
    public void reqReadPhoneStateSuccess(){
        Intent imtTent = new Intent(mActivity, NewQrScanActivity.class);
        imtTent.putExtra("scan_function","bindDevice");
        startActivityForResult(imtTent, 21);
        getActivity().overridePendingTransition(0,0);
    }

    public void reqReadPhoneStateFail(){
        showShortToast(R.string.permission_hint_2);
    }

    /**
     * RxPermissions emits one boolean for the CAMERA request: true opens the scanner and false
     * shows the permission hint toast.
     */
    private void reqPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        reqReadPhoneStateSuccess();
                    } else {
                        reqReadPhoneStateFail();
                    }
                });
    }

}
