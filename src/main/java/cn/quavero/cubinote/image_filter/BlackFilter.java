/*
 * Sets the source bitmap as the destination unchanged. ProcessImageAsyncTask detects this class by
 * simple name and does the black-and-white conversion itself.
 */
package cn.quavero.cubinote.image_filter;

public class BlackFilter implements IImageFilter {

    /**
     * 将要处理的图像，放在Image对象中，处理方法为 image.setDestImage(...); 处理完后，返回paramImage；
     */
    @Override
    public Image process(Image paramImage) {
        paramImage.setDestImage(paramImage.imageSource);
        return paramImage;
    }
}
