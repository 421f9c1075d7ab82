/*
 * Lets the user rename the current user's nickname. onCreateView inflates the layout, findViewById
 * sets up the header, and setListener wires the rest. The back icon hides the keyboard and closes
 * the activity. The save icon checks the text and sends it as the "userName" field through
 * ModifyUserInfoAsyncTask behind a loading dialog. A text watcher caps the length and toggles the
 * clear icon. A positive task result writes the name into the current user held by GlobalInfo and
 * finishes the activity; any other result shows a failure dialog. The class also holds a
 * width-counting InputFilter capped at 16 units.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.PrefixedEditText;
import cn.quavero.cubinote.quickprint.util.StringUtils;

public class FragmentRenameNickName extends BaseFragment {
    /**
     * Serves both as the log tag and as the name returned by getFragmentName.
     */
    private String TAG = "FragmentRenameNickName";
    PrefixedEditText etUserNickName;
    private ImageView ivBack, ivInsert, ivCancel;
    private TextView tvBack, tvTitle, tvSave;
    String deviceGuid = null;

    /**
     * Limits text to a width of 16, counting a char below 128 as 1 and any other char as 2. It
     * counts the whole of dest, including any range being replaced, then takes source chars while
     * the total stays within 16. Example: dest of 14 ASCII letters and source "abc" gives 15, 16,
     * then 17, so the last char is dropped and "ab" is returned.
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            int n = 16;

            // The loop stops once the count passes 16 or dest is used up; dindex then points just
            // past the last char counted.
            while (count <= n && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > n) {
                // When dest alone goes over 16, the replacement is dest cut before the char that
                // crossed the limit. For example, 15 ASCII letters followed by one wide char give
                // 15 then 17, so the first 15 letters come back.
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;

            while (count <= n && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // A count over 16 means the last char read did not fit, so it is excluded. When dest
            // is exactly 16 wide, the first source char overflows and an empty sequence is
            // returned, so nothing is inserted.
            if (count > n) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so it must stay.
     */
    public FragmentRenameNickName() {

    }

    public FragmentRenameNickName(BaseApplication myApplicapion, Activity mActivity, Context mContext) {
        super(myApplicapion, mActivity, mContext);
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
        // Order matters: setListener uses the views that findViewById looks up, so both run after
        // the layout is inflated.
        mView = inflater.inflate(R.layout.fragment_rename_nick_name, container, false);
        findViewById();
        setListener();
        return mView;
    }

    @Override
    protected void findViewById() {
        etUserNickName = (PrefixedEditText) findViewById(R.id.et_nick_name);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        ivInsert = (ImageView) findViewById(R.id.iv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        // The header shows icon buttons for back and save and hides their text forms.
        tvTitle.setText(getString(R.string.rename_nickname));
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
                // Hides the soft keyboard tied to the name field, then closes the hosting activity
                // without saving.
                InputUtil.hideKeyboard(getActivity(), etUserNickName);
                getActivity().finish();
            }
        });
        ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty and gets the not-null error instead
                // of being sent.
                if (etUserNickName.getText().toString().trim().length() > 0) {
                    // A backslash or double quote anywhere in the raw text is shown as an error on
                    // the field, and nothing is sent.
                    if (etUserNickName.getText().toString().contains("\\") || etUserNickName.getText().toString().contains("\"")) {
                        etUserNickName.setError(Html.fromHtml(getString(R.string.text_cant_sign)));
                        return;
                    }
                    Dialog dialog = CustomDailogFactory.showLoadingDialog(mContext);
                    // The trimmed text is sent; the loading dialog is handed to the task together
                    // with the current user.
                    ModifyUserInfoAsyncTask modifyUserInfoAsyncTask =
                            new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext)
                                    .getCurrentUser(), "userName", etUserNickName.getText().toString().trim(), dialog);
                    modifyUserInfoAsyncTask.execute();
                    modifyUserInfoAsyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(int result) {
                            if (result > 0) {
                                // On a positive result the current user held by GlobalInfo takes
                                // the field's text as read at this moment, untrimmed, and the
                                // screen closes.
                                GlobalInfo.getInstance(mContext).getCurrentUser().setUserName(etUserNickName.getText().toString());
                                getActivity().finish();
                            } else {
                                // -13 gets an extra network-error toast; every non-positive
                                // result, -13 included, then shows the failure dialog.
                                if (result == -13) {
                                    FragmentRenameNickName.this.showShortToast(getString(R.string.error_network_exception));
                                }
                                showFailDialog();
                            }
                        }
                    });
                } else {
                    etUserNickName.setError(Html.fromHtml(getString(R.string.nick_name_not_null)));
                }

            }
        });

        final TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-applies a limit of 16 through StringUtils on every change.
                StringUtils.setLimitedText(etUserNickName, 16);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text hides the clear icon just like an empty field.
                if (etUserNickName.getText().toString().trim().equals("")) {
                    ivCancel.setVisibility(View.GONE);
                } else {
                    ivCancel.setVisibility(View.VISIBLE);
                }

            }
        };
        // The watcher is attached before the prefill below, so setting the current name also runs
        // it and shows the clear icon when there is a name.
        etUserNickName.addTextChangedListener(mTextWatcher);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUserNickName.setText("");
            }
        });

        // Prefills the current name, then moves the cursor to its end so typing appends to it.
        etUserNickName.setText(GlobalInfo.getInstance().getCurrentUser().getUserName());
        CharSequence text = etUserNickName.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Builds a success dialog from the shared hint layout; its OK button closes the dialog and
     * pops this fragment off the back stack, while the close icon only closes the dialog.
     */
    private void showSuccessDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View tmsView = inflater.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage1 = (TextView) tmsView.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) tmsView.findViewById(R.id.iv_close);
        tvMessage1.setText(mContext.getString(R.string.modify_success));
        CommonButton btn = (CommonButton) tmsView.findViewById(R.id.dialog_ok);
        btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn.resetText(mContext.getString(R.string.back));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), tmsView, false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                getFragmentManager().popBackStack();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    /**
     * Uses the same hint layout with the failure text; the button and the close icon only dismiss
     * it, leaving the user on this screen to try again.
     */
    private void showFailDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View tmsView = inflater.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage1 = (TextView) tmsView.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) tmsView.findViewById(R.id.iv_close);
        tvMessage1.setText(mContext.getString(R.string.modify_fail));
        CommonButton btn = (CommonButton) tmsView.findViewById(R.id.dialog_ok);
        btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn.resetText(mContext.getString(R.string.back));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), tmsView, false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshUI() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * The lifecycle overrides from here on only log the event and defer to the superclass.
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

}
