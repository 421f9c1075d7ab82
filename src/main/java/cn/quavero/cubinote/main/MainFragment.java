/*
 * Builds the home screen's grid of six options, sends each tap to an editing activity, and gets
 * images from the camera or the album for the image editor. findViewById fills the option list and
 * adapter, and adapter taps go to enterEditOption. The scan button, the add-device menu item and
 * the take-picture dialog button each set pressCameraType and then call reqPermission. Once CAMERA
 * is granted, reqReadPhoneStateSuccess branches on that stored value. Camera results (request 1)
 * and album results (request 5) return through onActivityResult, which reads camamerPath and
 * photoTempUri and hands a Uri to startDoImageActivity.
 */
package cn.quavero.cubinote.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.adpter.MainOptionAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.component.SpaceItemDecoration;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.MainOptionData;
import cn.quavero.cubinote.emailmap.MyActiveDeviceActivity;
import cn.quavero.cubinote.friend.AddFriendActivity;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.notebook.NotebookActivity;
import cn.quavero.cubinote.qr.NewQrScanActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义首页功能
 */
public class MainFragment extends BaseFragment {

	public static String TAG = "MainFragment";

	private PopupWindow popupWindow;

	private RecyclerView mainRecyclerView;
	private MainOptionAdapter mainOptionAdapter;
	/**
	 * Selects what happens after the CAMERA permission is granted: 0 opens the plain QR scan, 1
	 * opens the device-binding scan, 2 opens the camera. It must be set before reqPermission,
	 * because the asynchronous grant callback reads it only when it fires.
	 */
	private int pressCameraType = 0;

	// 首页6个功能列表数据
	private List<MainOptionData> mainOptionDatas = new ArrayList<>();
	private ImageView iv_scan ;
	private ImageView ivSearch;
	private ImageView ivMore;
	/**
	 * reqReadPhoneStateSuccess may replace this with its absolute path on SDK 29 and below, and
	 * onActivityResult checks whether a file exists here to decide between this path and
	 * photoTempUri.
	 */
	private String camamerPath = FileUtils.getCameraPath();
	/**
	 * Set only on the camera path for SDK levels above 29, and used when no file exists at
	 * camamerPath.
	 */
	private Uri photoTempUri = null;

	// 拍照返回后打开图片编辑
	ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						if (PictureUtils.isSdcardExisting()) {
							if (FileUtils.isFileExist(camamerPath)) {
								Uri originalUri = Uri.fromFile(new File(camamerPath));
								if (originalUri != null) {
									startDoImageActivity(originalUri);
								}
							}
						} else {
							CommonAPI.getInstance().showToastMsg(getActivity(),
									getString(R.string.pls_insert_sdcard));
						}
					}
				}
			});

	public MainFragment(BaseApplication baseApplication, Activity mActivity,
			Context context) {
		super(baseApplication, mActivity, context);
	}

	public MainFragment() {

	}

	@Override
	protected void refreshUI() {

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected void setListener() {
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddPopView(v);
			}
		});
		iv_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scan button runs the permission flow in mode 0 and also closes the add menu
				// if it was ever created.
				pressCameraType = 0;
				reqPermission();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		// The history icon view is reused as the scan button by swapping its image.
		iv_scan = (ImageView)findViewById(R.id.iv_history); //设置成扫一扫
		iv_scan.setImageResource(R.drawable.ico_scan);
		ivSearch = (ImageView)findViewById(R.id.iv_home_search); //右上角搜索
		ivMore = (ImageView)findViewById(R.id.iv_home_more);
		ivSearch.setVisibility(View.GONE);
		mainRecyclerView = (RecyclerView) findViewById(R.id.main_fragment_list);

		// 加载主项数据源
		initData();
	}

	@Override
	protected void initData() {
		// Puts the current user on the shared EditingScrip instance before any option can open an
		// editor.
		EditingScrip.getInstance(getActivity()).setToUser(
				GlobalInfo.getInstance(getActivity()).getCurrentUser());

		// Clearing first keeps repeated calls from adding the six entries a second time.
		mainOptionDatas.clear();
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_text, getString(R.string.main_text)));
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_picture, getString(R.string.main_image)));
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_qr, getString(R.string.main_qr)));
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_dairy, getString(R.string.main_diary)));
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_web, getString(R.string.main_web)));
		mainOptionDatas.add(new MainOptionData(R.drawable.ico_email_print, getString(R.string.main_email)));

		mainOptionAdapter = new MainOptionAdapter(mainOptionDatas,
				getActivity(), new MainOptionAdapter.ClickListener() {
			@Override
			public void click(int position) {
				enterEditOption(position);
			}
		});

		// The dimension resource is converted to pixels and used as the item spacing of the
		// two-column grid.
		int space = getResources().getDimensionPixelSize(R.dimen.main_menu_margin);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		mainRecyclerView.setLayoutManager(gridLayoutManager);
		mainRecyclerView.addItemDecoration(new SpaceItemDecoration(space,space,2,1));
		mainRecyclerView.setAdapter(mainOptionAdapter);
	}

	/**
	 * 编辑内容
	 */
	public void enterEditOption(int position) {
		// Handles values 1 through 6, and any other position does nothing. Every branch that opens
		// an editor first clears the scrip type info on EditingScrip. Branches 4 and 6 proceed
		// only when WifiAdmin.IsNetworkAvailable returns true.
		switch (position) {
		case 1: { // 文字
			EditingScrip.getInstance(getActivity()).setScripTypeInfo(null);
			Intent intent = new Intent(getActivity(),
					EditTextBoardActivity.class);
			intent.putExtra("fromActivity", "MainFragment");
			startActivity(intent);
			break;
		}
		case 2: { // 日常记事

			EditingScrip.getInstance(getActivity()).setScripTypeInfo(null);
			Intent intent = new Intent(getActivity(), NotebookActivity.class);

			// Needs getCurrentUser to return a user, since its id is read directly.
			intent.putExtra("userId", GlobalInfo.getInstance(mContext)
					.getCurrentUser().getUserId());
			startActivity(intent);
			break;
		}
		case 3: { // 二维码
			EditingScrip.getInstance(getActivity()).setScripTypeInfo(null);
			Intent intent = new Intent(getActivity(),
					EditQrCodeActivity.class);
			intent.putExtra("fromActivity", "MainFragment");
			startActivity(intent);
			break;
		}

		case 4: // web打印
			if (WifiAdmin.IsNetworkAvailable(getActivity(), true, getActivity())) {
				EditingScrip.getInstance(getActivity()).setScripTypeInfo(null);
				startActivity(new Intent(getActivity(), WebPrintActivity.class));
			}
			break;
		case 5: {
		    //图像工作室
			EditingScrip.getInstance(getActivity()).setScripTypeInfo(null);
			// Does not open an editor directly; the bottom dialog lets the user pick the camera or
			// the album.
			showGetImageDialog();
			break;
		}
		case 6: //邮件打印
			if (WifiAdmin.IsNetworkAvailable(getActivity(), true, getActivity())) {
				// A flag in the app's private preferences, read with a default of false, so the
				// email alert dialog is shown unless the flag has been stored as true.
				boolean noAlert = getActivity().getSharedPreferences(
						"cn.quavero.cubinote",
						Context.MODE_PRIVATE).getBoolean(
						"noAlertEmail", false);
				if (noAlert) {
					EditingScrip.getInstance(getActivity())
							.setScripTypeInfo(null);
					startActivity(new Intent(getActivity(),
							MyActiveDeviceActivity.class));
				} else {
					CustomDailogFactory
							.showEmailAlertDialog(
									getActivity(),
									new CustomDailogFactory.ClickListener() {
										@Override
										public void ok() {
											// Only confirming the dialog opens the device screen;
											// cancelling it leaves the scrip state unchanged.
											EditingScrip
													.getInstance(getActivity())
													.setScripTypeInfo(null);
											Intent intent = new Intent(
													getActivity(),
													MyActiveDeviceActivity.class);
											startActivity(intent);
										}
									});
				}
			}
			break;
		}
	}

	/**
	 * 显示获取图片弹窗
	 */
	private void showGetImageDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View viewPopu = inflater.inflate(R.layout.dialog_three_button, null);
		final LinearLayout btnCancel = (LinearLayout) viewPopu.findViewById(R.id.dialog_cancel);
		final LinearLayout btnTakePicture = (LinearLayout) viewPopu.findViewById(R.id.dialog_one);
		final LinearLayout btnOpenAlbum = (LinearLayout) viewPopu.findViewById(R.id.dialog_two);
		TextView takePictureTv = (TextView)viewPopu.findViewById(R.id.dialog_one_text);
		TextView openAlbumTv = (TextView)viewPopu.findViewById(R.id.dialog_two_text);
		takePictureTv.setText(getResources().getString(R.string.take_picture));
		openAlbumTv.setText(getResources().getString(R.string.album));

		// The dialog is shown before the listeners are attached; each button cancels it after
		// doing its work.
		final Dialog mDailog =  CustomDailogFactory.CreateDialogBottom(
				getActivity(), viewPopu, true);
		mDailog.show();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDailog.cancel();
			}
		});

		btnTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 2 makes the permission callback start the camera capture.
				pressCameraType = 2;
				reqPermission();
				mDailog.cancel();
			}
		});

		btnOpenAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen image comes back to onActivityResult under request code 5.
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, 5);
				mDailog.cancel();
			}
		});
	}


	/**
	 * 添加设备/好友弹框
	 */
	public void showAddPopView(View view) {
		ViewGroup menuView = (ViewGroup) View.inflate(getActivity(),
				R.layout.pop_add_menu, null);
		final LinearLayout addDeviceView =menuView.findViewById(R.id.ll_add_device);
		final LinearLayout addFriendView = menuView.findViewById(R.id.ll_add_friend);
		final LinearLayout scanView = menuView.findViewById(R.id.ll_scan);
		// The scan entry in this menu is hidden; scanning is reached through iv_scan.
		scanView.setVisibility(View.GONE);

		addDeviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The menu is dismissed before the network check, so a failed check leaves neither
				// the menu nor a new screen open.
				if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
					return;
				}
				// Mode 1 makes the permission callback open the device-binding scan.
				pressCameraType = 1;
				reqPermission();
			}
		});

		addFriendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// In direct-connect mode, adding a friend is refused with a toast before the
				// network check runs.
				if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) { // 直连模式禁止网络打印
					Toast.makeText(mContext, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!WifiAdmin.IsNetworkAvailable(mContext, true, getActivity())) {
					return;
				}
				startActivity(AddFriendActivity.class);
			}
		});

		// The window is focusable and touchable outside, and a background drawable is set, so on
		// older Android releases a touch outside also dismisses it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		CommonAPI.PrintLog("popupWindow.getWidth()="+view.getWidth());
		CommonAPI.PrintLog("((View)view.getParent()).getWidth() ="+((View)view.getParent()).getWidth());
		 // Offset from the parent's left edge. For example, with a parent 1080 px wide, a button
		 // 100 px wide and 120 dp equal to 360 px at density 3, xPos = 1080 - 100 - 360 = 620. The
		 // drop-down is also raised 20 px.
		 int xPos = ((View)view.getParent()).getWidth() - view.getWidth() - CommonAPI.getInstance().dip2px(getActivity(),120f) ;
		CommonAPI.PrintLog("popupWindow xPos="+ xPos);
		popupWindow.showAsDropDown((View)view.getParent(), xPos,-20);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// findViewById must run before setListener, because setListener dereferences ivMore and
		// iv_scan, which findViewById assigns; findViewById also builds the grid through initData.
		mView = inflater.inflate(R.layout.fragment_main, container, false);

		findViewById();
		setListener();

		return mView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	public void reqReadPhoneStateSuccess() {
		// Any pressCameraType value other than 0, 1 or 2 does nothing.
		switch (pressCameraType) {
		case 1:
			if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) { // 直连模式禁止网络打印
				Toast.makeText(mContext, getString(R.string.bind_device_switch_to_network_print), Toast.LENGTH_SHORT).show();
				return;
			}
			// Binding needs a network connection that is not in direct-connect mode, which is why
			// the direct-connect check comes first.
			if (!WifiAdmin.IsNetworkAvailable(mContext, false, getActivity())) { // 非直连模式才能绑定设备
				return;
			}
			Intent addDeviceIntent = new Intent(getActivity().getApplicationContext(), NewQrScanActivity.class);
			addDeviceIntent.putExtra("scan_function","bindDevice");
			getActivity().startActivity(addDeviceIntent);
			// Passing 0 for both animations opens the scanner with no transition.
			getActivity().overridePendingTransition(0, 0);
			break;
		case 2:
			if (!PictureUtils.isSdcardExisting()) {
				CommonAPI.getInstance().showToastMsg(getActivity(),
						getString(R.string.pls_insert_sdcard));
				return;
			}
			// Deleting the old file means the file-exists check in onActivityResult cannot pick up
			// a photo from an earlier capture.
			if(Build.VERSION.SDK_INT <= 29){
				FileUtils.deleteFile(camamerPath);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// When CommonAPI.isAndroidVersionMinN() is false, getImageUri supplies the output Uri;
			// otherwise the Uri depends on the SDK level, as below.
			if(!CommonAPI.isAndroidVersionMinN()){
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						getImageUri());
			}else{
				// Lets the camera app read the content Uri passed as EXTRA_OUTPUT.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授权给相机访问的权限
				if(Build.VERSION.SDK_INT <= 29){
					File file = new File(camamerPath);
					camamerPath = file.getAbsolutePath();
					Uri imgUri = ImageUtil.getUriForFile(getActivity(), file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				}else{
					// Kept in a field so the camera result can open this Uri when no file exists
					// at camamerPath.
					photoTempUri = FileUtils.getCameraUri();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri);
				}

			}
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// Request code 1 matches the camera case in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case 0:
			Intent scanIntent = new Intent(mActivity,NewQrScanActivity.class);
			// Mode 0 starts the same scanner with the "scan" function instead of "bindDevice".
			scanIntent.putExtra("scan_function","scan");
			startActivity(scanIntent);
			getActivity().overridePendingTransition(0, 0);
			break;
		}
	}

	/**
	 * 权限请求失败
	 */
	public void reqReadPhoneStateFail() {
		showShortToast(R.string.permission_hint_2);
	}

	/**
	 * 请求打开对应权限
	 */
	@SuppressLint("CheckResult")
	private void reqPermission() {
		// RxPermissions emits one boolean for the CAMERA request, and the subscription is not
		// kept, hence the lint suppression. Both outcomes are handled inside the callback.
		new RxPermissions(this).request(Manifest.permission.CAMERA)
				.subscribe(granted -> {
					if (granted) {
						reqReadPhoneStateSuccess();
					} else {
						reqReadPhoneStateFail();
					}
				});

	}


	/**
	 * 将InputStream的内容复制到临时文件，返回其路径
	 */
	public static String getPathFromInputStreamUri(Context context, Uri uri) {
		InputStream inputStream = null;
		String filePath = null;

		// Only URIs with an authority are copied; others, and any open or copy that throws an
		// IOException, return null. The stream is closed in finally whether or not the copy
		// succeeds.
		if (uri.getAuthority() != null) {
			try {
				// context.getContentResolver() 获取相对应的 ContentProvider 对象
				inputStream = context.getContentResolver().openInputStream(uri);

				File file = createTemporalFileFrom(inputStream);

				filePath = file.getPath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return filePath;
	}

	/**
	 * 创建临时文件
	 */
	private static File createTemporalFileFrom(InputStream inputStream)
			throws IOException {
		File targetFile = null;

		// A null stream returns a null file without creating a temporary file.
		if (inputStream != null) {
			int read = -1;
			byte[] buffer = new byte[8 * 1024];

			targetFile = createTemporalFile();
			OutputStream outputStream = new FileOutputStream(targetFile);

			// Copies in 8 KiB chunks: for example, a 20000-byte stream is written as 8192, 8192
			// and 3616 bytes before read returns -1.
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}

			outputStream.flush();

			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return targetFile;
	}

	/**
	 * 创建临时的JPG文件
	 */
	private static File createTemporalFile() {
		try {
			// Creates a uniquely named file in the default temporary directory; returns null if
			// creation fails.
			return File.createTempFile("tempPicture", ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Camera case: a cancelled capture is ignored, and a missing SD card shows a toast and
			// returns.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			if (!PictureUtils.isSdcardExisting()) {
				CommonAPI.getInstance().showToastMsg(getActivity(),
						getString(R.string.pls_insert_sdcard));
				return;
			}
			// The file at camamerPath is preferred; photoTempUri is used only when that file is
			// absent.
			if (FileUtils.isFileExist(camamerPath)) {
					Uri originalUri = Uri.fromFile(new File(camamerPath));
					if (originalUri != null) {
						startDoImageActivity(originalUri);
					}
			} else {
				if (photoTempUri != null) {
					startDoImageActivity(photoTempUri);
				}
			}
			break;

		case 5:
			// A cancelled pick brings no data, so the album case stops here.
			if (data == null || data.getData() == null) {
				break;
			}
			// Content URIs are copied to a temporary file, and Uri.parse of that plain path is
			// what the editor receives. File URIs are passed on unchanged, and other schemes open
			// nothing.
			if (data.getData().getScheme().compareTo("content") == 0) {
				String pickedPath = getPathFromInputStreamUri(mContext,
						data.getData());
				if (pickedPath != null) {
					startDoImageActivity(Uri.parse(pickedPath));
				}
			} else if (data.getData().getScheme().compareTo("file") == 0) {
				startDoImageActivity(data.getData());
			}
			break;
		}
	}

	/**
	 * 获取Uri
	 * @return Uri
     */
	private Uri getImageUri() {
		if (CommonAPI.isAndroidVersionMinN()) {
			File file = new File(camamerPath);
			FileUtils.getRealFilePath(ImageUtil.getUriForFile(getActivity(), file),getActivity());
			return ImageUtil.getUriForFile(getActivity(), file);
		}else {
			return Uri.fromFile(new File(camamerPath));
		}
	}

	public void startDoImageActivity(Uri imageUri) {
		// Clears the shared temporary bitmap so the editor starts from the given Uri, which is
		// passed as a string under "imageUriKey". Results for request code 4 match no case in
		// onActivityResult.
		GlobalInfo.getInstance(getContext()).setBitmapTemp(null);
		CommonAPI.PrintLog("startDoImageActivity imageUri="+imageUri.toString());
		Intent intent = new Intent(getActivity(), EditImageActivity.class);
		intent.putExtra("imageUriKey", imageUri.toString());
		intent.putExtra("fromActivity", TAG);
		startActivityForResult(intent, 4);
	}

}
