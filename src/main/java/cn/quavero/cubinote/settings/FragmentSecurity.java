/*
 * Account-security settings screen whose rows depend on whether the current user has a bound
 * email. findViewById() binds the views, sets the title bar and calls initData() directly, so row
 * visibility is set as soon as the view is built. setListener() then wires the back, bind-third
 * and reset-password clicks. The public static isRefreshEmail flag lets other code request one
 * more initData() pass on the next onResume.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.emailbind.BindThirdActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

public class FragmentSecurity extends BaseFragment {
    RelativeLayout rlBindThird, rlBindEmail, rlResetPasswd ;
    private ImageView  emailArrow, ivBack ;
    private TextView tvTitle, tvBack, tvSend, emailShow ;
    Button btnLogout ;
    /**
     * Because it is static, it is shared by all instances and outlives any one of them. onResume
     * reads it and resets it to false after refreshing.
     */
    public static boolean isRefreshEmail = false ;
    private String TAG = "FragmentSecurity" ;

    public FragmentSecurity() {
    }

    public FragmentSecurity(BaseApplication app, Activity activity, Context context) {
        super(app, activity, context) ;
    }

    @Override
    public String getFragmentName() {
        return TAG ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, "____onCreate");
    }

    @Override
    protected void refreshUI() {

    }

    @Override
    protected void findViewById() {
        rlBindThird = (RelativeLayout) findViewById(R.id.rl_bind_third) ;
        rlBindEmail = (RelativeLayout) findViewById(R.id.rl_bind_email) ;
        rlResetPasswd = (RelativeLayout) findViewById(R.id.rl_reset_passwd) ;
        emailArrow = (ImageView) findViewById(R.id.bind_email_arrow) ;
        emailShow = (TextView) findViewById(R.id.bind_email_show_tv) ;
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.account_security));
        // The title bar shows only the back arrow; the left text and the right send action are
        // hidden.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        // Called here rather than in onResume, so the first visibility pass happens while the view
        // is built. Later passes happen only when isRefreshEmail is set.
        initData();
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack() ;
            }
        });

        rlBindThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BindThirdActivity directly, with no mode or network check.
                Intent intent = new Intent(getActivity(), BindThirdActivity.class);
                startActivity(intent);
            }
        });

        rlResetPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the direct-connect check applies before FragmentModifyPasswd is shown. The
                // cast below requires the host activity to be a SettingsActivity.
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                FragmentModifyPasswd fragment = new FragmentModifyPasswd(mApplication, mActivity, mContext) ;
                ((SettingsActivity)getActivity()).replaceFragment(fragment, "", true);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser) ;
    }

    @Override
    protected void initData() {
        // With no current user, nothing changes. With a bound email, the reset-password and
        // bind-third rows are made visible and emailShow is hidden. Otherwise only emailShow is
        // made visible, and the two rows keep whatever visibility they already have.
        if(GlobalInfo.getInstance(getActivity()).getCurrentUser() != null) {
            if(GlobalInfo.getInstance(getActivity()).getCurrentUser().emailIsBind()) {
                rlResetPasswd.setVisibility(View.VISIBLE);
                rlBindThird.setVisibility(View.VISIBLE);
                emailShow.setVisibility(View.GONE);
            }
            else {
                emailShow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        // mView must be assigned before findViewById(), which also runs initData(), and before
        // setListener() attaches the click handlers.
        mView = inflater.inflate(R.layout.fragment_security, container, false);
        findViewById();
        setListener();
        return mView;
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
        // One-shot refresh: initData() re-runs only if isRefreshEmail was set, then the flag is
        // cleared so later resumes skip it.
        if (isRefreshEmail) {
            initData();
            isRefreshEmail = false ;
        }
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
