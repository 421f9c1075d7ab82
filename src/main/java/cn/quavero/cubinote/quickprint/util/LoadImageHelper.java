/*
 * Static wrappers around Picasso and Glide that load an image from a URL or file into an
 * ImageView. Each wrapper sets a scaling mode and some mix of placeholder, error image and bitmap
 * config. Most Picasso paths use RGB_565, which halves memory per pixel compared with ARGB_8888
 * but drops alpha; picassoLoadImage keeps ARGB_8888. loadTemplate, which both template adapters
 * use, routes to that Picasso path. BitmapTransform and the transformation built by
 * getTransformation downscale while keeping aspect ratio, and recycle the source whenever they
 * produce a new bitmap.
 */
package cn.quavero.cubinote.quickprint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class LoadImageHelper {
    public static void loadImageAndCenterCrop(String url, Context mCtx, ImageView imageView){
        Picasso.with(mCtx).load(url).centerCrop()
                .config(Bitmap.Config.RGB_565).into(imageView);
    }

    public static void loadImageAndCenterCrop(String url, Context mCtx, ImageView imageView,
                                              int loadImage){
        Picasso.with(mCtx).load(url).placeholder(loadImage).centerCrop()
                .config(Bitmap.Config.RGB_565).into(imageView);
    }

    public static void loadImageAndCenterCrop(File file, Context mCtx, ImageView imageView){
        Picasso.with(mCtx).load(file).centerCrop()
                .config(Bitmap.Config.RGB_565).into(imageView);
    }

    /**
     * Treats the string as a local file path rather than a URL; errorResId is shown if that file
     * cannot be loaded.
     */
    public static void loadFileImage(String url,final Context mCtx,ImageView imageView,int
                                     loadingResId, int errorResId){
        File file = new File(url);
        Picasso.with(mCtx).load(file).placeholder(loadingResId).error(errorResId)
                .config(Bitmap.Config.RGB_565).into(imageView);
    }

    /**
     * Applies BitmapTransform together with a resize and center-crop to desiredWidth by
     * desiredHeigh, then reports completion to eCallback.
     */
    public static void loadImageAndResizeCenterCrop(String url, final Context mCtx, ImageView
            imageView, final int desiredWidth, final int desiredHeigh, Callback
                                                            .EmptyCallback eCallback){

        Picasso.with(mCtx).load(url).transform(new BitmapTransform(desiredWidth,desiredHeigh))
                .resize(desiredWidth,desiredHeigh).centerCrop().config(Bitmap.Config.RGB_565)
                .into(imageView,eCallback);
    }

    /**完整显示图片
     */
    public static void loadImageAndCenterInside(String url, Context mCtx, ImageView imageView){
        // fit() waits until the ImageView is measured and decodes to its size; centerInside then
        // keeps the whole image visible.
        Picasso.with(mCtx).load(url).fit().centerInside()
                .config(Bitmap.Config.RGB_565).into(imageView);
    }
    /**完整显示图片
     */
    public static void loadImageAndCenterInside(String url, Context mCtx, ImageView imageView,
                                                int placeHolderId){
        Picasso.with(mCtx).load(url).fit().placeholder(placeHolderId).centerInside()
                .config(Bitmap.Config.RGB_565).into(imageView);
    }

    /**
     * Scales a bitmap so that its longer side matches the given limit, keeping the aspect ratio.
     */
    public static class BitmapTransform implements Transformation {
        int maxWidth;
        int maxHeight;

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int finalWidth;
            int finalHeight;
            // A landscape 400x200 source with limits 100x100 becomes 100 wide and 100*(200/400)=50
            // high. Square and portrait sources take the else branch, so a 200x400 source becomes
            // 50x100.
            if (source.getWidth() > source.getHeight()) {
                finalWidth = maxWidth;
               finalHeight = (int) (finalWidth * ((double) source.getHeight() / source.getWidth()));
            } else {
                finalHeight = maxHeight;
                finalWidth = (int) (finalHeight * ((double) source.getWidth() / source.getHeight()));
            }
            // The false flag turns off filtering. Picasso requires a transformation that returns a
            // new bitmap to recycle its input. When the size is unchanged, createScaledBitmap may
            // return the same object, which must not be recycled.
            Bitmap result = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, false);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso builds its memory-cache key from this, so transforms with equal limits share
            // cached results.
            return maxWidth + "x" + maxHeight;
        }
    }

    /**
     * 使用picasso加载
     */
    public static void picassoLoadImage(String url, Context mCtx, ImageView imageView, int
            loadingResId, int errorResId) {
        Picasso.with(mCtx).load(url).placeholder(loadingResId).error(errorResId)
                .config(Bitmap.Config.ARGB_8888).into(imageView);
    }

    /**
     * 使用glide加载
     */
    public static void glideLoadImage(String url, Context mCtx, ImageView imageView, int
            loadingResId, int errorResId) {
        // DiskCacheStrategy.DATA stores the original downloaded data on disk, not the decoded
        // result.
        Glide.with(mCtx).asBitmap().load(url).placeholder(loadingResId).diskCacheStrategy(DiskCacheStrategy
                .DATA).error(errorResId).into(imageView);
    }

    public static void loadTemplate(String url, Context mCtx, ImageView imageView, int
            loadingResId, int errorResId) {
        // Both template adapters load through here, so changing the library or config affects both
        // lists.
        picassoLoadImage(url, mCtx, imageView, loadingResId, errorResId);
    }

    /**
     * Builds a transformation that shrinks a bitmap to the ImageView's current width while keeping
     * the aspect ratio. The width is read when the transformation runs, not when it is built.
     */
    private static Transformation getTransformation(final ImageView imageView) {
        return new Transformation(){
            @Override
            public Bitmap transform(Bitmap source) {
                // Example: a 1000x500 source in a view 250 pixels wide gives a height of
                // 250*(500/1000)=125, so the result is 250x125.
                int targetWidth = imageView.getWidth();

                //如果图片小于设置的宽度，则返回原图
                if (source.getWidth() == 0 || source.getWidth()<targetWidth) {
                    return source;
                }

                //如果图片大于设置的宽度，则按照设置的宽度比例来缩放
                int targetHeight= (int) (targetWidth * (((double)source.getHeight()) / (double)source.getWidth()));
                // An unmeasured view has width 0, which makes targetHeight 0, so the source is
                // returned unscaled.
                if (targetHeight == 0 || targetWidth == 0) {
                    return source;
                }
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return "transformation desiredWidth";
            }
        };

    }

    public static void loadImageAndResize(String url, final Context mCtx, ImageView
            imageView, final int desiredWidth, final int desiredHeigh, Callback
                                                  .EmptyCallback eCallback){

        // Same pipeline as loadImageAndResizeCenterCrop, except that the string is converted with
        // Uri.parse before loading.
        Picasso.with(mCtx).load(Uri.parse(url)).transform(new BitmapTransform(desiredWidth,desiredHeigh))
                .resize(desiredWidth,desiredHeigh).centerCrop().config(Bitmap.Config.RGB_565)
                .into(imageView,eCallback);
    }
}
