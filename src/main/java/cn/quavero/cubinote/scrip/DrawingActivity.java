/*
 * Hosts a freehand drawing screen on a DrawingView, optionally drawn over a bitmap that the
 * calling screen leaves in GlobalInfo. The toolbar switches between pen and eraser and picks one
 * of five stroke sizes, which is stored in the activity's private preferences under "paintSize"
 * and reapplied on the next launch. It also undoes strokes and sends the drawing to a device
 * picked through SelectDeviceUtil. The size of DrawingView.historyBackList decides whether
 * anything has been drawn: with no history, back returns at once and insert or print are refused.
 * There are two exits. Back hands the image back through GlobalInfo with result -1, and insert
 * saves it to a file and returns that path.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.DrawingView;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.SelectDeviceUtil;

public class DrawingActivity extends BaseActivity {

	/**
	 * Row holding the print button; onCreate shows or hides it from the intent extras.
	 */
	private LinearLayout printLL;

	private ImageView ebtnErase;
	private ImageView ebtnPen;
	private ImageView ebtnSize;
	private ImageView ebtnRevocation;

	private MyTextView tvBack;
	private MyTextView tvTitle;
	private MyTextView tvRight;
	private ImageView  btnPrint;
	private ImageView ivBack;
	private ImageView ivInsert;
	
	/**
	 * Pen-size popup layout, inflated on first use and then reused for later popups.
	 */
	private ViewGroup popLayoutChoosePenSize = null;

	private Context mContext = this;
	
	/**
	 * isPen and isErase are always set together and opposite to each other; they track which tool
	 * the DrawingView is using.
	 */
	private boolean isPen = true;
	private boolean isErase = false;
	/**
	 * True only while the pen-size popup is open; the popup's dismiss listener clears it.
	 */
	private boolean sizeSelect = false;
	private DrawingView mDrawingView;
	String fromActivity;
	
	private PopupWindow popupWindow;
	private ImageView btnSize1,btnSize2,btnSize3, btnSize4, btnSize5;
    SharedPreferences preferences;
    /**
     * Created in onCreate after setListener, which is fine because only the size-popup clicks use
     * it.
     */
    SharedPreferences.Editor paintSizeEditer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById must run before setListener, since the listeners are attached to the views
		// it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing);
		findViewById();
		setListener();
		Intent intent = getIntent();
		fromActivity = intent.getStringExtra("fromActivity");
		// Defaults to true, so the print row is shown unless the caller turns it off.
		boolean doPrintable = intent.getBooleanExtra("do_image_print_enable", true);
		printLL.setVisibility(doPrintable ==true?View.VISIBLE:View.GONE);
		if (fromActivity != null) {
			// Only these two callers supply a background bitmap. Any other value, or a missing
			// extra, starts with an empty canvas.
			if ("DoImageActivity".compareTo(fromActivity) == 0 || "EditImageActivity".compareTo(fromActivity) == 0 ) {
				Bitmap mBitmap = GlobalInfo.getInstance(mContext).getBitmapTemp();
				if( mBitmap != null ){
					CommonAPI.PrintLog("mBitmap getHeight="+mBitmap.getHeight()
							+"getWidth="+mBitmap.getWidth());
					mDrawingView.setBackgroundBitmap(mBitmap);
					// tvRight is set to GONE in findViewById, so this label is only set, not
					// shown.
					tvRight.setText(getString(R.string.save));
					isUpLimit(mBitmap);
				}

				// For both of these callers the print row is hidden, whatever
				// do_image_print_enable said.
				if( "EditImageActivity".compareTo(fromActivity) == 0 || "DoImageActivity".compareTo(fromActivity) == 0){
					printLL.setVisibility(View.GONE);
				}
			}
		}
		
	    // Reassigns the preferences that findViewById already read, and creates the editor the
	    // size popup writes through.
	    preferences = getPreferences(Context.MODE_PRIVATE);
        paintSizeEditer = preferences.edit();

	}

    /**
     * Rejects a background too large to draw on and closes the screen with a toast. The product is
     * compared with 8100000, so the limit is 7500 units of scaled height. Example: w=1080, h=14000
     * gives avg 1 and 760.5-7000+14000 = 7760.5, cast to 7760, then 7760*1080 = 8380800, which is
     * rejected. w=500, h=2000 gives avg 2 and (760.5-1000)/2+4000 = 3880, then 4190400, which
     * passes. A width of 0 throws ArithmeticException from the integer division.
     */
    public void isUpLimit(Bitmap mBitmap){
    	 int w = mBitmap.getWidth();        // 得到图像的宽度        
         int h = mBitmap.getHeight();       // 得到图像的高度
         // integer division: the scale is a whole number
         float avg = 1080 / w;
         // A scale of 1 or less becomes 1, so only images narrower than half of 1080 px are
         // scaled up.
         avg = avg > 1 ? avg : 1;
         //大于8100000 像素
         if( (int) ((float) (760.5 - h / 2.0) / avg + h * avg) * 1080 > 8100000 ){
        	showShortToast(getString(R.string.image_too_big_no_graffiti));
        	finish();
         }
         // A separate check: any image wider than 1080 px is refused, whatever its height.
         if( w > 1080 ){
        	 showShortToast(getString(R.string.picture_too_wide_cant_graffiti));
        	 finish();
         }
    }
    
    /**
     * Gives the height an image file would have if stretched to widthScreen, reading only the file
     * header. Example: widthScreen 1080 and a 540x800 image give scale 2.0, so the result is 1600.
     * Any scale of 1 or less becomes 0, so the result is 0 when the image is at least as wide as
     * widthScreen.
     */
    public int getBitmapScaleHeight(String path,int widthScreen){
        int w;        // 得到图像的宽度     
        int h;       // 得到图像的高度
    	float avg = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 这个isjustdecodebounds很重要
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		// 获取图片的高度和宽度
		w = opt.outWidth;
		h = opt.outHeight;
        // The float cast keeps the fractional part of the ratio.
        avg= widthScreen / (float) w;
        avg = avg > 1 ? avg : 0;
		return (int)(h * avg);
    }

    /**
     * Width in pixels of the default display, taken from its DisplayMetrics.
     */
    public int getScreenWidth(){
        int screenWidth = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        return screenWidth;
    }


    /**
     * Shrinks the drawing to the default width and shows a loading dialog. It then converts the
     * drawing in ConvertImageAsyncTask and prints the resulting ImageObject through EditingScrip.
     * The type value is the print type chosen in device selection. A null bitmap does nothing.
     */
    private void doImage(Bitmap bitmap, final int type ) {
        if( bitmap != null ) {
            bitmap = ImageUtil.compressBitmapWithDefaultWidth(bitmap);
            Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
            final ConvertImageAsyncTask convertImageAsyncTask = new ConvertImageAsyncTask(
                    DrawingActivity.this, bitmap, dialog);
            convertImageAsyncTask.execute();
            convertImageAsyncTask
                    .setOnTaskReturnListener(new ConvertImageAsyncTask.OnTaskReturnListener() {

                        @Override
                        public void returnResult(ImageObject imageObject) {
                            // Passes the activity as both of the first two arguments, with the
                            // fixed values 5 and "".
                            EditingScrip.getInstance(getApplicationContext()).printImageScrip(
                                    DrawingActivity.this,
                                    DrawingActivity.this,
                                    imageObject, 5, "", type);
                        }
                    });
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Nothing drawn yet means nothing to lose, so the current image goes back at once.
			// Otherwise the user is asked to confirm first.
			if(mDrawingView.historyBackList.size() < 1 ) backInterface();
			else cancleEditHint();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the current drawing in GlobalInfo, where the caller reads it, and finishes with -1
	 * (RESULT_OK). The "result" extra of -1 tells this exit apart from the insert exit, which
	 * sends 1.
	 */
	public void backInterface(){
		Bitmap mBitmap = mDrawingView.getImage();
		GlobalInfo.getInstance(getApplicationContext()).setBitmapTemp(mBitmap);
		Intent intent = new Intent();
		intent.putExtra("result", -1);
		setResult(-1, intent);
		finish();
	}
	
	/**
	 * Asks for confirmation before leaving with unsaved strokes. The close icon and cancel only
	 * dismiss the dialog. OK leaves through backInterface, which still hands the current drawing,
	 * strokes included, to the caller.
	 */
	public void cancleEditHint(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View includeDialog = inflater.inflate(R.layout.dialog_warn_prompt1, null);
		final MyTextView tvMessage = (MyTextView) includeDialog.findViewById(R.id.tv_message);
		CommonButton btn_ok = (CommonButton) includeDialog.findViewById(R.id.dialog_ok);
		CommonButton btn_cancel = (CommonButton) includeDialog.findViewById(R.id.dialog_cancel);
		ImageView iv_close = (ImageView) includeDialog.findViewById(R.id.iv_close);
		
	    tvMessage.setText(getString(R.string.is_cancle_edit));
		btn_cancel.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
		btn_ok.setSelectColor(true,true, R.color.common_btn_select_hollow, R.color.white);
		btn_ok.resetText(getString(R.string.sure));
		btn_cancel.resetText(getString(R.string.cancel));

		final Dialog myDialog = CustomDailogFactory.createDialog(DrawingActivity.this, includeDialog, true);

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				backInterface();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  myDialog.cancel();
		      }
		});
		myDialog.show();
	}

	public void showPopViewChoosePenSize(View v) {
		// Set before the popup is built; the dismiss listener set at the end clears it.
		sizeSelect = true;
		if (popLayoutChoosePenSize == null) {
			popLayoutChoosePenSize = (ViewGroup) View.inflate(this,R.layout.pop_item, null);
		}
		// The size buttons are looked up and given new listeners on every call, because the popup
		// layout is reused.
		btnSize1 = (ImageView) popLayoutChoosePenSize.findViewById(R.id.bt_size1);
		btnSize2 = (ImageView)popLayoutChoosePenSize.findViewById(R.id.bt_size2);
		btnSize3 = (ImageView) popLayoutChoosePenSize.findViewById(R.id.bt_size3);
		btnSize4 = (ImageView)popLayoutChoosePenSize.findViewById(R.id.bt_size4);
		btnSize5 = (ImageView) popLayoutChoosePenSize.findViewById(R.id.bt_size5);
		
		btnSize1.setOnClickListener(new PopMenuListener());
		btnSize2.setOnClickListener(new PopMenuListener());
		btnSize3.setOnClickListener(new PopMenuListener());
		btnSize4.setOnClickListener(new PopMenuListener());
		btnSize5.setOnClickListener(new PopMenuListener());
		// Clears any earlier highlight before the saved size is marked below.
		btnSize1.setBackgroundColor(Color.TRANSPARENT);
		btnSize2.setBackgroundColor(Color.TRANSPARENT);
		btnSize3.setBackgroundColor(Color.TRANSPARENT);
		btnSize4.setBackgroundColor(Color.TRANSPARENT);
		btnSize5.setBackgroundColor(Color.TRANSPARENT);
		
		// Outside-touchable and a non-null background let a tap outside the popup dismiss it.
		popupWindow = new PopupWindow(popLayoutChoosePenSize, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int [] point = calcPopupXY(popLayoutChoosePenSize, v);
		// Coordinates from calcPopupXY are screen positions, and Gravity.NO_GRAVITY places them as
		// given.
		popupWindow.showAtLocation((View)v.getParent(), Gravity.NO_GRAVITY, point[0], point[1]);
        
		int bSize;
        // A stored value outside 1 to 5 matches no case, so no button is highlighted and the icon
        // stays as it is.
        bSize = preferences.getInt("paintSize", 3);
        switch(bSize){
        case 1:
        	btnSize1.setBackgroundResource(R.color.shapbg_gray);
        	ebtnSize.setImageResource(R.drawable.ico_dot_01);
        	break;
        case 2:
        	btnSize2.setBackgroundResource(R.color.shapbg_gray);
        	ebtnSize.setImageResource(R.drawable.ico_dot_02);
        	break;
        case 3:
        	btnSize3.setBackgroundResource(R.color.shapbg_gray);
        	ebtnSize.setImageResource(R.drawable.ico_dot_03);
        	break;
        case 4:
        	btnSize4.setBackgroundResource(R.color.shapbg_gray);
        	ebtnSize.setImageResource(R.drawable.ico_dot_04);
        	break;
        case 5:
        	btnSize5.setBackgroundResource(R.color.shapbg_gray);
        	ebtnSize.setImageResource(R.drawable.ico_dot_05);
        	break;
        }
        
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				sizeSelect = false;
			}
		});
	}

	/**
	 * Applies the chosen size to both pen and eraser, converted from dp to pixels. It updates the
	 * toolbar icon and saves the choice with commit(), which writes it to disk before returning.
	 * Any click dismisses the popup, including an unknown id.
	 */
	class PopMenuListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_size1:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size1 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size1 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_01);
				paintSizeEditer.putInt("paintSize", 1);
				paintSizeEditer.commit();
				break;
			case R.id.bt_size2:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size2 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size2 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_02);
				paintSizeEditer.putInt("paintSize", 2);
				paintSizeEditer.commit();
				break;
			case R.id.bt_size3:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size3 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size3 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_03);
				paintSizeEditer.putInt("paintSize", 3);
				paintSizeEditer.commit();
				break;
			case R.id.bt_size4:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size4 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size4 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_04);
				paintSizeEditer.putInt("paintSize", 4);
				paintSizeEditer.commit();
				break;
			case R.id.bt_size5:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size5 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size5 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_05);
				paintSizeEditer.putInt("paintSize", 5);
				paintSizeEditer.commit();
				break;
			default:
				break;
			}
			popupWindow.dismiss();
		}
	}

	/**
	 * Does nothing on either button and returns false, so the touch is not consumed and the click
	 * listeners on the same buttons still fire.
	 */
	class MyTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch( v.getId() ){
                case R.id.bt_print:
				if( event.ACTION_DOWN == event.getAction() ){
			    break;
			}else{
				break;
			}
                case R.id.iv_revocation:
                    if( event.ACTION_DOWN == event.getAction() ){

                        break;
                    }else{

                        break;
                    }
			}
			return false;
		}
	}

	/**
	 * Handles the drawing toolbar; print, undo and size are one-shot actions.
	 */
	class MenuClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            // The erase and pen buttons both toggle between the two tools. Pressing either one
            // switches to the other tool if its own tool is already active.
            case R.id.bt_erase:
                if (isErase == true) {
                    isErase = false;
                    isPen = true;
                    ebtnPen.setBackgroundResource(R.drawable.dot_solid_gray);
                    ebtnErase.setBackgroundResource(R.color.white);
                    mDrawingView.pen();
                } else {
                    mDrawingView.eraser();
                    isErase = true;
                    isPen = false;
                    ebtnPen.setBackgroundResource(R.color.white);
                    ebtnErase.setBackgroundResource(R.drawable.dot_solid_gray);
                }
                break;
			case R.id.bt_pen:
				if (isPen == true) {
					isPen = false;
					isErase = true;
					ebtnPen.setBackgroundResource(R.color.white);
					ebtnErase.setBackgroundResource(R.drawable.dot_solid_gray);
					mDrawingView.eraser();
				} else {
					mDrawingView.pen();
					isPen = true;
					isErase = false;
					ebtnPen.setBackgroundResource(R.drawable.dot_solid_gray);
					ebtnErase.setBackgroundResource(R.color.white);
				}
				break;

            case R.id.bt_size:
                showPopViewChoosePenSize(v);
                break;

            // Removes the last stroke through the DrawingView.
            case R.id.iv_revocation:
            	mDrawingView.undo();
                break;

            case R.id.bt_print:
                // Printing needs a target user from EditingScrip; without one the click does
                // nothing.
                if (EditingScrip.getInstance(DrawingActivity.this).getToUser() != null) {
                    //目标用户不为空
                    int toUserId = EditingScrip.getInstance(DrawingActivity.this).getToUser().userId;
                    SelectDeviceUtil.selectDevice(toUserId, DrawingActivity.this , new SelectDeviceUtil.ReturnSelectDevice() {
                       @Override
                       public void returnDeviceInfo(Device device, int printType) {
                           // A null device means no device was chosen, so nothing is printed.
                           if( device != null ) {
                               Bitmap mBitmap = mDrawingView.getImage();
                               // At least one history entry is required, so an untouched
                               // background alone is not printed.
                               if( mBitmap != null && mDrawingView.historyBackList.size() >=1 )
                                   doImage( mBitmap, printType );
                               else {
                                   showShortToast(R.string.graffiti_null_notice);
                               }
                           }
                       }
                   });
                }
                break;
        default:
				break;
			}

		}

	}

	@Override
	protected void findViewById() {
		ebtnErase = (ImageView) findViewById(R.id.bt_erase);
		ebtnPen = (ImageView) findViewById(R.id.bt_pen);
		printLL = (LinearLayout) findViewById(R.id.drawing_print_ll);
		btnPrint = (ImageView)findViewById(R.id.bt_print);
		ebtnSize = (ImageView) findViewById(R.id.bt_size);
		ebtnRevocation = (ImageView) findViewById(R.id.iv_revocation);
		tvBack = (MyTextView) findViewById(R.id.tv_left);
		tvTitle = (MyTextView) findViewById(R.id.tv_title);
		tvRight = (MyTextView) findViewById(R.id.tv_right);
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivInsert = (ImageView)findViewById(R.id.iv_right);
		tvTitle.setText(getString(R.string.graffiti));
		ivBack.setVisibility(View.VISIBLE);
		tvBack.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
		ivInsert.setVisibility(View.VISIBLE);
		ivInsert.setImageResource(R.drawable.ico_insert);
		isPen = true;
        preferences = getPreferences(Context.MODE_PRIVATE);
        int bSize;
        bSize = preferences.getInt("paintSize", 3);
        // Must be looked up before the switch below, which sets its pen and eraser sizes.
        mDrawingView = (DrawingView) findViewById(R.id.drawing);
		switch(bSize){
			case 1:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size1 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size1 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_01);
				break;
			case 2:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size2) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size2 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_02);
				break;
			case 3:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size3 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size3 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_03);
				break;
			case 4:
				mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size4 ) ));
				mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size4 ) ));
				ebtnSize.setImageResource(R.drawable.ico_dot_04);
				break;
	        case 5:
	        	mDrawingView.setPenSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size5 ) ));
	        	mDrawingView.setEraserSize(dip2px( mContext, getResources().getInteger( R.integer.pen_size5 ) ));
	        	ebtnSize.setImageResource(R.drawable.ico_dot_05);
	        	break;
        }
	}

	@Override
	protected void setListener() {
		// Each button gets both a touch and a click listener. The touch listener returns false, so
		// clicks still arrive.
		btnPrint.setOnTouchListener(new MyTouchListener());
		ebtnRevocation.setOnTouchListener(new MyTouchListener());
		
		ebtnErase.setOnClickListener(new MenuClickListener());
		ebtnPen.setOnClickListener(new MenuClickListener());
		ebtnSize.setOnClickListener(new MenuClickListener());
		ebtnRevocation.setOnClickListener(new MenuClickListener());
		btnPrint.setOnClickListener(new MenuClickListener());
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				// Same rule as the back key: confirm only when strokes exist.
				if(mDrawingView.historyBackList.size() < 1 ) backInterface();
				else cancleEditHint();
			}
		});
		ivInsert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Saves the drawing to a file first, then refuses to return when there is no path
                // or no strokes.
                String imgPath = mDrawingView.saveImage();
                if( imgPath == null || mDrawingView.historyBackList.size() <1 ){
                    showShortToast(R.string.graffiti_null_notice);
                    return;
                }
				// Returns the saved file path with result 1 and RESULT_OK. The drawing does not go
				// through GlobalInfo on this exit.
				Intent intent = new Intent();
				intent.putExtra("result", 1);
				intent.putExtra("bitmapPath", imgPath);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void reLayout() {
		
	}
	
	/**
	 * Places the popup above refView, centred on it horizontally. Measuring with UNSPECIFIED gives
	 * the popup's natural size before it is shown. Example: a view at left 100, width 80, and a
	 * popup 200 wide give offset 40-100 = -60, so x = 40. y is the view's top minus the popup
	 * height, so the popup's bottom edge meets the view's top.
	 */
	private int[] calcPopupXY(View popup, final View refView) {
		popup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int[] location = new int[2];
		int width = popup.getMeasuredWidth();
		int height = popup.getMeasuredHeight();
		Rect viewRect = getViewAbsoluteLocation(refView);
		int offectLeft = ((viewRect.right - viewRect.left) / 2) - (width / 2);
		int offectRight = viewRect.top - height;
		location[0] = viewRect.left + offectLeft;
		location[1] = offectRight;
		return location;
	}

	/**
	 * Returns the view's screen rectangle built from its measured size. A null view gives an empty
	 * Rect with all edges at 0.
	 */
	public static Rect getViewAbsoluteLocation(View view) {
		if (view == null) {
			return new Rect();
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		Rect rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return rect;
	}

	/**
	 * Converts dp to pixels at the display density, adding 0.5 to round to the nearest pixel.
	 * Example: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
	 */
	public int dip2px( Context context, float dpValue ) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
