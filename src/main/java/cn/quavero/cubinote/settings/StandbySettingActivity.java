/*
 * Shows a screen where the user ticks Bluetooth and/or Wi-Fi, turns that pair into a standby type
 * code, and sends it with the device guid read from the "smart_guid" extra to a web service.
 * onCreate sets the layout, then findViewById finds the views and calls setListener. The two
 * checkbox listeners share the blueOpen/wifiOpen flags and keep standbyType in step with them. The
 * right icon shows a toast when nothing is ticked and otherwise opens a confirmation dialog.
 * Confirming sends the request, shows a loading dialog, and closes the screen only on a success
 * code.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.quickprint.util.LogUtils;

public class StandbySettingActivity extends BaseActivity {
    private MyTextView backBtn;
    private MyTextView rightBtn;
    private MyTextView titleView;
    private ImageView backBtn2, rightBtn2;
    /**
     * Codes sent as stopType: -1 nothing chosen, 0 Wi-Fi only, 1 Bluetooth only, 2 both.
     */
    public static int STANDBY_SETTING_NO_SET = -1, STANDBY_SETTING_BLUE = 1, STANDBY_SETTING_WIFI = 0, STANDBY_SETTING_ALL = 2;
    /**
     * Sent as the request's datatype with every standby request.
     */
    public static String standbySettngType = "stopDevice";
    private CheckBox blueToothCheckbox, wifiCheckBox;
    private String smartGuid;
    /**
     * Starts as NO_SET so the confirm icon is refused until a box is ticked.
     */
    private int standbyType = STANDBY_SETTING_NO_SET;

    /**
     * Mirrors of the two checkbox states, so each listener can see the other box's state when it
     * recomputes standbyType.
     */
    private boolean wifiOpen = false;
    private boolean blueOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standby_setting);
        findViewById();
        smartGuid = getIntent().getStringExtra("smart_guid");
    }

    @Override
    protected void findViewById() {
        backBtn = (MyTextView) this.findViewById(R.id.tv_left);
        titleView = (MyTextView) this.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.standby_setting)); // 标题

        rightBtn = (MyTextView)this.findViewById(R.id.tv_right);
        backBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);

        backBtn2 = (ImageView) findViewById(R.id.iv_back);
        backBtn2.setVisibility(View.VISIBLE);
        rightBtn2 = (ImageView) findViewById(R.id.iv_right);
        rightBtn2.setVisibility(View.VISIBLE);

        blueToothCheckbox = (CheckBox) findViewById(R.id.standby_setting_checkbox1);
        // Both boxes are set before setListener runs, so these initial calls fire no listener;
        // with both false the screen matches standbyType's NO_SET start.
        blueToothCheckbox.setChecked(blueOpen);
        wifiCheckBox = (CheckBox) findViewById(R.id.standby_setting_checkbox2);
        wifiCheckBox.setChecked(wifiOpen);
        // Must run after the views above are found, because the listeners are attached to them.
        setListener();
    }


    @Override
    protected void init() {

    }


    @Override
    public void setListener() {

        blueToothCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener updates its own flag first and then recomputes from both flags.
                // For example, Wi-Fi ticked then Bluetooth ticked gives ALL (2); unticking Wi-Fi
                // afterwards gives BLUE (1).
                blueOpen = isChecked;
                // The four branches cover every flag combination, so standbyType is always
                // reassigned.
                if (wifiOpen && blueOpen) {
                    standbyType = STANDBY_SETTING_ALL;
                } else if (wifiOpen && (!blueOpen)) {
                    standbyType = STANDBY_SETTING_WIFI;
                } else if ((!wifiOpen) && (!blueOpen)) {
                    standbyType = STANDBY_SETTING_NO_SET;
                } else if ((!wifiOpen) && blueOpen) {
                    standbyType = STANDBY_SETTING_BLUE;
                }
            }
        });
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wifiOpen = isChecked;
                if (wifiOpen && blueOpen) {
                    standbyType = STANDBY_SETTING_ALL;
                } else if (wifiOpen && (!blueOpen)) {
                    standbyType = STANDBY_SETTING_WIFI;
                } else if ((!wifiOpen) && (!blueOpen)) {
                    standbyType = STANDBY_SETTING_NO_SET;
                } else if ((!wifiOpen) && blueOpen) {
                    standbyType = STANDBY_SETTING_BLUE;
                }
            }
        });
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_SET only arises when both boxes are unticked.
                if (standbyType == STANDBY_SETTING_NO_SET) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_check_alert), Toast.LENGTH_SHORT).show();

                } else {
                    // smartGuid is read at click time, so it already holds the value onCreate took
                    // from the intent.
                    showStandbySettingDialog(StandbySettingActivity.this, smartGuid);
                }
            }
        });
        backBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The request is sent only from the dialog's OK button; the close icon just cancels the dialog
     * and keeps the current choice.
     */
    private void showStandbySettingDialog(Activity mContext, final String smartguid) {

        LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflaterDl.inflate(R.layout.dialog_hint2, null);

        TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);

        final Dialog mDialog = CustomDailogFactory.createDialog(mContext, layout, false);
        tvMessage.setText(mContext.getString(R.string.standby_setting_alert));
        CommonButton confirmBtn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        confirmBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        confirmBtn.resetText(mContext.getString(R.string.ok));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is cancelled before the request is built, so only the
                // loading dialog stays on screen.
                mDialog.cancel();
                WebserviceInputData webserviceInputData = new WebserviceInputData();
                WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
                LogUtils.Printjay("standby type--" + standbyType);
                // standbyType is read when OK is pressed, so it reflects the boxes at that moment,
                // not when the dialog opened.
                inputParameter.stopType = standbyType;
                inputParameter.smartguid = smartguid;
                inputParameter.datatype = standbySettngType;
                // Created here but shown by the presenter's loading() callback and dismissed in
                // returnCommonResult.
                final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(mContext);

                HttpPresenterImpl commonRequestCallBackLoadData = new HttpPresenterImpl(new HttpViewCallBack.CommonRequest() {
                    @Override
                    public void returnCommonResult(WebserviceReturnData.DecryptionData communicationDatas, int resultCode) {

                        mDialogLoading.dismiss();
                        // A null result and any code other than 1 are both reported as failure,
                        // and the resultCode argument is not consulted. Only code 1 closes the
                        // screen, so after a failure the user stays here and can try again.
                        if (communicationDatas != null) {
                            if (communicationDatas.code == 1) {
                                Toast.makeText(mContext, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(mContext, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void loading() {
                        mDialogLoading.show();
                    }
                });

                commonRequestCallBackLoadData.commonRequest(inputParameter);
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
    protected void reLayout() {

    }
}
