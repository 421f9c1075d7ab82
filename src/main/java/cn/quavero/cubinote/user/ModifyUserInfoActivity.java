/*
 * Picks the edit page from the intent's property name and adds it to the content layout once, on
 * first creation.
 */
package cn.quavero.cubinote.user;

import android.os.Bundle;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;

/**
 * Hosts the page that edits one field of the user's profile. UserEditActivity names the field in
 * the extra "property" (the ModifyUserInfo property name); each page carries its own title bar and
 * finishes this activity when it is done. The region page replaces itself with the city page here.
 */
public class ModifyUserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            init();
        }
        findViewById();
        setListener();
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void init() {
        // The comparisons below call equals on the constant, so a missing extra (null) falls
        // through to the last branch.
        String property = getIntent().getStringExtra("property");
        BaseFragment fragment;
        if ("userName".equals(property)) {
            fragment = new FragmentRenameNickName(mApplication, this, this);
        } else if ("sex".equals(property)) {
            fragment = new FragmentSelectSex(mApplication, this, this);
        } else if ("userAge".equals(property)) {
            fragment = new FragmentSelectUserAge(mApplication, this, this);
        } else if ("cityName".equals(property)) {
            fragment = new FragmentSelectRegional(mApplication, this, this);
        } else if ("occupationID".equals(property)) {
            fragment = new FragmentSelectOccupation(mApplication, this, this);
        } else if ("hobbyIDs".equals(property)) {
            fragment = new FragmentSelectHobby(mApplication, this, this);
        } else {
            // An unknown or missing property closes the activity with no page. The return keeps
            // the code below from adding a null fragment.
            finish();
            return;
        }
        // Recorded in BaseActivity's currentFragment before the transaction.
        currentFragment = fragment;
        // Added rather than replaced into the empty container. A recreated activity skips init, so
        // the page restored by the fragment manager is not added twice.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_content, fragment).commit();
    }

    @Override
    protected void reLayout() {
    }

    @Override
    protected void setListener() {
    }
}
