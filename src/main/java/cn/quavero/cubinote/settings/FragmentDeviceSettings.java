/*
 * Shows and changes the settings of one bound device, found in DevicesManage by the "deviceGuid"
 * string passed in the fragment's arguments. onCreateView reads that argument first, then inflates
 * the layout and calls findViewById, initData and setListener in that order. findViewById copies
 * the device's buzzer, LED, Bluetooth, depth and version values into the views, initData shows or
 * hides rows by device type, and setListener wires each row. Most row handlers first refuse in
 * direct-connect mode or without a network, then either send a request through HttpPresenterImpl
 * or open another screen; confirmed results update the switch images and the Device objects held
 * by DevicesManage.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.Devices;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.UnbindDeviceAsyncTask;
import cn.quavero.cubinote.quickprint.QuickPrintSettingActivity;
import cn.quavero.cubinote.smartconfig.StartConfigWifiActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

public class FragmentDeviceSettings extends BaseFragment {
    /**
     * Log tag for every PrintLog call here, also returned as the fragment's name; it holds the
     * simple class name.
     */
    private String TAG = FragmentDeviceSettings.class.getSimpleName();
    private RelativeLayout rlDeviceVersion;
    private TextView tvDeviceVersion;
    private ImageView ivSetLed;
    private ImageView ivSetBuz;
    private RelativeLayout rlUnbondDevice;
    private RelativeLayout rlSetWifi;
    private RelativeLayout rlSetBTState;
    private RelativeLayout rlRenameDevice;
    private RelativeLayout rlPrintDepth;
    private RelativeLayout rlConnectBlue;
    private RelativeLayout rlBTPINCode;
    private RelativeLayout rlResetDevice;
    private RelativeLayout rlQuickPrint;
    private RelativeLayout rlStandbySetting;

    private ImageView ivSetBTState;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSend;
    private ImageView ivBack;
    /**
     * Read from the arguments in onCreateView and passed on to Wi-Fi setup, quick print and
     * unbinding; it stays null when no arguments or no "deviceGuid" entry were given.
     */
    private String deviceGuid = null;
    /**
     * The device these settings act on, looked up by deviceGuid; when it stays null, findViewById
     * and onCreateView both finish the host activity.
     */
    private Device mDevice = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist beside the three-argument one.
     */
    public FragmentDeviceSettings() {
    }

    /**
     * Hands the application, activity and context to BaseFragment; the handlers below use
     * mApplication, mActivity and mContext.
     */
    public FragmentDeviceSettings(BaseApplication mBaseApplication, Activity mActivity, Context mContext) {
        super(mBaseApplication, mActivity, mContext);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, "____onCreate");

    }

    @Override
    protected void findViewById() {
        tvDeviceVersion = (TextView) findViewById(R.id.tv_device_version);
        rlDeviceVersion = (RelativeLayout) findViewById(R.id.rl_device_version);
        ivSetLed = (ImageView) findViewById(R.id.iv_set_logo_tag);
        ivSetBuz = (ImageView) findViewById(R.id.iv_set_time_tag);
        rlUnbondDevice = (RelativeLayout) findViewById(R.id.rl_unbond_device);
        rlSetWifi = (RelativeLayout) findViewById(R.id.rl_set_wifi);
        rlRenameDevice = (RelativeLayout) findViewById(R.id.rl_rename_device);
        rlPrintDepth = (RelativeLayout) findViewById(R.id.rl_print_depth);
        rlQuickPrint = (RelativeLayout) findViewById(R.id.rl_quick_print_setting);
        rlResetDevice = (RelativeLayout) findViewById(R.id.rl_reset_device);
        rlStandbySetting = (RelativeLayout) findViewById(R.id.rl_standby_setting);

        rlSetBTState = (RelativeLayout) findViewById(R.id.rl_set_btstate);
        ivSetBTState = (ImageView) findViewById(R.id.iv_set_btstate);
        rlBTPINCode = (RelativeLayout) findViewById(R.id.rl_set_pincode);

        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        // Placeholder title; onCreateView replaces it with the device's display name once the
        // device is known.
        tvTitle.setText(getString(R.string.settings));
        // Hides the text back button and the right-hand send label and shows the back icon, whose
        // click handler pops this fragment.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);

        tvDeviceGuid = (TextView) findViewById(R.id.tv_device_guid);
        // Shows the raw guid from the arguments, so this runs even when no device was found for
        // it.
        tvDeviceGuid.setText(deviceGuid);
        tvPrintDepth = (TextView) findViewById(R.id.tv_print_depth);
        tvResetDevice = (TextView) findViewById(R.id.tv_reset_device);
        if (mDevice == null) {
            CommonAPI.PrintLog(TAG + "mDevice= null!!!!!!!!!!!!!");
            getActivity().finish();
            return;
        }
        //是否开启鸣笛功能
        int isbuz = mDevice.getBuz();
        // Only 1 counts as on; any other stored value, such as 0 or 2, shows the off image.
        if (isbuz == 1) {
            ivSetBuz.setImageResource(R.drawable.switch_on);
        } else {
            ivSetBuz.setImageResource(R.drawable.switch_off);
        }
        //是否开启灯功能
        int isled = mDevice.getLed();
        // Same rule as the buzzer: 1 shows on, anything else shows off.
        if (isled == 1) {
            ivSetLed.setImageResource(R.drawable.switch_on);
        } else {
            ivSetLed.setImageResource(R.drawable.switch_off);
        }
        // Bluetooth: 0 is on, as setBTState and the switch's click take it.
        if (mDevice.getBtstate() == 0) {
            ivSetBTState.setImageResource(R.drawable.switch_on);
        } else {
            ivSetBTState.setImageResource(R.drawable.switch_off);
        }

        // Turns the stored depth code into one of the three labels.
        setSpeed(mDevice.getSpeed());
        // Label is "V" followed by the display version and whatever marker getNewFlag returns for
        // this device.
        tvDeviceVersion.setText("V" + mDevice.getVersionForShow() + mDevice.getNewFlag(getActivity()));
    }

    /**
     * Maps a depth code to a label and treats the PRO and HOME constants alike: either LOW
     * constant gives the light label, either HIGH constant the dark label, and either MEDIUM
     * constant gives moderate. A value matching none of the six constants also falls through to
     * moderate, so the label always gets set.
     */
    public void setSpeed(int speed) {
        tvPrintDepth.setVisibility(View.VISIBLE);

        if ((speed != Device.PRO_Depth_LOW && speed != Device.HOME_Depth_LOW)) {
            if ((speed != Device.PRO_Depth_MEDIUM && speed != Device.HOME_Depth_MEDIUM)) {
                if ((speed != Device.PRO_Depth_HIGH && speed != Device.HOME_Depth_HIGH)) {
                    tvPrintDepth.setText(getString(R.string.moderate_tv));
                } else {
                    tvPrintDepth.setText(getString(R.string.dark_tv));
                }
            } else {
                tvPrintDepth.setText(getString(R.string.moderate_tv));
            }
        } else {
            tvPrintDepth.setText(getString(R.string.light_tv));
        }
    }

    @Override
    protected void setListener() {

        // Does something only when mDevice reports a newer version; this row skips the
        // direct-connect and network checks the other rows make. The server is asked to tell the
        // device to update, and the toast reflects the answer: no result means the service failed,
        // isOnline 1 gives the success text, any other value the failure text.
        rlDeviceVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice.hasNewVersion()) {
                    new HttpPresenterImpl(
                            new HttpViewCallBack.TellDeviceUpdateSW() {
                                @Override
                                public void returnDeviceUpdateSW(Device deviceResult, int errCode) {
                                    if (deviceResult != null) {
                                        if (deviceResult.getIsOnline() == 1) {
                                            showShortToast(getString(R.string.send_update_facility_success));
                                        } else {
                                            showShortToast(getString(R.string.send_update_facility_fail));
                                        }
                                    } else {
                                        showShortToast(getString(R.string.access_service_abnormal));
                                    }
                                }

                                @Override
                                public void loading() {

                                }
                            }).tellDeviceUpdateSW(mDevice.getGuid());
                }
            }
        });

        ivSetBuz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard used by most rows: in direct-connect mode a toast asks the user to switch
                // to network printing, and if IsNetworkAvailable reports no network the click ends
                // there.
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                if (mDevice != null) {
                    // Builds a fresh Device with only guid, buzzer and LED copied, so the shared
                    // mDevice stays unchanged until the server confirms. Both flags go out in one
                    // request, so the LED value is copied too.
                    Device devicetemp = new Device();
                    devicetemp.setGuid(mDevice.getGuid());
                    devicetemp.setBuz(mDevice.getBuz());
                    devicetemp.setLed(mDevice.getLed());
                    // Flips the buzzer: 0 becomes 1 and any other value becomes 0. Example: buz 0
                    // and led 1 sends buz 1 and led 1.
                    if (mDevice.getBuz() == 0) {
                        devicetemp.setBuz(1);
                        setBuzAndLed(devicetemp);
                    } else {
                        devicetemp.setBuz(0);
                        setBuzAndLed(devicetemp);
                    }
                }
            }
        });

        rlPrintDepth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                // Sends the whole device as JSON; the chosen depth comes back in onActivityResult
                // under RQ_PRINT_DEPTH.
                Intent intent = new Intent(mActivity, ActivityPrintDepth.class);
                intent.putExtra(KEY_DEVICE_PRINT_DEPTH, mDevice.toJson());
                startActivityForResult(intent, RQ_PRINT_DEPTH);
            }
        });

        ivSetLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                if (mDevice != null) {
                    // Mirror of the buzzer handler: the LED value is flipped and the current
                    // buzzer value is sent with it.
                    Device devicetemp = new Device();
                    devicetemp.setGuid(mDevice.getGuid());
                    devicetemp.setBuz(mDevice.getBuz());
                    devicetemp.setLed(mDevice.getLed());
                    // 0 becomes 1 and any other value becomes 0, so a stored led 1 sends led 0.
                    if (mDevice.getLed() == 0) {
                        devicetemp.setLed(1);
                        setBuzAndLed(devicetemp);
                    } else {
                        devicetemp.setLed(0);
                        setBuzAndLed(devicetemp);
                    }
                }
            }
        });

        ivSetBTState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }
                if (mDevice != null) {
                    // Only guid and Bluetooth state are copied. A state of 1 (off) is sent as 0
                    // (on), and any other value is sent as 1; example: stored 0 sends 1.
                    Device devicetemp = new Device();
                    devicetemp.setGuid(mDevice.getGuid());
                    devicetemp.setBtstate(mDevice.getBtstate());
                    if (mDevice.getBtstate() == 1) {
                        devicetemp.setBtstate(0);
                        setBTState(devicetemp);
                    } else {
                        devicetemp.setBtstate(1);
                        setBTState(devicetemp);
                    }
                }
            }
        });

        rlUnbondDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                // false means dismissing the dialog with its close icon keeps this screen open.
                showUnbindDeviceDialog(false);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        rlSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                // Nothing happens when canConfig returns false; otherwise the Wi-Fi setup screen
                // gets the guid under the "deviceGuid" key.
                if (WifiAdmin.getInstance(getActivity()).canConfig(getActivity())) {
                    final Intent intent = new Intent(mContext, StartConfigWifiActivity.class);
                    intent.putExtra("deviceGuid", deviceGuid);
                    startActivity(intent);
                }
            }
        });

        rlRenameDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }
                if (mDevice != null) {
                    // Opens the rename screen with the device guid. The cast requires the host
                    // activity to be a SettingsActivity, or it throws ClassCastException.
                    FragmentRenameDevice newFragment = new FragmentRenameDevice(mApplication, mActivity, mContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceGuid", mDevice.getGuid());
                    newFragment.setArguments(bundle);
                    ((SettingsActivity) getActivity()).replaceFragment(newFragment, "", true);
                }
            }
        });

        /**
         * BT PINCODE
         */
        rlBTPINCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }
                if (mDevice != null) {
                    // Same fragment as rename; the extra "btpincode" true in its arguments is the
                    // only thing that sets this call apart from the rename row.
                    FragmentRenameDevice newFragment = new FragmentRenameDevice(mApplication, mActivity, mContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceGuid", mDevice.getGuid());
                    bundle.putBoolean("btpincode", true);
                    newFragment.setArguments(bundle);
                    ((SettingsActivity) getActivity()).replaceFragment(newFragment, "", true);
                }
            }
        });
        rlQuickPrint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), QuickPrintSettingActivity.class);
                // Quick print reads the guid under the key "SmartGuid", unlike the "deviceGuid"
                // key used for Wi-Fi and rename.
                intent.putExtra("SmartGuid", deviceGuid);
                startActivity(intent);
            }
        });

        rlResetDevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }
                // Reset goes through a confirm dialog; the request is only sent from its OK
                // button.
                showResetDeviceDialog();
            }
        });

        rlStandbySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
                    return;
                }

                Intent intent = new Intent(getActivity(), StandbySettingActivity.class);
                // The standby screen reads the guid under the key "smart_guid".
                intent.putExtra("smart_guid", mDevice.getGuid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData() {
        if (mDevice != null) {
            switch (mDevice.getType()) {
                case 301:

                    rlResetDevice.setVisibility(View.VISIBLE);
                    rlQuickPrint.setVisibility(View.VISIBLE);
                    break;
                case 302:

                    rlResetDevice.setVisibility(View.VISIBLE);
                    rlQuickPrint.setVisibility(View.VISIBLE);
                    break;
                case 304:
                    rlResetDevice.setVisibility(View.VISIBLE);
                    rlQuickPrint.setVisibility(View.VISIBLE);
                    break;
                case 601:
                    rlResetDevice.setVisibility(View.GONE);
                    rlQuickPrint.setVisibility(View.GONE);
                    break;
                case 602:
                    rlResetDevice.setVisibility(View.GONE);
                    rlQuickPrint.setVisibility(View.GONE);
                    break;
                case 603:
                    rlResetDevice.setVisibility(View.GONE);
                    rlQuickPrint.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before findViewById because that method reads mDevice and deviceGuid.
        // initData comes next and setListener last, after all views are bound.
        CommonAPI.PrintLog(TAG, " onCreateView");
        if (getArguments() != null) {// 从activity传过来的Bundle
            deviceGuid = getArguments().getString("deviceGuid");
            if (deviceGuid != null) {
                // A guid with no matching device leaves mDevice null, which ends the activity
                // below.
                mDevice = DevicesManage.getInstance().getDeviceByGuid(deviceGuid);
            }
        }
        mView = inflater.inflate(R.layout.fragment_device_settings, container, false);
        findViewById();
        initData();

        if (WifiAdmin.getInstance(getActivity()).isDerectConnecMode()) {
            isDerectConnect = true;
        }
        setListener();
        // The device's display name replaces the generic title. On null the activity is finished
        // here as well, yet the inflated view is still returned.
        if (mDevice != null) {
            tvTitle.setText(mDevice.getNameForShow());
        } else {
            CommonAPI.PrintLog(TAG + "mDevice= null!!!!!!!!!!!!!");
            getActivity().finish();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This and the lifecycle methods below only log and delegate.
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
     * Builds the unbind confirm from the dialog_hint2 layout. isReset is true only when called
     * after a successful reset; then closing the dialog with its icon also pops this fragment.
     */
    private void showUnbindDeviceDialog(final boolean isReset) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);
        // 为确认框设置内容
        TextView tvWarning = (TextView) layout.findViewById(R.id.tv_message);
        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        tvWarning.setText(mContext.getString(R.string.hint_unbind_device));
        CommonButton warningDialogYes = (CommonButton) layout.findViewById(R.id.dialog_ok);
        warningDialogYes.setSelectColor(true, false, R.color.common_btn_select,R.color.common_main);
        warningDialogYes.resetText(mContext.getString(R.string.ok));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), layout, false);
        warningDialogYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed before the network check, so a failed check leaves no
                // dialog open.
                mDialog.cancel();
                if (!WifiAdmin.IsNetworkAvailable(mActivity, true, getActivity())) {
                    return;
                }
                Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);
                // The task gets the guid, the current user and the loading dialog to show and
                // close around the request.
                UnbindDeviceAsyncTask mUnbindDeviceAsyncTask = new UnbindDeviceAsyncTask(deviceGuid, GlobalInfo.getInstance(getActivity()).getCurrentUser(), mDialogLoading);
                mUnbindDeviceAsyncTask.execute();
                mUnbindDeviceAsyncTask.setOnTaskReturnListener(new UnbindDeviceAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int result) {
                        // A positive result means success; -13 gives the network error toast; 0
                        // and every other negative value give the unbind failure toast.
                        if (result > 0) {
                            showShortToast(getString(R.string.unbond_device_success));
                            // Removes the device from DevicesManage, saves the remaining list so
                            // the removal persists, then leaves this screen.
                            DevicesManage.getInstance().removeDeviceByGuid(deviceGuid);
                            Devices currentDevices = new Devices();
                            currentDevices.devices = DevicesManage.getInstance().getDeviceList();
                            currentDevices.save(getActivity());
                            getFragmentManager().popBackStack();
                        } else if (result == -13) {
                            showShortToast(getString(R.string.hint_net_error));
                        } else {
                            showShortToast(getString(R.string.unbond_device_fail));
                        }
                    }
                });

            }

        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
                if (isReset) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Sends a "resetDevice" request for this device's guid after the user confirms. Only code 1
     * counts as success: the stored name becomes "Cubinote" and the unbind dialog opens with
     * isReset true. Any other code, or no data, gives the reset failure toast; example: code 0 or
     * 2 both fail.
     */
    private void showResetDeviceDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);
        // 为确认框设置内容
        TextView tvWarning = (TextView) layout.findViewById(R.id.tv_message);
        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        tvWarning.setText(mContext.getString(R.string.next_reset_device));
        CommonButton warningDialogYes = (CommonButton) layout.findViewById(R.id.dialog_ok);
        warningDialogYes.setSelectColor(true, false, R.color.common_btn_select,R.color.common_main);
        warningDialogYes.resetText(mContext.getString(R.string.ok));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), layout, false);
        warningDialogYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
                WebserviceInputData webserviceInputData = new WebserviceInputData();
                // InputParameter is an inner class, so it is created through an instance of
                // WebserviceInputData.
                WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
                inputParameter.datatype = "resetDevice";
                inputParameter.smartguid = mDevice.getGuid();
                final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);
                new HttpPresenterImpl(
                        new HttpViewCallBack.CommonRequest() {
                            @Override
                            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int errCode) {
                                mDialogLoading.dismiss();
                                if (decryptionData != null && decryptionData.code == 1) {
                                    try {
                                        // Pauses 500 ms before renaming and opening the unbind
                                        // dialog.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mDevice.setName("Cubinote");
                                    showShortToast(R.string.reset_device_success);
                                    showUnbindDeviceDialog(true);
                                } else {
                                    showShortToast(R.string.reset_device_fail);
                                }

                            }

                            @Override
                            public void loading() {
                                // The presenter calls loading when the request starts; the dialog
                                // is dismissed first thing in the result callback.
                                mDialogLoading.show();
                            }
                        }).commonRequest(inputParameter);
            }

        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * 设置Device灯开关 和 蜂鸣器开关
     *
     * @param mDeviceIn
     */
    ///////////////////////////////////////////////////////////////////////////
    public void setBuzAndLed(final Device mDeviceIn) {
        final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);
        // A speed below 1 or above 3 is replaced by 2 before sending. The copies built by the
        // buzzer and LED handlers never set a speed.
        if (1 > mDeviceIn.getSpeed() || mDeviceIn.getSpeed() > 3)
            mDeviceIn.setSpeed(2);

        new HttpPresenterImpl(
                new HttpViewCallBack.SetDeviceBuzAndLed() {
                    @Override
                    public void returnDeviceBuzAndLed(WebserviceReturnData.DecryptionData decryptionData, int errCode) {
                        // Dismissed before the checks, so the loading dialog closes on both
                        // success and failure.
                        mDialogLoading.dismiss();
                        if (decryptionData != null) {
                            if (decryptionData.code > 0) {
                                // mDevice is fetched again so that it and the updates below refer
                                // to DevicesManage's current object for this guid.
                                mDevice=DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid());
                                if (mDeviceIn.getBuz() == 1) {
                                    ivSetBuz.setImageResource(R.drawable.switch_on);
                                    DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid()).setBuz(1);
                                } else {
                                    DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid()).setBuz(0);
                                    ivSetBuz.setImageResource(R.drawable.switch_off);
                                }

                                if (mDeviceIn.getLed() == 1) {
                                    ivSetLed.setImageResource(R.drawable.switch_on);
                                    DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid()).setLed(1);
                                } else {
                                    ivSetLed.setImageResource(R.drawable.switch_off);
                                    DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid()).setLed(0);
                                }

                                // The depth label is refreshed from the re-fetched device's speed.
                                setSpeed(mDevice.getSpeed());

                            } else {
                                showShortToast(getString(R.string.setting_fail));
                            }
                        } else {
                            showShortToast(getString(R.string.setting_fail));

                        }

                    }

                    @Override
                    public void loading() {
                        mDialogLoading.show();
                    }
                }).setDeviceBuzAndLed(mDeviceIn);
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * 设置Device蓝牙功能开关
     *
     * @param mDeviceIn
     */
    ///////////////////////////////////////////////////////////////////////////
    public void setBTState(final Device mDeviceIn) {
        final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);
        new HttpPresenterImpl(
                new HttpViewCallBack.SetDeviceBTState() {
                    @Override
                    public void returnDeviceBTState(WebserviceReturnData.DecryptionData decryptionData, int errCode) {
                        mDialogLoading.dismiss();
                        if (decryptionData != null) {
                            if (decryptionData.code > 0) {
                                //判断蓝牙开关
                                if (mDeviceIn.getBtstate() == 0) {
                                    ivSetBTState.setImageResource(R.drawable.switch_on);
                                    mDevice.setBtstate(0);
                                } else {
                                    mDevice.setBtstate(1);
                                    ivSetBTState.setImageResource(R.drawable.switch_off);
                                }
                                Devices currentDevices = new Devices();
                                currentDevices.devices = DevicesManage.getInstance().getDeviceList();
                            } else {
                                showShortToast(getString(R.string.setting_fail));
                            }
                        } else {
                            showShortToast(getString(R.string.setting_fail));

                        }

                    }

                    @Override
                    public void loading() {
                        mDialogLoading.show();
                    }
                }).setDeviceBTState(mDeviceIn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RQ_PRINT_DEPTH) {
            if (data != null) {
                int speed = data.getIntExtra(ActivityPrintDepth.KEY_PRINT_DEPTH, 2);
                setSpeed(speed);
                mDevice.setSpeed(speed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extra key under which the device JSON is passed to ActivityPrintDepth.
     */
    public static String KEY_DEVICE_PRINT_DEPTH = "devic_print_depth";
    /**
     * Request code 21, which onActivityResult matches to take back the chosen depth.
     */
    public static int RQ_PRINT_DEPTH = 21;
    /**
     * Depth label, rewritten by every setSpeed call.
     */
    private TextView tvPrintDepth;
    /**
     * Shows the raw guid from the arguments.
     */
    private TextView tvDeviceGuid;
    private TextView tvResetDevice;
    boolean isDerectConnect = false;
}
