/*
 * Main settings page inside SettingsActivity. onCreateView inflates the layout, looks up the rows
 * and attaches one click handler to each. Device list, security and note settings replace this
 * fragment inside the host activity and pass on the application, activity and context held by
 * BaseFragment. Feedback and about open their own activities, and back closes the host activity.
 * Logging out clears the shared caches and the stored user, then opens the login screen.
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
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.user.LoginActivity;

/**
 * SettingsActivity's own page: rows to the device list, account security, note settings,
 * feedback and about, and the log-out button, which forgets the user and opens the login screen.
 */
public class FragmentSettings extends BaseFragment {

    private static final String TAG = "FragmentSettings";
    private ImageView ivBack;
    private TextView tvDevice, tvSecurity, tvScrip, tvFeedback, tvAbout;
    private Button btnLogout;

    /**
     * Android re-creates fragments through a public no-arg constructor, so this constructor must
     * stay.
     */
    public FragmentSettings() {
    }

    /**
     * The three values go to BaseFragment; the click handlers below pass them on to the fragments
     * they open.
     */
    public FragmentSettings(BaseApplication app, Activity activity, Context context) {
        super(app, activity, context);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater gets false for attachToRoot, so the container adds the view itself. The
        // views are found and wired before the view is returned.
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        findViewById();
        setListener();
        return mView;
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvDevice = (TextView) findViewById(R.id.tv_settings_device);
        tvSecurity = (TextView) findViewById(R.id.tv_settings_security);
        tvScrip = (TextView) findViewById(R.id.tv_settings_scrip);
        tvFeedback = (TextView) findViewById(R.id.tv_settings_feedback);
        tvAbout = (TextView) findViewById(R.id.tv_settings_about);
        btnLogout = (Button) findViewById(R.id.btn_settings_logout);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity rather than going back one fragment.
                getActivity().finish();
            }
        });
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device fragment gets fromActivity set to SettingsActivity.TAG. Every row
                // handler casts the host to SettingsActivity, so any other host would throw
                // ClassCastException.
                FragmentDeviceManage fragment = new FragmentDeviceManage(mApplication, mActivity, mContext);
                Bundle bundle = new Bundle();
                bundle.putString("fromActivity", SettingsActivity.TAG);
                fragment.setArguments(bundle);
                ((SettingsActivity) getActivity()).replaceFragment(fragment, "", true);
            }
        });
        tvSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsActivity) getActivity()).replaceFragment(new FragmentSecurity(mApplication, mActivity, mContext), "", true);
            }
        });
        tvScrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsActivity) getActivity()).replaceFragment(new FragmentScripConfig(mApplication, mActivity, mContext), "", true);
            }
        });
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityFeedback.class);
            }
        });
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.class);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Nothing is loaded: the page holds only static rows.
     */
    @Override
    protected void initData() {
    }

    /**
     * Clears the cached friends, messages and devices, forgets the stored user (so the next start
     * does not log in by itself), opens the login screen and closes the app's other screens.
     */
    private void logout() {
        // The singletons are cleared first, so nothing cached for this user is left when the login
        // screen opens.
        FriendsManage.getInstance().clearData();
        MessageManage.getInstance().clearData();
        DevicesManage.getInstance().clearData();
        GuGuUser user = GlobalInfo.getInstance(mContext).getCurrentUser();
        // With no current user the stored login is not touched, but the login screen still opens.
        if (user != null) {
            user.logout(mContext);
        }
        // The login screen is started before onTerminate runs.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        mApplication.onTerminate();
    }
}
