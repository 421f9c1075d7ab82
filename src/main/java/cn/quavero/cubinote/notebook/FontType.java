/*
 * Wraps a list of Font entries as a BaseData object; the constructor and setter keep the given
 * list reference rather than copying it.
 */
package cn.quavero.cubinote.notebook;

import cn.quavero.cubinote.data.BaseData;

import java.util.ArrayList;

public class FontType extends BaseData{

    ArrayList<Font> fontType;

    public ArrayList<Font> getFontType() {
        return fontType;
    }

    public void setFontType(ArrayList<Font> fontType) {
        this.fontType = fontType;
    }

    public FontType(ArrayList<Font> fontType){
        this.fontType = fontType;
    }
}
