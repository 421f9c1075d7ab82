/*
 * Draws one sticker on a notebook page, chosen by sticker type as a picture, text box, icon or QR
 * code, and lets the user move, scale, rotate and delete it by touch. All geometry lives in the
 * SubviewData: srcPs holds the corners and centre of the unscaled content, each change is
 * post-multiplied onto a shared Matrix, and setMatrix(int) then maps srcPs into dstPs, which
 * drawing, hit testing and later steps read. Constructors build the data through createInit or
 * recoverInit and then baseInit, which loads the content bitmap before deriving the corner points.
 * A touch gesture needs setSelect(MotionEvent) on press to pick the control point and seed the
 * last point, then touch for each move.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Icon;
import cn.quavero.cubinote.data.IconManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.notebook.CommonData;
import cn.quavero.cubinote.notebook.NoteTextboxToolFragment;
import cn.quavero.cubinote.notebook.NotebookActivity;
import cn.quavero.cubinote.notebook.SubviewData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.Hashtable;

public class Subview extends FrameLayout
{
	/**
	 * Shared by the content bitmap and the three handle icons; the frame lines use paintFrame
	 * instead.
	 */
	private Paint paint;
	/**
	 * Holds the sticker state: type, content, corner arrays, pivot, degrees, scale, selection and
	 * priority; setData replaces it without touching the matrix.
	 */
	private SubviewData data;
	/**
	 * Content image; for text stickers it is a blank bitmap used only for its size, since the
	 * TextView child draws the text.
	 */
	private Bitmap mainBmp;
	private Bitmap deleteBmp;
	private Bitmap scaleBmp;
	private Bitmap rotateBmp;
	private TextView textbox;
	private OnDeleteListener mOnDeleteListener;
	/**
	 * Maps content-bitmap coordinates to page coordinates; transforms are appended with post
	 * calls, so they accumulate, and dstPs is recomputed from it after each one.
	 */
	private Matrix matrix;
	private Paint paintFrame;

	/**
	 * True for stickers rebuilt from saved data; it stops the first-layout text frame sizing so
	 * the saved corner geometry is kept.
	 */
	boolean isRecover = false;
	/**
	 * Index of the control point under the press, from isOnCP: 0 top-left, 1 top-right, 2
	 * bottom-right, 3 bottom-left, 4 centre, -1 none.
	 */
	public int current_ctr = -1;
	/**
	 * Sizes cached by the bitmap setters for hit testing and handle placement.
	 */
	private int deleteBmpWidth;
	private int deleteBmpHeight;
	private int mainBmpWidth;
	private int mainBmpHeight;
	private int scaleBmpWidth;
	private int scaleBmpHeight;
	private int rotateBmpWidth;
	private int rotateBmpHeight;
	/**
	 * Operation code applied by the latest touch call, using getOperationType's codes.
	 */
	public int lastOper = 0;

	private Context context;

	public Subview(Context context)
	{
		super(context);
		this.context = context;
		baseInit();
	}

	public Subview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		baseInit();
	}

	public Subview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		baseInit();
	}

	/**
	 * Rebuilds a saved sticker when isRecover is true, otherwise starts a new one from mcData's
	 * type and content; the flag is stored first because the text view's pre-draw listener reads
	 * it later.
	 */
	public Subview(Context context, boolean isRecover, SubviewData mcData)
	{
		super(context);
		this.context = context;
		if(isRecover)
		{
			this.isRecover = true;
			recoverInit(mcData);
		} else
		{
			this.isRecover = false;
			createInit(mcData);
		}
	}

	/**
	 * The textType argument is stored as the sticker type, not as the text type, before the normal
	 * creation path runs.
	 */
	public Subview(Context context, int textType, String content)
	{
		super(context);
		this.context = context;
		SubviewData mcData = new SubviewData();
		mcData.setStickerType(textType);
		mcData.setContent(content);
		createInit(mcData);
	}

	/**
	 * Starts from a fresh SubviewData and copies only type, content and type-specific fields;
	 * geometry comes from baseInit and, for types 0, 3 and 8, the resizing below.
	 */
	private void createInit(SubviewData mcData)
	{
		data = new SubviewData();
		data.setCompatibilityPivot(true);
		data.setContent(mcData.getContent());
		data.setStickerType(mcData.getStickerType());

		// Text stickers get a starting box of half the screen width by an eighth of its height,
		// set before baseInit so addWordView sizes its placeholder bitmap from it.
		if(mcData.getStickerType() == 2)
		{
			data.setViewWidth(CommonAPI.getScreenWidth(context) / 2);
			data.setViewHeight(CommonAPI.getScreenHeight(context) / 8);
			data.setTextType(mcData.getTextType());
			data.setTextBgRes(mcData.getTextBgRes());
		} else if(mcData.getStickerType() == 8)
		{
			data.setRemark(mcData.getRemark());
		}
		baseInit();
		if(mcData.getStickerType() == 0 || mcData.getStickerType() == 3
				|| mcData.getStickerType() == 8)
		{
			float scale = 1f;
			if(mcData.getStickerType() == 0)
			{
				scale = 1.2f;
			} else
			{
				scale = 0.5f;
			}
			// Makes the sticker's width scale times the screen width; e.g. a 200x100 picture on a
			// 1080-wide screen gives 1080/200*1.2 = 6.48, half-extents 648 and 324, and a final
			// width of 1296.
			float scaleValue = (CommonData.ScreenWidth / (float)this.getMainBmpWidth()) * scale;
			int width = (int)(getMainBmpWidth() * scaleValue / 2f);
			int height = (int)(getMainBmpHeight() * scaleValue / 2f);
			// These hand-set corners are only read by getScaleValue, which compares the
			// centre-to-top-left distance with srcPs; setMatrix(1) then scales about the centre
			// and overwrites dstPs from srcPs.
			data.getDstPs()[0] = data.getDstPs()[8] - width;
			data.getDstPs()[2] = data.getDstPs()[8] + width;
			data.getDstPs()[4] = data.getDstPs()[8] + width;
			data.getDstPs()[6] = data.getDstPs()[8] - width;
			data.getDstPs()[1] = data.getDstPs()[9] - height;
			data.getDstPs()[3] = data.getDstPs()[9] - height;
			data.getDstPs()[4] = data.getDstPs()[9] + height;
			data.getDstPs()[7] = data.getDstPs()[9] + height;
			data.setScaleValue(getScaleValue(data.getSrcPs(), data.getDstPs()));
			setMatrix(1);
			// Shifts the scaled sticker down by its new half-height less a sixth (types 3 and 8)
			// or half (type 0) of the unscaled bitmap height, and moves the pivot by the same
			// amount.
			data.setDeltaX(0);
			if(mcData.getStickerType() == 3 || mcData.getStickerType() == 8)
				data.setDeltaY(height - getMainBmpHeight() / 6);
			else
				data.setDeltaY(height - getMainBmpHeight() / 2);
			setMatrix(0);
			Point pivot = data.getPrePivot();
			pivot.x += data.getDeltaX();
			pivot = data.getPrePivot();
			pivot.y += data.getDeltaY();
		}
	}

	/**
	 * Rebuilds a sticker from saved data: baseInit lays it out as new, then the saved pivot, scale
	 * and rotation are replayed on the fresh matrix in that order, translate, then scale about the
	 * moved centre, then rotate.
	 */
	private void recoverInit(SubviewData mcData)
	{
		data = new SubviewData();
		data.setCompatibilityPivot(mcData.isCompatibilityPivot());
		data.setContent(mcData.getContent());
		data.setStickerType(mcData.getStickerType());

		if(mcData.getStickerType() == 2)
		{
			data.setViewWidth(mcData.getViewWidth());
			data.setViewHeight(mcData.getViewHeight());
			data.setTextType(mcData.getTextType());
			data.setTextBgRes(mcData.getTextBgRes());
		} else if(mcData.getStickerType() == 0)
		{
			// Picture content names a cached JPEG; the decoded bitmap reaches addImgView through
			// GlobalInfo's temporary slot, and content then gets a new timestamp name.
			File file = new File(context.getExternalCacheDir(),"quavero_imag/draft/child");
			if (!file.exists())
			{
				file.mkdirs();
			}
			Bitmap bitmap = PictureUtils.setPicByFile(new File(file,mcData.getContent() + ".jpg"));
			GlobalInfo.getInstance().setBitmapTemp(bitmap);
			data.setContent(System.currentTimeMillis() + "");
		} else if(mcData.getStickerType() == 8)
		{
			data.setRemark(mcData.getRemark());
		}
		baseInit();
		data.setPriority(mcData.getPriority());
		// With the compatibility flag the saved pivot is the sticker pivot, so move places it
		// directly; otherwise a translation is derived by subtracting half the bitmap size from
		// the saved pivot, and the flag is then set true.
		if(data.isCompatibilityPivot())
		{
			move(mcData.getPrePivot());
		} else
		{
			data.setDeltaX(mcData.getPrePivot().x - getMainBmpWidth() / 2);
			data.setDeltaY(mcData.getPrePivot().y - getMainBmpHeight() / 2);
			setMatrix(0);
			Point pivot = data.getPrePivot();
			pivot.x += data.getDeltaX();
			pivot = data.getPrePivot();
			pivot.y += data.getDeltaY();
			data.setCompatibilityPivot(true);
		}
		// setMatrix(2) rotates by preDegree minus lastDegree, and lastDegree still holds
		// baseInit's default, so this applies the saved angle relative to the unrotated frame;
		// e.g. default 59° and saved 149° rotate by 90°.
		data.setPreDegree(mcData.getLastDegree());
		// Scale is the ratio of saved dst to src centre-to-corner distances, applied about the
		// current centre before rotating.
		data.setScaleValue(getScaleValue(mcData.getSrcPs(), mcData.getDstPs()));
		setMatrix(1);
		setMatrix(2);
		// Restores the saved degrees after the replay so the next rotate gesture continues from
		// them.
		data.setDefaultDegree(mcData.getDefaultDegree());
		data.setPreDegree(mcData.getPreDegree());
		data.setLastDegree(mcData.getLastDegree());
	}

	/**
	 * Translates so the pivot lands on secondPivot; e.g. pivot (100,200) and target (150,180)
	 * shift by (50,-20), and the pivot becomes the target.
	 */
	public void move(Point secondPivot)
	{
		data.setDeltaX(secondPivot.x - data.getPrePivot().x);
		data.setDeltaY(secondPivot.y - data.getPrePivot().y);
		setMatrix(0);
		Point pivot = data.getPrePivot();
		pivot.x += data.getDeltaX();
		pivot = data.getPrePivot();
		pivot.y += data.getDeltaY();
	}

	/**
	 * Rotates by lastDegree minus the stored lastDegree about the current centre, then stores
	 * curDegree as preDegree and lastDegree as the new last angle.
	 */
	public void rotate(float lastDegree, float curDegree)
	{
		data.setPreDegree(lastDegree);
		setMatrix(2);
		data.setPreDegree(curDegree);
		data.setLastDegree(lastDegree);
	}

	/**
	 * Shared setup reached by every constructor; the content view must be built before srcPs
	 * because the corners come from mainBmp's size, and srcPs must exist before setMatrix(0) maps
	 * it.
	 */
	private void baseInit()
	{
		if(data == null)
		{
			data = new SubviewData();
		}
		NotebookActivity.isViewsChange = true;
		// A fresh matrix discards any earlier transform; setMatrix(Matrix) only schedules a
		// redraw.
		matrix = new Matrix();
		matrix.postTranslate(0, 0);
		setMatrix(matrix);
		setDeleteBmp(BitmapFactory.decodeResource(getResources(), R.drawable.ico_notebook_remove_unchecked));
		setScaleBmp(BitmapFactory.decodeResource(getResources(), R.drawable.ico_conversion_unchecked));
		setRotateBmp(BitmapFactory.decodeResource(getResources(), R.drawable.ico_rotate_unchecked));
		// Types with a content view here: 0 picture, 2 text, 1 icon, 3 QR code; other types keep
		// the bitmap sizes set before, zero on a new instance.
		if(data.getStickerType() == 0)
		{
			addImgView();
		} else if(data.getStickerType() == 2)
		{
			addWordView();
		} else if(data.getStickerType() == 1)
		{
			addIconView();
		} else if(data.getStickerType() == 3)
		{
			addQrView();
		}

		// Places the bitmap's centre at half the screen width and a quarter of the screen height,
		// plus the scroll offset; applied by setMatrix(0) at the end.
		data.setDeltaX(CommonData.ScreenWidth / 2 - getMainBmpWidth() / 2);
		data.setDeltaY(CommonData.ScreenHeight / 2 / 2 - getMainBmpHeight() / 2 + NoteScrollView.offsetY);
		// Ten floats as x,y pairs: top-left, top-right, bottom-right, bottom-left, then the
		// centre; isOnCP, drawing and scaling rely on this order.
		data.setSrcPs(new float[] { 0, 0, getMainBmpWidth(), 0, getMainBmpWidth(), getMainBmpHeight(), 0,
				getMainBmpHeight(), getMainBmpWidth() / 2, getMainBmpHeight() / 2 });

		data.setDstPs(data.getSrcPs().clone());
		// The pivot starts at half the screen height plus scroll offset; move, translate and the
		// text-frame methods shift it by the sticker's deltas.
		data.setPrePivot(new Point(CommonData.ScreenWidth / 2,
				CommonData.ScreenHeight / 2 + NoteScrollView.offsetY));
		data.setLastPoint(new Point(0, 0));
		paint = new Paint();
		paint.setAntiAlias(true);
		paintFrame = new Paint();
		paint.setStrokeWidth(3);
		paintFrame.setColor(getResources().getColor(R.color.bg_me_page2));
		paintFrame.setAntiAlias(true);

		// Default angle is that of the top-right corner seen from the centre; e.g. a 100x60 bitmap
		// gives dx 50, dy -30 and asin(50/58.3) ≈ 59°.
		data.setLastDegree(
				computeDegree(new Point(getMainBmpWidth(), 0), new Point(getMainBmpWidth() / 2, getMainBmpHeight() / 2)));
		data.setDefaultDegree(data.getLastDegree());

		// Fills the parent so the page is this view's drawing area; setWillNotDraw(false) lets a
		// FrameLayout call onDraw.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		setMatrix(0);
	}

	/**
	 * Copies the temporary bitmap's pixels into a new RGB_565 bitmap, which has no alpha channel;
	 * without one a placeholder drawable is used.
	 */
	private void addImgView()
	{
		if(GlobalInfo.getInstance().getBitmapTemp() != null)
		{
			setMainBmp(Bitmap.createBitmap(
					ImageUtil.getArrOfBmpPixel(GlobalInfo.getInstance().getBitmapTemp()), GlobalInfo.getInstance()
							.getBitmapTemp().getWidth(), GlobalInfo.getInstance().getBitmapTemp().getHeight(),
					Bitmap.Config.RGB_565));
		} else
		{
			setMainBmp(BitmapFactory.decodeResource(getResources(), R.drawable.empty));
		}
	}

	/**
	 * Builds the TextView child for text stickers: text type 4 caps width at 11 ems, 5 at one em
	 * with wider letter spacing, 6 keeps one line, and 7 uses 5 lines with size, padding and
	 * background picked by textBgRes.
	 */
	private void addWordView()
	{
		textbox = new TextView(context);
		textbox.getPaint().setFakeBoldText(true);
		textbox.setTextSize(25);
		textbox.setTextColor(getResources().getColor(R.color.black));
		switch(data.getTextType())
		{
		case 4:
			textbox.setMaxEms(11);
			break;
		case 5:
			textbox.setMaxEms(1);
			textbox.setLetterSpacing(1f);
			break;
		case 6:
			textbox.setLines(1);
			break;
		case 7:
			textbox.setMaxEms(7);
			textbox.setLines(5);
			textbox.setTextSize(NoteTextboxToolFragment.arrTextSize[data.getTextBgRes()]);
			Integer[] arr = NoteTextboxToolFragment.getPaddingArr().get(data.getTextBgRes());
			textbox.setPadding(CommonAPI.dp2px(context, arr[0]), CommonAPI.dp2px(context, arr[1]),
					CommonAPI.dp2px(context, arr[2]), CommonAPI.dp2px(context, arr[3]));
			textbox.setBackgroundResource(NoteTextboxToolFragment.getImages().get(data.getTextBgRes()));
			break;
		}

		textbox.setText(data.getContent());
		textbox.setGravity(Gravity.CENTER);
		setMainBmp(Bitmap.createBitmap(data.getViewWidth(), data.getViewHeight(), Bitmap.Config.ARGB_8888));
		// Must be added before setTextLayoutParams, which edits the layout params the view
		// receives on addView.
		addView(textbox);

		setTextLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Runs once, at the first pre-draw after layout when the TextView has a real size; it
		// removes itself and returns true so that draw goes ahead.
		textbox.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				textbox.getViewTreeObserver().removeOnPreDrawListener(this);
				if(!isRecover)
				{
					textviewFrameInit();
				}
				return true;
			}
		});
	}

	private void addQrView()
	{
		Bitmap bmp = encodeAsBitmap(data.getContent());
		if(bmp != null)
		{
			setMainBmp(bmp);
		} else
		{
			setMainBmp(BitmapFactory.decodeResource(getResources(), R.drawable.empty));
		}
	}

	/**
	 * Renders str as a square QR code of ImageUtil.QR_IMAGE_WIDTH pixels with high error
	 * correction, UTF-8 text and a one-module margin; returns null when encoding fails.
	 */
	Bitmap encodeAsBitmap(String str)
	{
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Bitmap bitmap = null;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try
		{
			BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, ImageUtil.QR_IMAGE_WIDTH,
					ImageUtil.QR_IMAGE_WIDTH, hints);
			int w = ImageUtil.QR_IMAGE_WIDTH;
			int h = ImageUtil.QR_IMAGE_WIDTH;
			int[] pixels = new int[w * h];
			// Fills a row-major ARGB array, index y*w+x, with opaque black for set modules and
			// opaque white for the rest.
			for(int y = 0; y < h; y++)
			{
				for(int x = 0; x < w; x++)
				{
					if(bitMatrix.get(x, y))
					{
						pixels[y * w + x] = 0xff000000;
					} else
					{
						pixels[y * w + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		} catch(WriterException e)
		{
			e.printStackTrace();
		} catch(IllegalArgumentException e)
		{
			return null;
		}
		return bitmap;
	}

	/**
	 * MATCH_PARENT becomes WRAP_CONTENT so the TextView sizes to its text; any other value, such
	 * as a measured pixel width, is used as given.
	 */
	private void setTextLayoutParams(int width, int height)
	{
		ViewGroup.LayoutParams params = textbox.getLayoutParams();
		params.width = width == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : width;
		params.height = height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : height;
		textbox.setLayoutParams(params);
	}

	/**
	 * Fits the frame to the measured TextView with the top-left corner fixed: right x becomes left
	 * x plus w and bottom y becomes top y plus h; e.g. left 100 and w 300 give right 400 and
	 * centre 250. Only axis-aligned coordinates change, so the frame is taken as unrotated.
	 */
	private void textviewFrameInit()
	{
		int w = textbox.getWidth();
		int h = textbox.getHeight();
		data.setViewWidth(w);
		data.setViewHeight(h);
		float x = data.getDstPs()[8];
		float y = data.getDstPs()[9];
		data.getDstPs()[2] -= (data.getDstPs()[2] - data.getDstPs()[0]) - w;
		data.getDstPs()[4] -= (data.getDstPs()[4] - data.getDstPs()[0]) - w;
		data.getDstPs()[5] -= (data.getDstPs()[5] - data.getDstPs()[1]) - h;
		data.getDstPs()[7] -= (data.getDstPs()[7] - data.getDstPs()[1]) - h;
		data.getDstPs()[8] = data.getDstPs()[0] + (data.getDstPs()[2] - data.getDstPs()[0]) / 2;
		data.getDstPs()[9] = data.getDstPs()[1] + (data.getDstPs()[5] - data.getDstPs()[1]) / 2;
		data.getSrcPs()[2] -= (data.getSrcPs()[2] - data.getSrcPs()[0]) - w;
		data.getSrcPs()[4] -= (data.getSrcPs()[4] - data.getSrcPs()[0]) - w;
		data.getSrcPs()[5] -= (data.getSrcPs()[5] - data.getSrcPs()[1]) - h;
		data.getSrcPs()[7] -= (data.getSrcPs()[7] - data.getSrcPs()[1]) - h;
		data.getSrcPs()[8] = data.getSrcPs()[0] + (data.getSrcPs()[2] - data.getSrcPs()[0]) / 2;
		data.getSrcPs()[9] = data.getSrcPs()[1] + (data.getSrcPs()[5] - data.getSrcPs()[1]) / 2;
		// The pivot follows the centre by the same offset.
		Point pivot = data.getPrePivot();
		pivot.x += data.getDstPs()[8] - x;
		pivot = data.getPrePivot();
		pivot.y += data.getDstPs()[9] - y;

		// Stores the new top-right-corner angle so the next rotation starts from the fitted shape.
		data.setLastDegree(
				computeDegree(new Point((int)data.getDstPs()[2], (int)data.getDstPs()[3]),
						new Point((int)data.getDstPs()[8], (int)data.getDstPs()[9])));
		// Single-line type 6 is turned 90° clockwise about its centre once created.
		if(data.getTextType() == 6)
		{
			data.setPreDegree(data.getLastDegree() + 90);
			setMatrix(2);
			data.setLastDegree(data.getPreDegree());
		}
	}

	/**
	 * Resizes a possibly rotated frame to the TextView's new size at the current scale by
	 * stretching edge vectors from the top-left corner; addNum is the line-count change, and
	 * height is only adjusted when it is non-zero.
	 */
	private void resetTextviewFrame(int addNum)
	{
		if(textbox.getLineCount() == 0)
		{
			return;
		}
		int w = textbox.getWidth();
		int h = textbox.getHeight();
		data.setViewWidth(w);
		data.setViewHeight(h);
		float x = data.getDstPs()[8];
		float y = data.getDstPs()[9];

		// extra makes an edge's length equal scale times the view size; e.g. scale 2, new height
		// 60 and a 100-long left edge give 1.2.
		float extra = 0.f;
		if(addNum != 0)
		{
			extra = (getScaleValue() * h) / getDistanceOfTwoPoints(data.getDstPs()[0], data.getDstPs()[1],
					data.getDstPs()[6], data.getDstPs()[7]);

			data.getDstPs()[6] = extra * (data.getDstPs()[6] - data.getDstPs()[0]) + data.getDstPs()[0];
			data.getDstPs()[7] = extra * (data.getDstPs()[7] - data.getDstPs()[1]) + data.getDstPs()[1];

			data.getSrcPs()[6] = extra * (data.getSrcPs()[6] - data.getSrcPs()[0]) + data.getSrcPs()[0];
			data.getSrcPs()[7] = extra * (data.getSrcPs()[7] - data.getSrcPs()[1]) + data.getSrcPs()[1];
		}

		// The top edge is treated the same for width; bottom-right is then bottom-left plus the
		// top edge vector, and the centre is the diagonal's midpoint.
		extra = (getScaleValue() * w) / getDistanceOfTwoPoints(data.getDstPs()[0], data.getDstPs()[1],
				data.getDstPs()[2], data.getDstPs()[3]);

		data.getDstPs()[2] = extra * (data.getDstPs()[2] - data.getDstPs()[0]) + data.getDstPs()[0];
		data.getDstPs()[3] = extra * (data.getDstPs()[3] - data.getDstPs()[1]) + data.getDstPs()[1];
		data.getDstPs()[4] = data.getDstPs()[6] + (data.getDstPs()[2] - data.getDstPs()[0]);
		data.getDstPs()[5] = data.getDstPs()[7] + (data.getDstPs()[3] - data.getDstPs()[1]);
		data.getDstPs()[8] = data.getDstPs()[0] + (data.getDstPs()[4] - data.getDstPs()[0]) / 2;
		data.getDstPs()[9] = data.getDstPs()[1] + (data.getDstPs()[5] - data.getDstPs()[1]) / 2;

		// srcPs is stretched by the same factors so it keeps its shape in step with dstPs, which
		// later setMatrix calls rebuild from it.
		data.getSrcPs()[2] = extra * (data.getSrcPs()[2] - data.getSrcPs()[0]) + data.getSrcPs()[0];
		data.getSrcPs()[3] = extra * (data.getSrcPs()[3] - data.getSrcPs()[1]) + data.getSrcPs()[1];
		data.getSrcPs()[4] = data.getSrcPs()[6] + (data.getSrcPs()[2] - data.getSrcPs()[0]);
		data.getSrcPs()[5] = data.getSrcPs()[7] + (data.getSrcPs()[3] - data.getSrcPs()[1]);
		data.getSrcPs()[8] = data.getSrcPs()[0] + (data.getSrcPs()[4] - data.getSrcPs()[0]) / 2;
		data.getSrcPs()[9] = data.getSrcPs()[1] + (data.getSrcPs()[5] - data.getSrcPs()[1]) / 2;
		Point pivot = data.getPrePivot();
		pivot.x += data.getDstPs()[8] - x;
		pivot = data.getPrePivot();
		pivot.y += data.getDstPs()[9] - y;

		data.setLastDegree(
				computeDegree(new Point((int)data.getDstPs()[2], (int)data.getDstPs()[3]),
						new Point((int)data.getDstPs()[8], (int)data.getDstPs()[9])));
	}

	/**
	 * Replaces the text and resizes the frame after the TextView relays out; does nothing for
	 * stickers without a text box.
	 */
	public void insertTextContent(final String content)
	{
		if(textbox != null)
		{
			NotebookActivity.isViewsChange = true;
			// Captured before the change: the line difference drives the height resize, and the
			// old text is restored if type 7 overflows.
			final int lineCountBefore = textbox.getLineCount();
			final String contentBefore=textbox.getText().toString();
			// Null or empty content shows the double_click_edit string instead of an empty box.
			if(content == null || content.length() == 0)
			{
				textbox.setText(R.string.double_click_edit);
			} else
			{
				textbox.setText(content);
			}

			// Type 6 gets an explicit pixel width equal to the measured text.
			if(data.getTextType() == 6)
			{
				int w = (int)textbox.getPaint().measureText(textbox.getText().toString());
				setTextLayoutParams(w, LayoutParams.MATCH_PARENT);
			}
			textbox.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{

				@Override
				public boolean onPreDraw()
				{
					// Stores the text in data before any revert, so data matches what is shown.
					data.setContent(textbox.getText().toString());
					textbox.getViewTreeObserver().removeOnPreDrawListener(this);
					int lineCount = textbox.getLineCount();
					if(data.getTextType() != 7)
					{
						resetTextviewFrame(lineCount - lineCountBefore);
					} else
					{
						// Type 7 allows at most 5 lines; longer text is reverted in the box, the
						// data and the activity's text input fragment, and the frame is not
						// resized.
						if(lineCount > 5)
						{
							textbox.setText(contentBefore);
							data.setContent(contentBefore);
							((NotebookActivity)context).getTextboxInputFragment(null).setEditTextContent(contentBefore);
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Without a text box, returns the double_click_edit string rather than null.
	 */
	public String getTextviewContent()
	{
		if(textbox != null)
		{
			return textbox.getText().toString();
		} else
		{
			return context.getString(R.string.double_click_edit);
		}
	}

	/**
	 * Icon content must be a decimal icon id, as Integer.parseInt throws on anything else; an
	 * unknown id falls back to the placeholder drawable.
	 */
	private void addIconView()
	{
		int iconId = Integer.parseInt(data.getContent());
		Icon icon = IconManage.getInstance().getIconById(iconId);
		if(icon != null)
		{
			setMainBmp(BitmapFactory.decodeResource(getResources(), icon.getDrawableId()));
		} else
		{
			setMainBmp(BitmapFactory.decodeResource(getResources(), R.drawable.empty));
		}
	}

	/**
	 * Draws the content bitmap through the matrix, except for text stickers whose TextView child
	 * draws itself; when selected, the frame and handles use the already-mapped dstPs without the
	 * matrix.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		setVisibility(INVISIBLE);
		if(data.isSelected())
		{
			if(data.getStickerType() != 2)
			{
				canvas.drawBitmap(mainBmp, matrix, paint);
			}
			drawFrame(canvas);
			drawControlPoints(canvas);
		} else
		{
			if(data.getStickerType() != 2)
			{
				canvas.drawBitmap(mainBmp, matrix, paint);
			}
		}
		setLayerType(LAYER_TYPE_HARDWARE, null);
		// The matrix is concatenated only after the sticker's own drawing, leaving it on the
		// canvas for whatever draws on it next.
		canvas.concat(matrix);
		setLayerType(LAYER_TYPE_NONE, null);
		setVisibility(VISIBLE);
	}

	/**
	 * Joins the four mapped corners, so the outline follows rotation and scaling.
	 */
	private void drawFrame(Canvas canvas)
	{
		canvas.drawLine(data.getDstPs()[0],
				data.getDstPs()[1], data.getDstPs()[2],
				data.getDstPs()[3], paintFrame);
		canvas.drawLine(data.getDstPs()[2],
				data.getDstPs()[3], data.getDstPs()[4],
				data.getDstPs()[5], paintFrame);
		canvas.drawLine(data.getDstPs()[4],
				data.getDstPs()[5], data.getDstPs()[6],
				data.getDstPs()[7], paintFrame);
		canvas.drawLine(data.getDstPs()[0],
				data.getDstPs()[1], data.getDstPs()[6],
				data.getDstPs()[7], paintFrame);
	}

	/**
	 * Each icon is centred on its mapped corner.
	 */
	private void drawControlPoints(Canvas canvas)
	{
		// 左上角：删除，右上角：旋转，右下角：缩放
		canvas.drawBitmap(getDeleteBmp(), data.getDstPs()[0] - getDeleteBmpWidth() / 2,
				data.getDstPs()[1] - getDeleteBmpHeight() / 2, paint);
		canvas.drawBitmap(getRotateBmp(), data.getDstPs()[2] - getRotateBmpWidth() / 2,
				data.getDstPs()[3] - getRotateBmpHeight() / 2, paint);
		canvas.drawBitmap(getScaleBmp(), data.getDstPs()[4] - getScaleBmpWidth() / 2,
				data.getDstPs()[5] - getScaleBmpHeight() / 2, paint);
	}

	/**
	 * 获取matrix对象
	 */
	@Override
	public Matrix getMatrix()
	{
		// Returns the live field, not View's own matrix or a copy; dstPs is only recomputed by
		// setMatrix(int).
		return matrix;
	}

	/**
	 * 异步刷新视图（参数未使用）
	 */
	public void setMatrix(Matrix matrix)
	{
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one; the redraw happens on a later loop pass.
		new Handler().post(new Runnable()
		{

			@Override
			public void run()
			{
				postInvalidate();
			}
		});
	}

	/**
	 * 判断触摸点是否在贴片主图片或四个控制点范围内
	 */
	public boolean isOntouch(MotionEvent me)
	{
		// Converts the event to page coordinates: minus the touch offsets, plus the scroll offset
		// in y; isDelete, setSelect and touch use the same conversion.
		int x = (int)me.getX() - CommonData.touchOffsetX;
		int y = (int)me.getY() + NoteScrollView.offsetY - CommonData.touchOffsetY;
		if(isOnPic(x, y))
			return true;
		else
		{
			if(isOnCP(x, y) != -1)
				return true;
		}
		return false;
	}

	/**
	 * 判断触摸点是否在删除按钮范围内
	 */
	public boolean isDelete(MotionEvent me)
	{
		int x = (int)me.getX() - CommonData.touchOffsetX;
		int y = (int)me.getY() + NoteScrollView.offsetY - CommonData.touchOffsetY;

		// Only the top-left control point deletes; true is returned even without a listener.
		if(isOnCP(x, y) == 0)
		{
			if(mOnDeleteListener != null)
			{
				NotebookActivity.isViewsChange = true;
				mOnDeleteListener.OnDelete(data.getPriority());
			}
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * 判断触摸点是否在贴片主图片范围内
	 */
	private boolean isOnPic(int x, int y)
	{
		// Maps the touch through the inverse matrix into bitmap space and tests it against the
		// unscaled size, so the test follows rotation and scaling; edges count as outside.
		boolean isOk = false;
		Matrix invertMatrix = new Matrix();
		matrix.invert(invertMatrix);
		float[] mapPts = { 0, 0 };
		float[] dst = new float[2];
		dst[0] = x;
		dst[1] = y;
		invertMatrix.mapPoints(mapPts, dst);
		int w, h;
		if(data.getStickerType() != 2)
		{
			w = getMainBmp().getWidth();
			h = getMainBmp().getHeight();
		} else
		{
			w = data.getViewWidth();
			h = data.getViewHeight();
		}
		if(mapPts[0] > 0 && mapPts[0] < w && mapPts[1] > 0 && mapPts[1] < h)
		{
			isOk = true;
		}
		return isOk;
	}

	/**
	 * 判断触摸点是否在控制点范围内，返回控制点序号，不在则返回-1
	 */
	private int isOnCP(int x, int y)
	{
		// A square the size of the scale icon centred on the touch; a control point is hit when it
		// lies inside, so all five points share one hit size.
		Rect rect = new Rect(x - getScaleBmpWidth() / 2, y - getScaleBmpHeight() / 2, x + getScaleBmpWidth() / 2, y
				+ getScaleBmpHeight() / 2);
		// i moves two floats per pass, once in the body and once in the header, while j counts
		// points; the first hit in corner order wins, and the centre (j 4) is checked too.
		for(int i = 0, j = 0; i < data.getDstPs().length; i++, j++)
		{
			if(rect.contains((int)data.getDstPs()[i++], (int)data.getDstPs()[i]))
			{
				return j;
			}
		}
		return -1;
	}

	public void setUnselect()
	{
		data.setSelected(false);
		invalidate();
	}

	/**
	 * Must run on press before touch: it picks the control the gesture drives and seeds lastPoint
	 * so the first translate step is measured from the press.
	 */
	public void setSelect(MotionEvent me)
	{
		int x = (int)me.getX() - CommonData.touchOffsetX;
		int y = (int)me.getY() + NoteScrollView.offsetY - CommonData.touchOffsetY;
		current_ctr = isOnCP(x, y);
		data.setSelected(true);
		data.getLastPoint().x = x;
		data.getLastPoint().y = y;
		invalidate();
	}

	/**
	 * Selects without choosing a control point, leaving current_ctr unchanged.
	 */
	public void setSelect()
	{
		data.setSelected(true);
		invalidate();
	}

	// 0：平移，1：缩放（右下角），2：旋转（右上角）
	private int getOperationType()
	{
		// Control 2 scales and 1 rotates; any other value, including 0, 3, 4 and -1, translates.
		int operationType = 0;
		switch(current_ctr)
		{
		case 2:
			operationType = 1;
			break;
		case 1:
			operationType = 2;
			break;
		}
		return operationType;
	}

	/**
	 * Applies one step of the current gesture, then stores the touch as lastPoint and marks the
	 * sticker selected.
	 */
	public void touch(MotionEvent me)
	{
		int x = (int)me.getX() - CommonData.touchOffsetX;
		int y = (int)me.getY() + NoteScrollView.offsetY - CommonData.touchOffsetY;
		int operationType = getOperationType();
		NotebookActivity.isViewsChange = true;
		switch(operationType)
		{
		case 0:
			translate(x, y);
			break;
		case 1:
			scale(me);
			break;
		case 2:
			rotate(me);
			break;
		}
		data.getLastPoint().x = x;
		data.getLastPoint().y = y;
		lastOper = operationType;
		data.setSelected(true);
		invalidate();
	}

	/**
	 * Moves by the distance since the previous event; e.g. lastPoint (100,100) and touch (110,95)
	 * shift by (10,-5).
	 */
	private void translate(int x, int y)
	{
		data.setDeltaX(x - data.getLastPoint().x);
		data.setDeltaY(y - data.getLastPoint().y);
		Point pivot = data.getPrePivot();
		pivot.x += data.getDeltaX();
		pivot = data.getPrePivot();
		pivot.y += data.getDeltaY();
		setMatrix(0);
	}

	/**
	 * Only reached with current_ctr 2, so ctr is 4 and ctr-4 is the top-left corner; the step
	 * factor is the finger's distance from it over the handle's, e.g. 220/200 = 1.1, applied about
	 * the centre.
	 */
	private void scale(MotionEvent me)
	{
		int ctr = current_ctr << 1;
		float x = data.getDstPs()[ctr];
		float y = data.getDstPs()[ctr + 1];
		float nx = me.getX() - CommonData.touchOffsetX;
		float ny = me.getY() - CommonData.touchOffsetY;
		float px = data.getDstPs()[ctr - 4];
		float py = data.getDstPs()[ctr - 3];
		float s1 = getDistanceOfTwoPoints(x, y, px, py);
		float s2 = getDistanceOfTwoPoints(nx, ny + NoteScrollView.offsetY, px, py);
		data.setScaleValue(s2 / s1);
		// getScaleValue() is the total scale against srcPs; below 0.3 further shrinking steps are
		// dropped while growing steps still apply.
		if(getScaleValue() < 0.3f && data.getScaleValue() < 1.f)
		{
			// 已缩到最小，不再继续缩小
		} else
		{
			setMatrix(1);
		}
	}

	/**
	 * Two fingers give the angle between them; one finger gives its angle around the centre in
	 * screen y. As the handle sits on the top-right corner, whose angle is lastDegree, the first
	 * step only turns by the finger's drift.
	 */
	private void rotate(MotionEvent me)
	{
		if(me.getPointerCount() == 2)
		{
			data.setPreDegree(
					computeDegree(
							new Point((int)me.getX(0) - CommonData.touchOffsetX, (int)me.getY(0)
									- CommonData.touchOffsetY),
							new Point((int)me.getX(1) - CommonData.touchOffsetX, (int)me.getY(1)
									- CommonData.touchOffsetY)));
		} else
		{
			data.setPreDegree(
					computeDegree(
							new Point((int)me.getX() - CommonData.touchOffsetX, (int)me.getY()
									- CommonData.touchOffsetY),
							new Point((int)data.getDstPs()[8], (int)data.getDstPs()[9] - NoteScrollView.offsetY)));
		}
		setMatrix(2);
		data.setLastDegree(data.getPreDegree());
	}

	// type：0 平移，1 缩放，2 旋转
	private void setMatrix(int type)
	{
		// Appends one transform, then rebuilds dstPs from srcPs; any other type only remaps.
		switch(type)
		{
		case 0:
			matrix.postTranslate(data.getDeltaX(), data.getDeltaY());
			break;
		case 1:
			// Scaling and rotation pivot on the current mapped centre, dstPs[8] and dstPs[9].
			matrix.postScale(data.getScaleValue(), data.getScaleValue(), data.getDstPs()[8], data.getDstPs()[9]);
			break;
		case 2:
			matrix.postRotate(data.getPreDegree() - data.getLastDegree(), data.getDstPs()[8], data.getDstPs()[9]);
			break;
		}
		matrix.mapPoints(data.getDstPs(), data.getSrcPs());
	}

	public float getScaleValue()
	{
		return getScaleValue(data.getSrcPs(), data.getDstPs());
	}

	/**
	 * Ratio of centre-to-top-left distances in dst and src, the uniform scale; e.g. 50 in src and
	 * 100 in dst give 2. Arrays shorter than ten floats give 0.
	 */
	public float getScaleValue(float[] srcPs, float[] dstPs)
	{
		if(srcPs.length < 10 || dstPs.length < 10)
		{
			return 0f;
		}
		float x0 = srcPs[8];
		float x1 = srcPs[0];
		float y0 = srcPs[9];
		float y1 = srcPs[1];

		float x2 = dstPs[8];
		float x3 = dstPs[0];
		float y2 = dstPs[9];
		float y3 = dstPs[1];
		return (float)Math.sqrt(((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3))
				/ ((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)));
	}

	/**
	 * 计算两个点之间的夹角
	 */
	public float computeDegree(Point first, Point secend)
	{
		// Angle of the line from secend to first, clockwise from straight up on screen, from -180
		// up to 180: asin gives -90..90 and lower points are folded; e.g. (10,0) from (0,0) gives
		// 90, (0,10) gives -180.
		float deltaX = first.x - secend.x;
		float deltaY = first.y - secend.y;
		float angle = (float)(Math.asin(deltaX / Math.sqrt(deltaX * deltaX + deltaY * deltaY)) * 180 / Math.PI);
		if(!Float.isNaN(angle))
		{
			if(deltaX >= 0 && deltaY <= 0)
			{

			} else if(deltaX <= 0 && deltaY <= 0)
			{

			} else if(deltaX <= 0 && deltaY >= 0)
			{
				angle = -180 - angle;
			} else if(deltaX >= 0 && deltaY >= 0)
			{
				angle = 180 - angle;
			} else
			{
				angle = 0;
			}
		} else
		{
			// Coincident points give 0/0, a NaN angle, and return 0.
			angle = 0;
		}
		return angle;
	}

	private float getDistanceOfTwoPoints(float x0, float y0, float x1, float y1)
	{
		float dx = x0 - x1;
		float dy = y0 - y1;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * One listener is kept; isDelete passes it the sticker's priority.
	 */
	public void setOnDeleteListener(OnDeleteListener listener)
	{
		mOnDeleteListener = listener;
	}

	public interface OnDeleteListener
	{
		public void OnDelete(int Priority);
	}

	public void showToastMsg(int resId)
	{
		Toast.makeText(context, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	public SubviewData getData()
	{
		return data;
	}

	public void setData(SubviewData data)
	{
		this.data = data;
	}

	public Bitmap getMainBmp()
	{
		return mainBmp;
	}

	/**
	 * A null bitmap is ignored, keeping the previous bitmap and cached size.
	 */
	public void setMainBmp(Bitmap mainBmp)
	{
		if(mainBmp != null)
		{
			this.mainBmp = mainBmp;
			mainBmpWidth = mainBmp.getWidth();
			mainBmpHeight = mainBmp.getHeight();
		}
	}

	public Bitmap getDeleteBmp()
	{
		return deleteBmp;
	}

	/**
	 * Unlike setMainBmp, these setters have no null check: a null bitmap throws at getWidth.
	 */
	public void setDeleteBmp(Bitmap deleteBmp)
	{
		this.deleteBmp = deleteBmp;
		deleteBmpWidth = deleteBmp.getWidth();
		deleteBmpHeight = deleteBmp.getHeight();
	}

	public Bitmap getScaleBmp()
	{
		return scaleBmp;
	}

	public void setScaleBmp(Bitmap scaleBmp)
	{
		this.scaleBmp = scaleBmp;
		scaleBmpWidth = scaleBmp.getWidth();
		scaleBmpHeight = scaleBmp.getHeight();
	}

	public int getMainBmpWidth()
	{
		return mainBmpWidth;
	}

	public int getMainBmpHeight()
	{
		return mainBmpHeight;
	}

	public int getDeleteBmpWidth()
	{
		return deleteBmpWidth;
	}

	public int getDeleteBmpHeight()
	{
		return deleteBmpHeight;
	}

	public int getScaleBmpWidth()
	{
		return scaleBmpWidth;
	}

	public void setRotateBmp(Bitmap rotateBmp)
	{
		this.rotateBmp = rotateBmp;
		rotateBmpWidth = rotateBmp.getWidth();
		rotateBmpHeight = rotateBmp.getHeight();
	}

	public int getScaleBmpHeight()
	{
		return scaleBmpHeight;
	}

	public Bitmap getRotateBmp()
	{
		return rotateBmp;
	}

	public int getRotateBmpWidth()
	{
		return rotateBmpWidth;
	}

	public int getRotateBmpHeight()
	{
		return rotateBmpHeight;
	}
}
