/*
 * Holds one shared picture entry (its author, title, description, image size and links, date,
 * counters and user states) on top of BaseData, with plain getters and setters for every field.
 * Only two getters change what was stored: getPic swaps in a fixed string when the avatar is
 * missing, and getImg prefixes a base URL to the stored image path. The rest pass values through
 * unchanged, so the object keeps whatever it is given.
 */
package cn.quavero.cubinote.gugucircle.view;

import cn.quavero.cubinote.data.BaseData;

public class SharePictureData extends BaseData {

    /**
     * Lists only part of the state: groupId, imgSmall, pic, imgSmallBase64, flag and both reported
     * fields are left out. img is printed as stored, without the URL prefix that getImg adds.
     */
    @Override
    public String toString() {
        return "SharePictureData [ggqShareId=" + ggqShareId + ", userId=" + userId + ", title=" + title
                + ", sDescribe=" + sDescribe + ", width=" + width + ", height=" + height + ", img=" + img
                + ", sysDate=" + sysDate + ", printCount=" + printCount + ", downloadCount=" + downloadCount
                + ", collectionCount=" + collectionCount + ", eamine=" + eamine + ", sortId=" + sortId + ", collectionState=" + collectionState
                + ", isCollectionDate=" + isCollectionDate+ ", goodState=" + goodState
                + ", userName=" + userName + ", goodCount=" + goodCount + "]";
    }

    private int ggqShareId;
    private int userId;
    private int groupId;
    /**
     * Text fields that start as "" never read as null unless a setter passes null.
     */
    private String title = "";//分享标题
    private String sDescribe = "";//分享描述
    private int width;//图片宽
    private int height;//图片高
    private String img;//图片链接
    private String imgSmall;//图片链接
    private String sysDate;//时间
    private int printCount;//打印数
    private int  downloadCount;//下载数
    private int  collectionCount;
    private int  eamine;//审核状态
    private int  sortId;
    private int collectionState;
    private String  isCollectionDate;
    private int  goodState;
    private String pic;//用户头像
    private String imgSmallBase64 = "";//小图Base64
    /**
     * goodCount starts at 0 and flag at 1, so a new object reads these values until a setter
     * changes them.
     */
    private int  goodCount=0;//点赞数
    private String  userName;//用户名称
    private int flag = 1;
    private int reportedState;//是否举报
    private int reportedCount;//举报次数

    /**
     * Callers never get null here: a null or empty avatar becomes the literal "http:", and any
     * other value comes back unchanged.
     */
    public String getPic() {
        if (pic == null || pic.equals("")) {
            return "http:";
        } else {
            return pic;
        }
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getReportedCount() {
        return reportedCount;
    }

    public void setReportedCount(int reportedCount) {
        this.reportedCount = reportedCount;
    }

    public int getReportedState() {
        return reportedState;
    }

    public void setReportedState(int reportedState) {
        this.reportedState = reportedState;
    }

    public String getImgSmallBase64() {
        return imgSmallBase64;
    }

    public void setImgSmallBase64(String imgSmallBase64) {
        this.imgSmallBase64 = imgSmallBase64;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }




    public int getGgqShareId() {
        return ggqShareId;
    }

    public void setGgqShareId(int ggqShareId) {
        this.ggqShareId = ggqShareId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getsDescribe() {
        return sDescribe;
    }

    public void setsDescribe(String sDescribe) {
        this.sDescribe = sDescribe;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImg() {
        return "http://pictures.example/" + img;
    }

    /**
     * Stores the value raw, so setters and getters are not symmetric: setImg(getImg()) adds the
     * prefix twice.
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Unlike getImg, this returns the stored small-image value with no prefix added.
     */
    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * flag reads 1 unless setFlag has been called.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getEamine() {
        return eamine;
    }

    public void setEamine(int eamine) {
        this.eamine = eamine;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }


    public int getCollectionState() {
        return collectionState;
    }

    public void setCollectionState(int collectionState) {
        this.collectionState = collectionState;
    }

    /**
     * Despite its name, this field is a String passed through unchanged, not a boolean or a parsed
     * date.
     */
    public String getIsCollectionDate() {
        return isCollectionDate;
    }

    public void setIsCollectionDate(String isCollectionDate) {
        this.isCollectionDate = isCollectionDate;
    }

    public int getGoodState() {
        return goodState;
    }

    public void setGoodState(int goodState) {
        this.goodState = goodState;
    }

}
