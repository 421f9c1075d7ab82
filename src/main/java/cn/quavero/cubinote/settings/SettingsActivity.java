/*
 * Chooses the first settings page from the launching intent and puts it in the shared content
 * layout. Every later page change is made by the pages themselves through replaceFragment.
 */
package cn.quavero.cubinote.settings;

import android.os.Bundle;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.main.FragmentMe;

/**
 * Host of the settings pages. It opens on its own list of rows (FragmentSettings), or, with the
 * extra fragmentNumber 5, straight on the device list (FragmentDeviceManage), whose back arrow then
 * closes the activity. The pages open each other in R.id.layout_content through replaceFragment.
 */
public class SettingsActivity extends BaseActivity {

    public static final String TAG = "SettingsActivity";
    /** The fragmentNumber that opens the device list. */
    public static final int FRAGMENT_DEVICE_MANAGE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            init();
        }
        // Both are empty here and run on every creation, whether the activity is recreated or not.
        findViewById();
        setListener();
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void init() {
        BaseFragment first;
        // A missing extra reads as 0, so anything other than 5 gets the settings list; for
        // example, fragmentNumber 3 opens FragmentSettings.
        if (getIntent().getIntExtra("fragmentNumber", 0) == FRAGMENT_DEVICE_MANAGE) {
            first = new FragmentDeviceManage(mApplication, this, this);
            Bundle bundle = new Bundle();
            // The device page gets FragmentMe.TAG as its fromActivity argument, the only argument
            // set here.
            bundle.putString("fromActivity", FragmentMe.TAG);
            first.setArguments(bundle);
        } else {
            first = new FragmentSettings(mApplication, this, this);
        }
        replaceFragment(first, "", false);
    }

    @Override
    protected void reLayout() {
    }

    @Override
    protected void setListener() {
    }
}
