/*
 * Size, type and title are fixed at construction; only checked changes, as the user picks a row in
 * the dialog.
 */
package cn.quavero.cubinote.data;

/**
 * A paper choice for a note: type 0 is the default roll, type 1 a label of the given size in
 * pixels; checked marks the one chosen in the dialog.
 */
public class ScripTypeInfo {

    private int width;
    private int height;
    private int type;
    private boolean checked;
    private String title;

    public ScripTypeInfo(int width, int height, int type, boolean checked, String title) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.checked = checked;
        this.title = title;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Nothing here unchecks the other rows, so keeping exactly one checked entry is up to the list
     * that holds them.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }
}
