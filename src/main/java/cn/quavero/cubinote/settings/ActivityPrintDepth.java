/*
 * Lets the user pick one of three print depth levels (light, moderate, dark) for a device passed
 * in as JSON, sends the choice to the server and returns the confirmed depth to the calling
 * screen. onCreate binds the views, decodes the device and marks its current depth through
 * setSpeed. The three row listeners then change the radio icons and selectColor. The save icon
 * runs setPrintDepth, which turns the selected label into a depth constant for the device family
 * and submits the device through HttpPresenterImpl. A successful reply goes to savaPrintDepth,
 * which sets the activity result and closes the screen. selectColor is the only selection state
 * and is shared by setSpeed, the row listeners and setPrintDepth.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.LedBuzState;
import cn.quavero.cubinote.data.WebserviceReturnData;

/**
 * 打印深浅
 */

public class ActivityPrintDepth extends BaseActivity {
    private RelativeLayout rlLight;
    private RelativeLayout rlModerate;
    private RelativeLayout rlDark;
    private ImageView lightCheck;
    private ImageView moderateCheck;
    private ImageView darkCheck;
    private ImageView ivSave;
    private ImageView ivBack;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvRght;
    Device mDevice;
    /**
     * Holds the localized label of the selected row, not a numeric depth. setPrintDepth compares
     * it with the same three string resources, so the light, moderate and dark labels must stay
     * distinct for the mapping to work.
     */
    private String selectColor = null;
    /**
     * Extra key under which savaPrintDepth returns the server-confirmed depth as an int in the
     * result intent.
     */
    public static String KEY_PRINT_DEPTH = "print_depth";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener attaches handlers to fields that findViewById assigns, so these two calls
        // must keep this order.
        setContentView(R.layout.fragment_print_depth);
        findViewById();
        setListener();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViewById() {
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRght = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSave = (ImageView) findViewById(R.id.iv_right);
        tvTitle.setText(getString(R.string.print_depth));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvRght.setVisibility(View.GONE);
        ivSave.setImageResource(R.drawable.ico_insert);
        ivSave.setVisibility(View.VISIBLE);

        rlLight = (RelativeLayout) findViewById(R.id.rl_light_color);
        rlModerate = (RelativeLayout) findViewById(R.id.rl_moderate_color);
        rlDark = (RelativeLayout) findViewById(R.id.rl_dark_color);


        moderateCheck = (ImageView) findViewById(R.id.iv_moderate_check);
        lightCheck = (ImageView) findViewById(R.id.iv_light_check);
        darkCheck = (ImageView) findViewById(R.id.iv_dark_check);

        // The device arrives as a JSON string under the settings screen's key and is decoded here.
        // setSpeed below reads its stored depth to preselect a row.
        String devStr = getIntent().getStringExtra(FragmentDeviceSettings.KEY_DEVICE_PRINT_DEPTH);
        if (devStr != null) {
            mDevice = Device.jsonStrToDevice(devStr);
        }

        setSpeed(mDevice.getSpeed());
    }

    /**
     * Checks exactly one of the three radio icons and records the matching label. Both the PRO and
     * HOME constants for each level are accepted because the device family is not checked here.
     * Any value matching none of the six constants falls back to moderate; for example, an unknown
     * value leaves only moderateCheck checked and selectColor set to the moderate label.
     */
    public void setSpeed(int speed) {
       if( speed == Device.PRO_Depth_LOW || speed == Device.HOME_Depth_LOW){  //最浅

            lightCheck.setImageResource(R.drawable.radio_bt_checked);
            moderateCheck.setImageResource(R.drawable.radio_bt_unchecked);
            darkCheck.setImageResource(R.drawable.radio_bt_unchecked);
            selectColor = getString(R.string.light_tv);
        } else if (speed == Device.PRO_Depth_MEDIUM || speed == Device.HOME_Depth_MEDIUM) {  //适中
            lightCheck.setImageResource(R.drawable.radio_bt_unchecked);
            moderateCheck.setImageResource(R.drawable.radio_bt_checked);
            darkCheck.setImageResource(R.drawable.radio_bt_unchecked);
            selectColor = getString(R.string.moderate_tv);
        } else if (speed == Device.PRO_Depth_HIGH || speed == Device.HOME_Depth_HIGH) {  //最深
            lightCheck.setImageResource(R.drawable.radio_bt_unchecked);
            moderateCheck.setImageResource(R.drawable.radio_bt_unchecked);
            darkCheck.setImageResource(R.drawable.radio_bt_checked);
            selectColor = getString(R.string.dark_tv);
        } else {                                      //默认适中
            lightCheck.setImageResource(R.drawable.radio_bt_unchecked);
            moderateCheck.setImageResource(R.drawable.radio_bt_checked);
            darkCheck.setImageResource(R.drawable.radio_bt_unchecked);
            selectColor = getString(R.string.moderate_tv);
        }

    }

    @Override
    protected void setListener() {
        // Each row listener checks its own icon, unchecks the other two and records its label.
        // Nothing is sent to the server until the save icon is pressed.
        rlModerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightCheck.setImageResource(R.drawable.radio_bt_unchecked);
                darkCheck.setImageResource(R.drawable.radio_bt_unchecked);
                moderateCheck.setImageResource(R.drawable.radio_bt_checked);
                selectColor = getString(R.string.moderate_tv);
            }
        });

        rlLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moderateCheck.setImageResource(R.drawable.radio_bt_unchecked);
                darkCheck.setImageResource(R.drawable.radio_bt_unchecked);
                lightCheck.setImageResource(R.drawable.radio_bt_checked);
                selectColor = getString(R.string.light_tv);
            }
        });

        rlDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightCheck.setImageResource(R.drawable.radio_bt_unchecked);
                moderateCheck.setImageResource(R.drawable.radio_bt_unchecked);
                darkCheck.setImageResource(R.drawable.radio_bt_checked);
                selectColor = getString(R.string.dark_tv);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saving is the only path that sends the chosen depth to the server.
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrintDepth();
            }
        });

    }

    @Override
    protected void reLayout() {

    }

    /**
     * Maps the selected label to a depth constant by device type. Types 601, 602 and 603 get the
     * HOME constants, and 301, 302 and 304 get the PRO constants. For example, type 302 with the
     * dark label gets PRO_Depth_HIGH. For any other type the speed is left as loaded and the
     * device is still submitted.
     */
    public void setPrintDepth() {
        if (selectColor.equals(getString(R.string.light_tv))) {
            if (mDevice.getType() == 601 ||mDevice.getType() == 602||mDevice.getType() == 603) {
                mDevice.setSpeed(Device.HOME_Depth_LOW);
            } else if (mDevice.getType() == 301 ||mDevice.getType()==302||mDevice.getType()==304) {
                mDevice.setSpeed(Device.PRO_Depth_LOW);
            }
        }
        if (selectColor.equals(getString(R.string.moderate_tv))) {
            if (mDevice.getType() == 601 ||mDevice.getType() == 602||mDevice.getType() == 603) {
                mDevice.setSpeed(Device.HOME_Depth_MEDIUM);
            } else if (mDevice.getType() == 301||mDevice.getType()==302||mDevice.getType()==304) {
                mDevice.setSpeed(Device.PRO_Depth_MEDIUM);
            }
        }
        if (selectColor.equals(getString(R.string.dark_tv))) {
            if (mDevice.getType() == 601 || mDevice.getType() == 602||mDevice.getType() == 603) {
                mDevice.setSpeed(Device.HOME_Depth_HIGH);
            } else if (mDevice.getType() == 301 ||mDevice.getType()==302||mDevice.getType()==304) {
                mDevice.setSpeed(Device.PRO_Depth_HIGH);
            }
        }

        // The dialog is created here but shown only when the presenter calls loading(). It is
        // dismissed first in the result callback, whatever the outcome.
        final Dialog mDialogLoading = CustomDailogFactory.showLoadingDialog(context);
        HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.SetDeviceBuzAndLed() {
            @Override
            public void returnDeviceBuzAndLed(WebserviceReturnData.DecryptionData decryptionData, int errorCode) {
                mDialogLoading.dismiss();
                // Success needs non-null data and a positive code. Null data and a code of zero or
                // less both show the device-off message and keep the screen open.
                if (decryptionData != null) {
                    if (decryptionData.code > 0) {
                        LedBuzState ledBuzState = decryptionData.setResult;

                        showShortToast(getString(R.string.setting_success));
                        // The success toast shows even when setResult is null; in that case no
                        // result is returned and the activity stays open.
                        if (ledBuzState != null) {
                            // Returns the depth reported by the server state, not the value
                            // written into mDevice locally.
                            savaPrintDepth(ledBuzState.getSpeed());
                        }
                    } else {
                        showShortToast(R.string.device_off);
                    }
                } else {
                    showShortToast(R.string.device_off);
                }
            }

            @Override
            public void loading() {
                mDialogLoading.show();
            }
        });
        httpPresenter.setDeviceBuzAndLed(mDevice);
    }


    /**
     * Packs the depth under KEY_PRINT_DEPTH, marks the result RESULT_OK and closes the screen so
     * the caller can read it.
     */
    public void savaPrintDepth(int speed) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PRINT_DEPTH, speed);
        setResult(RESULT_OK, intent);
        finish();
    }

}
