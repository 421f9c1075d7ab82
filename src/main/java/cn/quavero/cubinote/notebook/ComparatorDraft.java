/*
 * Sorts NotebookDraft objects newest first by last save time; any other object type fails the
 * cast.
 */
package cn.quavero.cubinote.notebook;

import java.util.Comparator;

/**
 * 按最后保存时间倒序排列草稿
 */
public class ComparatorDraft implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        NotebookDraft draftOne = (NotebookDraft)object1;
        NotebookDraft draftTwo = (NotebookDraft)object2;
        // The second draft is compared to the first, which reverses the natural order.
        return draftTwo.getLastSaveTime().compareTo(draftOne.getLastSaveTime());
    }
}
