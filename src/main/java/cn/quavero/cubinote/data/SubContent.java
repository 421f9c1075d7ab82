/*
 * One printable piece of a note, holding the text in base64 form together with its font, style,
 * icon and image settings. The text setters encode plain strings to GBK or default-charset bytes
 * before base64, and getBasetextAfterDecode turns the stored form back into a GBK string. It is
 * Serializable, so it can be copied along with the records that contain it.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.common.CommonAPI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SubContent implements Cloneable, Serializable {
    String basetext;
    int printType;

    private String proBaseText;
    private String homeBaseText;

    public String getProBaseText() {
        return proBaseText;
    }

    public void setProBaseText(String proBaseText) {
        this.proBaseText = proBaseText;
    }

    public String getHomeBaseText() {
        return homeBaseText;
    }

    public void setHomeBaseText(String homeBaseText) {
        this.homeBaseText = homeBaseText;
    }

    /**
     * Stores the content as base64 of its GBK bytes. If GBK were unavailable, the exception is
     * printed and basetext keeps its earlier value.
     */
    public void setPrintContent(String content) {

        try {
            basetext = CommonAPI.base64EncodeBuffer(content.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * New pieces start at font size 1, with no bold, no underline and encode type 0.
     */
    int fontSize = 1;
    int iconID;
    int encodeType = 0;
    int bold = 0;
    int underline = 0;
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds 0 here.
     */
    transient long imageID;
    boolean isSignature = false;

    private boolean isLeaveWhite = false;//白色占位符标志

    public boolean isLeaveWhite() {
        return isLeaveWhite;
    }

    public void setLeaveWhite(boolean isLeaveWhite) {
        this.isLeaveWhite = isLeaveWhite;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getBasetext() {
        return basetext;
    }

    /**
     * Reverses setPrintContent by decoding the base64 back to bytes and reading them as GBK, so it
     * only gives readable text for GBK-encoded content.
     */
    public String getBasetextAfterDecode() {
        String result = CommonAPI.base64DecodeBufferToGBK(basetext);
        return result;
    }

    /**
     * printMode picks how the text is stored. With mode 1, a newline is appended and the GBK bytes
     * are base64-encoded; for example, "Hi" becomes "Hi\n", which is bytes 0x48 0x69 0x0A and is
     * stored as "SGkK". With mode 3, the text is base64-encoded from the platform's default
     * charset without a newline. Any other mode stores the text unchanged, so it must already be
     * in its final encoded form.
     */
    public void setBasetext(String basetext, int printMode) {

        if (printMode == 1) {
            String newStr = basetext + "\n";
            try {
                this.basetext = CommonAPI.base64EncodeBuffer(newStr.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (printMode == 3) {
            this.basetext = CommonAPI.base64EncodeBuffer(basetext.getBytes());
        } else {
            this.basetext = basetext;
        }
    }

    /**
     * Stores the value as given, with no encoding or newline added.
     */
    public void setBasetext(String basetext) {

        this.basetext = basetext;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public long getImageID() {
        return imageID;
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public void setSignature(boolean isSignature) {
        this.isSignature = isSignature;
    }

}
