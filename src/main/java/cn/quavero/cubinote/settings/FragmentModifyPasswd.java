/*
 * Provides a password-change form with old, new and confirm fields. A shared TextChange watcher
 * turns the submit button on only when all three fields have text. On submit, the old password is
 * written into the current user object, the new and confirm fields are checked, and
 * ModifyPasswdAsyncTask runs with a loading dialog. A positive result clears the friend, message
 * and device caches, logs the user out, opens LoginActivity and calls onTerminate. Known negative
 * codes become errors on a particular field.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.user.LoginActivity;

public class FragmentModifyPasswd extends BaseFragment {
    /**
     * Used as the log tag and also returned by getFragmentName.
     */
    private String TAG = "FragmentModifyPasswd";
    CommonButton btnSubmit;
    EditText petOldePasswd;
    EditText petNewPasswd;
    EditText petReNewPsswd;

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSend;
    private ImageView ivBack;
    /**
     * The loading dialog made on submit; it is handed to ModifyPasswdAsyncTask, and this class
     * never dismisses it itself.
     */
    Dialog mDailog;

    public FragmentModifyPasswd() {
    }

    public FragmentModifyPasswd(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshUI() {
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
    protected void findViewById() {
        btnSubmit = (CommonButton) findViewById(R.id.btn_submit);
        petOldePasswd = (EditText) findViewById(R.id.et_old_passwd);
        petNewPasswd = (EditText) findViewById(R.id.et_new_passwd);
        petReNewPsswd = (EditText) findViewById(R.id.et_repasswd);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.reset_passwd));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        btnSubmit.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);


        btnSubmit.resetText(getString(R.string.submit));

    }

    @Override
    protected void setListener() {


        // Pops this fragment first, then hides the soft keyboard; the null checks skip hiding when
        // there is no input service or no focused view to take a window token from.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                //自动隐藏软键盘
                InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager != null && getActivity().getCurrentFocus() != null)
                    manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click does nothing unless the button's touchAutoTab flag is true.
                if (btnSubmit.touchAutoTab) {
                    GuGuUser user = GlobalInfo.getInstance(mContext).getCurrentUser();
                    String oldPasswd = petOldePasswd.getText().toString();
                    String newPasswd = petNewPasswd.getText().toString();
                    String renewPasswd = petReNewPsswd.getText().toString();
                    // The old password is written into the shared current user object before any
                    // check runs, so the object holds it even when validation fails below.
                    user.passwd = oldPasswd;
                    // result collects every failure instead of returning at the first one, so each
                    // bad field shows its own error at once.
                    boolean result = true;
                    if (TextUtils.isEmpty(newPasswd)) {
                        petNewPasswd.setError(getString(R.string.hint_no_null));
                        result = false;

                    }
                    if (TextUtils.isEmpty(newPasswd)) {
                        petNewPasswd.setError(getString(R.string.hint_no_null));
                        result = false;
                    }
                    // An empty confirm field gets the empty-field error. Otherwise it is compared
                    // to the passwd_min_length resource: if that resource holds 6, "abcde" fails
                    // with the min-length hint.
                    if (TextUtils.isEmpty(renewPasswd)) {
                        petReNewPsswd.setError(getString(R.string.hint_no_null));
                        result = false;
                    } else if (renewPasswd.length() < getResources().getInteger(R.integer.passwd_min_length)) {
                        petReNewPsswd.setError(getString(R.string.hint_passwd_min_lenth));
                        result = false;
                    }
                    // Equality is checked only after the other checks pass, so a mismatch error
                    // never replaces an earlier one; compareTo makes the match exact, so "Abc123"
                    // and "abc123" fail.
                    if (result && newPasswd.compareTo(renewPasswd) != 0) {
                        petReNewPsswd.setError(getString(R.string.hint_passwd_no_equre));
                        result = false;
                    }

                    if (!result) {
                        return;
                    }
                    // The dialog is shown before the task starts and goes into the task with the
                    // user and the new password.
                    mDailog = CustomDailogFactory.showLoadingDialog(mContext);
                    ModifyPasswdAsyncTask task = new ModifyPasswdAsyncTask(mContext, user, newPasswd, mDailog);
                    task.execute();
                    // The listener is registered after execute() has been called.
                    task.setOnTaskReturnListener(new ModifyPasswdAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(int resultCode) {
                            // The success path shows a toast, clears the friend, message and
                            // device caches, logs out the current user, starts LoginActivity and
                            // then calls onTerminate on the application.
                            if (resultCode > 0) {
                                Toast.makeText(getActivity(), getString(R.string.hint_reset_passwd_success), Toast.LENGTH_SHORT).show();
                                FriendsManage.getInstance().clearData();
                                MessageManage.getInstance().clearData();
                                DevicesManage.getInstance().clearData();
                                GlobalInfo.getInstance(mContext).getCurrentUser().logout(mContext);
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                getActivity().startActivity(intent);
                                mApplication.onTerminate();
                            } else if (resultCode == -1) {
                                petReNewPsswd.setError(getString(R.string.hint_user_no_exist));
                            } else if (resultCode == -2) {
                                petOldePasswd.setError(getString(R.string.hint_old_passwd_error));
                            } else if (resultCode == -13) {
                                petOldePasswd.setError(getString(R.string.hint_net_error));
                            } else {
                                petReNewPsswd.setError(getString(R.string.hint_reset_passwd_fail));
                            }
                        }
                    });
                }
            }

        });

        // Sets the max-input error only when the length equals exactly 20; other lengths leave the
        // error as it is. This watcher runs alongside the shared TextChange added later.
        petNewPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 20)
                    petNewPasswd.setError(getString(R.string.password_input_max));
            }
        });

        // Same exact-20 check as the new-password watcher, applied to the confirm field.
        petReNewPsswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 20)
                    petReNewPsswd.setError(getString(R.string.password_input_max));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        mView = inflater.inflate(R.layout.fragment_modify_passwd, container, false);
        findViewById();
        setListener();
        // Called after setListener, so the new and confirm fields each end up with two watchers:
        // the length one and TextChange.
        setTextChange();
        return mView;
    }

    /**
     * One instance serves all three fields, because each change re-reads all three fields anyway.
     */
    private void setTextChange() {
        TextChange change = new TextChange();
        petNewPasswd.addTextChangedListener(change);
        petOldePasswd.addTextChangedListener(change);
        petReNewPsswd.addTextChangedListener(change);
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


    /**
     * Keeps the submit button's enabled state in line with whether all three password fields have
     * text.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Despite the "Phone" names, these flags test the old and new password fields.
            boolean hasOldPhone = petOldePasswd.getText().toString().length() > 0;
            boolean hasNewPhone = petNewPasswd.getText().toString().length() > 0;
            boolean hasPassword = petReNewPsswd.getText().toString().length() > 0;
            // Enabled only when all three fields are non-empty; clearing any one of them disables
            // the button again.
            if (hasOldPhone && hasNewPhone && hasPassword) {
                btnSubmit.setBtnAble();
            } else {
                btnSubmit.setBtnUnable();
            }
        }
    }
}
