/*
 * Shows the signed-in user's profile and lets the user edit it: each row opens
 * ModifyUserInfoActivity with a "property" key naming the field, and the avatar row offers camera
 * capture or a gallery pick. Either image source runs through the system crop activity, which
 * writes to a temporary file; the cropped bitmap is then shown and uploaded as Base64. On
 * creation, a background task loads the occupation and hobby lists, caches them in
 * SharedPreferences and on the global user, and resolves the current user's occupation and hobby
 * names for display. In direct-connect mode, every row except back is blocked with a toast.
 */
package cn.quavero.cubinote.user;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.component.CircleImageView;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.GetImagePath;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.webservice.WebService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen flow: onCreate sets up paths and views, onResume re-reads the current user and fills the
 * fields, and click handlers start either ModifyUserInfoActivity or the avatar pipeline (chooser
 * dialog, camera or gallery, crop, upload).
 */
public class UserEditActivity extends BaseActivity {


    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request code for a camera result arriving through onActivityResult; the camera started by
     * reqReadPhoneStateSuccess reports to takePhotoLauncher instead.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code given to the crop intent; its result reaches onActivityResult and then
     * showResizeImage.
     */
    private static final int RESIZE_REQUEST_CODE = 2;
    /**
     * File name of the camera capture inside the avatar temp folder that init creates; combined
     * there into camamerPath.
     */
    private static final String IMAGE_FILE_NAME = "header.jpg";
    private MyTextView tvBack;
    private MyTextView tvTitle;
    private MyTextView tvRight;
    private ImageView ivBack;
    /**
     * True while no chooser dialog is open. createShareDialog clears it on show and the dismiss
     * listener sets it again, so repeated taps on the avatar row cannot stack dialogs.
     */
    private boolean iconDialogState = true;

    /**
     * Content URI for crop_temp.jpg, set by init. Below Android N it is the crop output, and
     * showResizeImage reads the file behind it.
     */
    private Uri cropUri;
    /**
     * Path of the file the cropper writes. On N and above, cropImageUri replaces it before each
     * crop so that showResizeImage decodes the same file.
     */
    private String cropImagePath = "";

    /**
     * Loading dialog created by init and shown or cancelled by MyTaskForLoadOccupationAndHobby. It
     * stays null in direct-connect mode because init returns early, so both uses check for null.
     */
    private Dialog mDialog;

    RelativeLayout rlNickname;
    private RelativeLayout rlSex, rlCityname, rlPic, rlUserage;
    private CircleImageView imgPic;
    private MyTextView tvSex, tvCityname, tvNickName, tvUserage;
    private MyTextView tvOccupation, tvHobby;

    /**
     * One listener is shared by every row and the back icon. The intent and bd fields are rebuilt
     * on each click, so no state carries over between taps.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        private Intent intent;
        private Bundle bd;

        @Override
        public void onClick(View v) {
            // The direct-connect check is taken fresh from WifiAdmin on each click, so any view
            // other than back only shows a toast and returns while that mode is active.
            if (WifiAdmin.getInstance(context).isDerectConnecMode() && v.getId() != R.id.iv_back) {
                Toast.makeText(context, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.rl_cityname:
                    // isDerectConnect is set once in onCreate; when it is true, the tap is ignored
                    // without a message.
                    if (isDerectConnect) {
                        return;
                    }
                    // If the network check fails, a short toast is shown and no editor opens. The
                    // same guard precedes every edit row below.
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    // ModifyUserInfoActivity chooses which field to edit from the "property"
                    // extra; here it is "cityName". The other rows differ only in this key.
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "cityName");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.rl_nickname:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "userName");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.rl_occupation:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "occupationID");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.rl_hobby:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "hobbyIDs");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                // The avatar row opens the camera/gallery chooser instead of an editor.
                case R.id.rl_pic:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    createShareDialog();
                    break;
                case R.id.rl_sex:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "sex");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.rl_userage:
                    if (isDerectConnect) {
                        return;
                    }
                    if (!WifiAdmin.IsNetworkAvailable(context, true, UserEditActivity.this)) {
                        showShortToast(getString(R.string.network_not_availabl));
                        return;
                    }
                    intent = new Intent(UserEditActivity.this, ModifyUserInfoActivity.class);
                    bd = new Bundle();
                    bd.putString("property", "userAge");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * True only when the external storage state equals MEDIA_MOUNTED; any other state, such as
     * read-only or removed, gives false.
     */
    private boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        // init must run before findViewById: findViewById ends with getData, whose task shows the
        // loading dialog that init creates. setListener comes last because it needs the bound
        // views.
        init();
        findViewById();
        setListener();
        // getPic() is only logged when a current user is stored.
        GuGuUser mUser = GlobalInfo.getInstance(this).getCurrentUser();
        CommonAPI.PrintLog("mUser.getPic()" + (mUser != null ? mUser.getPic() : null));
        // The avatar is loaded only for a picture string longer than one character. An empty or
        // one-character value keeps the layout's image, and a failed load falls back to the
        // default head icon.
        if (mUser != null && mUser.getPic() != null && mUser.getPic().length() > 1) {
            Glide.with(context).load(mUser.getPic()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()
                    .placeholder(R.drawable.icon_default_head)
                    .error(R.drawable.icon_default_head)
                    .into(imgPic);
        }
        // This flag makes the edit rows ignore taps for the rest of this screen's life, and the
        // toast tells the user why.
        if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
            isDerectConnect = true;
            showShortToast(getString(R.string.derect_connect_modify_info));
        }
        // Called with false only for its side effects; the returned availability is not used here.
        WifiAdmin.IsNetworkAvailable(context, false, this);
    }

    /**
     * Builds a bottom dialog with cancel, camera and gallery buttons. A new dialog is inflated on
     * every call, but it is shown only if iconDialogState allows it.
     */
    public void createShareDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_three_button,
                null);
        final LinearLayout ll_dialog_cancel = (LinearLayout) layout.findViewById(R.id.dialog_cancel);
        final LinearLayout ll_dialog_one = (LinearLayout) layout.findViewById(R.id.dialog_one);
        final LinearLayout ll_dialog_two = (LinearLayout) layout.findViewById(R.id.dialog_two);

        final Dialog mDailog = CustomDailogFactory.CreateDialogBottom(this, layout, true);

        // Cancelling or dismissing the dialog ends up here, which re-enables the avatar row for
        // the next tap.
        mDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                iconDialogState = true;
            }
        });
        if (iconDialogState) {
            mDailog.show();
            iconDialogState = false;

        }

        ll_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDailog.cancel();
            }
        });
        ll_dialog_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request completes asynchronously, so the dialog is closed at once
                // and the camera starts later from the permission callback.
                reqPermission();
                mDailog.cancel();
            }
        });
        ll_dialog_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 从相册中获取照片
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Request code 5 marks a gallery pick; onActivityResult handles it under case 5.
                startActivityForResult(intent, 5);
                mDailog.cancel();
            }
        });
    }

    @Override
    protected void findViewById() {
        tvBack = (MyTextView) findViewById(R.id.tv_left);
        tvTitle = (MyTextView) findViewById(R.id.tv_title);
        tvRight = (MyTextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);


        tvTitle.setText(getString(R.string.personal_info));

        // The header shows only the back icon; the left and right text views are hidden on this
        // screen.
        ivBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);

        rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);

        rlCityname = (RelativeLayout) findViewById(R.id.rl_cityname);
        rlPic = (RelativeLayout) findViewById(R.id.rl_pic);
        rlUserage = (RelativeLayout) findViewById(R.id.rl_userage);
        imgPic = (CircleImageView) findViewById(R.id.img_pic);

        tvNickName = (MyTextView) findViewById(R.id.tv_nickname);
        tvSex = (MyTextView) findViewById(R.id.tv_sex);


        tvCityname = (MyTextView) findViewById(R.id.tv_cityname);
        tvUserage = (MyTextView) findViewById(R.id.tv_userage);
        tvOccupation = (MyTextView) findViewById(R.id.tv_occupation);
        tvHobby = (MyTextView) findViewById(R.id.tv_hobby);
        // Loading starts only after every TextView is bound, because the task's onPostExecute
        // calls updateUI on them.
        getData();
    }

    private void getData() {
        // The true argument lets onPreExecute show the loading dialog when one exists.
        new MyTaskForLoadOccupationAndHobby(true).execute();

    }

    @Override
    protected void onResume() {
        CommonAPI.PrintLog("onResume 个人信息");
        super.onResume();
        // Re-read on every resume so that edits saved in ModifyUserInfoActivity appear when the
        // user comes back.
        currentUser = GlobalInfo.getInstance().getCurrentUser();
        updateUI(currentUser);
    }

    private ArrayList<Occupation> occupations;
    private ArrayList<Hobby> hobbys;
    private Occupations mOccupations;
    private Hobbys mHobbys;
    /**
     * Assigned in onResume and read by updateUI and by the occupation/hobby task when it finishes.
     */
    private GuGuUser currentUser;

    public void updateUI(GuGuUser mUser) {
        // A null user leaves all fields as they are.
        if (mUser == null) {
            return;
        }
        tvNickName.setText(mUser.getUserName());
        // Sex codes map "0" to female, "1" to male and "2" to secrecy; any other value leaves the
        // previous text in place.
        if (mUser.sex != null) {
            if (mUser.sex.equals("0")) {
                tvSex.setText(getString(R.string.female));
            } else if (mUser.sex.equals("1")) {
                tvSex.setText(getString(R.string.male));
            } else if (mUser.sex.equals("2")) {
                tvSex.setText(getString(R.string.secrecy));
            }
        }
        if (!"".equals(mUser.getCityName())) {
            tvCityname.setText(mUser.getCityName());
        }
        if (mUser.getUserAge() != null) {
            // Values of at least 10 characters are cut to their first 10. For example, a
            // 19-character value shows characters 0 to 9, while a 7-character value is shown
            // whole.
            if (mUser.getUserAge().length() >= 10) {
                tvUserage.setText(mUser.getUserAge().substring(0, 10));
            } else {
                tvUserage.setText(mUser.getUserAge());
            }
        }
        tvOccupation.setText(mUser.getOccupationName());
        tvHobby.setText(mUser.getCurrentHobby());
    }

    @Override
    protected void setListener() {

        rlPic.setOnClickListener(OnClickListener);
        ivBack.setOnClickListener(OnClickListener);
        rlNickname.setOnClickListener(OnClickListener);
        rlSex.setOnClickListener(OnClickListener);
        rlCityname.setOnClickListener(OnClickListener);
        rlUserage.setOnClickListener(OnClickListener);
        // The occupation and hobby rows have no fields of their own; they are looked up here only
        // to attach the shared listener.
        findViewById(R.id.rl_occupation).setOnClickListener(OnClickListener);
        findViewById(R.id.rl_hobby).setOnClickListener(OnClickListener);
    }


    @Override
    protected void reLayout() {
    }

    @Override
    protected void init() {
        // In direct-connect mode nothing is prepared, so mDialog, cropUri and camamerPath stay
        // unset. The avatar row is blocked in that mode, so the photo flow never reads them.
        if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
            return;
        }
        mDialog = CustomDailogFactory.showLoadingDialog(this);

        // All avatar temp files go under externalCacheDir/quavero_imag/temp, which is created if
        // it is missing.
        File avatarDir = new File(getExternalCacheDir(), "quavero_imag/temp");
        if (!avatarDir.exists()) {
            avatarDir.mkdirs();
        }
        File cropFile = new File(avatarDir, "crop_temp.jpg");
        cropUri = ImageUtil.getUriForFile(this, cropFile);
        cropImagePath = cropFile.getAbsolutePath();
        // Camera output path used on API 29 and below, both when deleting the old capture and when
        // checking for the new one.
        camamerPath = new File(avatarDir, IMAGE_FILE_NAME).getAbsolutePath();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String camamerPath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request are ignored.
        if (resultCode != this.RESULT_OK) {
            return;
        } else {
            Uri mUri = null;
            // 程序返回
            switch (requestCode) {
                // On N and above, the capture is read from camamerPath; below N, it comes from
                // ImageUtil's fixed file. Either way the image is copied before cropping, so the
                // cropper works on its own copy.
                case CAMERA_REQUEST_CODE:
                    if (CommonAPI.isAndroidVersionMinN()) {
                        mUri = Uri.fromFile(new File(camamerPath));
                    } else {
                        mUri = ImageUtil.getImageUri(this, "/quavero_imag", "printImage.jpg");
                    }
                    if (mUri != null) {
                        mUri = ImageUtil.copyImageByUri(mUri,this);
                        cropImageUri(mUri, RESIZE_REQUEST_CODE);
                    }
                    break;
                // The crop result itself is not read from data. showResizeImage decodes the output
                // file, but data must be non-null to reach it.
                case RESIZE_REQUEST_CODE:
                    if (data != null) {
                        showResizeImage(data);
                    }
                    break;
                case 5:
                    String scheme = data.getData().getScheme();
                    // Only content and file URIs are accepted; they are converted, copied and sent
                    // to the crop step like a camera capture.
                    if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0 || scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                        mUri = FileUtils.uriConversion(data.getData(), this);
                        mUri = ImageUtil.copyImageByUri(mUri, this);
                        cropImageUri(mUri, RESIZE_REQUEST_CODE);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }// end onActivityResult

    /**
     * 封装剪切图片
     */
    private void cropImageUri(Uri mUri, int requestCode) {
        Intent tempIntent = new Intent("com.android.camera.action.CROP");
        tempIntent.putExtra("crop", "true");
        tempIntent.putExtra("scale", true);
        tempIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        tempIntent.putExtra("noFaceDetection", true);
        tempIntent.putExtra("return-data", false);
        if (CommonAPI.isAndroidVersionMinN()) {
            // On N and above, mUri is resolved to a file path and rewrapped through
            // ImageUtil.getUriForFile, with read and write grants, so the cropper can open it.
            tempIntent.setDataAndType(ImageUtil.getUriForFile(this, new File(GetImagePath.getPath(this, mUri))), "image/*");
            tempIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            tempIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The output file is crop_temp in the cache root. cropImagePath is updated to match,
            // so showResizeImage reads the file that this crop writes.
            File cropFile = new File(context.getExternalCacheDir(), "crop_temp");
            cropImagePath = cropFile.getAbsolutePath();
            Uri cropUri = ImageUtil.getUriForFile(this, cropFile);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(tempIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Every activity that can handle the crop intent is granted read and write access to
            // the output URI, because whichever one the user picks must be able to write to it.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        } else {
            // Below N the cropper reads the picked or captured copy and writes the cropped result
            // to cropUri from init(), where showResizeImage reads it.
            tempIntent.setDataAndType(mUri, "image/*");
            tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        }
        // The callers in this class always pass RESIZE_REQUEST_CODE, so the result lands in that
        // case of onActivityResult.
        startActivityForResult(tempIntent, requestCode);
    }

    /**
     * 封装剪切成功图片
     */
    private void showResizeImage(Intent data) {
        Bitmap bitmap;
        // The file to read depends on the same version check that cropImageUri used to choose its
        // output, so writer and reader stay paired.
        if (!CommonAPI.isAndroidVersionMinN()) {
            File file = ImageUtil.getImgFileByUri(this,cropUri);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            if (cropImagePath == null) {
                return;
            }
            bitmap = BitmapFactory.decodeFile(cropImagePath);
        }
        imgPic.setImageBitmap(bitmap);
        Dialog mDialog = CustomDailogFactory.showLoadingDialog(getContext());
        UploadUserPictureAsyncTask uploadUserPictureAsyncTask = new UploadUserPictureAsyncTask(getContext(),

                GlobalInfo.getInstance(getContext()).getCurrentUser(),
                CommonAPI.bitmapToBase64(bitmap), mDialog);
        uploadUserPictureAsyncTask.execute();
        uploadUserPictureAsyncTask
                .setOnTaskReturnListener(new UploadUserPictureAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int resultCode) {
                        // A result of -13 means the network was unavailable, a positive result
                        // means success, and anything else counts as failure.
                        if (resultCode == -13) {
                            showShortToast(getString(R.string.network_not_availabl));
                        } else if (resultCode > 0) {
                            showShortToast(getString(R.string.user_pic_update_success));
                            // After a successful upload, the user's profile is fetched again
                            // through GetUserInfoAsyncTask.
                            GetUserInfoAsyncTask getUserInfoAsyncTask = new GetUserInfoAsyncTask(getContext(),
                                    GlobalInfo.getInstance(getContext()).getCurrentUser());
                            getUserInfoAsyncTask.execute();
                        } else {
                            showShortToast(R.string.user_pic_update_fail);
                        }

                    }
                });
    }

    /**
     * Runs after camera permission is granted. With no storage available, it shows an insert-card
     * toast and does not start the camera.
     */
    public void reqReadPhoneStateSuccess() {
        if (PictureUtils.isSdcardExisting()) {
            // On API 29 and below, the old capture is deleted first, so the existence check in
            // takePhotoLauncher only succeeds for a new photo.
            if(Build.VERSION.SDK_INT<=29) {
                FileUtils.deleteFile(camamerPath);
            }
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The output target depends on the version. Below N it is PictureUtils' URI; from N to
            // API 29 it is a URI for camamerPath; above API 29 it is FileUtils.getCameraUri(), the
            // same URI that the launcher callback reads back.
            if (!CommonAPI.isAndroidVersionMinN()) {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, PictureUtils.getImageUri());
            } else {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if(Build.VERSION.SDK_INT<=29) {
                    File file = new File(camamerPath);
                    camamerPath = file.getAbsolutePath();
                    Uri cameraUri = ImageUtil.getUriForFile(this, file);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                }else{
                    Uri cameraUri = FileUtils.getCameraUri();
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                }
            }
            intentFromCapture.putExtra("android.intent.extra.videoQuality", 0);
            // The result goes to takePhotoLauncher, not onActivityResult.
            takePhotoLauncher.launch(intentFromCapture);
        } else {
            CommonAPI.getInstance().showToastMsg(context, getString(R.string.pls_insert_sdcard));
        }
    }

    public void reqReadPhoneStateFail() {
        showShortToast(R.string.permission_hint_2);
    }

    /**
     * Set in onCreate when direct-connect mode is active; every edit row checks it before acting.
     */
    boolean isDerectConnect = false;

    private void reqPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Asks only for CAMERA. A grant starts the capture and a denial shows the permission hint.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        reqReadPhoneStateSuccess();
                    } else {
                        reqReadPhoneStateFail();
                    }
                });
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // On API 29 and below, cropping starts only if the capture file exists.
                        // Above 29, the camera URI is cropped without an existence check.
                        if (Build.VERSION.SDK_INT <= 29) {
                            if (FileUtils.isFileExist(camamerPath)) {
                                Uri mUri = Uri.fromFile(new File(camamerPath));
                                if (mUri != null) {
                                    cropImageUri(mUri, RESIZE_REQUEST_CODE);
                                }
                            }
                        }else{
                         Uri uri= FileUtils.getCameraUri();
                            cropImageUri(uri, RESIZE_REQUEST_CODE);
                        }
                    }
                }
            });
    /**
     * Fetches the occupation and hobby lists off the main thread, then caches them, resolves the
     * current user's names and refreshes the screen.
     */
    private class MyTaskForLoadOccupationAndHobby extends AsyncTask<String, Integer, String[]> {

        private boolean showDialog;

        public MyTaskForLoadOccupationAndHobby(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            if (mDialog != null && showDialog) {
                mDialog.show();
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            WebService ws = new WebService();
            // Index 0 holds the occupation JSON and index 1 the hobby JSON; onPostExecute reads
            // them by these positions.
            String[] ret = new String[2];
            ret[0] = ws.getOccupation();
            ret[1] = ws.getHobbyJson();

            return ret;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A list that fails to parse is skipped entirely, so nothing is cached or resolved for
            // it.
            mOccupations = Occupations.jsonStrToOccupations(result[0]);
            if (mOccupations != null) {
                occupations = mOccupations.occupations;
                GlobalInfo.getInstance().getCurrentUser().mOccupations = mOccupations;
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "cn.quavero.cubinote", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stored under "occupations" in the "cn.quavero.cubinote" preferences; commit
                // writes synchronously on the main thread.
                editor.putString("occupations", mOccupations.toJson());
                editor.commit();
                // The first occupation whose ID matches the user's sets the user's occupation
                // name; if none matches, the name is left as it was.
                for (int i = 0; i < occupations.size(); i++) {

                    if (currentUser.getOccupationID() == occupations.get(i).getOccupationID()) {
                        currentUser.setOccupationName(occupations
                                .get(i).getOccupationName());
                        break;
                    }
                }
            }
            mHobbys = Hobbys.jsonStrToHobbys(result[1]);
            if (mHobbys != null) {
                hobbys = mHobbys.hobby;
                GlobalInfo.getInstance().getCurrentUser().mHobbys = mHobbys;
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "cn.quavero.cubinote", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("hobbys", mHobbys.toJson());
                editor.commit();

                // Names are joined with single spaces in the order of the hobby list, not the
                // user's ID order. For example, a list [A(3), B(5)] and user IDs [5, 3] give "A
                // B".
                StringBuilder charSequence = new StringBuilder("");
                List<Integer> hobbyIDs = currentUser.getHobbyIDs();
                if (hobbys != null && hobbyIDs != null) {
                    for (int i = 0; i < hobbys.size(); i++) {
                        for (int j = 0; j < hobbyIDs.size(); j++) {
                            if (hobbys.get(i).getHobbyID() == hobbyIDs
                                    .get(j)) {
                                if (charSequence.toString().equals("")) {
                                    charSequence.append(hobbys.get(i).getHobbyName());
                                } else {
                                    charSequence.append(" ").append(hobbys.get(i).getHobbyName());
                                }
                            }
                        }
                    }
                }
                // The joined text replaces the current hobby only when the user has at least one
                // ID and the first ID is not 1; otherwise the existing text is kept.
                if (currentUser.getHobbyIDs() != null
                        && currentUser.getHobbyIDs().size() > 0
                        && (Integer) currentUser.getHobbyIDs().get(0) != 1) {
                    currentUser.setCurrentHobby(charSequence
                            .toString());
                }

            }
            updateUI(currentUser);
            // The loading dialog is cancelled only if it is showing and the activity is not
            // finishing.
            if (mDialog != null && !UserEditActivity.this.isFinishing() && mDialog.isShowing()) {
                mDialog.cancel();
            }
        }
    }
}
