/*
 * Gives every screen fragment shared references to the application, its activity and a context.
 * These come either through the three-argument constructor or, once the fragment is attached, from
 * onAttach reading the host activity. Subclasses inflate their layout into mView and then
 * implement findViewById, setListener and initData. The int overload of findViewById searches
 * mView, so it only works after mView is set. The helpers open activities with the app's left-push
 * animation and show toasts built from the attached activity.
 */
package cn.quavero.cubinote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: keeps the application, the activity, the context and the inflated
 * root view, and declares the steps each screen fills in.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseApplication mApplication;
    protected Activity mActivity;
    protected Context mContext;
    /** Root view of the fragment, set by the subclass in onCreateView. */
    protected View mView;

    public BaseFragment() {
    }

    public BaseFragment(BaseApplication application, Activity activity, Context context) {
        this.mApplication = application;
        this.mActivity = activity;
        this.mContext = context;
    }

    /**
     * A fragment made with the no-argument constructor (or recreated by the system) takes its
     * application, activity and context from the activity it is attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields already given by the three-argument constructor are kept; only missing ones are
        // filled in here.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mContext == null) {
            mContext = context;
        }
        // getActivity() can still be null here, and then mApplication stays unset; the cast needs
        // the app's Application class to be a BaseApplication.
        if (mApplication == null && getActivity() != null) {
            mApplication = (BaseApplication) getActivity().getApplication();
        }
    }

    public abstract String getFragmentName();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void initData();

    /**
     * Empty by default, so a subclass overrides it only when it has something to redraw.
     */
    protected void refreshUI() {
    }

    /** Opens an activity of the app with the same slide-in as BaseActivity.startActivity. */
    protected void startActivity(Class<?> target) {
        Intent intent = new Intent(getActivity(), target);
        startActivity(intent);
        // The transition is skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    protected View findViewById(int id) {
        // Throws NullPointerException if called before the subclass has assigned mView.
        return mView.findViewById(id);
    }

    protected void showShortToast(int strId) {
        Toast.makeText(getActivity(), getString(strId), Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int strId) {
        Toast.makeText(getActivity(), getString(strId), Toast.LENGTH_LONG).show();
    }
}
