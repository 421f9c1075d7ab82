/*
 * Shows the first setup step, an animated instruction image and a tick box row that gates the Next
 * button. Tapping the row flips isCheckPaper, the tick box icon and the button state together.
 * Next then opens FragmentConfigWifiInfo in StartConfigWifiActivity, but only when
 * WifiAdmin.canConfig also allows it.
 */
package cn.quavero.cubinote.smartconfig;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.CommonButton;

public class FragmentStartConfigWifi extends BaseFragment {
    private CommonButton btnNext;
    /**
     * Starts false, so Next does nothing until the row has been ticked.
     */
    private boolean isCheckPaper;
    private ImageView ivIscheck;
    private ImageView ivWifiPager;
    private LinearLayout llCheckPaper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_startwifi, container, false);
        findViewById();
        setListener();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {

    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    protected void refreshUI() {

    }

    protected void setListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are checked on every tap; if canConfig refuses, the tap has no
                // effect on this screen.
                if (isCheckPaper && WifiAdmin.getInstance(getActivity()).canConfig(getActivity())) {
                             ((StartConfigWifiActivity) getActivity()).startFragment(new FragmentConfigWifiInfo());
                }
            }
        });
        llCheckPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap changes the flag, icon and button together so that they always agree.
                if (isCheckPaper) {
                    ivIscheck.setImageResource(R.drawable.standby_checkbox_unchecked);
                    isCheckPaper = false;
                    btnNext.setBtnUnable();
                    return;
                }
                ivIscheck.setImageResource(R.drawable.standby_checkbox_checked);
                isCheckPaper = true;
                btnNext.setBtnAble();
            }
        });
    }


    protected void findViewById() {
        ivIscheck = (ImageView) findViewById(R.id.iv_check_paper);
        ivWifiPager = (ImageView) findViewById(R.id.iv_wifi_pager);
        llCheckPaper = (LinearLayout) findViewById(R.id.ll_check_paper);
        btnNext = (CommonButton) findViewById(R.id.btn_next);
        btnNext.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
        // Chooses the Chinese or default image using CommonAPI.isZh. Both images must be
        // AnimationDrawable resources, because the cast below throws ClassCastException otherwise;
        // start then plays the frames.
        if (CommonAPI.isZh(mContext)) {
            ivWifiPager.setImageResource(R.drawable.start_config_wifi_zh);
        } else {
            ivWifiPager.setImageResource(R.drawable.start_config_wifi);
        }
        ((AnimationDrawable) ivWifiPager.getDrawable()).start();
    }
}
