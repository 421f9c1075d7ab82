/*
 * Builds an on-screen preview of the scrip held by the EditingScrip singleton, and lets the user
 * mark it important and print it. onCreate resets the priority, applies the important flag and
 * builds the scrip data. It then posts reLayout, which turns each SubContent of the command data
 * into a text or image view inside llScripContent. Printing asks for a device for the recipient,
 * rebuilds the scrip for that device, renders llScrip to a bitmap, saves a thumbnail and a
 * database record, and hands off to EditingScrip.printScrip. Every ImageView created here is kept
 * in ImageViwList so onDestroy can release it.
 */
package cn.quavero.cubinote.scrip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CheckPrintType;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.common.StatusBarUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.IconManage;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.data.SubContent;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {

    protected final static String TAG = PreviewActivity.class.getSimpleName();

    private LinearLayout llScrip, llScripContent;

    /**
     * 根布局
     */
    private LinearLayout layout_root;
    private ImageView ivBack, ivPrint;
    private TextView tvTitle;
    private Context mContext;
    /**
     * Filled by the icon, image and QR helpers but not by the text helper, so onDestroy releases
     * exactly the image views that were added.
     */
    public ArrayList<ImageView> ImageViwList = new ArrayList<ImageView>();

    /**
     * Set only by printScrip when a thumbnail name was produced; a non-null value is what allows
     * the database record to be saved.
     */
    private File thumbnailFile = null;
    private CommonButton btnSetImportant;
    /**
     * Starts false and is pushed to EditingScrip in onCreate, so every preview opens as not
     * important until the button is toggled.
     */
    private boolean isImportant = false;

    protected static final int RQ_GET_IMAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mContext = PreviewActivity.this;
        getIntent();
        findViewById();
        setListener();
        // Priority is forced back to 0 each time the preview opens, whatever the editor had set.
        int priority = 0;
        EditingScrip.getInstance(getContext()).getCommandData().setPriority(priority);
        EditingScrip.getInstance(this).setImportant(isImportant, getApplicationContext());
        // The false flag and device index 0 build the scrip for display; printScrip repeats this
        // call with true and the chosen device index.
        EditingScrip.getInstance(getContext()).makeScrip(this, false, 0);
        // Deferred until after the first layout pass, because before it llScripContent.getWidth()
        // returns 0. Text size, icon zoom and image width are all derived from that width.
        llScripContent.post(new Runnable() {
            @Override
            public void run() {
                llScripContent.removeAllViews();
                reLayout();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Releases the image views first, then unbinds drawables from the whole view tree under
        // the root.
        for (ImageView view : ImageViwList) {
            releaseImageView(view);
        }

        unbindDrawables(layout_root);
        System.gc();
    }

    @Override
    protected void findViewById() {
        btnSetImportant = (CommonButton) findViewById(R.id.tv_important);
        llScripContent = (LinearLayout) findViewById(R.id.ll_scrip_content);
        llScrip = (LinearLayout) findViewById(R.id.ll_scrip_no_titlebar);
        layout_root = (LinearLayout) findViewById(R.id.root_view);
        StatusBarUtil.setFitSystemWindow(this, false, layout_root);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivPrint = (ImageView) findViewById(R.id.iv_right);
        tvTitle.setText(R.string.preview);

        ivBack.setVisibility(View.VISIBLE);
        ivPrint.setVisibility(View.VISIBLE);
        ivPrint.setImageResource(R.drawable.ico_print_01);
        btnSetImportant.resetText(getString(R.string.important));
        // The button starts in its unselected colours, which matches isImportant starting false.
        btnSetImportant.setSelectColor(false, false, R.color.common_btn_important, R.color.common_btn_normal);
    }

    @Override
    protected void setListener() {
        btnSetImportant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and the button look, and stores the flag in
                // EditingScrip. The content is then rebuilt from scratch; removeAllViews comes
                // first so the new views do not stack under the old ones.
                if (!isImportant) {
                    isImportant = true;
                    btnSetImportant.setImportant();
                } else {
                    isImportant = false;
                    btnSetImportant.setUnimportant();
                }
                EditingScrip.getInstance(PreviewActivity.this).setImportant(isImportant, getApplicationContext());
                llScripContent.removeAllViews();
                reLayout();
            }
        });


        ivPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing starts only when a recipient is set, and only with that user's devices.
                // The scrip is printed only if the selection returns a non-null device.
                if (EditingScrip.getInstance(PreviewActivity.this).getToUser() != null) {
                    int currentUserId = EditingScrip.getInstance(PreviewActivity.this).getToUser().userId;
                    SelectDeviceUtil.selectDevice(currentUserId, PreviewActivity.this,
                            new SelectDeviceUtil.ReturnSelectDevice() {
                                @Override
                                public void returnDeviceInfo(Device device, int deviceIndex) {
                                    if (device != null) {
                                        printScrip(deviceIndex);
                                    }
                                }
                            });
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Runs in a fixed order: rebuild the data for the device, snapshot the layout, save the
     * thumbnail and record, then print. The activity is walked up to its top-most parent, which is
     * used as the context for saving and printing.
     */
    private void printScrip(final int deviceIndex) {
        EditingScrip.getInstance(getContext()).makeScrip(this, true, deviceIndex);

        Activity activity = this;

        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        // Renders the whole scrip layout to a bitmap using 1920 and the blue background colour. It
        // is then scaled to SAVE_IMAGE_WIDTH with its aspect ratio kept, and that scaled height is
        // what gets stored with the record.
        Bitmap scripBitmap = ImageUtil.convertViewToBitmap(llScrip, 1920, getResources().getColor(R.color.main_color_blue));
        int thumbnailHeight = 0;
        String thumbnailName = null;
        if (scripBitmap != null) {
            //根据原尺寸比例计算高度
            Bitmap ThumbnailBitmap1 = ImageUtil.compressBitmapWithWidth(scripBitmap, ImageUtil.SAVE_IMAGE_WIDTH);
            CommonAPI.PrintLog("压缩后 getHeight" + ThumbnailBitmap1.getHeight() + "  bitmapIn.getWidth()=" + ThumbnailBitmap1.getWidth());
            thumbnailName = ImageUtil.getImageName();
            thumbnailHeight = ThumbnailBitmap1.getHeight();

            if (thumbnailName != null) {


                thumbnailFile = PictureUtils.saveBitmap(thumbnailName, ThumbnailBitmap1, activity);

            }
            // The compressed copy is recycled only after it has been written to disk.
            ThumbnailBitmap1.recycle();
        } else {
            CommonAPI.PrintLog(TAG + "纸条生成缩略图失败！");
        }

        if (thumbnailFile != null) {
            // While the phone's current Wi-Fi SSID contains "Cubinote-", the smart GUID is cleared
            // from the command data before the status is computed and the record is saved.
            if (WifiAdmin.getInstance(mContext).getCurrentConnectSSID().contains("Cubinote-")) {
                EditingScrip.getInstance(getContext()).getCommandData().setSmartGuid(null);
            }
            // The print status is derived from the command data and the target device; it is
            // stored together with the draft, the thumbnail name, its height and the device index.
            int printStatus = CheckPrintType.getPrintStatus(EditingScrip.getInstance(getContext()).getCommandData(), EditingScrip.getInstance(getContext()).getToDevice(), mContext);
            long row = DBManager.getInstance(getApplication()).saveScrip(thumbnailHeight, thumbnailName,
                    EditingScrip.getInstance(PreviewActivity.this).getEditDraft(),
                    EditingScrip.getInstance(getContext()).getCommandData(), printStatus, 2, deviceIndex, "");
            CommonAPI.PrintLog(TAG + "保存纸条到数据库的结果=" + row);
        }
        // Called whether or not the thumbnail and record were saved.
        EditingScrip.getInstance(getContext()).printScrip(activity, activity, null, deviceIndex, true);


    }

    /**
     * Resets the checked state on each device in the list passed in.
     */
    public void clearCheckedFlag(ArrayList<Device> deviceList) {
        for (Device device : deviceList) {
            device.setChecked(false);
        }
    }


    @Override
    protected void reLayout() {
        // This is the live list inside the EditingScrip command data, so deleteLeaveWhite removes
        // entries from it in place.
        List<SubContent> subContentArray = EditingScrip.getInstance(getApplication()).getCommandData().content.textList;
        deleteLeaveWhite(subContentArray);
        for (SubContent subContent: subContentArray) {
            int type = subContent.getPrintType();
            // Print types map as follows: 1 is text, 3 is a QR placeholder and 4 is an icon. Type
            // 5 is an image, except icon ID 59, which is drawn as an icon. Any other type adds
            // nothing.
            switch (type) {
                case 1:
                    addTextSubContent(subContent);
                    break;
                case 3:
                    addQrSubContent(subContent);
                    break;
                case 4:
                    addIconSubContent(subContent);
                    break;
                case 5:
                    if(subContent.getIconID() == 59){
                        addIconSubContent(subContent);
                    }else {
                        addImageSubContent(subContent);
                    }
                    break;
            }
        }
    }

    /**
     * Removes by index while iterating; the i-- makes the element that shifts into slot i get
     * checked too. Example: for [white A, white B, C], i=0 removes A, i steps back to 0, B is now
     * at 0 and is removed, then C is kept.
     */
    public void deleteLeaveWhite(List<SubContent> subContentArray){
        if(subContentArray != null && !subContentArray.isEmpty()){
            for(int i = 0 ;i<subContentArray.size();i++){
                SubContent subContent = subContentArray.get(i);
                if(subContent.isLeaveWhite()){
                    subContentArray.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Drops a single trailing newline so the view does not end with an empty line.
     */
    private void addTextSubContent(SubContent subContent) {
        TextView tvPreview = new MyTextView(this);
        String textSubContent = subContent.getBasetextAfterDecode();
        if (textSubContent.endsWith("\n")) {
            textSubContent = textSubContent.substring(0, textSubContent.length() - 1);
        }
        tvPreview.setSingleLine(false);
        tvPreview.setWidth(llScripContent.getWidth());
        tvPreview.setText(textSubContent);
        // Text size is a twentieth of... rather, the container width divided by 50 in integer
        // maths, interpreted as sp. For a 1000 px container that gives 20; a container narrower
        // than 50 px gives 0.
        tvPreview.setTextSize(llScripContent.getWidth() / 50);
        tvPreview.setTextColor(getResources().getColor(R.color.black));
        // Signature text overrides the above: bold, centred, trimmed of surrounding whitespace,
        // and a fixed size of 12.
        if(subContent.isSignature()){
            tvPreview.getPaint().setFakeBoldText(true);
            tvPreview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tvPreview.setText(textSubContent.trim());
            tvPreview.setTextSize(12);
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParam.setMargins(0, 20, 0, 0);
        tvPreview.setLayoutParams(layoutParam);
        llScripContent.addView(tvPreview);


    }

    /**
     * Looks up the drawable in EditingScrip first, and -1 means no match there. It then falls back
     * to IconManage's line drawables. The English important-information drawable is swapped for
     * the Chinese one when the system language type is 2.
     */
    private void addIconSubContent(SubContent iconSubContent) {
        int currentSelectIconDrawableId = EditingScrip.getInstance(getContext()).getDrawableIdByIconId(iconSubContent.getIconID());
        if (currentSelectIconDrawableId == -1) {
            currentSelectIconDrawableId = IconManage.getInstance().getLineDrawableIdById(iconSubContent.getIconID());
            if (currentSelectIconDrawableId == R.drawable.important_information_en) {

                switch (LanguageUtil.currentSysLaguageType(context)) {
                    case 2:
                        currentSelectIconDrawableId = R.drawable.important_information_zh;
                        break;
                    default:
                        currentSelectIconDrawableId = R.drawable.important_information_en;
                        break;
                }

            }
        }


        // An icon is added only when a drawable id above 0 was found; otherwise nothing is shown
        // for it.
        if (currentSelectIconDrawableId > 0) {
            ImageView iView = new ImageView(this);
            Bitmap b = BitmapFactory.decodeResource(getResources(), currentSelectIconDrawableId);
            // Scales the decoded resource to the full container width.
            iView.setImageBitmap(ImageUtil.zoomImage(b, llScripContent.getWidth()));
            // Icon ID 57 gets a fixed height of 70 px instead of wrapping its content.
            if (iconSubContent.getIconID() == 57) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70, 1.0f);
                layoutParam.setMargins(0, 20, 0, 0);
                iView.setLayoutParams(layoutParam);
            } else {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParam.setMargins(0, 20, 0, 0);
                iView.setLayoutParams(layoutParam);
            }
            ImageViwList.add(iView);
            llScripContent.addView(iView);
        }
    }

    /**
     * Adds nothing when the image object or its bitmap is missing.
     */
    private void addImageSubContent(SubContent imageSubContent) {
        ImageView iView = new ImageView(this);
        ImageObject mImage = EditingScrip.getInstance(getContext()).getImageObject(imageSubContent.getImageID());
        if (null == mImage) {
            return;
        }
        Bitmap mBitmap = mImage.getImageBitmap();
        if (mBitmap == null) {
            return;
        }

        CommonAPI.PrintLog("llScripContent.getWidth()=" + llScripContent.getWidth());
        CommonAPI.PrintLog("preview mBitmap.getHeight()=" + mBitmap.getHeight() + "mBitmap.getWidth()=" + mBitmap.getWidth());

        iView.setAdjustViewBounds(true);
        iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        DisplayMetrics dm = new DisplayMetrics();
        PreviewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the container width minus 20 dp. Bitmaps narrower than DEFAULT_IMAGE_WIDTH
        // shrink it in proportion, and the height then keeps the bitmap's aspect ratio. Example:
        // 1000 px less 60 px (20 dp at density 3) is 940. A bitmap half as wide as
        // DEFAULT_IMAGE_WIDTH makes that 470, and a 200x300 bitmap then gets a height of
        // 300*470/200 = 705.
        int maxWidth = llScripContent.getWidth() - CommonAPI.getInstance().dip2px(getContext(), 20);
        if (mBitmap.getWidth() < ImageUtil.DEFAULT_IMAGE_WIDTH)
            maxWidth = maxWidth * mBitmap.getWidth() / ImageUtil.DEFAULT_IMAGE_WIDTH;

        int maxHeight = mBitmap.getHeight() * maxWidth / mBitmap.getWidth();

        iView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));
        iView.setBackgroundColor(getResources().getColor(R.color.white));
        iView.setImageBitmap(mBitmap);
        ImageViwList.add(iView);
        llScripContent.addView(iView);
    }

    /**
     * Shows a fixed QR drawable rather than one generated from the SubContent.
     */
    private void addQrSubContent(SubContent qrSubContent) {
        ImageView iView = new ImageView(this);
        iView.setImageResource(R.drawable.qr_image);
        llScripContent.addView(iView);
        ImageViwList.add(iView);
    }

    @Override
    protected void init() {
    }


}
