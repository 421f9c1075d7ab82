/*
 * Shows the last screen of the setup flow, whose OK button returns to MainActivity and closes the
 * host activity. The lifecycle overrides other than setUserVisibleHint only log their name through
 * CommonAPI.PrintLog with TAG around the call to super. getFragmentName returns that same TAG.
 */
package cn.quavero.cubinote.smartconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.CommonButton;

public class FragmentConfigWifiSuccess extends BaseFragment {
    private String TAG = "FragmentConfigWifiSuccess";
    CommonButton btnOk;

    /**
     * The no-argument constructor is the one FragmentConfigCubinote uses when it shows this
     * screen.
     */
    public FragmentConfigWifiSuccess() {
    }

    /**
     * Passes the application, activity and context on to BaseFragment's matching constructor.
     */
    public FragmentConfigWifiSuccess(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        mView = inflater.inflate(R.layout.fragment_ap_connect_success, container, false);
        findViewById();
        setListener();
        return mView;
    }

    @Override
    protected void findViewById() {
        btnOk = (CommonButton) findViewById(R.id.btn_ok);
        btnOk.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
    }

    @Override
    protected void setListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  Intent intent = new Intent(getActivity(), MainActivity.class);
                  // REORDER_TO_FRONT brings an existing MainActivity in the task to the front
                  // instead of starting a new one. Finishing the host then removes the setup
                  // activity from the back stack.
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  startActivity(intent);
                  getActivity().finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        // The hidden state is appended with no space, giving for example onHiddenChangedtrue.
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

}
