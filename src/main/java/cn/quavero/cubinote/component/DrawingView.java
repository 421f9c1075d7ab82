/*
 * A freehand drawing surface with an eraser, undo and redo, drawn over an optional background
 * image, that can be saved as a PNG. During a touch drag, strokes are painted straight into an
 * off-screen ALPHA_8 bitmap through mCanvas. On finger-up, each stroke's path and a snapshot of
 * its paint go into historyBackList. undo rebuilds the bitmap by replaying that list; redo moves
 * one entry back and paints only that stroke. mBitmap and mCanvas are first created in onDraw, and
 * onTouch, undo, redo and clear all draw through them. When the scaled background is taller than
 * the view, a two-finger touch switches to scrolling: this shifts the shared top, bottom and
 * mMoveCount values, and later touches are offset by them into bitmap coordinates.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘图区域view
 */
public class DrawingView extends View implements View.OnTouchListener {

    private static final int HISTORY_LIST_SIZE_MAX = 5;

    private Paint mBitmapPaint;// 画布的画笔

    private Paint mPenPaint;// 刷子的画笔

    private Paint mEraserPaint;// 橡皮擦的画笔

    private Canvas mCanvas;// 画布

    private Path mPath;// 路径

    private Path mPenPath;// 刷子的路径

    private Path mEraserPath;// 橡皮擦的路径

    private Draw draw;// 当前笔画的路径和画笔

    public List<Draw> historyBackList;// 用于保存现在到最开始绘画的历史状态

    private List<Draw> historyForwardList;// 当历史状态使用了 undo 之后，保存当前状态到最开始的状态

    /**
     * Previous touch point in bitmap coordinates (screen Y minus mMoveCount); each ACTION_MOVE
     * draws from it to the new point and then advances it.
     */
    private float startX, startY, stopX, stopY;

    /**
     * Of these, only moveStartY and moveStopY are read; they hold raw screen Y values used to
     * measure the scroll step between move events.
     */
    private float moveStartX, moveStartY, moveStopX, moveStopY;

    private boolean isEraser = false;// 判断当前是否为橡皮擦模式

    private boolean isMove = false;

    private Bitmap mBitmap;// 保存绘画过程的 Bitmap 对象

    /**
     * Points at whichever bitmap getImage is compositing at the moment.
     */
    private Bitmap tempBitmap;

    /**
     * Set directly by setBackgroundBitmap, or decoded from backGroundPath on the first draw that
     * finds it null.
     */
    private Bitmap bitmapBackground;

    private Matrix matrix;// 保存当期的绘图矩阵

    //依次是原始图片的大小和控件的显示大小
    private Rect src, src2, dest;

    private Message msg = null;

    private String backGroundPath = null;

    /**
     * False until onDraw has laid out the current background; setBackgroundBitmap resets it so the
     * layout is computed again.
     */
    private boolean isScale = false;

    /**
     * Ratio of view width to background width, written by setShowBitmapScale only when that ratio
     * exceeds 1.
     */
    private float mScale = 1;

    private float mTranslateY = 0;

    /**
     * Bottom edge of the background area: mTranslateY plus background height times mScale. When it
     * exceeds the view height, the drawing bitmap is made this tall and two-finger scrolling is
     * enabled.
     */
    private int scaleHeight;

    /**
     * Total scroll offset, which goes negative as the content scrolls up; subtracting it from a
     * touch Y maps screen Y to bitmap Y, e.g. y 500 with offset -300 gives bitmap Y 800.
     */
    private float mMoveCount = 0;

    private Handler handler;

    /**
     * Y distance between two successive move events; positive when the finger moves up.
     */
    private int mMoveY = 0;

    /**
     * Bottom of the content on screen: it starts at scaleHeight, each scroll step moves it, and
     * onTouch compares it with the view height and scaleHeight to bound scrolling.
     */
    private int mMoveFlag = 0;

    /**
     * Scrolled top and bottom of dest; onDraw copies them into dest before each draw.
     */
    private int top;

    private int bottom;

    private int mHistoryBackListSize = 0;

    /**
     * One finished stroke; it carries its own paint, so a later mode or width change does not
     * alter how undo replays it.
     */
    private class Draw {
        public Path path;

        public Paint paint;
    }

    /**
     * Each constructor registers the view as its own touch listener and builds the paints, paths
     * and history lists.
     */
    public DrawingView(Context context) {
        super(context);
        setOnTouchListener(this);
        initDraw();
        invalidate();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initDraw();
        invalidate();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        initDraw();
        invalidate();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    public void setBackGroundPath(String path) {
        this.backGroundPath = path;
    }

    /** 初始化绘图参数 **/
    public void initDraw() {
        mBitmapPaint = new Paint();
        mPenPaint = new Paint();
        mPenPaint.setAntiAlias(true);
        mPenPaint.setDither(true);
        mPenPaint.setColor(0xFF000000);
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        // Default stroke width of 25 for both pen and eraser until setPenSize or setEraserSize
        // changes it.
        mPenPaint.setStrokeWidth(25);
        mPenPaint.getStrokeWidth();
        mEraserPaint = new Paint();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setColor(0xFF000000);
        mEraserPaint.setStrokeWidth(25);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // DST_OUT removes the destination wherever the stroke covers it, so the eraser clears
        // alpha in the drawing bitmap instead of painting a colour.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPenPath = new Path();
        mEraserPath = new Path();
        matrix = new Matrix();
        historyBackList = new ArrayList<Draw>();
        historyForwardList = new ArrayList<Draw>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Decoding happens once; the decoded bitmap is kept until setBackgroundBitmap replaces it.
        if (bitmapBackground == null && backGroundPath != null) {
            bitmapBackground = BitmapFactory.decodeFile(backGroundPath);
        }

        if (!isScale && bitmapBackground != null) {

            int bitmapW = getWidth();
            int bitmapH = getHeight();

            // Only mScale is updated here, and only when the view is wider than the image.
            setShowBitmapScale(bitmapBackground, bitmapW, bitmapH);
            // Centres the image vertically, in units divided by mScale. If mScale was never set it
            // stays 1.
            mTranslateY = (float) (getHeight() / 2.0 - bitmapBackground.getHeight() / 2.0) / mScale;
            // E.g. a 1080x1920 view and a 1080x1200 image: mScale 1, mTranslateY 960-600 = 360,
            // scaleHeight 1560, dest (0,360,1080,1560). With a 540x3000 image: mScale 2,
            // mTranslateY (960-1500)/2 = -270, scaleHeight 5730, then mTranslateY becomes 0, so
            // dest is (0,0,1080,5730).
            scaleHeight = (int) (mTranslateY + bitmapBackground.getHeight() * mScale);
            // The scroll bookkeeping starts with the content bottom at scaleHeight.
            mMoveFlag = scaleHeight;
            if (mTranslateY < 0 || scaleHeight > getHeight()) {
                mTranslateY = 0;
            }
            src = new Rect(0, 0, bitmapBackground.getWidth(), bitmapBackground.getHeight());
            dest = new Rect(0, (int) mTranslateY, getWidth(), scaleHeight);
            // Saved so that scrolling in onTouch can move them without recomputing the layout.
            top = dest.top;
            bottom = dest.bottom;
            isScale = true;
        }

        // The drawing bitmap is as tall as scaleHeight when the background overflows the view,
        // otherwise view-sized; ALPHA_8 keeps only coverage, so strokes are shown tinted by
        // mBitmapPaint rather than in their own colour.
        if (mBitmap == null) {
            if (scaleHeight > getHeight()) {
                mBitmap = Bitmap.createBitmap(getWidth(), scaleHeight,
                        Bitmap.Config.ALPHA_8);
            } else {
                mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ALPHA_8);
            }
            src2 = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }

        if (mCanvas == null) {
            mCanvas = new Canvas(mBitmap);
            // Adds anti-aliasing and bitmap filtering to every draw made on mCanvas.
            mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }

        if (bitmapBackground != null) {
            dest.top = top;
            dest.bottom = bottom;
            canvas.drawBitmap(bitmapBackground, src, dest, mBitmapPaint);
        }

        // In the tall case, the strokes are stretched into the same scrolled dest rectangle as the
        // background so the two scroll together; otherwise the bitmap is drawn at the origin with
        // the identity matrix.
        if (scaleHeight > getHeight()) {
            canvas.drawBitmap(mBitmap, src2, dest, mBitmapPaint);
        } else {
            canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
        }

    }

    private PointF startPoint = new PointF();

    private PointF midPoint = new PointF();

    private float oriDis = 1f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking the action lets a second finger's ACTION_POINTER_DOWN be seen as its own case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                startX = event.getX();
                startY = event.getY() - mMoveCount;

                draw = new Draw();
                mPath = new Path();
                mPath.moveTo(startX, startY);
                // When nothing has been drawn yet, leftover redo entries are dropped at the start
                // of a gesture.
                if (historyBackList.size() == 0){
                    historyForwardList.clear();
                }
                // Raw screen Y is kept separately because scroll steps are measured on screen, not
                // in bitmap coordinates.
                moveStartY = event.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {

                // Two fingers more than 10 pixels apart turn on move mode, which stays on until
                // ACTION_UP.
                oriDis = distance(event);
                if (oriDis > 10f) {
                    isMove = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                stopX = event.getX();
                stopY = event.getY() - mMoveCount;

                // Strokes are drawn unless move mode is on and there is content below the view to
                // scroll to.
                if (!isMove || scaleHeight <= getHeight()) {
                    // The control point is the previous point, so each segment is a straight line
                    // to the new point; the whole growing path is then redrawn onto the bitmap.
                    mPath.quadTo(startX, startY, stopX, stopY);
                    // 当前模式为橡皮擦
                    if (isEraser) {
                        mCanvas.drawPath(mPath, mEraserPaint);
                    } else {
                        mCanvas.drawPath(mPath, mPenPaint);
                    }
                    // Any new drawing discards the redo list.
                    historyForwardList.clear();
                    startX = stopX;
                    startY = stopY;
                    invalidate();
                } else {
                    moveStopY = event.getY();
                    // E.g. moveStartY 800 and event Y 750 give mMoveY 50, a finger moving up by 50
                    // pixels.
                    mMoveY = (int) (moveStartY - moveStopY);
                    moveStartY = moveStopY;

                    if (mMoveY > 0) {
                        // Content moves up only while its bottom has not yet risen above the
                        // view's bottom edge.
                        if (!(mMoveFlag < getHeight())) {
                            top = top - mMoveY;
                            bottom = bottom - mMoveY;
                            mMoveCount -= mMoveY;
                            mMoveFlag -= mMoveY;
                        }
                    } else if (!(mMoveFlag > scaleHeight)) {
                        top = top - mMoveY;
                        bottom = bottom - mMoveY;
                        mMoveCount -= mMoveY;
                        mMoveFlag -= mMoveY;
                    }
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {

                // Every gesture ends by adding an entry, with a paint snapshot taken from the
                // current mode and width.
                isMove = false;
                draw.path = mPath;
                draw.paint = createHistoryPaint();
                historyBackList.add(draw);
                break;
            }
        }
        return true;
    }

    /**
     * 撤销之前的绘画步骤
     */
    public void undo() {
        // Does nothing while a two-finger move is in progress.
        if (!isMove) {
            // The bitmap is rebuilt from history: a blank bitmap is sized by the same rule as in
            // onDraw and mCanvas is pointed at it. The last stroke moves to the redo list and the
            // rest are replayed; e.g. strokes A, B, C become A and B on the bitmap, with C kept
            // for redo.
            mBitmap.recycle();
            mBitmap = null;
            if (scaleHeight > getHeight()) {
                mBitmap = Bitmap.createBitmap(getWidth(), scaleHeight,
                        Bitmap.Config.ALPHA_8);
            } else {
                mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ALPHA_8);
            }

            src2 = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mCanvas.setBitmap(mBitmap);
            if (historyBackList.size() > 0) {
                historyForwardList.add(historyBackList
                        .remove(historyBackList.size() - 1));
                --mHistoryBackListSize;
                for (Draw drawPath : historyBackList) {
                    mCanvas.drawPath(drawPath.path, drawPath.paint);
                }
            }
            invalidate();
        }
    }

    /**
     * 如果执行了undo撤销操作，可以使用本方法来恢复返回前的操作
     */
    public void redo() {
        // Only the restored stroke is painted, since the bitmap already holds every stroke still
        // in historyBackList.
        if ((historyForwardList.size() > 0) && !isMove) {
            Draw redoPath = historyForwardList.remove(historyForwardList.size() - 1);
            historyBackList.add(redoPath);
            mCanvas.drawPath(redoPath.path, redoPath.paint);
        }
    }

    // 使用橡皮擦
    public void eraser() {
        isEraser = true;
    }

    // 使用画笔
    public void pen() {
        isEraser = false;
    }

    /**
     * 设置画笔的粗细
     */
    public void setPenSize(float penSize) {
        // Affects only strokes drawn from now on; recorded strokes keep the width stored in their
        // own paints.
        mPenPath.reset();
        mPenPaint.setStrokeWidth(penSize);
    }

    // 设置橡皮擦的粗细
    public void setEraserSize(float EraserSize) {
        mEraserPath.reset();
        mEraserPaint.setStrokeWidth(EraserSize);
    }

    // 清除绘图区域
    public void clear() {
        // Returns to pen mode and gives the view a blank, correctly sized bitmap with no undo or
        // redo entries; the background image stays.
        isEraser = false;
        mBitmap = null;
        if (scaleHeight > getHeight()) {
            mBitmap = Bitmap.createBitmap(getWidth(), scaleHeight,
                    Bitmap.Config.ALPHA_8);
        } else {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ALPHA_8);
        }
        src2 = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mCanvas.setBitmap(mBitmap);
        historyBackList.clear();
        historyForwardList.clear();
        mHistoryBackListSize = 0;
        invalidate();
    }

    /**
     * Reads only the image bounds first, then decodes with inSampleSize set to the larger
     * whole-number ratio of image size to requested size. rqsW and rqsH must be non-zero, because
     * integer division is used.
     */
    public Bitmap loadBitmap(String imgPath, int rqsW, int rqsH) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);

        // 得到当前整个图片大小
        int imgWidth = opt.outWidth;
        int imgHeight = opt.outHeight;

        int widthRatio = (int) (imgWidth / rqsW);
        int heightRatio = (int) (imgHeight / rqsH);

        int ratio = 1;

        // E.g. a 4000x3000 image requested at 1080x1920: widthRatio 3 and heightRatio 1, so ratio
        // 3. An image smaller than the request gives two 0 ratios, so ratio stays 1.
        if ((widthRatio < heightRatio) && (heightRatio >= 1)) {
            ratio = heightRatio;
        } else if ((widthRatio >= heightRatio) && (widthRatio >= 1)) {
            ratio = widthRatio;
        }

        opt.inSampleSize = ratio;
        opt.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opt);

        return bitmap;
    }

    public void setShowBitmapScale(Bitmap bitmap, int w, int h) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float widthScale = w / (float) bitmapWidth;

        // Only enlarges: when the image is at least as wide as the view, mScale keeps its previous
        // value, e.g. 540 pixels in a 1080 view gives 2.
        if (widthScale > 1)
            mScale = widthScale;
    }

    public void setBackgroundBitmap(Bitmap bitmapBackground) {

        this.bitmapBackground = bitmapBackground;
        // Clearing isScale makes the next onDraw lay out the new image.
        isScale = false;
        invalidate();
    }

    /**
     * Builds a new paint that copies the current mode's width, so later calls to setPenSize or
     * setEraserSize do not change how this stroke is replayed.
     */
    public Paint createHistoryPaint() {
        Paint mHistoryPaint;

        if (isEraser) {
            mHistoryPaint = new Paint();
            mHistoryPaint.setAntiAlias(true);
            mHistoryPaint.setDither(true);
            mHistoryPaint.setColor(0xFF000000);
            mHistoryPaint.setStrokeWidth(mEraserPaint.getStrokeWidth());
            mHistoryPaint.setStyle(Paint.Style.STROKE);
            mHistoryPaint.setStrokeJoin(Paint.Join.ROUND);
            mHistoryPaint.setStrokeCap(Paint.Cap.ROUND);
            mHistoryPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mHistoryPaint = new Paint();
            mHistoryPaint.setAntiAlias(true);
            mHistoryPaint.setDither(true);
            mHistoryPaint.setColor(0xFF000000);
            mHistoryPaint.setStyle(Paint.Style.STROKE);
            mHistoryPaint.setStrokeJoin(Paint.Join.ROUND);
            mHistoryPaint.setStrokeCap(Paint.Cap.ROUND);
            mHistoryPaint.setStrokeWidth(mPenPaint.getStrokeWidth());
            mHistoryPaint.getStrokeWidth();
        }

        return mHistoryPaint;
    }

    public Bitmap getImage() {
        Bitmap image = null;

        if (bitmapBackground != null) {
            // Tall case: the output is the drawing bitmap's size, with the background stretched to
            // fill it and the strokes laid on top.
            if (scaleHeight > getHeight()) {
                Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                image = Bitmap.createBitmap(mBitmap.getWidth(),
                        mBitmap.getHeight(), Bitmap.Config.RGB_565);

                Canvas cv = new Canvas(image);
                tempBitmap = bitmapBackground;
                cv.drawBitmap(tempBitmap, src, rect, mBitmapPaint);
                tempBitmap = mBitmap;
                cv.drawBitmap(tempBitmap, src2, rect, mBitmapPaint);

            } else {
                // Short case: white fill, then the background in the same dest rectangle used on
                // screen, then the strokes at full size.
                Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                image = Bitmap.createBitmap(mBitmap.getWidth(),
                        mBitmap.getHeight(), Bitmap.Config.RGB_565);

                Canvas cv = new Canvas(image);
                cv.drawColor(Color.WHITE);
                tempBitmap = bitmapBackground;
                cv.drawBitmap(tempBitmap, src, dest, mBitmapPaint);
                tempBitmap = mBitmap;
                cv.drawBitmap(tempBitmap, src2, rect, mBitmapPaint);

            }
        } else {
            // With no background and both history lists empty, there is nothing to export, so null
            // is returned.
            if (historyForwardList.size() == 0 && historyBackList.size() == 0) {
                return null;
            }
            Matrix matrix = new Matrix();
            image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);

            Canvas cv = new Canvas(image);
            cv.drawColor(Color.WHITE);
            tempBitmap = mBitmap;
            cv.drawBitmap(tempBitmap, matrix, mBitmapPaint);

        }

        return image;
    }

    public String saveImage() {
        String path = null;
        Bitmap bitmap = getImage();
        if(bitmap == null){
            return null;
        }
        // 压缩到合理范围内
        bitmap= ImageUtil.compressBitmapWithDefaultWidth(bitmap);
        // The composited and compressed image is written as PNG into a cache file; the method
        // returns that file's absolute path, or null.
        File file = FileUtils.getCacheFile("DrawingView.png");
        path = file.getAbsolutePath();
        FileOutputStream out = null;
        // If the file cannot be opened, nothing is saved and null is returned.
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap.recycle();
            return null;
        }
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            // A failure to close is only logged; the path is still returned.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();
        return path;
    }

    /**
     * Needs at least two pointers; it is only called on ACTION_POINTER_DOWN, where a second
     * pointer exists.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
