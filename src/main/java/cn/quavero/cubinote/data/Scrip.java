/*
 * A saved or sent note record that wraps a CommandData payload with its print, thumbnail and
 * selection metadata. Its display helpers read that payload and turn it into UI text through
 * Android string resources and the device, friend and Bluetooth lookups. The short preview, the
 * two-part device label and the relative time all start from the same data field, so most of them
 * fall back to placeholders when it is null. It implements Serializable so deepCopy can clone the
 * whole object graph through an in-memory stream.
 */
package cn.quavero.cubinote.data;

import android.content.Context;

import cn.quavero.cubinote.BlePrint.BlueUtil;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Scrip implements Serializable {
    int scripId;
    CommandData data;
    int state;

    Date dateTime;
    /**
     * Defaults to 280 while the height starts at 0, so callers must set the height once the
     * thumbnail is measured.
     */
    int thumbnailWidth = 280;
    int thumbnailHeight;

    String thumbnailName;
    String thumbnailJson;


    /**
     * Starts at 0 for every new record and is changed only through setSelectedState.
     */
    int selectedState = 0;

    String templateContent = "";

    /**
     * Stays -1 until setPrintStatus records a status.
     */
    private int printStatus = -1;

    private int scripType = 0;

    /**
     * getDeviceName reads this value to choose between the WiFi, own-device and Bluetooth labels.
     */
    private int printType = 0;           // 1 本机,2 wifi,3 蓝牙

    private int printId ;                //打印队列ID

    private String textContent;

    public static final int IMAGE_MAX_HEIGHT = 5000;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getScripType() {
        return scripType;
    }

    public void setScripType(int scripType) {
        this.scripType = scripType;
    }

    public int getPrintId() {
        return printId;
    }

    public void setPrintId(int printId) {
        this.printId = printId;
    }

    /**
     * Clones by serializing this record into a byte array and reading it back, so nothing in the
     * copy is shared with the original. Every object reachable from it must be Serializable, or
     * writeObject throws. Any transient field in the graph, such as SubContent.imageID, comes back
     * at its default value.
     */
    public Object deepCopy()throws Exception {
        //写入字节流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);

        //分配内存，写入原始对象，生成新对象
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);

        //返回新对象
        return ois.readObject();
    }

    /**
     * Returns null when data or its PrintContent is missing; otherwise it returns the
     * friend-facing brief text. When that text is null it returns the "[photo]" placeholder
     * instead, so a note made only of images still shows a preview.
     */
    public String getBrifContentToFriend(Context context){
        String result = null;
        if(data != null){
            PrintContent printContent = data.getPrintContent();
            if(printContent != null){
                result = printContent.getBrifTextToFriend();
                if(result == null){
                    result = "[" + context.getString(R.string.photo)+ "]";
                }else {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Works like getBrifContentToFriend but asks for the sender-side text, passing data.hasHead()
     * so PrintContent can take the header into account.
     */
    public String getBrifContentToMine(Context context){
        String result = null;
        if(data != null){
            PrintContent printContent = data.getPrintContent();
            if(printContent != null){
                result = printContent.getBrifTextToMine(data.hasHead());
                if(result == null){
                    result = "[" + context.getString(R.string.photo)+ "]";
                }else {
                    return result;
                }
            }
        }
        return result;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    /**
     * Resolves the recipient's display name from the note's target user id, and returns an empty
     * string when there is no payload.
     */
    public String getFriendName(Context context) {
        if (data != null) {
            return FriendsManage.getInstance().getFriendNameById(context, data.getToUserIdByInt());
        }
        return "";
    }

    /**
     * Returns a two-item label: {source label, device name}. It starts as {quavero, ""} and keeps
     * those values when data is null or the print type is unrecognised.
     */
    public String[] getDeviceName(Context context) {
        String[] name = new String[]{context.getString(R.string.quavero), ""};
        if (data != null) {
            // Equal sender and recipient ids mean the note went to the user's own printer; both
            // ids must be non-null for compareTo.
            if (data.toUserId.compareTo(data.userId) == 0) {
                if (this.getPrintType() == 2) {//WiFi
                    name[0] = context.getString(R.string.wifi);
                    name[1] = context.getString(R.string.local_wifi_device);
                } else if (this.getPrintType() == 1) {//本人printtype==1
                    name[0] = context.getString(R.string.my);
                    String printDevName = DevicesManage.getInstance().getDeviceNameByGuid(data.smartGuid, context);
                    name[1] = printDevName;
                } else if (this.getPrintType() == 3) {
                    name[0] = context.getString(R.string.bluetooth);
                    // Prefers the Bluetooth name stored with the note and falls back to a
                    // bonded-device lookup by address. If both are empty, the device name stays
                    // blank.
                    if (!StringUtils.isNullOrEmpty(data.getBlueDevName())) {
                        name[1] = data.getBlueDevName();
                    } else if (!StringUtils.isNullOrEmpty(data.getBlueAdd())) {
                        String printDevName = BlueUtil.returnBondedDeviceName(data.getBlueAdd(), context);
                        name[1] = printDevName;
                    }
                }
            } else {
                // For a note sent to a friend, the friend's name becomes the source label. The
                // device label turns into "[device deleted]" when either the device guid or the
                // recipient id is empty.
                name[0] = getFriendName(context);
                if (StringUtils.isNullOrEmpty(data.getSmartGuid())
                        || StringUtils.isNullOrEmpty(data.toUserId)) {
                    name[1] = "[" + context.getString(R.string.device_deleted) + "]";
                } else {
                    name[1] = FriendsManage.getInstance().getDeviceNameByGuid(data.smartGuid,data.toUserId, context);
                }
            }
        }
        return name;
    }

    public CommandData getData() {
        return data;
    }

    public void setData(CommandData data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Passes the stored time and the current time to twoDateDistance, so the label is relative to
     * now and changes between calls.
     */
    public String getDateTimeForShow(Context context) {
        return CommonAPI.getInstance().twoDateDistance(dateTime, new Date(), context);
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public int getScripId() {
        return scripId;
    }

    public void setScripId(int scripId) {
        this.scripId = scripId;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
    }


}
