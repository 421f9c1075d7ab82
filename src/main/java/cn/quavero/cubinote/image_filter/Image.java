/*
 * Holds the input and output bitmaps of one filter run: a filter reads imageSource and stores its
 * result with setDestImage, and the caller then reads getImage.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

/**
 * The picture a filter works on: the source bitmap it reads and the destination bitmap it sets as
 * its result (see IImageFilter.process).
 */
public class Image {

    public Bitmap imageSource;
    private Bitmap destImage;

    public Image(Bitmap source) {
        imageSource = source;
    }

    /**
     * The filter's result, null until setDestImage is called.
     */
    public Bitmap getImage() {
        return destImage;
    }

    public Bitmap getSourceImage() {
        return imageSource;
    }

    public void setDestImage(Bitmap dest) {
        destImage = dest;
    }

    /**
     * The sizes come from the source, so they are valid before any result is set.
     */
    public int getWidth() {
        return imageSource.getWidth();
    }

    public int getHeight() {
        return imageSource.getHeight();
    }
}
