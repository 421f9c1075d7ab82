/*
 * Loads one image, lets the user rotate, crop, draw on, filter and tune it, then prints it or
 * saves it as a draft. init finds the image in the launching intent and decodes it off the main
 * thread into sourceBitmap576Px and firstBitMap. initProcessImage then builds
 * bitmapAfterProcess576Px, the bitmap that is shown, printed and saved. Filter picks and slider
 * releases rebuild it through reloadImage, while crop and drawing results return to
 * onActivityResult and are decoded again by doImage. Slider values live in static ImageUtil
 * fields, and the global saveDraftFlag marks unsaved edits so back() can offer to save.
 */
package cn.quavero.cubinote.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.adpter.FilterIconListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.HorizontalListView;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.imageStudio.GetImagePath;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.image_filter.EdgeFilter;
import cn.quavero.cubinote.image_filter.FilterInfo;
import cn.quavero.cubinote.image_filter.ImageEnhanceFilter;
import cn.quavero.cubinote.image_filter.NegativeFilter;
import cn.quavero.cubinote.image_filter.NeonFilter;
import cn.quavero.cubinote.image_filter.ProcessImageAsyncTask;
import cn.quavero.cubinote.image_filter.ReliefFilter;
import cn.quavero.cubinote.image_filter.ResizeImageAsyncTask;
import cn.quavero.cubinote.image_filter.SketchFilter;
import cn.quavero.cubinote.image_filter.ThresholdFilter;
import cn.quavero.cubinote.image_filter.WordEnhanceFilter;
import cn.quavero.cubinote.notebook.NotebookActivity;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.DrawingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the BaseActivity hooks findViewById, setListener, init and reLayout; onCreate calls
 * the first three in that order.
 */
public class EditImageActivity extends BaseActivity {

    //当前的保存模式
    private int currentSaveMode = SAVE_DRAFT_FIRST;

    //第一次首次保存，进行添加草稿操作
    public static final int SAVE_DRAFT_FIRST = 1;

    //打印的不是新生成的草稿的情况下，即编辑一个已有的草稿的情况，点击保存进行修改草稿记录操作
    public static final int SAVE_DRAFT_MODIFY = 2;

    private ImageView ivBack;

    private ImageView ivDelete; //当前废弃，不显示删除按钮

    private ImageView ivSave;

    private ImageView ivPrint;

    private CommonButton btnSetImportant;

    private RelativeLayout importantTagView;
    private ImageView importantView;


    /**
     * Mirrors the important toggle. It is pushed to the shared EditingScrip on each toggle and
     * once at the end of init, so the draft starts unmarked.
     */
    private boolean isImportant = false;

    //当前处理的滤镜信息，默认滤镜即正常黑白，所以默认对象是null
    private FilterInfo currentFilterInfo = null;
    /**
     * Filled in init in the order the strip shows. Index 0 is the default entry with a null
     * filter. After init and after every pick, exactly one entry has isSelected set.
     */
    private List<FilterInfo> filterArray = new ArrayList<>();

    HorizontalListView listViewFilter;
    FilterIconListAdapter filterAdapter;

    //色彩滤镜及下面的滑动部分是否显示标示
    private boolean isSelectEffect = false;

    //色彩滤镜部布局内控件
    ImageView ebtnRotato, ebtnEffects, ebtnGraffiti, ebtnCrop;
    private ImageView imageView;
    LinearLayout llImgFilter, llImgEnhance;

    SeekBar sbLight, sbContrast, sbRadius, sbCG;

    private TextView tvRatio;
    private ImageView ivReset; //重置按钮
    private View line; //滤镜底部的点击与滑动的分割线

    /**
     * Set only from the first decode in init. Reset copies it back into sourceBitmap576Px, which
     * undoes later rotations, crops and drawings.
     */
    Bitmap firstBitMap;

    /**
     * Holds the launching screen's name, or the photo marker for shared images; init compares it
     * with WebPrintActivity.TAG to decide whether to scale for display.
     */
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised before anything loads, so leaving after an image has been processed prompts to
        // save even with no edits.
        GlobalInfo.getInstance().saveDraftFlag = true;
        setContentView(R.layout.activity_edit_image);
        // Must run before setListener and init, because both use the view fields it fills.
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the VM for a garbage collection; no bitmap is recycled here.
        recycleImage();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void recycleImage() {
        System.gc();
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivDelete = (ImageView) findViewById(R.id.iv_edit_delete);
        // Deletion is not offered on this screen.
        ivDelete.setVisibility(View.GONE);
        ivSave = (ImageView) findViewById(R.id.iv_edit_save);
        ivPrint = (ImageView) findViewById(R.id.iv_edit_print);
        btnSetImportant = (CommonButton) findViewById(R.id.edit_top_important_btn);
        btnSetImportant.resetText(getString(R.string.important));
        btnSetImportant.setSelectColor(false, false, R.color.common_btn_important, R.color.common_btn_normal);
        importantTagView = (RelativeLayout) findViewById(R.id.edit_top_important_tag);
        // Hidden because isImportant starts false; the important button's listener shows it.
        importantTagView.setVisibility(View.GONE);
        importantView = (ImageView) findViewById(R.id.edit_top_important_iv);
        LanguageUtil.showImportant(this, importantView);
        initImageFilterView();
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hardware back key goes through the same back(), so both paths share the save
                // prompt.
                back();
            }
        });
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves without closing, so the user stays on the screen; the back prompt uses the
                // same method with true to close after saving.
                saveImageDraft(false);
            }
        });

        ivPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs a target user on the shared EditingScrip; without one the click
                // does nothing. The device picker calls back with the chosen device and a print
                // setting, and the setting goes straight to printImageScrip.
                if (EditingScrip.getInstance(EditImageActivity.this).getToUser()!=null){
                    SelectDeviceUtil.selectDevice(EditingScrip.getInstance(EditImageActivity.this).getToUser().getUserId(), EditImageActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                        @Override
                        public void returnDeviceInfo(Device device, int printCDS) {
                            if (device != null){
                                ImageObject imageObject = getImageInfo();
                                // getImageInfo is null until a processed bitmap exists, for
                                // example while the first decode is still running.
                                if(null != imageObject) {
                                    EditingScrip.getInstance(getApplicationContext()).printImageScrip(EditImageActivity.this, EditImageActivity.this, imageObject, 5, "", printCDS);
                                }
                                // Clears the effect toggle state, so the next effects tap opens
                                // the filter panel again instead of closing it.
                                isSelectEffect = false;
                                ebtnEffects.setBackgroundResource(R.color.white);
                            }
                        }
                    });
                }
            }
        });

        btnSetImportant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isImportant){//取消重要
                    isImportant = false;
                    btnSetImportant.setUnimportant();
                    importantTagView.setVisibility(View.GONE);
                }else{//设置重要
                    isImportant = true;
                    btnSetImportant.setImportant();
                    importantTagView.setVisibility(View.VISIBLE);
                }
                // The shared draft is updated on every toggle, not only on save.
                EditingScrip.getInstance(EditImageActivity.this).setImportant(isImportant,getApplicationContext());
            }
        });


        // The tool buttons and sliders used here were found by initImageFilterView during
        // findViewById.
        initImageFilterListener();
        setSeekbarListener();

    }

    @Override
    protected void init() {
        // The slider values are static ImageUtil fields, so without this reset they would keep
        // whatever an earlier visit to this screen left.
        seekbarInit();
        filterArray.add(new FilterInfo(R.drawable.filter_null, null, getString(R.string.image_default), false));
        // Entries flagged as enhance (word and image enhance) get the raw bitmap and show the
        // enhance panel. All other entries get a copy adjusted by brightness and contrast and show
        // the filter panel; see reloadImage.
        filterArray.add(new FilterInfo(R.drawable.filter_word, new WordEnhanceFilter(), getString(R.string.word_enhance), true));
        filterArray.add(new FilterInfo(R.drawable.filter_img, new ImageEnhanceFilter(), getString(R.string.Image_enhance), true));
        filterArray.add(new FilterInfo(R.drawable.filter_sketch, new SketchFilter(), getString(R.string.image_sketch), false));
        filterArray.add(new FilterInfo(R.drawable.filter_edge, new EdgeFilter(), getString(R.string.image_edge), false));
        filterArray.add(new FilterInfo(R.drawable.filter_neon, new NeonFilter(), getString(R.string.image_neon), false));
        filterArray.add(new FilterInfo(R.drawable.filter_threshold, new ThresholdFilter(), getString(R.string.image_threshold), false));
        filterArray.add(new FilterInfo(R.drawable.filter_relief, new ReliefFilter(), getString(R.string.image_relief), false));
        filterArray.add(new FilterInfo(R.drawable.filter_negative, new NegativeFilter(), getString(R.string.image_negative), false));
        //默认滤镜
        filterArray.get(0).isSelected = true;
        // currentFilterInfo must never be null after this point, because the effects toggle and
        // reloadImage read isEnhance and filter from it.
        currentFilterInfo = filterArray.get(0);

        Intent intent = getIntent();
        if (intent != null) {

            GuGuUser user = GlobalInfo.getInstance(this).getCurrentUser();
            //判断是否登录了,如果没登陆,提示并关闭此页面
            if (null == user) {
                // Without a logged-in user nothing can be printed or saved, so the screen closes
                // before any image loads.
                Toast.makeText(getApplicationContext(), getString(R.string.should_login_app), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            //其他app分享过来的内容
            String uriString = intent.getDataString();
            // This branch runs only on a fresh launch with no data URI and no source set yet, that
            // is, a send-style share carrying EXTRA_STREAM or EXTRA_TEXT.
            if(uriString == null && sourceImageUri == null && fromActivity == null){
                String sharedStr = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                Uri imgUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imgUri != null) { // 判断是否为图片类型
                    LogUtils.Printjay("share uri--"+ imgUri.getPath() +  "share text--"+sharedStr);
                    // A shared image targets the current user. If loadDevicesFromShare leaves any
                    // devices in the list, it also targets the first one. The screen then treats
                    // the image as coming from the gallery.
                    sourceImageUri = Uri.parse(imgUri.toString());
                    fromActivity = photo;
                    EditingScrip.getInstance(getApplicationContext()).setToUser(user);
                    DevicesManage.getInstance().loadDevicesFromShare(this);
                    ArrayList<Device> devices = DevicesManage.getInstance().getDeviceList();
                    if( devices != null && !devices.isEmpty()){
                        EditingScrip.getInstance(this).setToDevice(devices.get(0));
                    }
                } else if(sharedStr != null && sharedStr.length() > 0) {
                    DevicesManage.getInstance().loadDevicesFromShare(this);
                    Intent i = new Intent(EditImageActivity.this, NotebookActivity.class);
                    i.putExtra("userId", GlobalInfo.getInstance(EditImageActivity.this).getCurrentUser().getUserId());
                    i.putExtra(Intent.EXTRA_TEXT, sharedStr);
                    i.putExtra("fromActivity", "EditImageActivity");
                    EditImageActivity.this.startActivity(i);
                    EditImageActivity.this.finish();
                    return;
                }
            } else if(uriString != null && sourceImageUri == null && fromActivity ==null){
                // A data URI on the intent is handled like a shared image, with the same user and
                // device targeting.
                Uri imgUri = Uri.parse(uriString);
                if (imgUri != null){
                    LogUtils.Printjay("share uri--"+ imgUri.getPath() + "no share text");
                    sourceImageUri = Uri.parse(imgUri.toString());
                    fromActivity = photo;
                    EditingScrip.getInstance(getApplicationContext()).setToUser(user);
                    DevicesManage.getInstance().loadDevicesFromShare(this);
                    ArrayList<Device> devices = DevicesManage.getInstance().getDeviceList();
                    if( devices != null && !devices.isEmpty()){
                        EditingScrip.getInstance(this).setToDevice(devices.get(0));
                    }
                }
            }

            if (sourceImageUri == null && fromActivity == null) {
                // In-app callers pass the image as the imageUriKey string and name themselves in
                // fromActivity. This runs only when neither share branch set a source.
                sourceImgUriStr = intent.getStringExtra("imageUriKey");
                if (!StringUtils.isNullOrEmpty(sourceImgUriStr)) {
                    sourceImageUri = Uri.parse(sourceImgUriStr);
                }
                fromActivity = intent.getStringExtra("fromActivity");
            }

            if (sourceImageUri != null) {
                CommonAPI.PrintLog("ImageFilterActivity imageUri=" + sourceImageUri.toString());
                // Decoding and resizing run in ResizeImageAsyncTask behind a loading dialog; a
                // null result is reported as a load failure.
                Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
                ResizeImageAsyncTask task = new ResizeImageAsyncTask(this, sourceImageUri, true, dialog);
                task.execute();
                task.setOnTaskReturnListener(new ResizeImageAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Both fields hold the same bitmap instance here, which makes
                            // firstBitMap the reset point for later edits.
                            sourceBitmap576Px = bitmap;
                            firstBitMap = bitmap;
                            initProcessImage();
                            //需要打印适配，对于网页的截图进行相应缩小再展示
                            Bitmap showBitmap = bitmap;
                            // Web-print captures taller than GlobalInfo.imageMinHeight are zoomed
                            // only for display. When initProcessImage's task returns, its callback
                            // sets the view to its own full-size result, and that result is what
                            // gets printed or saved.
                            if (fromActivity.equals(WebPrintActivity.TAG) && showBitmap.getHeight() > GlobalInfo.imageMinHeight) {
                                showBitmap = ImageUtil.zoomImage(showBitmap, showBitmap.getWidth(), GlobalInfo.imageMinHeight);
                            }
                            imageView.setImageBitmap(showBitmap);
                            //图片裁剪提醒
                            if (intent.getBooleanExtra("default_cut", false)) {
                                // The caller asks for this with the default_cut extra, which
                                // offers a crop right after the image loads.
                                imageCutHint();
                            }
                        } else {
                            showShortToast(getString(R.string.image_load_fail));
                        }
                    }
                });
            } else {
                showShortToast(getString(R.string.image_load_fail));
            }
        } else {
            showShortToast(getString(R.string.image_load_fail));
        }
        // Runs even when the image failed to load, so the filter strip and important state are
        // always set up; only the early returns above skip it.
        loadImageFilter();
        EditingScrip.getInstance(this).setImportant(isImportant,getApplicationContext());
    }

    /**
     * Raw imageUriKey extra; it stays empty unless an in-app launch supplies it.
     */
    String sourceImgUriStr = "";

    /**
     * 初始化图片处理界面
     */
    public void initImageFilterView() {
        // Only looks up views; it is called from findViewById before any listener is attached.
        line = findViewById(R.id.line_do_img);
        ivReset = (ImageView) findViewById(R.id.img_reset);
        ebtnCrop = (ImageView) findViewById(R.id.iv_crop);
        ebtnGraffiti = (ImageView) findViewById(R.id.iv_graffiti); //涂鸦页面跳转
        tvRatio = (TextView) findViewById(R.id.tv_ratio);
        imageView = (ImageView) findViewById(R.id.imgfilter);
        listViewFilter = (HorizontalListView) findViewById(R.id.hListviewFilter);
        ebtnEffects = (ImageView) findViewById(R.id.bt_effects);
        ebtnRotato = (ImageView) findViewById(R.id.bt_contrast);
        llImgFilter = (LinearLayout) findViewById(R.id.ll_img_filter);
        llImgEnhance = (LinearLayout) findViewById(R.id.ll_img_enhance);
        sbLight = (SeekBar) findViewById(R.id.light_seekbar);
        sbContrast = (SeekBar) findViewById(R.id.contrast_seekbar);
        sbRadius = (SeekBar) findViewById(R.id.radius_seekbar);
        sbCG = (SeekBar) findViewById(R.id.cg_seekbar);
    }

    /**
     * 图片处理的相关设置监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tool tap first hides the filter list and both slider panels; only the effects
            // case can show them again.
            listViewFilter.setVisibility(View.GONE);
            llImgFilter.setVisibility(View.GONE);
            llImgEnhance.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.bt_contrast://旋转

                    // Rotation needs a processed bitmap; before the first processing finishes it
                    // only shows a failure toast.
                    if (bitmapAfterProcess576Px != null) {
                        //原图和preimage都做旋转
                        bitmapAfterProcess576Px = ImageUtil.adjustPhotoRotation(bitmapAfterProcess576Px,
                                90);
                        // Rotating the source too keeps later filter reloads, which start from
                        // sourceBitmap576Px, in the new orientation. firstBitMap is not rotated,
                        // so reset returns the original orientation.
                        sourceBitmap576Px = ImageUtil.adjustPhotoRotation(sourceBitmap576Px, 90);
                        imageView.setImageBitmap(bitmapAfterProcess576Px);
                        // A rotation counts as an unsaved edit for back().
                        GlobalInfo.getInstance().saveDraftFlag = true;

                        isSelectEffect = false;
                        ebtnEffects.setBackgroundResource(R.color.white);
                    } else {
                        showShortToast(getString(R.string.image_do_fail));
                    }
                    break;
                case R.id.bt_effects://色彩滤镜
                    // Each tap flips between showing and hiding the strip, its panel and the
                    // divider line.
                    isSelectEffect = !isSelectEffect;
                    if (isSelectEffect) {
                        ebtnEffects.setBackgroundResource(R.drawable.dot_solid_gray);
                        listViewFilter.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        // The panel shown under the strip follows the current filter: enhance
                        // filters use llImgEnhance and all others use llImgFilter.
                        if (currentFilterInfo.isEnhance) {
                            llImgFilter.setVisibility(View.GONE);
                            llImgEnhance.setVisibility(View.VISIBLE);
                        } else {
                            llImgFilter.setVisibility(View.VISIBLE);
                            llImgEnhance.setVisibility(View.GONE);
                        }
                    } else {
                        ebtnEffects.setBackgroundResource(R.color.white);
                        listViewFilter.setVisibility(View.GONE);
                        llImgFilter.setVisibility(View.GONE);
                        llImgEnhance.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_graffiti://涂鸦
                    // The drawing screen gets the processed bitmap through GlobalInfo, not through
                    // the intent. Its result comes back to onActivityResult with request code 8.
                    GlobalInfo.getInstance(getApplicationContext()).setBitmapTemp(bitmapAfterProcess576Px);
                    Intent intent = new Intent(getApplicationContext(), DrawingActivity.class);
                    intent.putExtra("fromActivity", "EditImageActivity");
                    startActivityForResult(intent, 8);
                    isSelectEffect = false;
                    ebtnEffects.setBackgroundResource(R.color.white);
                    break;
                case R.id.iv_crop:
                    //复制一份图片，再进行裁剪
                    Uri uri = ImageUtil.copyImageByUri(sourceImageUri, EditImageActivity.this);
                    if (uri != null) {
                        CommonAPI.PrintLog("image uriAfterCopy = " + uri.getPath());
                        sourceImageUri = uri;
                    }
                    cropImageUri(sourceImageUri, 2);

                    isSelectEffect = false;
                    ebtnEffects.setBackgroundResource(R.color.white);

                    break;
            }
        }
    };

    private void initImageFilterListener() {
        ebtnRotato.setOnClickListener(onClickListener);
        ebtnEffects.setOnClickListener(onClickListener);
        ebtnGraffiti.setOnClickListener(onClickListener);
        ebtnCrop.setOnClickListener(onClickListener);
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekbarInit();
                // Reset puts the sliders back to their defaults and restores the first decoded
                // image. reloadImage(true) then filters firstBitMap with the filter still
                // selected, so the filter choice survives a reset.
                sourceBitmap576Px = firstBitMap;
                reloadImage(true);
            }
        });

    }

    /**
     * Height limit in pixels, checked in doImage after the width is compressed; a taller image is
     * rejected with a toast and the previous image stays.
     */
    final int IMAGE_MAX_HEIGHT = 5000;

    /**
     * 初始化SeeyBar参数
     */
    private void seekbarInit() {
        // Slider progress maps onto these static values: brightness and contrast equal the
        // progress, while radius and maxCG equal progress plus 2, so progress 0 gives 2.
        // setProgress can fire the listeners, which write the same values back.
        ImageUtil.brightness = 127;
        ImageUtil.contrast = 127;
        ImageUtil.radius = 2;
        ImageUtil.maxCG = 2;
        sbLight.setProgress(127);
        sbContrast.setProgress(127);
        sbRadius.setProgress(0);
        sbCG.setProgress(0);
    }

    private void reloadImage(boolean doPreProcess) {
        // Marks the draft dirty before anything else, even when there turns out to be no source to
        // process.
        GlobalInfo.getInstance().saveDraftFlag = true;
        Dialog dialog = CustomDailogFactory.showLoadingDialog(EditImageActivity.this);
        ProcessImageAsyncTask task = null;
        // doPreProcess true (reset) starts again from firstBitMap. False (a filter pick or a
        // slider release) uses sourceBitmap576Px, which carries rotations, crops and drawings.
        Bitmap src = doPreProcess ? firstBitMap : sourceBitmap576Px;
        if (src == null) {
            dialog.dismiss();
            showShortToast(getString(R.string.image_do_fail));
            return;
        }
        // Enhance filters get src unchanged. Every other filter, including the null default, gets
        // src after getBmpByLightAndContrast.
        task = new ProcessImageAsyncTask(this, currentFilterInfo.isEnhance ? src :
                ImageUtil.getBmpByLightAndContrast(src), currentFilterInfo.filter, false, dialog);
        task.execute();
        task.setOnTaskReturnListener(new ProcessImageAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(Bitmap bitmap) {
                if (bitmap != null) {
                    //回收旧的处理图
                    if (bitmapAfterProcess576Px != null) {
                        bitmapAfterProcess576Px.recycle();
                    }
                    bitmapAfterProcess576Px = null;
                    System.gc();
                    bitmapAfterProcess576Px = bitmap;
                    imageView.setImageBitmap(bitmapAfterProcess576Px);
                } else {
                    showShortToast(getString(R.string.image_do_fail));
                }
            }
        });
    }

    private void cropImageUri(Uri uri, int requestCode) {
        // A null URI returns without launching anything.
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            // With return-data false, the crop result is read from the output location;
            // onActivityResult never reads the returned intent for this request.
            intent.putExtra("return-data", false);
            if (CommonAPI.isAndroidVersionMinN()) {
                String path = GetImagePath.getPath(this, uri);
                if (StringUtils.isNullOrEmpty(path)) {
                    showShortToast(getString(R.string.image_do_fail));
                    return;
                }
                uri = ImageUtil.getUriForFile(EditImageActivity.this, new File(path));
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The crop result goes to crop_temp in the external cache, and cropImagePath keeps
                // its path for onActivityResult. Every activity that can handle the crop intent is
                // granted access to this output URI, because the intent's grant flags cover only
                // its data URI.
                File file = new File(this.getExternalCacheDir(), "crop_temp");
                cropImagePath = file.getAbsolutePath();
                Uri cropUri = ImageUtil.getUriForFile(this, file);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra("output", cropUri);
            } else {
                // Before N the image URI is both input and output, which is why callers crop a
                // copy.
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("output", uri);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results are only logged.
        if (resultCode == -1) {
            switch (requestCode) {
                case 8://返回涂鸦修改的pixel图片
                    // The drawing screen reports success with result 1 and the path of the saved
                    // file. That path becomes the new source URI and is decoded by doImage.
                    int result = data.getIntExtra("result", -1);
                    if (result == 1) {
                        String bitmapPath = data.getStringExtra("bitmapPath");

                        sourceImageUri = Uri.parse(bitmapPath);
                        doImage(sourceImageUri);

                    }
                    break;
                case 4://重新获取pixel图片处理
                    // Only logs; nothing is reloaded for this request code.
                    if (GlobalInfo.getInstance(getContext()).getBitmapTemp() != null) {
                        CommonAPI.PrintLog("onActivityResult resultCode=  GlobalKey.RQ_DEALWITH_IMAGE bitmap!=null");
                    }

                    break;
                case 2://裁剪，用于色彩滤镜
                    Uri realUri = null;
                    // Must match cropImageUri. From N the result is in crop_temp; before N it
                    // overwrote sourceImageUri.
                    if (CommonAPI.isAndroidVersionMinN()) {
                        realUri = Uri.fromFile(new File(cropImagePath));
                    } else {
                        realUri = sourceImageUri;
                    }
                    if (realUri != null) {
                        // doImage reprocesses the crop through initProcessImage with no filter.
                        // The selection is therefore moved back to the default entry, and the
                        // non-enhance panel is shown to match.
                        doImage(realUri);

                        clearSelectedFlag();
                        filterArray.get(0).isSelected = true;
                        filterAdapter.notifyDataSetChanged();

                        currentFilterInfo = filterArray.get(0);
                        llImgFilter.setVisibility(View.VISIBLE);
                        llImgEnhance.setVisibility(View.GONE);
                    }

                    break;
            }
        } else {
            CommonAPI.PrintLog("onActivityResult", "返回的resultCode出错");
        }
    }

    //加载图片，大图按默认宽度压缩后显示
    private void doImage(Uri imgUri) {
        getContentResolver();
        Bitmap bitmap = null;
        try {
            //根据Uri获取bitmap图片的流
            CommonAPI.PrintLog("originalUri=" + imgUri.toString());
            BitmapFactory.Options opts = new BitmapFactory.Options();

            try {
                // A -1 in either dimension skips decoding. bitmap then stays null, nothing below
                // changes, and the current image is kept without a message.
                File file = CommonAPI.getFileByUri(EditImageActivity.this, imgUri);

                int[] imgWh = ImageUtil.getImageWH(file);
                int width = imgWh[0];
                int height = imgWh[1];

                if (width != -1 && height != -1) {

                    // The sample size is the whole number of 700 px steps in the width. For
                    // example, width 2100 gives 3, width 1000 gives 1, and anything under 700
                    // gives 1.
                    int scaleNumber = 2;

                    if (width < 700) {
                        scaleNumber = 1;
                        opts.inSampleSize = scaleNumber;
                    } else {
                        scaleNumber = width / 700;
                        opts.inSampleSize = scaleNumber;
                        CommonAPI.PrintLog("mBitmap options.inSampleSize =" + opts.inSampleSize);
                    }

                    // If that sampling would leave the height under ImageUtil.DEFAULT_IMAGE_WIDTH,
                    // the sample size is recomputed from the height. A result of 0 or 1 decodes at
                    // full size, because BitmapFactory treats values below 1 as 1.
                    if (height / scaleNumber < ImageUtil.DEFAULT_IMAGE_WIDTH) {
                        opts.inSampleSize = height / ImageUtil.DEFAULT_IMAGE_WIDTH;
                    }


                    // try-with-resources closes the stream even when decoding throws.
                    try (FileInputStream input = new FileInputStream(file.getAbsolutePath())) {
                        bitmap = BitmapFactory.decodeStream(input, null, opts);
                    }

                    //如果长宽比是宽屏，则横向排放
                    if (width * 9 >= height * 16) {
                        bitmap = ImageUtil.rotate90(bitmap);

                    }
                    CommonAPI.PrintLog("'4-sample' method bitmap ... " + bitmap.getWidth() + " " + bitmap.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonAPI.PrintLog("createBitmapByScale Exception.", 3);
            } catch (OutOfMemoryError e) {
                CommonAPI.PrintLog("createBitmapByScale OutOfMemoryError.", 3);
            }
            if (bitmap != null) {
                // The width is capped first and the height is checked afterwards, so a tall image
                // is judged at its compressed width.
                if (bitmap.getWidth() > ImageUtil.DEFAULT_IMAGE_WIDTH) {
                    //实际要打印的bitmap
                    bitmap = ImageUtil.compressBitmapWithDefaultWidth(bitmap);
                }
                if (bitmap.getHeight() > IMAGE_MAX_HEIGHT) {
                    showShortToast(getString(R.string.image_too_big));
                } else {
                    //原图的缓存
                    sourceBitmap576Px = bitmap;
                    initProcessImage();
                }
            }
        } catch (Exception e) {
            CommonAPI.PrintLog("getImg", e.toString());
            e.printStackTrace();
        }

    }


    /**
     * 加载图像滤镜条
     */
    private void loadImageFilter() {
        filterAdapter = new FilterIconListAdapter(this, filterArray);
        listViewFilter.setAdapter(filterAdapter);

        listViewFilter.setSelection(0);
        listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is exclusive: all flags are cleared, the tapped entry is set, and the
                // adapter is told to redraw.
                clearSelectedFlag();
                filterArray.get(position).isSelected = true;
                filterAdapter.notifyDataSetChanged();
                currentFilterInfo = filterArray.get(position);
                if (currentFilterInfo.isEnhance) {
                    llImgFilter.setVisibility(View.GONE);
                    llImgEnhance.setVisibility(View.VISIBLE);
                } else {
                    llImgFilter.setVisibility(View.VISIBLE);
                    llImgEnhance.setVisibility(View.GONE);
                }
                // Filters sourceBitmap576Px again with the newly picked filter and the current
                // slider values.
                reloadImage(false);
            }
        });
    }

    /**
     * 当前处理过后的图像，这次或者上次修改过的图像，(转换为576宽度并保存)
     */
    Bitmap bitmapAfterProcess576Px;

    /**
     * 获取图片属性类ImageObject对象
     *
     * @return 处理后的图片对象，没有处理图时为null
     */
    public ImageObject getImageInfo() {
        // Used by print, save and back. A null result means nothing has been processed yet: print
        // and save do nothing, and back closes without prompting.
        if (bitmapAfterProcess576Px != null) {
            ImageObject findOBJ = new ImageObject(bitmapAfterProcess576Px, true, false);
            return findOBJ;
        } else {
            return null;
        }
    }

    /**
     * 保存图片草稿
     */
    private void saveImageDraft(boolean finish) {
        ImageObject imagePlaceInfo = getImageInfo();
        if (imagePlaceInfo != null) {
            // Called on every save, before the draft is added or modified.
            EditingScrip.getInstance(EditImageActivity.this.getApplicationContext()).makeImageScript(EditImageActivity.this, EditImageActivity.this, imagePlaceInfo);
            if (currentSaveMode == SAVE_DRAFT_FIRST) {
                //添加草稿后从数据库取最后一条草稿的id
                EditingScrip.getInstance(EditImageActivity.this.getApplicationContext()).saveImageDraft(EditImageActivity.this, 5, imagePlaceInfo, "");
                //更新当前保存模式为修改模式
                currentSaveMode = SAVE_DRAFT_MODIFY;
                // The new draft's id is taken as the last draft id in the database right after the
                // insert, and later saves modify that row.
                modifyDraftId = DBManager.getInstance(EditImageActivity.this.getApplicationContext()).getLastDraftId();
                if (finish) {
                    finish();
                }
            } else if (currentSaveMode == SAVE_DRAFT_MODIFY) {
                EditingScrip.getInstance(EditImageActivity.this.getApplicationContext()).modifyImageDraft(EditImageActivity.this, modifyDraftId, imagePlaceInfo, "");
                if (finish) {
                    finish();
                }
            }
            // Clearing the global flag stops back() from prompting until another edit raises it.
            // With no processed image this step is skipped and the flag stays raised.
            GlobalInfo.getInstance().saveDraftFlag = false;
        }

    }

    /**
     * Meaningful only once currentSaveMode is SAVE_DRAFT_MODIFY.
     */
    private int modifyDraftId;

    /**
     * Written by cropImageUri on the Android N branch and read back in onActivityResult for crop
     * request code 2.
     */
    String cropImagePath = "";

    public void back() {
        // Prompts only when a processed image exists and the global flag shows unsaved edits. OK
        // saves and then finishes; cancel finishes without saving.
        if (getImageInfo() != null && GlobalInfo.getInstance().saveDraftFlag) {
            CustomDailogFactory.showAlertDialog(EditImageActivity.this, getString(R.string.save_draft_dialog_alert)
                    , new CustomDailogFactory.DialogListener() {
                        @Override
                        public void okBtn() {
                            saveImageDraft(true);
                        }

                        @Override
                        public void cancelBtn() {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and not passed to super, so leaving goes through back() and
        // its save prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marker stored in fromActivity for images received through a share or a data URI.
     */
    private String photo = "Photo_Gallery";

    Bitmap sourceBitmap576Px; //原来的图片,缩放到576.(初始化时缩放一次) ，点击重置按钮会恢复为首次加载的图片
    /**
     * URI of the current source file. It is replaced by the copy made before cropping and by the
     * drawing's saved path, so it can differ from the launch URI.
     */
    Uri sourceImageUri;


    /**
     * 设置SeekBar的监听器
     */
    private void setSeekbarListener() {
        sbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

                // Releasing a slider filters sourceBitmap576Px again. While no image is loaded the
                // release is ignored, but the value set during the drag is kept for later runs.
                if (sourceBitmap576Px != null) {
                    tvRatio.setVisibility(View.GONE);
                    reloadImage(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // The label is visible only while a finger is on a slider and is hidden again on
                // release.
                tvRatio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                ImageUtil.brightness = progress;
                // Shown as a share of 255 in integer maths. For example, progress 127 shows 49%
                // and 255 shows 100%.
                tvRatio.setText(((ImageUtil.brightness * 100) / 255) + "%");
            }
        });
        sbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sourceBitmap576Px != null) {
                    tvRatio.setVisibility(View.GONE);
                    reloadImage(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                tvRatio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                ImageUtil.contrast = progress;
                tvRatio.setText(((ImageUtil.contrast * 100) / 255) + "%");
            }
        });
        sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sourceBitmap576Px != null) {
                    tvRatio.setVisibility(View.GONE);
                    reloadImage(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                tvRatio.setVisibility(View.VISIBLE);
                // Radius and CG show their raw value, not a percentage; onProgressChanged adds 2,
                // so the lowest value is 2.
                tvRatio.setText(ImageUtil.radius + "");
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                ImageUtil.radius = progress + 2;
                tvRatio.setText(ImageUtil.radius + "");
            }
        });
        sbCG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sourceBitmap576Px != null) {
                    tvRatio.setVisibility(View.GONE);
                    reloadImage(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                tvRatio.setVisibility(View.VISIBLE);
                tvRatio.setText(ImageUtil.maxCG + "");
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                ImageUtil.maxCG = progress + 2;
                tvRatio.setText(ImageUtil.maxCG + "");
            }
        });
    }

    public void imageCutHint() {
        // OK follows the same copy-then-crop path as the crop tool button. Cancel and the close
        // icon only dismiss the dialog.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageHintView = inflater.inflate(R.layout.dialog_warn_prompt1, null);
        MyTextView conflictMessage = (MyTextView) imageHintView.findViewById(R.id.tv_message);
        CommonButton okBtn = (CommonButton) imageHintView.findViewById(R.id.dialog_ok);
        CommonButton cancelBtn = (CommonButton) imageHintView.findViewById(R.id.dialog_cancel);
        ImageView closeBtn = (ImageView) imageHintView.findViewById(R.id.iv_close);
        conflictMessage.setText(getResources().getString(R.string.cut_image));
        cancelBtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        okBtn.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
        okBtn.resetText(getString(R.string.sure));
        cancelBtn.resetText(getString(R.string.cancel));
        final Dialog myDialog = CustomDailogFactory.createDialog(this, imageHintView, true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.cancel();
                //复制一份图片，再进行裁剪
                Uri uri = ImageUtil.copyImageByUri(sourceImageUri, EditImageActivity.this);
                if (uri != null) {
                    CommonAPI.PrintLog("image uriAfterCopy = " + uri.getPath());
                    sourceImageUri = uri;
                }
                cropImageUri(sourceImageUri, 2);

                isSelectEffect = false;
                ebtnEffects.setBackgroundResource(R.color.white);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
        myDialog.show();

    }

    /**
     * 每次加载图片都要经过预处理进行亮度及对比度的调整,即进入后第一次进行亮度等信息的调节
     */
    private void initProcessImage() {
        // Runs the processing task over sourceBitmap576Px with a null filter, whatever
        // currentFilterInfo holds. Its result becomes the processed bitmap that is shown, printed
        // and saved.
        Dialog dialog = CustomDailogFactory.showLoadingDialog(EditImageActivity.this);
        ProcessImageAsyncTask task = new ProcessImageAsyncTask(this, sourceBitmap576Px, null, false, dialog);
        task.execute();
        task.setOnTaskReturnListener(new ProcessImageAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    bitmapAfterProcess576Px = bitmap;
                } else {
                    showShortToast(getString(R.string.image_do_fail));
                }
            }
        });
    }

    @Override
    protected void reLayout() {
    }

    private void clearSelectedFlag() {
        // Callers set the new selection and notify the adapter afterwards.
        for (FilterInfo i : filterArray) {
            i.isSelected = false;
        }
    }

}
