/*
 * Lets the user choose what to compose for one recipient, identified by the "userId" intent extra,
 * and then opens the matching editor. init resolves that recipient, stores it on the shared
 * EditingScrip singleton and fills a two-column grid of five options; a tap reaches
 * enterEditOption, which starts a text, QR, notebook or web-print screen or opens an image source
 * dialog. For images, the dialog leads either to a gallery pick (request code 5) or to a camera
 * permission request and a capture (request code 1). onActivityResult then hands the image URI to
 * EditImageActivity through startDoImageActivity. pressCameraType, camamerPath and photoTempUri
 * carry state from the capture launch to its result.
 */
package cn.quavero.cubinote.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.adpter.MainOptionAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.component.GridItemSpaceDecoration;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.MainOptionData;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.notebook.NotebookActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectEditActivity extends BaseActivity {

    /**
     * Also sent as the "fromActivity" extra in startDoImageActivity.
     */
    public static String TAG = "SelectEditActivity";
    private List<MainOptionData> mainOptionDatas = new ArrayList<>();

    private ImageView ivBack;
    private MyTextView titleView;
    RecyclerView mainRecyclerView;
    MainOptionAdapter mainOptionAdapter;
    private int toUserId;
    private GuGuUser toUser;
    private String  toUserName;

    /**
     * The take-picture button sets this to 2 before asking for permission, and the grant callback
     * only launches the camera when it equals 2.
     */
    private int pressCameraType = 0;
    /**
     * Fixed cache file that the camera writes to below Android N and up to Q; onActivityResult
     * looks for it first.
     */
    private String camamerPath = null;
    /**
     * Output URI used above Android Q; onActivityResult falls back to it when no file exists at
     * camamerPath.
     */
    private Uri photoTempUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_edit);
        // The same file is reused for every capture and is deleted before each one, so its
        // existence after a capture shows that this capture wrote it.
        camamerPath =  getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/printImage.jpg";

        // Views must be bound first, because setListener uses ivBack and init uses titleView and
        // mainRecyclerView.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void reLayout() {
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // Falls back to 0 when the extra is absent.
        toUserId = getIntent().getIntExtra("userId",0);
        toUserName = FriendsManage.getInstance().getFriendNameById(this, toUserId);
        titleView.setText(getString(R.string.to) + toUserName);
        // When sending to oneself, the current user object is used directly instead of a lookup in
        // the friends list.
        if (toUserId == GlobalInfo.getInstance(this).getCurrentUser().getUserId()) {
            toUser = GlobalInfo.getInstance(this).getCurrentUser();
        } else {
            toUser = FriendsManage.getInstance().getFriendById(toUserId);
            // An unknown friend id shows a toast and closes the screen; the return keeps
            // EditingScrip and the grid from being set up.
            if (toUser == null) {
                showShortToast(R.string.no_friend);
                finish();
                return;
            }
        }
        // Later editor screens get the recipient through this shared singleton, not through intent
        // extras.
        EditingScrip.getInstance(getApplicationContext()).setToUser(toUser);
        // The order of these entries sets their grid positions; the btnType passed to
        // enterEditOption comes from MainOptionAdapter.
        mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_text, getString(R.string.main_text)));
        mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_picture, getString(R.string.main_image)));
        mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_qr, getString(R.string.main_qr)));
        mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_dairy, getString(R.string.main_diary)));
        mainOptionDatas.add(new MainOptionData(R.drawable.ico_main_web, getString(R.string.main_web)));

        mainOptionAdapter = new MainOptionAdapter(mainOptionDatas, this, new MainOptionAdapter.ClickListener() {
            @Override
            public void click(int btnType) {
                enterEditOption(btnType);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mainRecyclerView.setLayoutManager(layoutManager);
        int gridViewSpace = getResources().getDimensionPixelSize(R.dimen.main_menu_margin);
        // The column count given here matches the layout manager's 2 spans.
        mainRecyclerView.addItemDecoration(new GridItemSpaceDecoration(gridViewSpace, 2, true));
        mainRecyclerView.setAdapter(mainOptionAdapter);

    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) this.findViewById(R.id.iv_back);
        titleView = (MyTextView) this.findViewById(R.id.tv_title_left);
        mainRecyclerView = this.findViewById(R.id.select_edit_list);
    }

    public void clearCheckedFlag(ArrayList<Device> deviceArray) {
        for (Device device : deviceArray) {
            device.setChecked(false);
        }
    }

    public void enterEditOption(int btnType) {
        EditingScrip.getInstance(this).getToDevice();
        //清除图片的类型
        EditingScrip.getInstance(getApplicationContext()).setScripTypeInfo(null);
        // Any btnType outside 1 to 5 does nothing.
        switch (btnType) {
            case 1: {
                Intent intent = new Intent(this, EditTextBoardActivity.class);
                intent.putExtra("fromActivity", "SelectEditActivity");
                startActivity(intent);
            }
            break;
            case 2: {
                // The notebook gets the recipient id rather than a "fromActivity" marker.
                Intent intent = new Intent(context, NotebookActivity.class);
                intent.putExtra("userId", toUserId);
                startActivity(intent);
            }
            break;
            case 3: {
                Intent intent = new Intent(this, EditQrCodeActivity.class);
                intent.putExtra("fromActivity", "SelectEditActivity");
                startActivity(intent);
            }
            break;
            case 4: {
                // The web print screen opens only when WifiAdmin reports a usable network;
                // otherwise nothing is started here.
                if (WifiAdmin.IsNetworkAvailable(this, true, this)) {
                    Intent intent = new Intent(this, WebPrintActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case 5: {
                // The image option opens a bottom dialog that offers camera or album instead of
                // starting an activity.
                showGetImageDialog();
            }
            break;

        }
    }

    private void showGetImageDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewGetImage = layoutInflater.inflate(R.layout.dialog_three_button, null);
        LinearLayout btnCancel = (LinearLayout) viewGetImage.findViewById(R.id.dialog_cancel);
        LinearLayout btnOne = (LinearLayout) viewGetImage.findViewById(R.id.dialog_one);
        LinearLayout btnTwo = (LinearLayout) viewGetImage.findViewById(R.id.dialog_two);
        TextView tvTextOne = (TextView) viewGetImage.findViewById(R.id.dialog_one_text);
        TextView tvTextTwo = (TextView) viewGetImage.findViewById(R.id.dialog_two_text);

        tvTextOne.setText(getResources().getString(R.string.take_picture));
        tvTextTwo.setText(getResources().getString(R.string.album));

        final Dialog mDailog = CustomDailogFactory.CreateDialogBottom(this, viewGetImage, true);
        mDailog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDailog.cancel();
            }
        });

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the permission callback that the camera was chosen.
                pressCameraType = 2;
                reqPermission();

                mDailog.cancel();
            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intentFromGallery.setType("image/*"); // 设置文件类型
                // The result arrives in onActivityResult under request code 5.
                startActivityForResult(intentFromGallery, 5);
                mDailog.cancel();

            }
        });
    }

    /**
     * Runs when the camera permission is granted. It deletes the old capture file and then picks
     * the output URI by Android version: from N up to and including Q (API 29), a URI for the
     * cache file from ImageUtil; above Q, FileUtils.getCameraUri, stored in photoTempUri; below N,
     * getImageUri.
     */
    public void reqReadPhoneStateSuccess() {
        if (pressCameraType == 2) {
            if (PictureUtils.isSdcardExisting()) {
                FileUtils.deleteFile(camamerPath);
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //判断是否是AndroidN以及更高的版本
                if (CommonAPI.isAndroidVersionMinN()) {
                    // Lets the receiving app read the content URIs placed in this intent.
                    intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        File cameraFile = new File(camamerPath);
                        this.camamerPath = cameraFile.getAbsolutePath();
                        Uri contentUri = ImageUtil.getUriForFile(SelectEditActivity.this, cameraFile);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    } else {
                        photoTempUri = FileUtils.getCameraUri();
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri);
                    }
                } else {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
                }
                intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // Request code 1 matches the camera case in onActivityResult.
                startActivityForResult(intentFromCapture, 1);
            } else {
                CommonAPI.getInstance().showToastMsg(this, getString(R.string.pls_insert_sdcard));
            }
        }
    }

    public void reqReadPhoneStateFail() {
        showShortToast(R.string.permission_hint_2);
    }

    private void reqPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true when CAMERA is granted and false when it is denied.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
            if (aBoolean) {
                reqReadPhoneStateSuccess();
            } else {
                reqReadPhoneStateFail();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the gallery pick and 1 is the camera capture; other request codes, including 4 from
        // startDoImageActivity, fall through untouched.
        switch (requestCode) {
            case 5: {
                if ((null != data) && (null != data.getData())) {
                    Uri originalUri = data.getData();
                    // Only content: and file: URIs are forwarded; any other scheme is dropped
                    // without feedback.
                    if ((originalUri.getScheme().compareTo("content") == 0) ||
                            (originalUri.getScheme().compareTo("file") == 0)) {
                        startDoImageActivity(originalUri);
                    }
                }
                break;
            }
            case 1:
                // A cancelled or failed capture leaves everything unchanged.
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (PictureUtils.isSdcardExisting()) {
                    // The file exists when the capture went to the cache path (below N, or N
                    // through Q); above Q the image lives behind photoTempUri instead.
                    if (FileUtils.isFileExist(camamerPath)) {
                        Uri uri = Uri.fromFile(new File(camamerPath));
                        if (uri != null) {
                            startDoImageActivity(uri);
                        }
                    } else {
                        if (photoTempUri != null) {
                            startDoImageActivity(photoTempUri);
                        }

                    }
                } else {
                    CommonAPI.getInstance().showToastMsg(getApplicationContext(), getString(R.string.pls_insert_sdcard));
                }
                break;


        }
    }

    /**
     * Below N it returns a plain file URI; on N and above it returns the URI that ImageUtil builds
     * for the same cache file.
     */
    private Uri getImageUri() {
        Uri imageUri;
        if (CommonAPI.isAndroidVersionMinN()) {
            File file = new File(camamerPath);
            FileUtils.getRealFilePath(ImageUtil.getUriForFile(getApplicationContext(), file), getApplicationContext());
            imageUri = ImageUtil.getUriForFile(getApplicationContext(), file);
        } else {
            imageUri = Uri.fromFile(new File(camamerPath));
        }
        return imageUri;
    }

    /**
     * Clears any bitmap held in GlobalInfo and passes the URI as a string under "imageUriKey" to
     * EditImageActivity.
     */
    public void startDoImageActivity(Uri imageUri) {
        GlobalInfo.getInstance(getContext()).setBitmapTemp(null);
        CommonAPI.PrintLog("startDoImageActivity imageUri=" + imageUri.toString());
        Intent intent = new Intent(SelectEditActivity.this, EditImageActivity.class);
        intent.putExtra("imageUriKey", imageUri.toString());
        intent.putExtra("fromActivity", TAG);
        startActivityForResult(intent, 4);
    }
}
