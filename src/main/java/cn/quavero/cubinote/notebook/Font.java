/*
 * Plain holder for one font entry of a server reply; the three fields have no setters and no
 * constructor fills them, so they are written from outside and only read here.
 */
package cn.quavero.cubinote.notebook;

import cn.quavero.cubinote.data.BaseData;

/**
 * A downloadable font from GetFontInfo: its English name (also the local file name), download URL
 * and file size in bytes.
 */
public class Font extends BaseData {

    String nameEn;
    String fileUrl;
    int size;

    public String getNameEn() {
        return nameEn;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getSize() {
        return size;
    }
}
