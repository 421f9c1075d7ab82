/*
 * Holds the two values Gson fills in from the reply's url and fileType keys; the getters only read
 * them, and nothing here sets them.
 */
package cn.quavero.cubinote.data;

/**
 * One advertisement of the GetAdvertisement reply: the file's URL and its type (0 is a picture).
 */
public class Advertisement extends BaseData {

    String url;
    int fileType;

    public String getUrl() {
        return url;
    }

    public int getFileType() {
        return fileType;
    }
}
