/*
 * An immutable pair: the picture id and the title are fixed by the constructor and only read
 * afterwards.
 */
package cn.quavero.cubinote.data;

/**
 * One entry of the home screen's editor menu: its picture and title.
 */
public class MainOptionData {

    private int imageId;
    private String title;

    public MainOptionData(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
