/*
 * Describes one diary page so it can be turned into JSON, stored and later rebuilt to lay the page
 * out again. The constructor fixes the screen and canvas sizes, the thumbnail name and the save
 * time. The text layer and the item list are filled afterwards through setEditTextData and
 * getDatas. After a draft is read back, dbKeyId links it to its table row, and select is used only
 * by the draft list screen.
 */
package cn.quavero.cubinote.notebook;

import cn.quavero.cubinote.data.CustomEditTextData;

import java.util.ArrayList;

/**
 * A saved diary page, kept as Gson JSON in the draft table: the screen size it was made on, the
 * canvas height, the text layer, one SubviewData per sticker, text box or picture, the name of its
 * thumbnail under quavero_imag/draft/thumb and the time it was saved.
 */
public class NotebookDraft {

    private int screenWidth;
    private int screenHeight;
    private int editorHeight;
    private String imagePath;
    /** Save time in epoch milliseconds, as text. */
    private String lastSaveTime;
    private CustomEditTextData editTextData;
    private ArrayList<SubviewData> datas = new ArrayList<>();
    /** Row key in the draft table, set after loading. */
    private long dbKeyId;
    /** Selection in the draft list; not saved. */
    private transient boolean select;

    /**
     * @param imageName name of the thumbnail, without the ".jpg" that the saved file carries
     */
    public NotebookDraft(int screenWidth, int screenHeight, int editorHeight, String imageName) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.editorHeight = editorHeight;
        // The extension is added here, so callers pass the bare name: a thumbnail named "p1" is
        // kept as "p1.jpg".
        this.imagePath = imageName + ".jpg";
        // The save time is the moment of construction, and there is no setter: a new save means
        // building a new draft.
        this.lastSaveTime = String.valueOf(System.currentTimeMillis());
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLastSaveTime() {
        return lastSaveTime;
    }

    public CustomEditTextData getEditTextData() {
        return editTextData;
    }

    public void setEditTextData(CustomEditTextData editTextData) {
        this.editTextData = editTextData;
    }

    public ArrayList<SubviewData> getDatas() {
        // A draft rebuilt from JSON can arrive with datas null, either because the key is absent
        // or because the class has no no-arg constructor and so its field initializer may not run.
        // The list is therefore made on first read. The live list is returned, so callers add
        // their items to it directly.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }

    public long getDbKeyId() {
        return dbKeyId;
    }

    public void setDbKeyId(long dbKeyId) {
        this.dbKeyId = dbKeyId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
