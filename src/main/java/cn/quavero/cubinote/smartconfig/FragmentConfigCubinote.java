/*
 * Runs the Wi-Fi setup progress screen. initData builds a WifiData from the SSID and password held
 * by StartConfigWifiActivity and starts a ConifgWiFiViaHotspotThread, which sends progress codes
 * to stepHandle. startStepView turns each code into a four-row display of spinners and check
 * icons, or passes a failure to errorShow. errorShow marks the failed rows, shows the manual-setup
 * link and starts a second thread with the flag true. After the last success code, a one-shot
 * Timer posts to handler ten seconds later, which completes row four and opens a yes/no dialog;
 * Yes moves on to FragmentConfigWifiSuccess.
 */
package cn.quavero.cubinote.smartconfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.WifiData;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentConfigCubinote extends BaseFragment {
    MyTextView btnHandConfig;
    CommonButton btnNext;
    private ImageView ivCheck1;
    private ImageView ivCheck2;
    private ImageView ivCheck3;
    private ImageView ivCheck4;
    ProgressBar ivLoading1;
    ProgressBar ivLoading2;
    ProgressBar ivLoading3;
    ProgressBar ivLoading4;
    private TextView tvWait;
    private ConifgWiFiViaHotspotThread configWifiThread;
    /**
     * Set by errorShow. Together with configSuccessFlag, it makes the bottom button finish the
     * activity instead of cancelling the thread.
     */
    private boolean configErrorFlag = false;
    /**
     * Set as soon as step code 9 arrives, before the ten-second wait has passed.
     */
    private boolean configSuccessFlag = false;

    private int intoManualStep = 0;
    String currentSSID;
    private WifiData currentWifiData;
    /**
     * One timer whose only task is scheduled by step code 9 and cancelled in onDestroyView.
     */
    Timer timer = new Timer();

    /**
     * Built on the thread that creates the fragment, so message 1 from the timer thread is handled
     * back on the UI thread, where views and the dialog may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ivCheck4.setVisibility(View.VISIBLE);
                ivLoading4.setVisibility(View.GONE);
                sureConfigSuccess();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's background thread, so it only posts message 1 and does not touch any
     * view itself.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wifi_cubinote, container, false);
        // Views are bound and the button set up before initData starts the thread, because the
        // progress messages use these fields.
        findViewById();
        setListener();
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void refreshUI() {

    }

    @Override
    public String getFragmentName() {
        return null;
    }

    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a run has ended either way, the button reads Finish and only closes the
                // activity.
                if (configSuccessFlag || configErrorFlag) {
                    getActivity().finish();
                    return;
                }
                // While the run is in progress the button acts as Cancel. It disables itself,
                // tells the thread to stop through its stopThread field and drops the reference,
                // so further taps do nothing.
                if (configWifiThread != null) {
                    btnNext.setBtnUnable();
                    configWifiThread.stopThread = true;
                    configWifiThread = null;
                }
            }
        });
        btnHandConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoHandWifi();
            }
        });
    }

    protected void findViewById() {
        tvWait = (TextView) findViewById(R.id.tv_wait_hint);
        ivCheck1 = (ImageView) findViewById(R.id.iv_step_1);
        ivCheck2 = (ImageView) findViewById(R.id.iv_step_2);
        ivCheck3 = (ImageView) findViewById(R.id.iv_step_3);
        ivCheck4 = (ImageView) findViewById(R.id.iv_step_4);
        ivLoading1 = (ProgressBar) findViewById(R.id.pb_loading_1);
        ivLoading2 = (ProgressBar) findViewById(R.id.pb_loading_2);
        ivLoading3 = (ProgressBar) findViewById(R.id.pb_loading_3);
        ivLoading4 = (ProgressBar) findViewById(R.id.pb_loading_4);
        btnNext = (CommonButton) findViewById(R.id.btn_next);
        // The button starts as an enabled Cancel; startStepView and errorShow later relabel it
        // Finish.
        btnNext.resetText(getString(R.string.cancel));
        btnNext.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        btnNext.setBtnAble();
        btnHandConfig = (MyTextView) findViewById(R.id.fragment_wifi_cubinote_hand_btn);
        // Value 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces all paint flags, so
        // anti-aliasing is switched back on in the next line. The link stays hidden until
        // errorShow shows it.
        btnHandConfig.getPaint().setFlags(8);
        btnHandConfig.getPaint().setAntiAlias(true);
        btnHandConfig.setVisibility(View.GONE);
    }

    protected void initData() {
        // The casts require the host to be StartConfigWifiActivity. FragmentConfigWifiInfo stores
        // the SSID and password there before it shows this fragment.
        String ssid = ((StartConfigWifiActivity) getActivity()).getSsid();
        currentWifiData = new WifiData(ssid, null);
        String password = ((StartConfigWifiActivity) getActivity()).getPassword();
        currentWifiData.setPasswd(password);
        // Passing stepHandle is what links the thread to startStepView; each progress code arrives
        // as msg.what.
        configWifiThread = new ConifgWiFiViaHotspotThread(mContext, stepHandle, currentWifiData, false);
        configWifiThread.start();
    }

    private void intoHandWifi() {
        Intent intent = new Intent(mContext, HandConfigCubinoteActivity.class);
        intent.putExtra("ssid", ((StartConfigWifiActivity) getActivity()).getSsid());
        intent.putExtra("password", ((StartConfigWifiActivity) getActivity()).getPassword());
        startActivity(intent);
        // Finishing the host means Back from the manual screen does not return to this progress
        // screen.
        getActivity().finish();
    }

    /**
     * Passes every msg.what to startStepView whatever its value; codes it does not know are
     * ignored there.
     */
    Handler stepHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startStepView(msg.what);
            super.handleMessage(msg);
        }
    };


    public void sureConfigSuccess() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_two_button, null);
        // The dialog is also made non-cancelable below, so only its two buttons act on it.
        Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), view, false);
        CommonButton btn1 = (CommonButton) view.findViewById(R.id.dialog_btn_1);
        CommonButton btn2 = (CommonButton) view.findViewById(R.id.dialog_btn_2);
        btn1.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn2.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ((ImageView) view.findViewById(R.id.iv_close)).setVisibility(View.GONE);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.config_success_check);
        btn1.setText(R.string.no);
        btn2.setText(R.string.yes);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No restarts the whole flow with a new StartConfigWifiActivity that carries the
                // GUID of its static mDevice, but only when WifiAdmin.canConfig allows it.
                // Otherwise the tap leaves the dialog open.
                if (WifiAdmin.getInstance(getActivity()).canConfig(getActivity())) {
                    Intent intent = new Intent(getActivity(), StartConfigWifiActivity.class);
                    StartConfigWifiActivity startConfigWifiActivity = (StartConfigWifiActivity) getActivity();
                    intent.putExtra("deviceGuid", StartConfigWifiActivity.mDevice.getGuid());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes dismisses the dialog, hands currentWifiData to the host and then replaces
                // this fragment with the success screen.
                mDialog.dismiss();
                ((StartConfigWifiActivity) getActivity()).saveVerificatedWifi(currentWifiData);
                ((StartConfigWifiActivity) getActivity()).startFragment(new FragmentConfigWifiSuccess());
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a pending ten-second task from posting to the handler after the views
        // are gone.
        timer.cancel();

    }

    /**
     * Progress codes work as follows. 1 shows the first spinner. 3, 6 and 9 mark rows one, two and
     * three done and start the next spinner. 2, 5 and 8 are failures, passed to errorShow as 1, 2
     * and 3. Any other code is ignored, and the early return drops messages that arrive after the
     * view is destroyed.
     */
    private void startStepView(int i) {
        if (getView() == null) {
            return;
        }
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 5) {
                        if (i != 6) {
                            if (i != 8) {
                                if (i == 9) {
                                    ivCheck3.setVisibility(View.VISIBLE);
                                    ivLoading3.setVisibility(View.GONE);
                                    ivLoading4.setVisibility(View.VISIBLE);
                                    tvWait.setVisibility(View.VISIBLE);
                                    // Row four has no progress code of its own. The task fires
                                    // once after 10000 ms, and handler then completes the row and
                                    // asks the user to confirm.
                                    timer.schedule(task, 10000);
                                    configSuccessFlag = true;
                                    btnNext.setBtnUnable();
                                    btnNext.resetText(getString(R.string.finish));
                                }
                            } else {
                                errorShow(3);
                            }
                        } else {
                            ivCheck2.setVisibility(View.VISIBLE);
                            ivLoading2.setVisibility(View.GONE);
                            ivLoading3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        errorShow(2);
                    }
                } else {
                    ivCheck1.setVisibility(View.VISIBLE);
                    ivLoading1.setVisibility(View.GONE);
                    ivLoading2.setVisibility(View.VISIBLE);
                }
            } else {
                errorShow(1);
            }
        } else {
            ivLoading1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all rows, shows rows one to three with their default icons, then sets ico_false from
     * the failed row downward. Value 1 marks rows one to three, 2 marks rows two and three, and 3
     * marks only row three. Any other value returns after the reset, without marking a row or
     * starting a thread.
     */
    private void errorShow(int i) {
        configErrorFlag = true;
        btnNext.resetText(mContext.getString(R.string.finish));
        btnNext.setBtnAble();
        // initView hides the manual link too, so the link is shown again below only for failure
        // values 1 to 3.
        initView();
        ivCheck1.setVisibility(View.VISIBLE);
        ivCheck2.setVisibility(View.VISIBLE);
        ivCheck3.setVisibility(View.VISIBLE);
        // Value 1 leaves this chain and reaches the shared row-three code below, as does 3; value
        // 2 reaches it through the else branch.
        if (i == 1) {
            ivCheck1.setImageResource(R.drawable.ico_false);
            this.btnHandConfig.setVisibility(View.VISIBLE);
            ivCheck2.setImageResource(R.drawable.ico_false);
            this.btnHandConfig.setVisibility(View.VISIBLE);
        } else if (i != 2) {
            if (i != 3) {
                return;
            }
        } else {
            ivCheck2.setImageResource(R.drawable.ico_false);
            this.btnHandConfig.setVisibility(View.VISIBLE);
        }
        ivCheck3.setImageResource(R.drawable.ico_false);
        this.btnHandConfig.setVisibility(View.VISIBLE);
        // Uses the three-argument constructor with true and no stepHandle, so this thread reports
        // nothing back to this screen and is not kept for cancelling.
        new ConifgWiFiViaHotspotThread(mContext, currentWifiData, true).start();
    }

    /**
     * Hides every row icon, spinner, the wait hint and the manual link, giving errorShow a known
     * starting state.
     */
    private void initView() {
        ivCheck1.setVisibility(View.GONE);
        ivCheck2.setVisibility(View.GONE);
        ivCheck3.setVisibility(View.GONE);
        ivCheck4.setVisibility(View.GONE);
        ivLoading1.setVisibility(View.GONE);
        ivLoading2.setVisibility(View.GONE);
        ivLoading3.setVisibility(View.GONE);
        ivLoading4.setVisibility(View.GONE);
        btnHandConfig.setVisibility(View.GONE);
        tvWait.setVisibility(View.GONE);
    }
}
