/*
 * Lets the signed-in user view and edit their signature text and save it to the server.
 * onCreateView inflates the layout, then binds the views, attaches the listeners and finally fills
 * the field from the current user held by GlobalInfo, in that order. Saving goes through
 * ModifyUserInfoAsyncTask under the key "Signature". Only a positive result copies the trimmed
 * text into the local user object and pops the fragment off the back stack. A TextWatcher shows
 * the clear icon only while the field holds non-blank text.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.PrefixedEditText;
import cn.quavero.cubinote.friend.FragmentAddFriend;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

/**
 *
 * 签名设定界面
 */
public class FragmentScripSign extends BaseFragment {

    /**
     * Right-hand title-bar icon that acts as the save action; findViewById shows it and hides the
     * text button tvSave.
     */
    private ImageView ivInsert;
    private ImageView ivBack;
    PrefixedEditText etScripSign;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSave;
    private ImageView ivCancel;

    /**
     * Serves both as the log tag and as the name returned by getFragmentName.
     */
    private String TAG = "FragmentScripSign";

    public FragmentScripSign(BaseApplication mApp, Activity mActivity, Context mContext) {
        super(mApp, mActivity, mContext);
    }

    public FragmentScripSign() {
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
        // findViewById must run first because setListener and initData use the bound views.
        // setListener comes before initData so the watcher is already attached when the stored
        // signature is written into the field.
        CommonAPI.PrintLog(TAG, " onCreateView");
        mView = inflater.inflate(R.layout.fragment_scrip_signature, container, false);
        findViewById();
        setListener();
        initData();
        return mView;
    }


    @Override
    protected void findViewById() {
        etScripSign = (PrefixedEditText) findViewById(R.id.et_signatrue);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        ivInsert = (ImageView) findViewById(R.id.iv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        tvTitle.setText(getString(R.string.sign_set));
        // The title bar uses icons for both back and save; the text variants tvBack and tvSave are
        // hidden.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);


        tvSave.setVisibility(View.GONE);
        ivInsert.setVisibility(View.VISIBLE);


    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before leaving, then returns to the previous back-stack
                // entry.
                InputUtil.hideKeyboard(getActivity());
                getFragmentManager().popBackStack();
            }
        });
        ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存签名板
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    // In direct-connect mode the save is refused with a toast before any network
                    // check is made.
                    Toast.makeText(mContext,getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Second guard: with no network available only a toast is shown and no request is
                // sent.
                if (!FragmentAddFriend.isNetworkAvailable(mContext)) {
                    showShortToast(R.string.error_network_exception);
                    return;
                }
                // The loading dialog is handed to the task. The text is trimmed before sending, so
                // "  hi " is saved as "hi".
                Dialog dialog = CustomDailogFactory.showLoadingDialog(mContext);
                ModifyUserInfoAsyncTask modifyUserInfoAsyncTask = new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(), "Signature", etScripSign.getText().toString().trim(), dialog);
                modifyUserInfoAsyncTask.execute();
                modifyUserInfoAsyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int result) {
                        // Only a positive result counts as success: the same trimmed text is
                        // stored on the local user and the screen closes. -13 gets a network-error
                        // toast; any other non-positive result leaves the screen open with no
                        // message.
                        if (result > 0) {
                            GlobalInfo.getInstance(getActivity()).getCurrentUser().setSignature(etScripSign.getText().toString().trim());

                            getFragmentManager().popBackStack();

                        } else if (result == -13) {
                            showShortToast(getString(R.string.error_network_exception));
                        }
                    }
                });

            }
        });

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                int dindex = 0;
                int count = 0;

                while (count <= 24 && dindex < dest.length()) {

                    char c = dest.charAt(dindex++);
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }

                if (count > 24) {
                    return dest.subSequence(0, dindex - 1);
                }

                int sindex = 0;
                while (count <= 24 && sindex < source.length()) {
                    char c = source.charAt(sindex++);
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }

                if (count > 24) {
                    return source.subSequence(0, sindex - 1);
                }

                return source.subSequence(0, sindex);
            }
        };


        // Registering the watcher here, before initData runs, means the initial setText also sets
        // the clear icon's visibility.
        etScripSign.addTextChangedListener(inputWatcher);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher, which then hides this icon itself.
                etScripSign.setText("");
            }
        });


        //在Android中setText（）方法改变文字的内容后，光标的位置会移到首位。
        // 要想让光标到文字的尾部，需要在setText()后添加:edittext.setSelection(edittext.getText().length())即可。
        CharSequence text = etScripSign.getText();
        // Moves the cursor to the end of the text currently in the field. The instanceof check
        // guards the cast to Spannable.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

    }


    /**
     * As a field initializer this runs at construction, so the watcher already exists when
     * setListener registers it.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit and delegates to StringUtils.setLimitedText with a limit of 32.
            StringUtils.setLimitedText(etScripSign, 32);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check is on trimmed text, so whitespace-only input such as "   " hides the icon
            // just like an empty field.
            if (etScripSign.getText().toString().trim().equals("")) {
                ivCancel.setVisibility(View.GONE);
            } else {
                ivCancel.setVisibility(View.VISIBLE);

            }
        }
    };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    protected void initData() {
        // Loads the saved signature from the current user in GlobalInfo. This is the value the
        // field shows until the user saves.
        etScripSign.setText(GlobalInfo.getInstance(getActivity()).getCurrentUser().getSignature());
    }

    /**
     * The lifecycle overrides below only log through CommonAPI.PrintLog and defer to BaseFragment.
     */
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
     * Nothing to refresh; the field is filled once by initData.
     */
    @Override
    protected void refreshUI() {

    }

}
