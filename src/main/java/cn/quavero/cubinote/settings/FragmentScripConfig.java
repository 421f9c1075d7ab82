/*
 * Settings screen with two on/off switches for the current user's showPaperHead and showPaperFoot
 * values, plus a row that opens FragmentScripSign. onCreateView inflates the layout.
 * findViewById() then binds the views and sets each switch and its preview section from the user
 * held by GlobalInfo, and setListener() wires the clicks. A switch click checks direct-connect
 * mode and network availability, then sends the inverted value through ModifyUserInfoAsyncTask.
 * Only a positive result code flips the in-memory user, the switch image and the section, and
 * saves the user. onResume reloads the signature text each time, and onDestroy detaches the image
 * drawables.
 */
package cn.quavero.cubinote.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.friend.FragmentAddFriend;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.FragmentScripSign;
import cn.quavero.cubinote.user.ModifyUserInfoAsyncTask;

public class FragmentScripConfig extends BaseFragment {
    private ImageView ivBack;
    private TextView tvTitle, tvBack, tvSend, tvDataTime ;
    RelativeLayout rlSetSign;
    /**
     * Preview sections that are shown or hidden with their switch. Hiding uses INVISIBLE rather
     * than GONE, so they keep their space in the layout.
     */
    private LinearLayout llScripHead, llScripTail ;
    private MyTextView tvSign ;
    private ImageView ivSetTail, ivSetHead, ivLineSign ;
    /**
     * Shows the signature in the footer preview; tvSign carries the same text.
     */
    private TextView tvLogSign ;
    ImageView ivImage ;
    private String TAG = "FragmentScripConfig" ;

    public FragmentScripConfig() {
    }

    public FragmentScripConfig(BaseApplication app, Activity activity, Context context) {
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
        ivImage = (ImageView) findViewById(R.id.iv_scrip_image) ;
        // LanguageUtil chooses the image content from the activity; ivImage is cleared again in
        // onDestroy.
        LanguageUtil.showScripConfigGallery(getActivity(), ivImage) ;
        llScripHead = (LinearLayout) findViewById(R.id.ll_scrip_head) ;
        llScripTail = (LinearLayout) findViewById(R.id.ll_scrip_tail) ;
        rlSetSign = (RelativeLayout) findViewById(R.id.rl_set_sign) ;
        ivSetTail = (ImageView) findViewById(R.id.iv_set_logo_tag) ;
        ivSetHead = (ImageView) findViewById(R.id.iv_set_time_tag) ;
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSign = (MyTextView) findViewById(R.id.tv_set_sign) ;

        tvTitle.setText(getString(R.string.scrip_settings));
        // The title bar shows only the back arrow; the left text and the right send action are
        // hidden.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        tvDataTime = (TextView) findViewById(R.id.tv_datetime) ;
        tvLogSign = (TextView) findViewById(R.id.tv_logo_sign) ;
        ivLineSign = (ImageView) findViewById(R.id.iv_line_sign) ;
        // The initial head switch state comes from hasScripTimer(). When it is on, the head
        // section is visible; when it is off, the section is hidden with INVISIBLE, so the layout
        // does not shift.
        if (GlobalInfo.getInstance(getActivity()).getCurrentUser().hasScripTimer()) {
            llScripHead.setVisibility(View.VISIBLE);
            ivSetHead.setImageResource(R.drawable.switch_on);
        } else {
            ivSetHead.setImageResource(R.drawable.switch_off);
            llScripHead.setVisibility(View.INVISIBLE);
        }
        // The footer switch is set up the same way, but driven by hasScripLogo().
        if (GlobalInfo.getInstance(getActivity()).getCurrentUser().hasScripLogo()) {
            ivSetTail.setImageResource(R.drawable.switch_on);
            llScripTail.setVisibility(View.VISIBLE);
        } else {
            ivSetTail.setImageResource(R.drawable.switch_off);
            llScripTail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setListener() {
        ivSetHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three action rows share these guards. In direct-connect mode, as reported by
                // WifiAdmin, the user is told to switch to network printing. Without a network
                // connection, an error toast is shown. In either case the handler returns and
                // nothing is sent.
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!FragmentAddFriend.isNetworkAvailable(mContext)) {
                    showShortToast(R.string.error_network_exception);
                    return ;
                }
                // The loading dialog is passed to the task; this listener itself never dismisses
                // it.
                Dialog loadingDialog = CustomDailogFactory.showLoadingDialog(mContext);
                // The requested value inverts the stored one: 0 becomes 1, and any non-zero value
                // becomes 0 (for example 1 → 0). It is sent as a string such as "1".
                int isDefaultShowScripHead = 0;
                if (GlobalInfo.getInstance(getActivity()).getCurrentUser().getShowPaperHead() == 0) {
                    isDefaultShowScripHead = 1;
                } else {
                    isDefaultShowScripHead = 0;
                }
                // 执行修改用户信息
                ModifyUserInfoAsyncTask asyncTask =
                        new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),
                                "showPaperHead", "" + isDefaultShowScripHead, loadingDialog);
                asyncTask.execute();

                // A positive code applies the change locally. A code of -13 shows a network error
                // toast. Any other code leaves the UI unchanged.
                asyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int code) {
                        if (code > 0) {
                            // The flip is decided from the current hasScripTimer() reading, not
                            // from the value sent. It sets showPaperHead to 0 or 1, updates the
                            // switch and section to match, and saveUser then persists the user.
                            if (GlobalInfo.getInstance(getActivity()).getCurrentUser().hasScripTimer()) {
                                GlobalInfo.getInstance(getActivity()).getCurrentUser().setShowPaperHead(0);
                                ivSetHead.setImageResource(R.drawable.switch_off);
                                llScripHead.setVisibility(View.INVISIBLE);
                            } else {
                                GlobalInfo.getInstance(getActivity()).getCurrentUser().setShowPaperHead(1);
                                ivSetHead.setImageResource(R.drawable.switch_on);
                                llScripHead.setVisibility(View.VISIBLE);
                            }
                            GlobalInfo.getInstance(getActivity()).getCurrentUser().saveUser(getActivity());
                        } else if (code == -13) {
                            showShortToast(getString(R.string.error_network_exception));
                        }
                    }
                });
            }
        });

        ivSetTail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!FragmentAddFriend.isNetworkAvailable(mContext)) {
                    showShortToast(R.string.error_network_exception);
                    return ;
                }

                Dialog loadingDialog = CustomDailogFactory.showLoadingDialog(mContext);
                // Same inversion as the head switch, applied to showPaperFoot: 0 → 1, anything
                // else → 0.
                int isDefaultShowScripTail = 0;
                if (GlobalInfo.getInstance(getActivity()).getCurrentUser().getShowPaperFoot() == 0) {
                    isDefaultShowScripTail = 1;
                } else {
                    isDefaultShowScripTail = 0;
                }
                // 执行修改用户信息
                ModifyUserInfoAsyncTask asyncTask =
                        new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),
                                "showPaperFoot", "" + isDefaultShowScripTail, loadingDialog);
                asyncTask.execute();

                asyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int code) {
                        if (code > 0) {
                            // The flip is decided by hasScripLogo(), mirroring the head handler,
                            // followed by the same saveUser call.
                            if (GlobalInfo.getInstance(getActivity()).getCurrentUser().hasScripLogo()) {
                                GlobalInfo.getInstance(getActivity()).getCurrentUser().setShowPaperFoot(0);
                                ivSetTail.setImageResource(R.drawable.switch_off);
                                llScripTail.setVisibility(View.INVISIBLE);
                            } else {
                                GlobalInfo.getInstance(getActivity()).getCurrentUser().setShowPaperFoot(1);
                                ivSetTail.setImageResource(R.drawable.switch_on);
                                llScripTail.setVisibility(View.VISIBLE);
                            }
                            GlobalInfo.getInstance(getActivity()).getCurrentUser().saveUser(getActivity());
                        } else if (code == -13) {
                            showShortToast(getString(R.string.error_network_exception));
                        }
                    }
                });

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous entry on the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        rlSetSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!FragmentAddFriend.isNetworkAvailable(mContext)) {
                    showShortToast(R.string.error_network_exception);
                    return ;
                }

                // Passes the same two guards, then swaps in FragmentScripSign via
                // SettingsActivity.replaceFragment. The cast throws if the host activity is not a
                // SettingsActivity.
                FragmentScripSign fragment = new FragmentScripSign() ;
                ((SettingsActivity)getActivity()).replaceFragment(fragment,"",true);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser) ;
    }

    @Override
    protected void initData() {
        // 显示签名
        String signature = GlobalInfo.getInstance(getActivity()).getCurrentUser().getSignature();
        // Both signature views get the same text. The divider line ivLineSign is shown only when
        // the signature has at least one character; otherwise it is removed with GONE.
        tvLogSign.setText(signature);
        tvSign.setText(signature) ;
        if(signature.length() > 0) {
            ivLineSign.setVisibility(View.VISIBLE) ;
        }else {
            ivLineSign.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        // The layout must be inflated into mView before findViewById() binds its views and
        // setListener() attaches to them. initData() is left to onResume, which runs after the
        // view exists.
        mView = inflater.inflate(R.layout.fragment_scrip_settings2, container, false);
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
        // Re-reads the signature on every resume, so a changed signature shows whenever the screen
        // resumes.
        initData();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG, " onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy");
        // Each of the three image views has its drawable's callback cleared and its image and
        // background set to null before super.onDestroy(). After this, the drawables no longer
        // point back at the views.
        Drawable d = ivImage.getDrawable() ;
        if (d != null) d.setCallback(null);
        ivImage.setImageDrawable(null);
        ivImage.setBackgroundDrawable(null) ;

        d = ivSetTail.getDrawable() ;
        if (d != null) d.setCallback(null);
        ivSetTail.setImageDrawable(null);
        ivSetTail.setBackgroundDrawable(null) ;

        d = ivSetHead.getDrawable() ;
        if (d != null) d.setCallback(null);
        ivSetHead.setImageDrawable(null);
        ivSetHead.setBackgroundDrawable(null) ;

        super.onDestroy();
    }
}
