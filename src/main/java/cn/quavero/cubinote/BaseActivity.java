/*
 * Base class for the app's screens. onCreate registers the activity in the application's shared
 * list, finds the outermost parent activity, keeps itself as the context and styles the status
 * bar, and onDestroy takes it off the list again. Starting an activity plays the push-left
 * animation and finish plays the push-right one. The fragment helpers swap fragments inside
 * R.id.layout_content and record the one now shown in currentFragment, so the next swap knows what
 * to hide. The four abstract hooks are not called here; each subclass decides when to run them.
 */
package cn.quavero.cubinote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.StatusBarUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.quickprint.view.EmptyRecyclerView;

public abstract class BaseActivity extends FragmentActivity {
    protected BaseApplication mApplication;
    public TextView emptyAlertTv;
    public EmptyRecyclerView emptyRecyclerView;
    public LinearLayout emptyShow;
    /**
     * Set by startFragmentByFragment and switchContent when they show a different fragment. It
     * starts null, so a subclass assigns the first shown fragment here, because both helpers hide
     * whatever this field holds.
     */
    public BaseFragment currentFragment = null;
    protected Context context = null;
    boolean statusBarSet = true;
    /**
     * The outermost activity in the getParent chain; for an activity with no parent it is the
     * activity itself.
     */
    Activity rootActivity;

    protected abstract void findViewById();

    protected abstract void init();

    protected abstract void reLayout();

    protected abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mApplication = (BaseApplication) getApplication();
        // Adds this activity to the application's static list, which finishAllActivity walks;
        // onDestroy or finishActivity removes it again.
        this.mApplication.addActivity(this);
        Activity rootActivity = this;
        // Climbs one parent per pass until getParent returns null, so an activity nested two
        // levels deep ends on its grandparent.
        while (rootActivity.getParent() != null) {
            rootActivity = rootActivity.getParent();
        }
        this.rootActivity = rootActivity;
        this.context = this;
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this, cn.quavero.cubinote.common.StatusBarUtil.StatusBarLightMode(this));
    }

    /**
     * A null view is ignored. Clearing the drawable's callback first stops the drawable from
     * holding a reference back to the view, and then the image and the background are dropped.
     */
    public void releaseImageView(ImageView imageView) {
        CommonAPI.PrintLog(getLocalClassName() + "----->releaseImageView");
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Recursive: each child is cleared before the group removes all its views, unless the group is
     * an adapter view, which does not support removal. A null view is
     * ignored, and a plain View only has its background callback cleared.
     */
    public void unbindDrawables(View view) {
        CommonAPI.PrintLog(getLocalClassName() + "----->unbindDrawables");
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                ViewGroup group = (ViewGroup) view;
                // The child count is read again on every pass. Children are only removed after the
                // loop has visited each of them, so the index covers every child exactly once.
                if (i >= group.getChildCount()) {
                    // AdapterView does not support removeAllViews, so its children are cleared of
                    // callbacks but left attached.
                    if (!(group instanceof AdapterView)) {
                        group.removeAllViews();
                    }
                    return;
                } else {
                    unbindDrawables(group.getChildAt(i));
                    i++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication baseApplication = this.mApplication;
        // mApplication is null only if onCreate never reached its assignment. In that case there
        // is nothing to unregister.
        if (baseApplication != null) {
            baseApplication.removeActivity(this);
        }
    }

    public Context getContext() {
        return this.context;
    }

    protected void showShortToast(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_LONG).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void showLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    protected void showLogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    protected void startActivity(Class<?> target) {
        startActivity(target, null);
    }

    /**
     * The intent names the target class explicitly. The bundle's extras are copied only when it is
     * non-null. The left-push transition is applied right after the start call so that it replaces
     * the default animation.
     */
    protected void startActivity(Class<?> target, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * requestCode comes back unchanged in onActivityResult, and that is how the caller tells the
     * result apart.
     */
    public void startActivityForResult(Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void startActivity(String action) {
        startActivity(action, null);
    }

    /**
     * No component is set, so the system resolves the target from the action alone.
     */
    protected void startActivity(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The title argument is not used; only the message appears. Both the back-labelled button and
     * the close icon cancel the same dialog, and the dialog is returned already showing.
     */
    protected Dialog showAlertDialog(String title, String message) {
        final Dialog mDialog;
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint2, null);
        TextView msgTv = (TextView) dialogView.findViewById(R.id.tv_message);
        ImageView closeIv = (ImageView) dialogView.findViewById(R.id.iv_close);
        msgTv.setText(message);
        final CommonButton btn = (CommonButton) dialogView.findViewById(R.id.dialog_ok);
        btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn.resetText(getString(R.string.back));
        mDialog = CustomDailogFactory.createDialog(this, dialogView, false);
        mDialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
        return mDialog;
    }

    protected AlertDialog showAlertDialog(String title, String message, int icon, String positiveStr, DialogInterface.OnClickListener positiveListener, String negativeStr, DialogInterface.OnClickListener negativeListener) {
        // The platform builder displays the dialog; show() returns it, so the caller can dismiss
        // it later.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(icon).setPositiveButton(positiveStr, positiveListener).setNegativeButton(negativeStr, negativeListener).show();
    }

    @Override
    public void finish() {
        super.finish();
        // The right-push transition mirrors the left-push used when starting, so going back looks
        // like the reverse motion. defaultFinish skips it.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void defaultFinish() {
        super.finish();
    }

    /**
     * A null fragment is ignored.
     */
    public void startFragmentByFragment(BaseFragment fragment) {
        CommonAPI.PrintLog("startFragmentByFragment");
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        transaction.hide(this.currentFragment);
        // Fragments are compared by class, not by instance. Passing another instance of the
        // current fragment's class commits nothing: the hide queued above is dropped with the
        // uncommitted transaction.
        if (!this.currentFragment.getClass().equals(fragment.getClass())) {
            // A fragment that has never been added is placed in layout_content; one already added
            // is only shown again.
            if (!fragment.isAdded()) {
                transaction.hide(this.currentFragment).add(R.id.layout_content, fragment);
            } else {
                transaction.hide(this.currentFragment).show(fragment);
            }
            transaction.addToBackStack(null);
            // Back-stack entry lets Back undo the swap. commitAllowingStateLoss still commits
            // after state has been saved, but the change may be missing if the activity is later
            // restored.
            transaction.commitAllowingStateLoss();
            this.currentFragment = fragment;
        }
    }

    /**
     * replace removes whatever fragments layout_content holds and adds the new one under tag. The
     * flag decides whether Back can restore the previous fragment.
     */
    public void replaceFragment(BaseFragment fragment, String tag, boolean is) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        transaction.replace(R.id.layout_content, fragment, tag);
        if (is) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void switchContent(BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Queued before the branch, so every commit below, including the one where the fragment
        // does not change, adds a back-stack entry.
        transaction.addToBackStack(null);
        // Uses identity here, unlike startFragmentByFragment. An unadded fragment is shown and
        // added in the same transaction.
        if (this.currentFragment != to) {
            if (!to.isAdded()) {
                transaction.hide(this.currentFragment).show(to).add(R.id.layout_content, to).commitAllowingStateLoss();
            } else {
                transaction.hide(this.currentFragment).show(to).commitAllowingStateLoss();
            }
            this.currentFragment = to;
            return;
        }
        transaction.show(to).commitAllowingStateLoss();
        CommonAPI.PrintLog("", "switchContent currentFragment === to");
    }

    /**
     * Removes the activity from the list before finishing it, so finishAllActivity will not finish
     * it a second time. The later removal in onDestroy then finds nothing to remove.
     */
    protected void finishActivity(Activity activity) {
        BaseApplication baseApplication = this.mApplication;
        if (baseApplication != null) {
            baseApplication.removeActivity(activity);
        }
        activity.finish();
    }
}
