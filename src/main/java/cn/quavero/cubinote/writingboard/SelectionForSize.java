/*
 * Immutable pair of text offsets handed to CustomEditText2; nothing here checks that start is at
 * most end.
 */
package cn.quavero.cubinote.writingboard;

/**
 * A text range, start to end, whose size spans CustomEditText2 looks up.
 */
public class SelectionForSize {

    private final int start;
    private final int end;

    public SelectionForSize(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
