/*
 * Pairs one Font with list flags: whether it is on disk, whether it is selected, and an
 * in-download flag. The context-taking constructor fixes the downloaded state once, at
 * construction; after that it changes only through setDownload.
 */
package cn.quavero.cubinote.notebook;

import android.content.Context;

import cn.quavero.cubinote.common.CommonAPI;

import java.io.File;

public class FontData{

    private Context mContext;

    private Font font;

    private boolean isDownload;

    private boolean isIntoDownload = false;

    private boolean isSelected = false;

    public FontData(){
        isDownload=false;
    }

    public FontData(Context context, Font font){
        this.font = font;
        mContext = context;
        // The built-in font named default_font has no file to check and counts as downloaded.
        if ("default_font".equals(font.getNameEn())){
            isDownload = true;
        }else{
            isDownload = checkFontDownload(this.font);
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    /**
     * A font counts as downloaded only when its file exists and its length equals the declared
     * size exactly, so a partial file from an interrupted download reads as not downloaded.
     */
    private boolean checkFontDownload(Font font){

        File fontFile = CommonAPI.getFontFileFromName(mContext,font.getNameEn());

        if (fontFile.exists()){
            if (fontFile.length() == font.getSize()){
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIntoDownload() {
        return isIntoDownload;
    }

    public void setIntoDownload(boolean intoDownload) {
        isIntoDownload = intoDownload;
    }
}
