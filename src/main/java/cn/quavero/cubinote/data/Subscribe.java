/*
 * A subscription item with its content, images, template, server URL and type, plus the list of
 * device guids it is assigned to. The guid list is created lazily by addSubscribeDevice, searched
 * by isDeviceInSubscribe and dropped back to null by cleanSubscribeDevice, so every reader of it
 * has to allow for null. The inner Type and State classes hold named int constants.
 */
package cn.quavero.cubinote.data;

import java.util.ArrayList;

public class Subscribe extends BaseData {
    String content;
    String title;
    String msImage;
    String msLogo;
    String msTemplamte;
    String msBgImg;
    String serverUrl;
    /**
     * Null until the first device is added or a list is set, and reset to null by
     * cleanSubscribeDevice.
     */
    ArrayList<String> guids;
    String typeName;

    int msID;
    int msType;

    int isAdded;


    int recommend;


    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    /**
     * Sets the list to null instead of emptying it, so getGuids returns null afterwards; the next
     * addSubscribeDevice creates a new list.
     */
    public void cleanSubscribeDevice() {
        guids = null;
    }

    //======================订阅类型==========================
    public class Type {

        public static final int DEFAULT = 0;
        public static final int NORMAL = 1;        //普通订阅类型
        public static final int MATERIAL = 2;      //素材订阅类型
        public static final int SERVICE = 3;       //服务订阅类型
    }


    //====================添加指定订阅设备================================
    public void addSubscribeDevice(String guid) {
        // Creates the list on first use, which lets an item that has never had devices accept one.
        if (guids == null) {
            guids = new ArrayList<>();
        }
        // Skips null guids and guids already in the list, so each device appears at most once. The
        // contains check is a linear scan.
        if (guid != null && !guids.contains(guid)) {
            guids.add(guid);
        }
    }

    //==========================判断设备guid是否被加进订阅中=========================
    public boolean isDeviceInSubscribe(String guid) {
        // An item with no list reports false for any guid.
        if (guids == null) {
            return false;
        }
        for (String deviceGuid : guids) {
            // Null entries are skipped. The guid argument must be non-null whenever the list holds
            // a non-null entry, because compareTo is called with it.
            if (deviceGuid != null && deviceGuid.compareTo(guid) == 0) {
                return true;
            }
        }
        return false;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsID() {
        return msID;
    }

    public void setMsID(int msID) {
        this.msID = msID;
    }

    public String getMsImage() {
        return msImage;
    }

    public void setMsImage(String msImage) {
        this.msImage = msImage;
    }

    public String getMsLogo() {
        return msLogo;
    }

    public void setMsLogo(String msLogo) {
        this.msLogo = msLogo;
    }

    public String getMsTemplamte() {
        return msTemplamte;
    }

    public void setMsTemplamte(String msTemplamte) {
        this.msTemplamte = msTemplamte;
    }

    public String getMsBgImg() {
        return msBgImg;
    }

    public void setMsBgImg(String msBgImg) {
        this.msBgImg = msBgImg;
    }

    public int getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(int isAdded) {
        this.isAdded = isAdded;
    }

    /**
     * Returns the same list as getGuids, and setGuid writes the same field as setGuids.
     */
    public ArrayList<String> getGuid() {
        return guids;
    }

    public void setGuid(ArrayList<String> guids) {
        this.guids = guids;
    }

    public int getMsType() {
        return msType;
    }

    public void setMsType(int msType) {
        this.msType = msType;
    }

    public ArrayList<String> getGuids() {
        return guids;
    }

    public void setGuids(ArrayList<String> guids) {
        this.guids = guids;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public class State {
        public static final int UNADDED = 0;
        public static final int ADDED = 1;
    }
}
