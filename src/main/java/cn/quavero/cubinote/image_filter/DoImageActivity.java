/*
 * Shows an image passed in by URI and lets the user filter, adjust, rotate, crop, draw on, print,
 * insert or upload it. The URI is shrunk by ResizeImageAsyncTask into sourceBitmap576Px (kept also
 * as firstBitMap for Reset). Each ProcessImageAsyncTask run turns sourceBitmap576Px and the
 * selected filter into bitmapAfterProcess576Px, which is shown and used by every output action.
 * Seekbar values live in static fields of ImageUtil, not in the activity. Results go back through
 * GlobalInfo's temp bitmap slot, and the crop and drawing screens report back through
 * onActivityResult request codes 2 and 8.
 */
package cn.quavero.cubinote.image_filter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.adpter.FilterIconListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.HorizontalListView;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.imageStudio.GetImagePath;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.notebook.UploadNoteAsyncTask;
import cn.quavero.cubinote.quickprint.QuickPrintTemplateActivity;
import cn.quavero.cubinote.scrip.DrawingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds three bitmaps at once: the current source, the first loaded copy for Reset, and the latest
 * processed output. Views are bound in findViewById and must exist before setListener, init or
 * loadImageFilter run.
 */
public class DoImageActivity extends BaseActivity {
    /**
     * Filter that reloadImage applies. init sets it to the first entry, which has a null filter;
     * the crop result and list taps change it.
     */
    private FilterInfo currentFilterInfo = null;
    /**
     * Backs the horizontal filter list, so an adapter position is also an index into this list.
     * Exactly one entry is marked selected after every change made here.
     */
    private List<FilterInfo> filterArray = new ArrayList<>();
    /**
     * Caller tag from the "fromActivity" extra; it decides which toolbar buttons show and whether
     * the preview is shrunk.
     */
    private String fromActivity;
    public static final String fromActivityEffect = "doImageWebprintActivity";
    /**
     * Tracks whether the effects panel is open. The effects button toggles it, and rotate, draw,
     * crop and a successful device pick set it back to false.
     */
    private boolean isSelectEffect = false;
    /**
     * True only when the caller is QuickPrintTemplateActivity; the top-right button then uploads
     * instead of returning the bitmap.
     */
    boolean uploadCloud = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views are bound before listeners and init touch them. Seekbar listeners
        // are attached before init, so a changed setProgress inside seekbarInit also runs the
        // listeners. init fills filterArray before loadImageFilter hands it to the adapter.
        setContentView(R.layout.activity_do_image);
        findViewById();
        setListener();
        setSeekbarListener();
        init();
        loadImageFilter();
    }

    @Override
    protected void init() {
        seekbarInit();
        // Nine entries. The last flag marks enhance entries (word and image enhance): they show
        // the enhance panel, and reloadImage gives them the bitmap without the light/contrast
        // step.
        filterArray.add(new FilterInfo(R.drawable.filter_null, null, getString(R.string.image_default), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_word, new WordEnhanceFilter(), getString(R.string.word_enhance),true) );
        filterArray.add(new FilterInfo(R.drawable.filter_img, new ImageEnhanceFilter(), getString(R.string.Image_enhance),true) );
        filterArray.add(new FilterInfo(R.drawable.filter_sketch, new SketchFilter(), getString(R.string.image_sketch), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_edge, new EdgeFilter(), getString(R.string.image_edge), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_neon, new NeonFilter(), getString(R.string.image_neon), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_threshold, new ThresholdFilter(), getString(R.string.image_threshold), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_relief, new ReliefFilter(), getString(R.string.image_relief), false) );
        filterArray.add(new FilterInfo(R.drawable.filter_negative, new NegativeFilter(), getString(R.string.image_negative), false) );

		// Index 0, the null filter, starts selected so the list highlight matches
		// currentFilterInfo.
		filterArray.get(0).isSelected = true;
		currentFilterInfo = filterArray.get(0);

        Intent intent = getIntent();
        if (intent != null) {
            String imgUri = intent.getStringExtra("imageUriKey");
            fromActivity = intent.getStringExtra("fromActivity");

            // printShow defaults to true when the extra is absent and is passed on to
            // DrawingActivity.
            printShow = intent.getBooleanExtra("do_image_print_enable",true);
            llPrint.setVisibility(printShow ? View.VISIBLE : View.GONE);

            // A WeChat caller hides the insert button. A QuickPrintTemplateActivity caller turns
            // on upload mode, hides printing and sets the editing target user to the current user.
            if(fromActivity != null && fromActivity.equals(WebPrintActivity.FROM_WEIXIN_TAG)){
                ivInsert.setVisibility(View.GONE);
            }else if(fromActivity != null && fromActivity.equals("QuickPrintTemplateActivity")){
                uploadCloud = true;
                ivInsert.setImageResource(R.drawable.ico_cloud);
                llPrint.setVisibility(View.GONE);
                EditingScrip.getInstance(getApplicationContext()).setToUser(GuGuUser.getCurrentUser(this));
            }
            if (imgUri != null) {
                sourceImageUri = Uri.parse(imgUri);
                CommonAPI.PrintLog("ImageFilterActivity imageUri="+sourceImageUri.toString());
                Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
                // The result becomes both the working source and firstBitMap, so Reset later
                // returns to this first resized load.
                ResizeImageAsyncTask task = new ResizeImageAsyncTask(this, sourceImageUri, true, dialog);
                task.execute();
                task.setOnTaskReturnListener(new ResizeImageAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            sourceBitmap576Px = bitmap;
                            firstBitMap = bitmap;

                            // initProcessImage runs asynchronously, so the bitmap set just below
                            // shows first and the processed result replaces it when the task
                            // returns.
                            initProcessImage();

                            // For a WebPrintActivity caller, an image taller than
                            // GlobalInfo.imageMinHeight is zoomed to that height for the preview
                            // only; sourceBitmap576Px keeps the full image.
                            Bitmap bmp = fromActivity != null && fromActivity.equals(WebPrintActivity.TAG) && bitmap.getHeight()>GlobalInfo.imageMinHeight?ImageUtil.zoomImage(bitmap,bitmap.getWidth(),GlobalInfo.imageMinHeight):bitmap;
                            imageView.setImageBitmap(bmp);
                            // The "default_cut" extra opens the crop prompt once the image has
                            // loaded.
                            boolean imgCut = intent.getBooleanExtra("default_cut",false);
                            if(imgCut) imageCutHint();
                        } else {
                            // A null bitmap from the resize task is reported as too big, and the
                            // screen closes.
                            showShortToast(getString(R.string.image_too_big));
                            finish();
                        }
                    }
                });
            } else {
                // Without a URI the screen stays open with no bitmap; the seekbar handlers return
                // early while sourceBitmap576Px is null.
                showShortToast(getString(R.string.image_load_fail));
            }
        } else {
            showShortToast(getString(R.string.image_load_fail));
            finish();
        }
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleImage();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void recycleImage() {
        // Only asks the VM for a collection; no bitmap is recycled here.
        System.gc();
    }

    /**
     * Runs the task with a null filter and skips the light/contrast step, then stores and shows
     * the output. Used after the first load and after doImage. Unlike reloadImage, it does not
     * recycle the previous output.
     */
    public void initProcessImage() {
        Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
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

    /**
     * Called before one entry is marked, so only one item is highlighted.
     */
    private void clearSelectedFlag() {
        for(int i=0;i<filterArray.size();++i) {
            filterArray.get(i).isSelected = false;
        }
    }

    /**
     * A tap selects the entry, swaps between the filter and enhance panels, and reprocesses at
     * once with the new filter.
     */
    private void loadImageFilter() {
        filterAdapter = new FilterIconListAdapter( this,filterArray );
        listViewFilter.setAdapter( filterAdapter );
        listViewFilter.setSelection( 0 );

        listViewFilter.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                clearSelectedFlag();
                filterArray.get( position ).isSelected = true;
                filterAdapter.notifyDataSetChanged();

                currentFilterInfo = filterArray.get( position );

                if(currentFilterInfo.isEnhance){
                    llImgFilter.setVisibility(View.GONE);
                    llImgEnhance.setVisibility(View.VISIBLE);
                }else {
                    llImgFilter.setVisibility(View.VISIBLE);
                    llImgEnhance.setVisibility(View.GONE);
                }

                reloadImage(false);
            }
        } );
    }


    /**
     * Every run starts from sourceBitmap576Px, so filters do not stack: picking Sketch and then
     * Edge gives Edge of the source, not of the sketch. Non-enhance filters first get a copy from
     * ImageUtil.getBmpByLightAndContrast, so the brightness and contrast bars only affect them.
     */
    private void reloadImage(boolean isReset) {
        Dialog dialog = CustomDailogFactory.showLoadingDialog(this);

        // On reset the source itself is replaced, so later filter changes also start from the
        // first load, and rotations, crops and drawings are dropped.
        if (isReset) sourceBitmap576Px = firstBitMap;
        Bitmap bitmap = isReset ? firstBitMap: sourceBitmap576Px;
        ProcessImageAsyncTask task = new ProcessImageAsyncTask(this,!currentFilterInfo.isEnhance? ImageUtil.getBmpByLightAndContrast(bitmap) :bitmap, currentFilterInfo.filter, false, dialog );
        task.execute();
        task.setOnTaskReturnListener( new ProcessImageAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult( Bitmap bitmap ) {
                if (bitmap != null) {
                    // This recycles the old processed bitmap before replacing it. It is skipped
                    // when no processed bitmap exists yet.
                    if (bitmapAfterProcess576Px != null) bitmapAfterProcess576Px.recycle();
                    bitmapAfterProcess576Px = null;
                    System.gc();
                    bitmapAfterProcess576Px = bitmap;
                    imageView.setImageBitmap( bitmapAfterProcess576Px );
                } else {
                    showShortToast(getString(R.string.image_do_fail));
                }
            }
        } );
    }

    @Override
    protected void findViewById() {
        line = findViewById(R.id.line_do_img);
        ivPrint = (ImageView) findViewById(R.id.iv_print);
        ivReset = (ImageView) findViewById(R.id.img_reset);
        ebtnCrop = (ImageView) findViewById(R.id.iv_crop);
        ebtnGraffiti = (ImageView) findViewById(R.id.iv_graffiti);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvInsertToEditor = (TextView) findViewById(R.id.tv_right);
        tvRatio = (TextView) findViewById(R.id.tv_ratio);
        ivInsert = (ImageView) findViewById(R.id.iv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        imageView = (ImageView) findViewById(R.id.imgfilter);

        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvInsertToEditor.setVisibility(View.GONE);
        ivInsert.setVisibility(View.VISIBLE);
        ivInsert.setImageResource(R.drawable.ico_insert);
        llPrint = (LinearLayout) findViewById(R.id.ll_print);

        tvTitle.setText(getString(R.string.image_processing));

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

    @Override
    protected void setListener() {
        ivInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload mode sends the processed bitmap; otherwise the bitmap goes back to the
                // caller.
                if(uploadCloud){
                    Dialog dia = CustomDailogFactory.showLoadingDialog(DoImageActivity.this);
                    UploadNoteAsyncTask task = new UploadNoteAsyncTask(DoImageActivity.this,bitmapAfterProcess576Px,dia);
                    task.execute();
                    task.setOnTaskReturnListener(new UploadNoteAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(Integer result) {
                            // 1 means uploaded: set QuickPrintTemplateActivity.isChange and close.
                            // 2 and -13 show their own messages and close. Any other code keeps
                            // the screen open so the user can try again.
                            if(result == 1){
                                showShortToast(R.string.note_upload_success);
                                QuickPrintTemplateActivity.isChange= true;
                                finish();
                            }else if(result == 2){
                                showShortToast(R.string.note_upload_out);
                                finish();
                            }else if(result == -13){
                                showShortToast(R.string.error_network_exception);
                                finish();
                            }else {
                                showShortToast(R.string.upload_fail);
                            }
                        }
                    });
                }else {
                    // The processed bitmap is width-normalized, then put in GlobalInfo's temp slot
                    // for the caller. With no processed bitmap, the screen closes without calling
                    // setResult.
                    if (bitmapAfterProcess576Px != null) {
                        resizeImageAfterRotate();
                        CommonAPI.PrintLog("bitmapAfterProcess576Px h="+bitmapAfterProcess576Px.getHeight()+" w="+bitmapAfterProcess576Px.getWidth());
                        GlobalInfo.getInstance(getContext()).setBitmapTemp(bitmapAfterProcess576Px);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores bar positions and the ImageUtil statics before reprocessing from
                // firstBitMap. The selected filter is kept.
                seekbarInit();
                reloadImage(true);
            }
        });


        ebtnRotato.setOnClickListener(onClickListener);

        ebtnEffects.setOnClickListener(onClickListener);

        ebtnGraffiti.setOnClickListener(onClickListener);

        ebtnCrop.setOnClickListener(onClickListener);

        ivPrint.setOnClickListener(onClickListener);
    }

    /**
     * Shared by rotate, effects, draw, crop and print. Each click first hides the list and both
     * panels, so they reappear only when the effects toggle turns on.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listViewFilter.setVisibility(View.GONE);
            llImgFilter.setVisibility(View.GONE);
            llImgEnhance.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.bt_contrast:
                    // Both the output and the source are rotated so that a later filter change
                    // keeps the orientation. firstBitMap is not rotated, so Reset undoes
                    // rotations.
                    bitmapAfterProcess576Px = ImageUtil.adjustPhotoRotation(bitmapAfterProcess576Px, 90);
                    sourceBitmap576Px = ImageUtil.adjustPhotoRotation(sourceBitmap576Px, 90);
                    imageView.setImageBitmap(bitmapAfterProcess576Px);
                    isSelectEffect = false;
                    ebtnEffects.setBackgroundResource(R.color.white);

                    break;
                case R.id.bt_effects:
                    // Opening the effects panel restores whichever sub-panel matches the current
                    // filter's enhance flag.
                    isSelectEffect = !isSelectEffect;
                    if (isSelectEffect) {
                        ebtnEffects.setBackgroundResource(R.drawable.dot_solid_gray);
                        listViewFilter.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);


                        if(currentFilterInfo.isEnhance){
                            llImgFilter.setVisibility(View.GONE);
                            llImgEnhance.setVisibility(View.VISIBLE);
                        }else {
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
                case R.id.iv_graffiti:
                    // The drawing screen reads the processed bitmap from GlobalInfo's temp slot;
                    // its result comes back as request code 8.
                    GlobalInfo.getInstance(getApplicationContext()).setBitmapTemp(bitmapAfterProcess576Px);
                    Intent intent = new Intent(getApplicationContext(), DrawingActivity.class);
                    intent.putExtra("fromActivity", "DoImageActivity");
                    intent.putExtra("do_image_print_enable",printShow);
                    startActivityForResult(intent, 8);
                    isSelectEffect = false;
                    ebtnEffects.setBackgroundResource(R.color.white);
                    break;
                case R.id.iv_crop:
                    // The crop works on a copy when one can be made; if copyImageByUri returns
                    // null, the current URI is cropped instead. Request code 2 routes the result
                    // to the crop branch.
                    Uri uriAfterCopy=ImageUtil.copyImageByUri(sourceImageUri,DoImageActivity.this);
                    if(uriAfterCopy!=null) {
                        CommonAPI.PrintLog("image uriAfterCopy = "+uriAfterCopy.getPath());
                        sourceImageUri=uriAfterCopy;
                    }
                    cropImageUri(sourceImageUri,2);
                    isSelectEffect = false;
                    ebtnEffects.setBackgroundResource(R.color.white);
                    break;
                case R.id.iv_print:
                    // Printing needs an editing target user, whose userId picks the device. If no
                    // device comes back, nothing is printed and the effects state stays as it is.
                    if(EditingScrip.getInstance(DoImageActivity.this).getToUser() != null){
                        int printerId = EditingScrip.getInstance(DoImageActivity.this).getToUser().userId;
                        SelectDeviceUtil.selectDevice(printerId, DoImageActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                            @Override
                            public void returnDeviceInfo(Device currentDevice, int deviceCount) {
                                if(currentDevice != null){
                                    if (bitmapAfterProcess576Px != null) {
                                        ImageObject imgObj = new ImageObject(bitmapAfterProcess576Px, true, false);
                                        // The edit content is set to a scripImage tag carrying the
                                        // new ImageObject's id before the print call.
                                        EditingScrip.getInstance(getContext()).setEditContent("<scripImage imageID="+imgObj.getImageId()+">");
                                        EditingScrip.getInstance(getApplicationContext()).printImageScrip(DoImageActivity.this,DoImageActivity.this,imgObj, 5,"",deviceCount);
                                    }

                                    isSelectEffect = false;
                                    ebtnEffects.setBackgroundResource(R.color.white);
                                }

                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void resizeImageAfterRotate() {
        // Replaces the processed bitmap with the copy from compressBitmapWithDefaultWidth, which
        // is the one stored for the caller.
        bitmapAfterProcess576Px= ImageUtil.compressBitmapWithDefaultWidth(bitmapAfterProcess576Px);
    }

    /**
     * Set only on the newer-Android path of cropImageUri; the crop branch of onActivityResult
     * reads it back.
     */
    String cropImagePath="";
    /**
     * Sends the system crop intent with return-data off, so the crop writes a file instead of
     * returning pixels. On the newer path the input and output are content URIs from
     * ImageUtil.getUriForFile, and the output is the crop_temp file in the external cache. On the
     * older path the crop writes back over its input URI.
     */
    private void cropImageUri(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);


        if(CommonAPI.isAndroidVersionMinN()){
            File file=new File(GetImagePath.getPath(this,uri));
            Uri uriForFile=ImageUtil.getUriForFile(this, file);
            intent.setDataAndType(uriForFile,"image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            file=new File(context.getExternalCacheDir(),"crop_temp");
            cropImagePath=file.getAbsolutePath();
            uriForFile=ImageUtil.getUriForFile(this, file);
            // The intent already has its data and type, so the query finds the same crop
            // activities that will handle it. Each one gets read and write access to the output
            // URI.
            List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uriForFile);


        }else{
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            CommonAPI.PrintLog("onActivityResult", "返回的resultCode出错");
            return;
        }
        switch (requestCode) {
            case 2: //裁剪图片
                Uri originalUri;
                // Reads the crop output from the same place cropImageUri told the crop to write
                // it.
                if(CommonAPI.isAndroidVersionMinN()){
                    originalUri = Uri.fromFile(new File(cropImagePath));
                }else{
                    originalUri = sourceImageUri; // 获得图片的uri
                }

                if(originalUri!=null){
                    // doImage reprocesses with no filter, so the selection is reset to the first
                    // entry and the plain filter panel to keep the UI in step.
                    doImage(originalUri);
                    clearSelectedFlag();
                    filterArray.get(0).isSelected = true;
                    filterAdapter.notifyDataSetChanged();
                    currentFilterInfo = filterArray.get(0);


                    llImgFilter.setVisibility(View.VISIBLE);
                    llImgEnhance.setVisibility(View.GONE);
                }

                break;
            case 4:
                // Request code 4 only logs when a temp bitmap is present.
                if (GlobalInfo.getInstance(getContext()).getBitmapTemp() != null) {
                    CommonAPI.PrintLog("onActivityResult resultCode=  GlobalKey.RQ_DEALWITH_IMAGE bitmap!=null");
                }
                break;
            case 8:
                int resultType = data.getIntExtra("result", -1);

                // Result type 1 carries the drawing's file path. The path also becomes
                // sourceImageUri, so a later crop starts from the drawing.
                if (resultType == 1) {

                    Uri drawingUri = Uri.parse(data.getStringExtra("bitmapPath"));
                    sourceImageUri = drawingUri;
                    doImage(drawingUri);
                }
                break;
        }
    }

    /**
     * Decodes the file at reduced size, turns very wide images on their side, normalizes the width
     * and makes the result the new source. Any failure leaves the current image in place.
     * firstBitMap is not updated, so Reset returns to the first load, not to the crop or drawing.
     */
    private void doImage(Uri originalUri) {
        getContentResolver();

        try {
            CommonAPI.PrintLog("originalUri="+originalUri.toString());
            Bitmap photoImg = null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            try {
                File imageFile = CommonAPI.getFileByUri(DoImageActivity.this,originalUri);
                int[] wh =ImageUtil.getImageWH(imageFile);
                int w=wh[0];
                int h=wh[1];
                // A -1 in either dimension means the size could not be read; the method returns
                // without changing anything.
                if(wh[0]==-1||wh[1]==-1) return;
                // Example: a width of 2100 gives 2100 / 700 = 3, and a width of 699 gives 1, so
                // the decoded width stays near 700 or above.
                if(w<700){
                    bitmapOptions.inSampleSize = 1;
                }else{
                    bitmapOptions.inSampleSize = w / 700;
                    CommonAPI.PrintLog("mBitmap options.inSampleSize ="+bitmapOptions.inSampleSize);
                }

                // If sampling would bring the height below DEFAULT_IMAGE_WIDTH, the sample is
                // recomputed from the height. This matters for wide images, which are rotated
                // below so that their height becomes the width.
                if(h/bitmapOptions.inSampleSize< ImageUtil.DEFAULT_IMAGE_WIDTH) bitmapOptions.inSampleSize = h / ImageUtil.DEFAULT_IMAGE_WIDTH;

                photoImg = BitmapFactory.decodeStream(new FileInputStream(imageFile.getAbsolutePath()),null,bitmapOptions);

                // Rotate images whose aspect ratio is at least 16:9
                if(w*9>=h*16) photoImg= ImageUtil.rotate90(photoImg);
                CommonAPI.PrintLog("'4-sample' method bitmap ... "
                        + photoImg.getWidth() + " " + photoImg.getHeight());

            } catch (Exception ex) {
                ex.printStackTrace();
                CommonAPI.PrintLog("createBitmapByScale Exception.", 3);

            } catch (OutOfMemoryError oom) {
                CommonAPI.PrintLog("createBitmapByScale OutOfMemoryError.", 3);
            }

            if (photoImg != null) {
                Bitmap bmp = ImageUtil.compressBitmapWithDefaultWidth(photoImg);
                // The 5000 px cap is checked after width normalization; a taller result is
                // refused, and the old source stays.
                if(bmp.getHeight()>5000){
                    showShortToast(getString(R.string.image_too_big));
                    return;
                }
                sourceBitmap576Px = bmp;
                initProcessImage();
            }
        } catch (Exception e) {
            CommonAPI.PrintLog("getImg", e.toString());
            e.printStackTrace();
        }
    }


    private void setSeekbarListener() {
        // Each bar writes its ImageUtil static live while dragging and shows the value in tvRatio.
        // Reprocessing waits until release and is skipped while no image has loaded.
        sbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(sourceBitmap576Px == null) return;
                tvRatio.setVisibility(View.GONE);
                reloadImage(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvRatio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean byUser) {
                ImageUtil.brightness = p ;
                // Shown as a share of 255 with integer math: progress 127 shows 127 * 100 / 255 =
                // 49%.
                tvRatio.setText((ImageUtil.brightness *100)/255+"%");
            }
        });


        sbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(sourceBitmap576Px == null) return;
                tvRatio.setVisibility(View.GONE);
                reloadImage(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvRatio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                ImageUtil.contrast = p ;
                tvRatio.setText((ImageUtil.contrast*100)/255+"%");
            }
        });


        sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(sourceBitmap576Px == null) return;
                tvRatio.setVisibility(View.GONE);
                reloadImage(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvRatio.setVisibility(View.VISIBLE);
                // Shows the current value as soon as dragging starts, before any movement.
                tvRatio.setText(""+ImageUtil.radius);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                // The bar is offset by 2, so progress 0 means radius 2; seekbarInit subtracts 2
                // when setting the bar to match.
                ImageUtil.radius = 2+p;
                tvRatio.setText(""+ImageUtil.radius);
            }
        });


        sbCG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(sourceBitmap576Px == null) return;
                tvRatio.setVisibility(View.GONE);
                reloadImage(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvRatio.setVisibility(View.VISIBLE);
                tvRatio.setText(""+ImageUtil.maxCG);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                // Same offset of 2 as the radius bar: progress 0 gives maxCG 2.
                ImageUtil.maxCG = 2+p;
                tvRatio.setText(""+ImageUtil.maxCG);
            }
        });
    }

    /**
     * Resets the statics and then moves the bars to match. 255 / 2 is 127 in integer math, so both
     * bars start at the same point and read 49%.
     */
    private void seekbarInit() {
        ImageUtil.brightness = 255 / 2;
        ImageUtil.contrast = 255 / 2;
        ImageUtil.radius = 2;
        ImageUtil.maxCG = 2;
        sbLight.setProgress(ImageUtil.brightness);
        sbContrast.setProgress(ImageUtil.contrast);
        sbRadius.setProgress(ImageUtil.radius-2);
        sbCG.setProgress(ImageUtil.maxCG-2);
    }

    /**
     * Crop prompt shown after the first load when the caller asks for it. OK runs the same
     * copy-then-crop steps as the crop button; close and cancel only dismiss the dialog.
     */
    public void imageCutHint(){
        LayoutInflater layoutInflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.dialog_warn_prompt1,null);
        MyTextView tvMessage=(MyTextView)view.findViewById(R.id.tv_message);
        CommonButton dialogOk=(CommonButton) view.findViewById(R.id.dialog_ok);
        CommonButton dialogCancel=(CommonButton)view.findViewById(R.id.dialog_cancel);
        ImageView ivclose = (ImageView) view.findViewById(R.id.iv_close);
        tvMessage.setText(getResources().getString(R.string.cut_image));
        dialogCancel.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
        dialogOk.setSelectColor(true,true,R.color.common_btn_select_hollow,R.color.white);
        dialogOk.resetText(getString(R.string.sure));
        dialogCancel.resetText(getString(R.string.cancel));
        final Dialog myDialog  =CustomDailogFactory.createDialog(DoImageActivity.this,view,true);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
                // A failed copy leaves sourceImageUri unchanged, and that URI is cropped instead.
                Uri uriAfterCopy=ImageUtil.copyImageByUri(sourceImageUri,DoImageActivity.this);
                if(uriAfterCopy!=null) {
                    CommonAPI.PrintLog("image uriAfterCopy = "+uriAfterCopy.getPath());
                    sourceImageUri=uriAfterCopy;
                }
                cropImageUri(sourceImageUri,2);
                isSelectEffect = false;
                ebtnEffects.setBackgroundResource(R.color.white);
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
            }
        });
        myDialog.show();
    }


    private ImageView ivReset;
    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Input to every filter run. Rotation, crops, drawings and Reset replace it.
     */
    Bitmap sourceBitmap576Px;
    /**
     * The first resized load; only Reset reads it, so it keeps the image as it first arrived.
     */
    Bitmap firstBitMap;
    /**
     * Latest filter output. Insert, upload, draw and print all read this bitmap, not the source.
     */
    Bitmap bitmapAfterProcess576Px; // 576px image is used to print
    /**
     * Current image location. Copies made before a crop and the drawing's output path replace it.
     */
    Uri sourceImageUri;
    ImageView ebtnEffects;
    ImageView ebtnRotato;
    ImageView ebtnCrop;
    ImageView ebtnGraffiti;
    HorizontalListView listViewFilter;
    LinearLayout llImgFilter;
    LinearLayout llImgEnhance;
    LinearLayout llPrint;
    SeekBar sbLight;
    SeekBar sbContrast;
    SeekBar sbRadius;
    SeekBar sbCG;
    FilterIconListAdapter filterAdapter;
    private ImageView ivBack;
    private TextView tvRatio;
    private TextView tvInsertToEditor;
    private ImageView ivInsert;
    private ImageView imageView;
    private ImageView ivPrint;
    private boolean printShow;
    private View line;


}
