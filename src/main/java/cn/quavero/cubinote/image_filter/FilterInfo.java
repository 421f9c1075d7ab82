/*
 * Holds one selectable filter entry: an ID, the filter instance that does the work, a display
 * title, and two flags. The fields are public, so they can be read and set directly or through the
 * accessors.
 */
package cn.quavero.cubinote.image_filter;

public class FilterInfo {

    public int filterID;
    public IImageFilter filter;
    public String title;
    public boolean isEnhance;
    public boolean isSelected;

    public FilterInfo(int filterID, IImageFilter filter, String title,boolean isEnhance) {
        // Every new entry starts unselected. isSelected has no accessor, so callers use the public
        // field.
        this.isSelected = false;
        this.filterID = filterID;
        this.filter = filter;
        this.title = title;
        this.isEnhance = isEnhance;
    }

    public boolean isEnhance() {
        return isEnhance;
    }

    public void setEnhance(boolean enhance) {
        isEnhance = enhance;
    }

    public int getFilterID() {
        return filterID;
    }

    /**
     * The ID is stored as given, and nothing here checks it for uniqueness.
     */
    public void setFilterID(int filterID) {
        this.filterID = filterID;
    }

    public IImageFilter getFilter() {
        return filter;
    }

    public void setFilter(IImageFilter filter) {
        this.filter = filter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
