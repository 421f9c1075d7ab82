/*
 * Lets the user pick one of three sex codes for their profile and save it. findViewById reads the
 * current user's code from GlobalInfo into sexStr and marks the matching row's radio image. Each
 * row's click handler repaints all three images and overwrites sexStr. The save icon sends sexStr
 * through ModifyUserInfoAsyncTask under the field name "sex". Only a positive result copies the
 * code into the in-memory user and closes the activity; any other result shows a failure dialog.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;

//用户个人资料中的性别选择
public class FragmentSelectSex extends BaseFragment {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvSave;
	private ImageView ivInsert,ivBack;

	private String TAG = "FragmentSelectSex";

	private ImageView imgMale; // 男
	private ImageView imgFemale; // 女
	private ImageView imgSecrecy; // 保密
	private RelativeLayout rlMale; // 男item
	private RelativeLayout rlFemale; // 女item
	private RelativeLayout rlSecrecy; // 保密item

	String deviceGuid = null;
	/**
	 * Currently selected sex code, "1", "0" or "2" once a row is tapped; it starts as the user's
	 * stored value, which may be null or any other string.
	 */
	private String sexStr;


	public FragmentSelectSex() {
		super();
	}

	public FragmentSelectSex(BaseApplication app, Activity activity, Context mContext) {
		super(app, activity, mContext);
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
		// mView must be set before findViewById, which looks up views inside it, and setListener
		// in turn needs the fields that findViewById fills.
		mView = inflater.inflate(R.layout.fragment_select_sex, container, false);
		findViewById();
		setListener();
		return mView;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViewById() {
		tvBack=(TextView) findViewById(R.id.tv_left);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvSave=(TextView) findViewById(R.id.tv_right);
		ivInsert=(ImageView) findViewById(R.id.iv_right);
		ivBack=(ImageView) findViewById(R.id.iv_back);
		// The shared title bar hides its two text buttons and shows the icon buttons instead:
		// ivBack leaves the screen and ivInsert saves.
		tvTitle.setText(getString(R.string.selete_sex));
		tvBack.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		tvSave.setVisibility(View.GONE);
		ivInsert.setVisibility(View.VISIBLE);

		rlMale = (RelativeLayout) findViewById(R.id.rl_male);
		rlFemale = (RelativeLayout) findViewById(R.id.rl_female);
		rlSecrecy = (RelativeLayout) findViewById(R.id.rl_secrecy);
		imgMale = (ImageView) findViewById(R.id.img_male);
		imgFemale = (ImageView) findViewById(R.id.img_female);
		imgSecrecy = (ImageView) findViewById(R.id.img_secrecy);
		// The check below uses the same codes as the row handlers: "1" checks the male image, "0"
		// the female image and "2" the secrecy image.
		sexStr=GlobalInfo.getInstance().getCurrentUser().getSex();
		if (sexStr != null) {
			if (sexStr.equals("2")) {
				imgMale.setImageResource(R.drawable.radio_bt_unchecked);
				imgFemale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_checked);
			} else if (sexStr.equals("1")) {
				imgMale.setImageResource(R.drawable.radio_bt_checked);
				imgFemale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_unchecked);
			} else if (sexStr.equals("0")) {
				imgFemale.setImageResource(R.drawable.radio_bt_checked);
				imgMale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_unchecked);
			} else {
				// Any other stored value leaves all three unchecked; a null value skips the whole
				// block, so the images keep whatever the layout sets.
				imgFemale.setImageResource(R.drawable.radio_bt_unchecked);
				imgMale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_unchecked);
			}
		}
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving: a changed sexStr is dropped because the global user is
				// never touched on this path.
				getActivity().finish();
			}
		});
		ivInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Dialog mDialog=  CustomDailogFactory.showLoadingDialog(mContext);
				// Sends sexStr as it is at the moment of the tap, so with no stored value and no
				// row tapped, null is passed to the task.
				ModifyUserInfoAsyncTask mTask = new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),"sex",sexStr,mDialog);
				mTask.execute();
				mTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
					@Override
					public void returnResult(int taskResult) {
						// A positive result counts as success; zero and negatives, including -13,
						// take the failure branch.
						if(taskResult > 0){
							GlobalInfo.getInstance(mContext).getCurrentUser().setSex(sexStr);
							getActivity().finish();
						}else{
							// -13: 网络不可用
							if (taskResult == -13) {

								// For -13 both this toast and the failure dialog appear.
								showShortToast(getString(R.string.network_not_availabl));
							}
							showFailDialog();

						}
					}
				});
			}
		});
		rlMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgMale.setImageResource(R.drawable.radio_bt_checked);
				imgFemale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_unchecked);
				// Tapping a row only changes local state; nothing is sent until the save icon is
				// pressed.
				sexStr = "1";
			}
		});

		rlFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgFemale.setImageResource(R.drawable.radio_bt_checked);
				imgMale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_unchecked);
				sexStr = "0";
			}
		});

		rlSecrecy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgFemale.setImageResource(R.drawable.radio_bt_unchecked);
				imgMale.setImageResource(R.drawable.radio_bt_unchecked);
				imgSecrecy.setImageResource(R.drawable.radio_bt_checked);
				sexStr = "2";
			}
		});

	}

	@Override
	protected void refreshUI() {

	}
	private void showFailDialog(){
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This local mView shadows the fragment's mView field, so the fragment's own inflated view
		// is not replaced.
		View mView = mInflater.inflate(R.layout.dialog_hint2, null);
		TextView dialog_message = (TextView) mView.findViewById(R.id.tv_message);
		ImageView iv_close = (ImageView) mView.findViewById(R.id.iv_close);
		// Builds a one-off dialog from dialog_hint2 with the modify_fail message; both the back
		// button and the close icon cancel it.
		dialog_message.setText(mContext.getString(R.string.modify_fail));
		CommonButton dialog_ok_tv = (CommonButton)mView.findViewById(R.id.dialog_ok);
		dialog_ok_tv.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
		dialog_ok_tv.resetText(mContext.getString(R.string.back));
		final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(),mView,false);
		dialog_ok_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * These lifecycle overrides only log through CommonAPI.PrintLog and then defer to the base
	 * class.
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
