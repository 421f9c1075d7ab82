/*
 * Holds an app release description: version code, name, bilingual info text, release note, notice,
 * download URL and a client flag. Most accessors return the stored strings unchanged.
 */
package cn.quavero.cubinote.data;

public class AppVersion extends BaseData {

    String VersionCode;
    String VersionName;
    String VersionInfo;
    String VersionInfoEN;
    String ReleaseNote;
    String DownUrl;
    String Notice;
    String SWCategory;
    String EndTime;
    String ApkName;
    String urlHead = "http://im.printer-service.example/";
    int ClientFlag = 0;

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public int getClientFlag() {
        return ClientFlag;
    }

    public void setClientFlag(int clientFlag) {
        ClientFlag = clientFlag;
    }

    public String getReleaseNote() {
        return ReleaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        ReleaseNote = releaseNote;
    }

    public String getVersionInfo() {
        return VersionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        VersionInfo = versionInfo;
    }

    public String getVersionInfoEN() {
        return VersionInfoEN;
    }

    public void setVersionInfoEN(String versionInfoEN) {
        VersionInfoEN = versionInfoEN;
    }

    /**
     * Parses the stored text on each call and returns -1 when it is null or not a plain integer,
     * because parseInt throws in both cases and the empty catch swallows it. For example, "27"
     * gives 27, while "2.7" or null gives -1.
     */
    public int getVersionCode() {

        int ver = -1;

        try
        {
            ver = Integer.parseInt(VersionCode);
        }
        catch (Exception e) { }

        return ver;
    }

    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    /**
     * The getter and setter names differ (getDownLoadUrl, setDownUrl), but both use the DownUrl
     * field.
     */
    public String getDownLoadUrl() {
        return DownUrl;
    }

    public void setDownUrl(String downUrl) {
        DownUrl = downUrl;
    }


}
