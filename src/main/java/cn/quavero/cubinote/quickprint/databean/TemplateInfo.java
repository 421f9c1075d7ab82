/*
 * Plain data holder for one template, as used by the adapters and request tasks. The constructor
 * sets the id, name, creation-time string, creator id, image URL and remark. The selected flag
 * starts false and changes only through setSelected. SelectTemplateAdapter reads the flag to check
 * a row's toggle, and QuickPrintUtils reads the id of the first entry to apply that template.
 */
package cn.quavero.cubinote.quickprint.databean;

public class TemplateInfo {
    /**
     * Not set by the constructor, so every new instance starts unselected; it holds UI selection
     * state rather than template data.
     */
    private boolean isSelected;
    private int TemplateId;
    private String TemplateName;
    /**
     * Kept as a string; UserTemplateAdapter formats it for display through
     * StringUtils.checkTimeStr.
     */
    private String createTime;
    private int createUserId;
    private String imgUrl;
    private String TemplateRemark;

    public TemplateInfo(int templateId, String templateName, String createTime, int createUserId, String imgUrl, String templateRemark) {
        TemplateId = templateId;
        TemplateName = templateName;
        this.createTime = createTime;
        this.createUserId = createUserId;
        this.imgUrl = imgUrl;
        TemplateRemark = templateRemark;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getTemplateId() {
        return TemplateId;
    }

    public void setTemplateId(int templateId) {
        TemplateId = templateId;
    }

    public String getTemplateName() {
        return TemplateName;
    }

    public void setTemplateName(String templateName) {
        TemplateName = templateName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTemplateRemark() {
        return TemplateRemark;
    }

    public void setTemplateRemark(String templateRemark) {
        TemplateRemark = templateRemark;
    }
}
