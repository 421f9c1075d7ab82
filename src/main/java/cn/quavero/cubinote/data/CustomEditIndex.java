/*
 * Fields are set once by the constructor and only read through getters; a changed range needs a
 * new instance.
 */
package cn.quavero.cubinote.data;

/**
 * A styled range of the diary's text, saved with the draft: type 1 bold, 2 underline, 3 italic,
 * from start to end (character offsets).
 */
public class CustomEditIndex {

    int type;
    int start;
    /**
     * end is stored as given; nothing here checks that start is not above end or that both lie
     * inside the text.
     */
    int end;

    public CustomEditIndex(int type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
