/*
 * Holds the details of one published app update as plain strings: version number, app type, ID,
 * creation time, a mandatory-update marker and release notes in several languages. Each value is
 * reached through its own getter and setter pair.
 */
package cn.quavero.cubinote.data;

public class AppNewVersion extends BaseData {
    String createTime;
    String updateContentZh;
    String updateContentEnglish;
    /**
     * Kept as a String like every other field here, so a caller deciding whether the update is
     * forced must interpret the text itself; nothing in this class converts it.
     */
    String mandatoryUpdate;
    String ID;
    /**
     * The version number is also a String and is never parsed here, so ordering two versions is
     * left to callers.
     */
    String versionNumber;
    String appType;

    /**
     * Each per-language getter returns null until its setter is called, since these fields start
     * unset; there is no fallback to the Chinese or English notes.
     */
    public String getUpdateContent_Japanese() {
        return updateContent_Japanese;
    }

    public void setUpdateContent_Japanese(String updateContent_Japanese) {
        this.updateContent_Japanese = updateContent_Japanese;
    }

    public String getUpdateContent_German() {
        return updateContent_German;
    }

    public void setUpdateContent_German(String updateContent_German) {
        this.updateContent_German = updateContent_German;
    }

    public String getUpdateContent_French() {
        return updateContent_French;
    }

    public void setUpdateContent_French(String updateContent_French) {
        this.updateContent_French = updateContent_French;
    }

    public String getUpdateContent_Italian() {
        return updateContent_Italian;
    }

    public void setUpdateContent_Italian(String updateContent_Italian) {
        this.updateContent_Italian = updateContent_Italian;
    }

    public String getUpdateContent_Spanish() {
        return updateContent_Spanish;
    }

    public void setUpdateContent_Spanish(String updateContent_Spanish) {
        this.updateContent_Spanish = updateContent_Spanish;
    }

    /**
     * The language-specific notes use underscore-suffixed names while the Chinese and English ones
     * above do not; each accessor pair copies its field's name exactly, so renaming a field means
     * renaming its pair as well.
     */
    String updateContent_Japanese;
    String updateContent_German;
    String updateContent_French;
    String updateContent_Italian;
    String updateContent_Spanish;

    public String getUpdateContent_Portuguese() {
        return updateContent_Portuguese;
    }

    public void setUpdateContent_Portuguese(String updateContent_Portuguese) {
        this.updateContent_Portuguese = updateContent_Portuguese;
    }

    String updateContent_Portuguese;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }


    public String getID() {
        return ID;
    }

    /**
     * The parameter iD differs from the field ID only in case, which is why the assignment needs
     * no this qualifier.
     */
    public void setID(String iD) {
        ID = iD;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateContentZh() {
        return updateContentZh;
    }

    public void setUpdateContentZh(String updateContentZh) {
        this.updateContentZh = updateContentZh;
    }

    public String getUpdateContentEnglish() {
        return updateContentEnglish;
    }

    public void setUpdateContentEnglish(String updateContentEnglish) {
        this.updateContentEnglish = updateContentEnglish;
    }

    public String getMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

}
