/*
 * A settings screen that edits one device's display name or its four-digit Bluetooth PIN,
 * depending on the "btpincode" argument. onCreateView reads the arguments and looks up the Device
 * through the DevicesManage singleton, then inflates the layout, sets up the views and wires the
 * listeners. The save icon checks the input and the network, then either runs
 * RenameDeviceAsyncTask or calls setBTPINCode over HttpPresenterImpl. Each path ends in a success
 * or failure dialog, or in a toast.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.PrefixedEditText;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

public class FragmentRenameDevice extends BaseFragment {


    /**
     * Returned by getFragmentName and used as the prefix of every lifecycle log line.
     */
    private String TAG = "FragmentRenameDevice";

    /**
     * 选择修改的设备
     */
    String deviceGuid = null;

    /**
     * Resolved from deviceGuid in onCreateView and left null when no arguments or no guid are
     * passed; the save handlers do nothing while it is null.
     */
    Device mDevice = null;

    /**
     * Read from the "btpincode" argument and false by default. It switches the title, the hint,
     * the input limits and the save handler between renaming and PIN editing.
     */
    Boolean isSetBTPINCode=false;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * The one input field, shared by both modes: it holds either the name or the PIN.
     */
    PrefixedEditText etDeviceName;

    /**
     * title
     */
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSave;
    private ImageView ivInsert;
    private ImageView ivBack, ivCancel;


    public FragmentRenameDevice(BaseApplication app, Activity act, Context context) {
        super(app, act, context);
    }

    /**
     * Android's fragment framework needs a public no-argument constructor to re-create fragments.
     */
    public FragmentRenameDevice() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CommonAPI.PrintLog(TAG, "____onCreate");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonAPI.PrintLog(TAG, " onCreateView");

        // Arguments must be read before findViewById runs, because that setup depends on mDevice
        // and isSetBTPINCode.
        if (getArguments() != null) {
            deviceGuid = getArguments().getString("deviceGuid");
            if (deviceGuid != null) {
                mDevice = DevicesManage.getInstance().getDeviceByGuid(deviceGuid);
            }

            isSetBTPINCode=getArguments().getBoolean("btpincode",false);
        }

        mView = inflater.inflate(R.layout.fragment_rename_nick_name, container, false);
        // Views are looked up before setListener runs, because the listeners reference
        // etDeviceName, ivBack, ivInsert and ivCancel.
        findViewById();
        setListener();
        return mView;
    }

    @Override
    protected void findViewById() {
        etDeviceName = (PrefixedEditText) findViewById(R.id.et_nick_name);

        /**
         * title
         */
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        ivInsert = (ImageView) findViewById(R.id.iv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);

        if(!isSetBTPINCode){
            tvTitle.setText(getString(R.string.rename_device));
        }else
        {
            tvTitle.setText(getString(R.string.bt_pincode));
        }

        // The title bar shows icons in place of the text buttons; ivInsert serves as the save
        // button.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.GONE);
        ivInsert.setVisibility(View.VISIBLE);

        // Fills in the current name; in PIN mode the block below replaces it with the stored PIN.
        if (mDevice != null) {
            etDeviceName.setText(mDevice.getName());
        }

        if(!isSetBTPINCode){
            etDeviceName.setHint(getString(R.string.hint_input_device_name));
        }else
        {
            etDeviceName.setText(mDevice.getBtpincode());

            etDeviceName.setHint(getString(R.string.hint_input_bt_pincode));

            // LengthFilter(4) stops typing after four characters, and save accepts exactly four,
            // so a three-digit entry gets the hint toast. TYPE_CLASS_NUMBER brings up a numeric
            // keyboard.
            InputFilter[] filters = {new InputFilter.LengthFilter(4)};
            etDeviceName.setFilters(filters);

            etDeviceName.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        /**
         * 光标放到最后
         */
        CharSequence text = etDeviceName.getText();
        // Selection needs a Spannable, so the cast is guarded; the cursor is placed after the
        // prefilled text, e.g. at position 6 for "Office".
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }


    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving, so it does not stay open over the
                // previous screen.
                InputUtil.hideKeyboard(getActivity(), etDeviceName);
                getFragmentManager().popBackStack();
            }
        });

        ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename mode accepts any name that is not blank after trim; "  Desk  " is saved
                // as "Desk", while "   " shows the error on the field.
                if(!isSetBTPINCode){
                    if (etDeviceName.getText().toString().trim().length() > 0) {
                        if (mDevice != null) {
                            mDevice.setName(etDeviceName.getText().toString().trim());

                            // When no network is available, the click returns before any loading
                            // dialog or task is created.
                            if (!WifiAdmin.IsNetworkAvailable(mActivity, true, getActivity())) {
                                return;
                            }

                            // The loading dialog is created here and handed to the task together
                            // with the device.
                            final Dialog mDialog = CustomDailogFactory.showLoadingDialog(getActivity());

                            RenameDeviceAsyncTask asyncTask = new RenameDeviceAsyncTask(getActivity(), mDevice, mDialog);
                            asyncTask.execute();
                            // The listener is attached after execute(). A returned value above
                            // zero counts as success; zero or a negative value opens the failure
                            // dialog.
                            asyncTask.setOnTaskReturnListener(new RenameDeviceAsyncTask.OnTaskReturnListener() {
                                @Override
                                public void returnResult(int value) {
                                    if (value > 0) {
                                        showSuccessDialog();
                                    } else {
                                        showFailDialog();
                                    }
                                }
                            });
                        }
                    } else {
                        etDeviceName.setError(Html.fromHtml(getString(R.string.device_name_not_be_null)));
                    }
                }else
                {
                    // PIN mode needs exactly four characters after trim, e.g. "1234"; "123" or an
                    // empty field shows the hint as a long toast.
                    if (etDeviceName.getText().toString().trim().length() == 4) {
                        if (mDevice != null) {
                            mDevice.setBtpincode(etDeviceName.getText().toString().trim());

                            if (!WifiAdmin.IsNetworkAvailable(mActivity, true, getActivity())) {
                                return;
                            }

                            mDevice.setBtpincode(etDeviceName.getText().toString().trim());

                            // setBTPINCode sends the request and handles its loading dialog and
                            // result.
                            setBTPINCode(mDevice);

                        }
                    } else {
                        showLongToast(R.string.hint_input_bt_pincode);
                    }
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2,
                                      int arg3) {

                // Runs on every edit in both modes with a limit of 16; in PIN mode the
                // four-character filter is the tighter bound.
                StringUtils.setLimitedText(etDeviceName, 16);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the trimmed text is not empty, so input made only
                // of spaces also hides it.
                if (etDeviceName.getText().toString().trim().equals("")) {
                    ivCancel.setVisibility(View.GONE);
                } else {
                    ivCancel.setVisibility(View.VISIBLE);
                }


            }
        };

        etDeviceName.addTextChangedListener(watcher);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which then hides this icon.
                etDeviceName.setText("");
            }
        });

    }


    /**
     * Used by both the rename and the PIN paths. The "Back" button closes the dialog and pops the
     * back stack to the previous screen, while the close icon only dismisses it and stays here.
     */
    private void showSuccessDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);

        TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);

        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);

        tvMessage.setText(mContext.getString(R.string.modify_success));

        CommonButton commonButton = (CommonButton) layout.findViewById(R.id.dialog_ok);


        commonButton.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        commonButton.resetText(mContext.getString(R.string.back));
        // The false argument is passed to CustomDailogFactory.createDialog together with the
        // inflated layout, and the same call is made in showFailDialog.
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), layout, false);

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                getFragmentManager().popBackStack();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    /**
     * On failure both the button and the close icon only dismiss the dialog, so the entered text
     * stays in place for another try.
     */
    private void showFailDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);

        tvMessage.setText(mContext.getString(R.string.modify_fail));

        CommonButton commonButton = (CommonButton) layout.findViewById(R.id.dialog_ok);
        commonButton.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        commonButton.resetText(mContext.getString(R.string.back));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), layout, false);

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshUI() {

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
     * Builds the loading dialog up front; it is shown only when the presenter calls loading() and
     * is dismissed first in the result callback, whatever the outcome. Success needs non-null data
     * with code above zero. Otherwise the "setting_fail" toast is shown, unlike the rename path,
     * which opens a dialog.
     */
    public void setBTPINCode(final Device mDeviceIn) {
        final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);

        HttpPresenterImpl httpSetBTPINCode = new HttpPresenterImpl(new HttpViewCallBack.SetDeviceBTPINCode() {
            @Override
            public void returnDeviceBTPINCode(WebserviceReturnData.DecryptionData data, int resultCode) {
                mDialogLoading.dismiss();

                if (data != null) {
                    if (data.code > 0) {

                        // Re-fetches the device by guid from DevicesManage and copies the new PIN
                        // onto that entry, so the manager's copy matches what the server accepted.
                        mDevice=DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid());
                        DevicesManage.getInstance().getDeviceByGuid(mDevice.getGuid()).setBtpincode(mDeviceIn.getBtpincode());

                        showSuccessDialog();

                    } else {
                        showShortToast(getString(R.string.setting_fail));
                    }
                } else
                    showShortToast(getString(R.string.setting_fail));
            }

            @Override
            public void loading() {
                mDialogLoading.show();
            }
        });

        // The request is sent last, after the callback and the loading dialog exist.
        httpSetBTPINCode.setDeviceBTPINCode(mDeviceIn);
    }
}
