/*
 * Mutable holder for one edited item: a Type code plus optional text, icon resource id, generated
 * bitmap and image path, none of which are checked here.
 */
package cn.quavero.cubinote.component;

import android.graphics.Bitmap;

/**
 * 图片和文字类
 *
 */

public class EditData {
    public class Type{
        public static final int TEXT = 1;
        public static final int BARCODE = 2;
        public static final int QRCODE = 3;
        public static final int ICON = 4;
        public static final int IMAGE = 5;
    }
    public int type;
    public String inputStr;
    public int resourceID; // 图标ID
    public Bitmap picture; // 生成的二维码或条形码图片
    public String imagePath;
}
