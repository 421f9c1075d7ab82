/*
 * Builds the account screen as a fragment: it inflates its layout, binds the row and label views,
 * and attaches click handlers that open settings, user editing, quick-print templates, the draft
 * box and history. The current user comes from the GlobalInfo singleton and is re-read on every
 * onResume(), which fills in the name, number, avatar, device count and feedback dot. The labels
 * and listeners depend on onCreateView() having run first, because that is where every view field
 * is assigned. onActivityResult() adjusts the material count label when a result comes back for
 * request code 20.
 */
package cn.quavero.cubinote.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.quickprint.QuickPrintTemplateActivity;
import cn.quavero.cubinote.scrip.ScripHistoryActivity;
import cn.quavero.cubinote.settings.DraftBoxActivity;
import cn.quavero.cubinote.settings.SettingsActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.UserEditActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FragmentMe extends BaseFragment {

    /**
     * Returned as the fragment name and passed as the log tag in each lifecycle log call.
     */
    public static  String TAG = "FragmentMe";
    public static String KEY_MYMILEAGE = "myMileage";
    public static String KEY_MYRANK = "myRank";
    private ImageView ivUserHead;
    private TextView tvMaterialCount;
    private TextView tvMileageCount;
    private TextView tvSubscribeCount;
    private TextView tvUserName;
    private TextView tvGuGuNum;
    private TextView tvDeviceCount;
    private ImageView ivDotRed;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Android needs a public no-argument constructor so it can recreate the fragment by
     * reflection; this one leaves the base-class fields at whatever the base default constructor
     * sets.
     */
    public FragmentMe() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG,"____onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onCreateView");
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself. It is stored before findViewById() and setListener() run, and
        // setListener() dereferences the fields that findViewById() fills, so these calls must
        // stay in this order.
        mView = inflater.inflate(R.layout.fragment_my,container,false);
        findViewById();
        setListener();
        return mView;
    }

    @Override
    protected void findViewById() {
        // Every cast must match the element type in fragment_my; a mismatch throws
        // ClassCastException when the view is created.
        llMeEdit = (LinearLayout) findViewById(R.id.ll_me_edit);
        rlMaterial = (RelativeLayout) findViewById(R.id.rl_material);
        rlMileage = (RelativeLayout) findViewById(R.id.rl_mileage);
        rlMySubscribe = (RelativeLayout) findViewById(R.id.rl_mysubscrib);
        rlMyDevice = (RelativeLayout) findViewById(R.id.rl_mydevice);
        rlQuickPrintTemplate= (RelativeLayout) findViewById(R.id.rl_quick_print_template);
        rlDraftBox= (RelativeLayout) findViewById(R.id.rl_my_draft_box);
        rlHistory = (RelativeLayout) findViewById(R.id.rl_my_history);
        ivUserHead = (ImageView) findViewById(R.id.iv_user_pic);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvGuGuNum = (TextView) findViewById(R.id.tv_gugu_num);
        rlSetting = (RelativeLayout) findViewById(R.id.rl_setting);
        llGuGuNumCopy = (LinearLayout) findViewById(R.id.ll_gugu_num_copy);
        tvMileageCount = (TextView) findViewById(R.id.mymileage_count);
        tvMaterialCount = (TextView) findViewById(R.id.mymaterial_count);
        tvSubscribeCount = (TextView) findViewById(R.id.mysubscrib_count);
        tvDeviceCount = (TextView) findViewById(R.id.mydevice_count);
        ivDotRed = (ImageView) findViewById(R.id.iv_feedback_dot_red);
    }

    @Override
    protected void setListener() {
        rlMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


		rlMileage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});


        rlMySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Opens settings with extra fragmentNumber 5 for a result under request code 18.
        // onActivityResult below only acts on code 20, so a result from this request gets only the
        // base-class handling.
        rlMyDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when the network check returns true; otherwise the click
                // does nothing here.
                if (WifiAdmin.IsNetworkAvailable(getActivity(), true, getActivity())) {//有网络才可以点
                    Intent intent = new Intent(getActivity(),SettingsActivity.class);
                    intent.putExtra("fragmentNumber",5);
                    startActivityForResult(intent,18);
                }
            }
        });

        llGuGuNumCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current user the click does nothing; otherwise the user's GgNumber is
                // put on the clipboard.
                if (GlobalInfo.getInstance(mApplication).getCurrentUser() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(GlobalInfo.getInstance(mApplication).getCurrentUser().getGgNumber());
                    // The clipboard is read back, and the success toast is shown only when that
                    // text equals the number that was set.
                    if (clipboard.getText().equals(GlobalInfo.getInstance(mApplication).getCurrentUser().getGgNumber())) {
                        CommonAPI.getInstance().showToastMsg(getActivity(), getString(R.string.copy_success));
                    }
                }


            }
        });

        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WifiAdmin.IsNetworkAvailable(getActivity(), true, getActivity())){//有网络才可以点
                    startActivity(SettingsActivity.class);
                }
            }
        });

        ivUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WifiAdmin.IsNetworkAvailable(getActivity(), true, getActivity())){//有网络才可以点
                    startActivity(UserEditActivity.class);
                }
            }
        });

        rlQuickPrintTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct-connect mode is checked first, so in that mode the user gets the
                // switch-to-network toast and the network check is never reached.
                if(WifiAdmin.getInstance(mContext).isDerectConnecMode()){
                    Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) return;
                Intent intent = new Intent(getActivity(),QuickPrintTemplateActivity.class);
                startActivity(intent);
            }
        });
        rlDraftBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity through the host activity, with no request code and no
                // result.
                Intent intent = new Intent(getActivity(), DraftBoxActivity.class);
                getActivity().startActivity(intent);
            }
        });

        rlHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ScripHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData() {
        // Builds the label by appending the "piece" string to the count, e.g. 3 devices gives "3"
        // followed by that string. It is called from onResume(), so the count is refreshed each
        // time the fragment resumes.
        tvDeviceCount.setText(DevicesManage.getInstance().getDeviceCount() + getResources().getString(R.string.piece));
    }

    @Override
    protected void refreshUI() {

    }

    /**
     * Passes the application, activity and context to the base class; the listeners and onResume()
     * use mApplication and mContext from there.
     */
    public FragmentMe(BaseApplication mApplication, Activity mActivity, Context mContext) {


        super(mApplication, mActivity, mContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG," onHiddenChanged"+hidden);
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG," onResume");
        super.onResume();



        // When there is no current user, the name and number labels keep whatever text they
        // already had.
        if (GlobalInfo.getInstance(mApplication).getCurrentUser()!=null) {
            tvUserName.setText(GlobalInfo.getInstance(mApplication).getCurrentUser().getUserNameFroShow());
            tvGuGuNum.setText(getString(R.string.gugu_num) + " " +GlobalInfo.getInstance(mApplication).getCurrentUser().getGgNumber());
        }

        // The avatar is loaded only when pic is non-null and longer than one character, so an
        // empty or one-character value leaves the image view unchanged. The inner check repeats
        // the user lookup through mContext before Glide dereferences pic.
        if(GlobalInfo.getInstance(mApplication).getCurrentUser()!=null && GlobalInfo.getInstance(mApplication).getCurrentUser().getPic() != null && GlobalInfo.getInstance(mApplication).getCurrentUser().getPic().length() > 1) {
            if (GlobalInfo.getInstance(mContext).getCurrentUser()!=null) {
                // Glide keeps memory caching on, caches only the decoded resource on disk, and
                // skips the fade animation. The default head icon is shown while loading and also
                // if the load fails.
                Glide.with(mContext)
                        .load(GlobalInfo.getInstance(mContext).getCurrentUser().pic)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.icon_default_head)
                        .error(R.drawable.icon_default_head)
                        .into(ivUserHead);
            }
        }

        // Runs after the user fields so the device count is refreshed on every resume, not only on
        // first creation.
        initData();

        // The red dot follows the shared hasNewFeedback flag on every resume; GONE also removes
        // the dot's layout space rather than just hiding it.
        if(GlobalInfo.getInstance().hasNewFeedback){
            ivDotRed.setVisibility(View.VISIBLE);
        }else{
            ivDotRed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG," onPause");
        super.onPause();
    }

    /**
     * The base count from which onActivityResult subtracts deleted entries; as an int field it
     * starts at 0. For example, materialNum 10 and deleteNum 3 shows "7" followed by the entries
     * string.
     */
    int materialNum;
    RelativeLayout rlMySubscribe;
    RelativeLayout rlMaterial;
    RelativeLayout rlMileage;
    RelativeLayout rlMyDevice;
    RelativeLayout rlHistory;
    RelativeLayout rlQuickPrintTemplate;
    RelativeLayout rlDraftBox;
    RelativeLayout rlSetting;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the platform constant -1, reached here through the activity instance.
        if (resultCode == getActivity().RESULT_OK) // 此处的 RESULT_OK 是系统自定义得一个常量
        {

            if (requestCode == 20) {

                // If the result intent has no deleteNum extra, 0 is used and the label shows
                // materialNum unchanged.
                int deleteNum= data.getIntExtra("deleteNum",0);
                tvMaterialCount.setText((materialNum-deleteNum)+getResources().getString(R.string.entries));
            }

        } else {
            // Any non-OK result, including a cancelled one, falls through to this log line and
            // leaves the labels as they are.
            CommonAPI.PrintLog("onActivityResult","返回的resultCode出错");
        } //判断返回标志
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG," onDestroy");
        super.onDestroy();
    }


    /**
     * Tapping this container copies the user's number to the clipboard; its listener is set in
     * setListener().
     */
    LinearLayout llGuGuNumCopy;
    LinearLayout llMeEdit;

}
