/*
 * Plain data that a TagView reads once, when it builds the tag's chip.
 */
package cn.quavero.cubinote.tagview;

/**
 * One chip of a TagView: its text, the corner radius of its background in dp, and whether it
 * shows a delete mark.
 */
public class Tag {

    public String text;
    /**
     * Zero by default, which gives square corners.
     */
    public float radius;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
