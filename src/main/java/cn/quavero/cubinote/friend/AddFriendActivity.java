/*
 * Hosts the friend screens in one container and picks the first fragment from the intent's
 * fragmentNumber extra: 1 add friend, 2 verify friend, 3 friend notice list. onCreate chooses the
 * fragment through getStartFragement, and initContent then adds it and records it as
 * currentFragment. startFragmentByFragment later hides and replaces that fragment. Opening the
 * notice list also clears the friend notification that MyFireBaseMessageService posted.
 */
package cn.quavero.cubinote.friend;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.firebase.MyFireBaseMessageService;

public class AddFriendActivity extends BaseActivity {

    private static final String TAG = "AddFriendActivity";
    private BaseFragment startFragment;// 第一个fragment的标识
    int fragmentNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent intent = this.getIntent();
        if (intent != null) {
            // Without the extra, the default 0 matches no case, so initContent falls back to the
            // add-friend fragment; a null intent gives 1, which selects the same fragment.
            fragmentNumber = intent.getIntExtra("fragmentNumber", 0);
        } else {
            fragmentNumber = 1;
        }

        findViewById();
        setListener();
        getStartFragement(fragmentNumber);
        initContent();

    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init(){

    }

    protected void getStartFragement(int fragmentNumber) {
        switch (fragmentNumber) {
            case 1:
                startFragment = new FragmentAddFriend(mApplication, this, this);
                break;
            case 2:
                startFragment = new FragmentVerifyFriend(mApplication, this, this);
                break;
            case 3:
                startFragment = new FragmentFriendNoticeList(mApplication, this, this);
                if (MyFireBaseMessageService.getNotifManager() != null) {
                    // Cancels the friend notice by the id showNotification uses for types 1 and 2.
                    // On API 26 and later it also deletes the channel those notices post on;
                    // showNotification recreates it with the next notice.
                    MyFireBaseMessageService.getNotifManager().cancel(19920528);
                    if (Build.VERSION.SDK_INT >= 26) {
                        MyFireBaseMessageService.getNotifManager().deleteNotificationChannel("cn.quavero.cubinote");
                    }
                }
                break;
        }
    }

    /**
     * Passes userID as the "userId" argument of a new verify fragment, then navigates to that
     * fragment.
     */
    public void jumpToFragmentVerifyFriend(int userID) {
        startFragment = new FragmentVerifyFriend(mApplication, this, this);
        Bundle data = new Bundle();
        data.putInt("userId", userID);
        startFragment.setArguments(data);
        startFragmentByFragment(startFragment);
    }

    @Override
    public void startFragmentByFragment(BaseFragment localFragment) {
        if (localFragment != null) {
            FragmentManager localFragmentManager = getSupportFragmentManager();
            FragmentTransaction localFragmentTransaction = localFragmentManager
                    .beginTransaction();
            localFragmentTransaction.setCustomAnimations(R.anim.push_left_in,
                    R.anim.push_left_out);
            // currentFragment must already be set by initContent, because it is hidden and
            // compared here.
            localFragmentTransaction.hide(currentFragment); // 先隐藏当前的Fragment
            // A target of the same class as the current fragment is ignored, and the transaction
            // is not committed.
            if (!currentFragment.getClass().equals(localFragment.getClass())) { // 如果不是同一样类型跳转，正常执行
                localFragmentTransaction.show(localFragment).replace(
                        R.id.layout_content, localFragment);
                // The back-stack entry lets the back key return to the previous fragment.
                localFragmentTransaction.addToBackStack(null);
                localFragmentTransaction.commit();// 提交
                currentFragment = localFragment;
            }
        }
    }

    /**
     * Adds the start fragment without a back-stack entry, so pressing back from it leaves the
     * activity; it must run after getStartFragement.
     */
    private void initContent() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = null;
        if (startFragment == null) {
            startFragment = new FragmentAddFriend(mApplication, this, this);
        }
        transaction = manager.beginTransaction();
        transaction.add(R.id.layout_content, startFragment);
        currentFragment = startFragment;
        transaction.commit();

    }
}
