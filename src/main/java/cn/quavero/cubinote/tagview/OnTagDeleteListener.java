/*
 * Callback a TagView calls with itself, the tapped tag and the tag's current index, ready for
 * remove(position).
 */
package cn.quavero.cubinote.tagview;

/**
 * Told when the delete mark of a tag is tapped; the listener decides whether to remove it.
 */
public interface OnTagDeleteListener {

    void onTagDeleted(TagView view, Tag tag, int position);
}
