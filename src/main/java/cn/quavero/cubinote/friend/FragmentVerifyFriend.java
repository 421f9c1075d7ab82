/*
 * Lets the signed-in user write and send a friend verification message to one other user, whose id
 * arrives in the fragment arguments. onCreateView reads the arguments, then binds views through
 * findViewById and wires clicks through setListener. Tapping send validates the text and calls
 * sendVerifyMessage, which hands a Base64-encoded Message to SendFriendVerifyAsyncTask and turns
 * the returned code into a success or failure dialog. Leaving the screen, by the back icon or the
 * success dialog, finishes the host activity when the fragment was opened from NewQrScanActivity,
 * and otherwise pops the fragment back stack.
 */
package cn.quavero.cubinote.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.BitmapCache;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.CircleNetworkImageView;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.PrefixedEditText;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.qr.NewQrScanActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class FragmentVerifyFriend extends BaseFragment {

	/**
	 * Returned by getFragmentName and used as the tag for every log line in this class.
	 */
	private String TAG = "FragmentVerifyFriend";
	private ImageView ivBack;
	private TextView tvBack;
	private ImageView ivCancel;
	private TextView tvTitle;
	private TextView tvSend;
	private PrefixedEditText etVerifyContent;
	private RelativeLayout rlfriendInfo;
	private TextView tvFriendName;
	private CircleNetworkImageView ivFriendPic;
	/**
	 * Recipient of the verification message, read from the "userId" argument; it stays 0 when the
	 * arguments are missing or lack that key.
	 */
	private int friendUserId;

	ImageLoader imageLoader;
	RequestQueue queue;
	/**
	 * Caller marker from the "activity_add_friend" argument; when it equals NewQrScanActivity.TAG,
	 * leaving this screen finishes the activity instead of popping the back stack.
	 */
	private String from;
	/**
	 * Public no-argument constructor, which the framework needs in order to recreate the fragment.
	 */
	public FragmentVerifyFriend(){
		
	}
	public FragmentVerifyFriend(BaseApplication BaseApplication, Activity activity, Context context) {
		super(BaseApplication, activity, context);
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
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		tvBack = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSend = (TextView) findViewById(R.id.tv_right);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle.setText(getString(R.string.friend_verify));
		etVerifyContent = (PrefixedEditText) findViewById(R.id.et_verify_content);

		tvBack.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.send);

		rlfriendInfo = (RelativeLayout) findViewById(R.id.rl_friend_info);
		tvFriendName = (TextView) findViewById(R.id.tv_friend_name);
		ivFriendPic = (CircleNetworkImageView) findViewById(R.id.iv_friend_pic);
		// The default message is the hint_verify_friend_default text followed by the current
		// user's name; with no signed-in user the name part is empty, so only the hint text
		// appears.
		String name="";
		if (GlobalInfo.getInstance(getActivity()).getCurrentUser() != null)
			name=GlobalInfo.getInstance(getActivity()).getCurrentUser().userName;
		etVerifyContent.setText(getString(R.string.hint_verify_friend_default)+name);
	}

	@Override
	protected void setListener() {
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the field is cleared, a send tap hits the empty-text check instead of
				// sending.
				etVerifyContent.setText("");
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In direct-connect mode, as reported by WifiAdmin, sending is refused with a
				// toast and nothing else happens.
				if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
					Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
					return;
				}
				// Text that is empty after trimming, such as three spaces, puts an error on the
				// field and sends nothing; the trimmed text is what sendVerifyMessage encodes.
				if (TextUtils.isEmpty(etVerifyContent.getText().toString().trim())) {
					etVerifyContent.setFocusable(true);
					etVerifyContent.setError(getString(R.string.hint_verify_should_no_null));
				} else {
					sendVerifyMessage();
				}
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputUtil.hideKeyboard(getActivity(), etVerifyContent);
				// equals is called on the constant, so a null from is handled and falls through to
				// popBackStack.
				if(NewQrScanActivity.TAG.equals(FragmentVerifyFriend.this.from)){
					getActivity().finish();
				}else {
					getFragmentManager().popBackStack();
				}
			}
		});
	}

	/**
	 * Builds a Message from the trimmed text, the current user's id and friendUserId, serializes
	 * it with toJson and runs SendFriendVerifyAsyncTask together with a loading dialog. A
	 * signed-in user is required, because getCurrentUser() is dereferenced without a check. Each
	 * call, including a retry from showFailDialog, creates a new task and a new loading dialog.
	 */
	private void sendVerifyMessage() {
		Dialog mDailog = CustomDailogFactory.showLoadingDialog(mActivity);
		Message mMessage = new Message();
		// The trimmed text becomes bytes in the default charset and is Base64-encoded, then every
		// '+' is replaced by '-'. For example, encoded text 'ab+c/d=' is sent as 'ab-c/d=', with
		// '/' and '=' left as they are.
		mMessage.setMsgContent(CommonAPI.base64EncodeBuffer(etVerifyContent.getText().toString().trim().getBytes()).replace("+", "-"));
		mMessage.setUserID(GlobalInfo.getInstance(mActivity).getCurrentUser().getUserId());
		mMessage.setToUserID(friendUserId);

		SendFriendVerifyAsyncTask sendAsyncTask = new SendFriendVerifyAsyncTask(getActivity(), mMessage.toJson(),mDailog);
		sendAsyncTask.execute();
		sendAsyncTask.setOnTaskReturnListener(new SendFriendVerifyAsyncTask.OnTaskReturnListener() {
			@Override
			public void returnResult(int result) {
				// Codes 0 and 8 both show the success dialog, 40 and 48 the user_on_login message,
				// 99 the hint_user_no_exist message, and any other value the generic
				// message_send_fail text.
				switch (result) {
					case 99:
						showFailDialog(getString(R.string.hint_user_no_exist),mActivity,getActivity());
						break;
					case 0:
					case 8:
						showSuccessDialog(mActivity,getActivity());
						break;
					case 40:
					case 48:
						showFailDialog(getString(R.string.user_on_login),mActivity,getActivity());

						break;
					default:
						showFailDialog(getString(R.string.message_send_fail),mActivity,getActivity());
						break;
				}
			}
		});
	}

	/**
	 * Shows the sent confirmation with a back button. That button closes the dialog and leaves the
	 * screen in the same way the back icon does, but only when activity is non-null. The close
	 * icon only dismisses the dialog, so the user stays on this screen.
	 */
	private void showSuccessDialog(Context context,final Activity activity) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mLayoutInflater.inflate(R.layout.dialog_hint2,
				null);
		TextView tvMessage = (TextView) mCustomView.findViewById(R.id.tv_message);
		ImageView ivClose = (ImageView) mCustomView.findViewById(R.id.iv_close);
		tvMessage.setText(context.getString(R.string.hint_verify_has_sended));
		CommonButton dialogOk = (CommonButton) mCustomView
				.findViewById(R.id.dialog_ok);
		dialogOk.setSelectColor(true, false,
				R.color.common_btn_select,
				R.color.common_main);
		dialogOk.resetText(context.getString(R.string.back));
		final Dialog mDialog = CustomDailogFactory.createDialog(activity,
				mCustomView, false);
		dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				if (activity != null) {
					if(NewQrScanActivity.TAG.equals(FragmentVerifyFriend.this.from)){
						getActivity().finish();
					}else {
						getFragmentManager().popBackStack();
					}
				}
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
	 * Uses the same layout as the success dialog, but the button reads send_again. It dismisses
	 * the dialog and calls sendVerifyMessage again with whatever text the field holds at that
	 * moment; the close icon only dismisses.
	 */
	private void showFailDialog(String msg, Context context, Activity activity) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mLayoutInflater.inflate(R.layout.dialog_hint2,
				null);
		TextView tvMessage = (TextView) mCustomView.findViewById(R.id.tv_message);
		ImageView ivClose = (ImageView) mCustomView.findViewById(R.id.iv_close);
		tvMessage.setText(msg);
		CommonButton dialogOk = (CommonButton) mCustomView
				.findViewById(R.id.dialog_ok);
		dialogOk.setSelectColor(true, false,
				R.color.common_btn_select,
				R.color.common_main);
		dialogOk.resetText(context.getString(R.string.send_again));
		final Dialog mDialog = CustomDailogFactory.createDialog(activity,
				mCustomView, false);
		dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				sendVerifyMessage();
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
	 * Nothing is loaded here; all setup runs from onCreateView.
	 */
	@Override
	protected void initData() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	protected void refreshUI() {

	}

	/**
	 * Arguments are read first. setListener must run after findViewById, because it attaches
	 * listeners to the views that findViewById assigns, and those fields would still be null
	 * before it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonAPI.PrintLog(TAG, " onCreateView");
		mView = inflater.inflate(R.layout.fragment_verify_friend, container, false);
		if (getArguments() != null){
			friendUserId = getArguments().getInt("userId");
			this.from=getArguments().getString("activity_add_friend");
		}

		// A Volley ImageLoader is built over the shared request queue from GlobalInfo and the
		// BitmapCache held for the application context.
		queue = GlobalInfo.getInstance(mContext).getRequestQueue();
		imageLoader = new ImageLoader(queue, BitmapCache.getInstance(mContext.getApplicationContext()));
		findViewById();
		setListener();
		// The friend-info block is hidden, so only the message editor is shown.
		rlfriendInfo.setVisibility(View.GONE);
		return mView;
	}

	/**
	 * This override and the lifecycle overrides below it only log their event and call super.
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
