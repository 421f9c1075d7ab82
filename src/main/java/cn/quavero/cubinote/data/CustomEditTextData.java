/*
 * Carries the text, font name, gravity and size index of an edited text block, plus a list of
 * CustomEditIndex entries added after construction; there are no setters, so the four constructor
 * values stay fixed.
 */
package cn.quavero.cubinote.data;

import java.util.ArrayList;
import java.util.List;

public class CustomEditTextData {

    String textContent;
    List<CustomEditIndex> editIndexList;
    String fontName;
    int textGravity;
    int txtSizeIndex;

    public CustomEditTextData(String textContent, String fontName, int textGravity, int txtSizeIndex) {
        this.textContent = textContent;
        this.fontName = fontName;
        this.textGravity = textGravity;
        this.txtSizeIndex = txtSizeIndex;
    }

    public void addIndex(CustomEditIndex index) {
        this.getEditIndexList().add(index);
    }

    /**
     * Creates the list on first use, so this never returns null and addIndex works on a fresh
     * object; callers get this same list, so adding to it changes the object.
     */
    public List<CustomEditIndex> getEditIndexList() {
        if (editIndexList == null) {
            editIndexList = new ArrayList<>();

        }
        return editIndexList;
    }

    public String getFontName() {

        return fontName;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public int getTxtSizeIndex() {
        return txtSizeIndex;
    }

}
