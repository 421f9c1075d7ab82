/*
 * Fields are set once in the constructor and only read through getters; drawableId and id are
 * separate numbers and need not match.
 */
package cn.quavero.cubinote.data;

/**
 * A sticker or line icon: its name, drawable resource and the id stored in notes and drafts.
 */
public class Icon {

    String name;
    int drawableId;
    int id;

    public Icon(String name, int drawableId, int id) {
        this.name = name;
        this.drawableId = drawableId;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getId() {
        return id;
    }
}
