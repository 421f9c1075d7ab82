/*
 * Extends ImageView with the metadata ScripEditor attaches to each image block and reads back when
 * serializing or building EditData. This covers a type code (3 QR code, 4 icon, 5 photo), the
 * bitmap, a picture path, and resource, icon and image ids.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScripImageView extends ImageView {

    private Bitmap image;
    private String imagePath;
    /**
     * Type code that ScripEditor switches on in getText, buildEditData and getImageCount; it stays
     * 0 until setType is called.
     */
    private int type;
    private int resourceID;
    private int  iconID;
    /**
     * Written into the photo tag by ScripEditor.getText.
     */
    private long imageID;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public ScripImageView(Context context) {
        super(context);
    }

    public ScripImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScripImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getPicturePath() {
        return imagePath;
    }

    public void setPicturePath(String urlPath) {
        this.imagePath = urlPath;
    }


    public int getIconID() {
            return iconID;
        }

    public void setIconID(int iconID) { this.iconID = iconID;
        }

    public long getImageID() {return imageID;}

    public void setImageID(long imageID) {this.imageID = imageID;}
}
