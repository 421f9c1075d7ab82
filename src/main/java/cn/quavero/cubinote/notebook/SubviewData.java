/*
 * Holds the full state of one item placed on a diary page, so that a saved page can rebuild every
 * item in place. Only plain getters and setters are here, and no field is checked. The values are
 * meaningful only as a set: the point arrays, the deltas, the scale and the three angles together
 * describe where the item sits. The pivot flag says how prePivot must be read. Arrays and Points
 * are stored and returned as the same objects, so a caller that changes one after setting it
 * changes this object's state too.
 */
package cn.quavero.cubinote.notebook;

import android.graphics.Point;

/**
 * The state of one sticker, text box, QR code or picture on the diary page (see Subview), saved
 * in a NotebookDraft: its kind and content, its size, its corner and centre points before (srcPs)
 * and after (dstPs) the transform, the move, scale and rotation that got it there, and its place
 * in the drawing order.
 */
public class SubviewData {

    /** 0 picture, 1 icon, 2 text box, 3 QR code; type 8 also keeps a remark. */
    private int stickerType;
    /** Text box style (4 to 7). */
    private int textType;
    /**
     * Background resource for a text box; it stays 0 unless a setter fills it.
     */
    private int textBgRes;
    /** Text, icon id, QR text, or the picture's file name without ".jpg". */
    private String content;
    /**
     * Extra text kept beside content; the only use shown is for type 8.
     */
    private String remark;
    private int viewWidth;
    private int viewHeight;
    /** Corners then centre, x and y each: 10 values. */
    private float[] srcPs;
    /**
     * Same 10-value layout as srcPs, but it holds the points after the move, scale and rotation.
     */
    private float[] dstPs;
    /**
     * Move of the item, kept as whole numbers, unlike the float points.
     */
    private int deltaX;
    private int deltaY;
    /**
     * Starts at 1, the identity for a scale, so an item built without a scale keeps its size.
     */
    private float scaleValue = 1f;
    /**
     * Three separate angles are kept; which of them applies when is left to the code that draws
     * the item.
     */
    private float defaultDegree;
    private float preDegree;
    private float lastDegree;
    /**
     * How this point is read depends on compatibilityPivot: it is the centre when that flag is
     * true and the top-left corner when it is false.
     */
    private Point prePivot;
    private Point lastPoint;
    /**
     * Place in the drawing order of the page's items; it is 0 until set.
     */
    private int priority;
    private boolean selected;
    /** True when prePivot holds the centre (older saves held the top-left corner). */
    private boolean compatibilityPivot;

    /**
     * With a no-arg constructor present, a JSON library can create the object through it, so
     * scaleValue starts at 1 before the saved values are applied.
     */
    public SubviewData() {
    }

    /**
     * Builds a new item from only its kind, text style and content. Sizes, points, angles and
     * priority keep their defaults (zero, null, or a scale of 1) until they are set.
     */
    public SubviewData(int stickerType, int textType, String content) {
        this.stickerType = stickerType;
        this.textType = textType;
        this.content = content;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getTextBgRes() {
        return textBgRes;
    }

    public void setTextBgRes(int textBgRes) {
        this.textBgRes = textBgRes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Returns the array itself, not a copy; writing into it changes this object.
     */
    public float[] getSrcPs() {
        return srcPs;
    }

    public void setSrcPs(float[] srcPs) {
        this.srcPs = srcPs;
    }

    public float[] getDstPs() {
        return dstPs;
    }

    public void setDstPs(float[] dstPs) {
        this.dstPs = dstPs;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public void setDeltaX(int deltaX) {
        this.deltaX = deltaX;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public void setDeltaY(int deltaY) {
        this.deltaY = deltaY;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public float getDefaultDegree() {
        return defaultDegree;
    }

    public void setDefaultDegree(float defaultDegree) {
        this.defaultDegree = defaultDegree;
    }

    public float getPreDegree() {
        return preDegree;
    }

    public void setPreDegree(float preDegree) {
        this.preDegree = preDegree;
    }

    public float getLastDegree() {
        return lastDegree;
    }

    public void setLastDegree(float lastDegree) {
        this.lastDegree = lastDegree;
    }

    public Point getPrePivot() {
        return prePivot;
    }

    public void setPrePivot(Point prePivot) {
        this.prePivot = prePivot;
    }

    public Point getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(Point lastPoint) {
        this.lastPoint = lastPoint;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCompatibilityPivot() {
        return compatibilityPivot;
    }

    public void setCompatibilityPivot(boolean compatibilityPivot) {
        this.compatibilityPivot = compatibilityPivot;
    }
}
