/*
 * Singleton that holds the scrip being composed (recipient, target device, attached images, icon
 * table, edit text) and turns it into a CommandData. It then sends that command online, over the
 * device's Wi-Fi hotspot, or over Bluetooth. makeScrip, printImageScrip and makeImageScript each
 * rebuild mCommandData from scratch, in the same order: urgent icon, head, body, blank padding,
 * signature, tail. printScrip then strips device-specific extras, serialises an encrypted copy and
 * picks a transport by printType. Its result callbacks show a success or a retry dialog and keep
 * the scrip database row in step with the outcome. Draft methods store the current command JSON or
 * the raw edit text through DBManager.
 */
package cn.quavero.cubinote.data;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BlePrint.BlePrintScripAsyncTask;
import cn.quavero.cubinote.BlePrint.BleUtil;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CheckPrintType;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.ConvertTools;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.localprint.LocalPrint;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.LocalPrintScripAsyncTask;
import cn.quavero.cubinote.scrip.SendScripNoticeAsyncTask;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.webservice.MsgDES;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditingScrip extends BaseData {

    // markers of the tags embedded in the edit content
    public static final String TAG_HEAD = "<scrip";

    /**
     * Closes a tag. makeScrip takes everything from a TAG_HEAD up to the first '>' after it as one
     * tag, so each "<scrip" in editContent needs a later '>'.
     */
    public static final String TAG_END = ">";

    GuGuUser toUser;

    Device toDevice;

    /**
     * Images referenced by "<scripImage imageID=...>" tags, looked up by id in makeScrip. Being
     * transient, the list is left out of toJson.
     */
    transient ArrayList<ImageObject> imageObjectList = new ArrayList<ImageObject>();

    /**
     * The command being built or sent. The make methods replace it with a new instance, and
     * printScrip may swap it for the caller's or a reparsed copy, so never keep a reference to it
     * across those calls.
     */
    CommandData mCommandData = new CommandData();

    GuGuUser saveDraftUser;

    /**
     * Raw draft text that saveNoteDraftToDB stores as the draft's scrip content.
     */
    String editDraft = null;

    /**
     * Payload for the "<scripQrcodeImage>" tag. While it is null or empty, getSubContent returns
     * null and no QR part is added.
     */
    String qrCode = null;
    String editContent = null; // text with embedded <scrip...> tags

    /**
     * Maps icon ids from "<scripIcon iconID=...>" tags to drawable resource ids, used to measure
     * icon height in makeScrip.
     */
    List<Icon> iconDataList = new ArrayList<Icon>();
    boolean isImportant = false;

    private ScripTypeInfo scripTypeInfo;
    int countIcon = 0;
    int countImage = 0;
    int countQrCode = 0;
    /**
     * Shared instance. All callers of getInstance see the same recipient, images and command until
     * they change them.
     */
    private static EditingScrip mEditingScrip = null;
    /**
     * Nothing in this class ever sets this to true; the Bluetooth result callback resets it to
     * false after every attempt.
     */
    public boolean blePrintSuccess = false;

    private EditingScrip() {
    }

    public ScripTypeInfo getScripTypeInfo() {
        return scripTypeInfo;
    }

    public void setScripTypeInfo(ScripTypeInfo scripTypeInfo) {
        this.scripTypeInfo = scripTypeInfo;
    }

    /**
     * Lazily creates the single instance on first call and returns it unchanged after that. The
     * context argument plays no part in the result.
     */
    public static EditingScrip getInstance(Context context) {
        if (mEditingScrip == null) {
            mEditingScrip = new EditingScrip();
        }
        return mEditingScrip;
    }

    public GuGuUser getSaveDraftUser() {
        return saveDraftUser;
    }

    /**
     * Picks the logged-in user when the id matches; otherwise looks the id up among friends, which
     * may yield whatever FriendsManage returns for an unknown id.
     */
    public void setSaveDraftUser(int saveDraftUserId, Context context) {

        if (saveDraftUserId == GlobalInfo.getInstance(context).getCurrentUser().getUserId()) {

            this.saveDraftUser = GlobalInfo.getInstance(context).getCurrentUser();

        } else {
            this.saveDraftUser = FriendsManage.getInstance().getFriendById(saveDraftUserId);
        }
    }

    public void setEditContent(String strEditContent) {
        this.editContent = strEditContent;

    }

    public CommandData getCommandData() {
        return mCommandData;
    }

    public void setCommandData(CommandData commandData) {
        mCommandData = commandData;
    }

    public GuGuUser getToUser() {

        return toUser;
    }

    public void setToUser(GuGuUser touser) {
        toUser = touser;

    }

    public Device getToDevice() {
        return toDevice;
    }

    public void setToDevice(Device toDevice) {
        this.toDevice = toDevice;

    }

    /**
     * Returns the image's own id, which is what an editor would embed in a "<scripImage
     * imageID=...>" tag so makeScrip can find the object again.
     */
    public long addImage(ImageObject imageObject) {
        imageObjectList.add(imageObject);
        return imageObject.getImageId();
    }

    /**
     * Linear search by id that returns the first match, or null when no image has that id;
     * makeScrip then skips the tag.
     */
    public ImageObject getImageObject(long imageId) {
        ImageObject imageObject = null;
        for (ImageObject object : imageObjectList) {
            if (object.getImageId() == imageId) {
                imageObject = object;
                break;
            }
        }
        return imageObject;
    }

    /**
     * Recycles the bitmap before dropping the object, so the ImageObject must not be drawn
     * afterwards.
     */
    public void removeImageObject(long imageId) {
        for (ImageObject object : imageObjectList) {
            if (object.getImageId() == imageId) {
                if (object.getImageBitmap() != null)
                    object.getImageBitmap().recycle();
                // Breaking straight after remove matters: going on with the for-each after a
                // structural change would raise ConcurrentModificationException.
                imageObjectList.remove(object);
                break;
            }
        }
    }


    public boolean isImportant() {
        return isImportant;
    }

    /**
     * Keeps three things in step: the flag, the command priority (1 urgent, 0 normal) and the
     * urgent text inside the current content. It only touches the command that exists now; the
     * make methods read isImportant again when they rebuild.
     */
    public void setImportant(boolean important, Context context) {
        isImportant = important;
        if (isImportant) {
            mCommandData.setPriority(1);
        } else {
            mCommandData.setPriority(0);
        }
        mCommandData.content.setImportantText(important, context);
    }


    /**
     * Appends header parts in a fixed order. Example: from "Amy", to "Bo", hasTime true gives icon
     * 41, bold "From:Amy\nTo:Bo", icon 42, the system time text, icon 42. With from null and
     * hasTime false nothing is added, yet hasHead is still set to 1.
     */
    public void insertHead(String from, String to, Context context, boolean hasTime) {

        // The leading icon 41 appears once if either a sender line or a time line will follow,
        // never twice.
        if ((from != null) || hasTime) {
            SubContent subContent = getSubContent(null, 4, 41);
            mCommandData.content.addSubContent(subContent);
        }

        // The sender/recipient block is skipped entirely for self-sends, where makeScrip passes
        // null for both names.
        if (from != null) {

            SubContent subContent = getSubContent(
                    "From:" + from + "\n" + "To:" + to, 1, 0);

            subContent.setBold(1);
            mCommandData.content.addSubContent(subContent);


            SubContent subContent1 = getSubContent(null, 4, 42);
            mCommandData.content.addSubContent(subContent1);

        }


        // hasTimer mirrors whether the time line was actually inserted.
        if (hasTime) {
            String strTime = CommonAPI.getSystemDateTime(context);
            SubContent subContent = getSubContent(strTime, 1, 0);
            mCommandData.content.addSubContent(subContent);

            SubContent subContent1 = getSubContent(null, 4, 42);
            mCommandData.content.addSubContent(subContent1);
            mCommandData.setHasTimer(1);

        } else {

            mCommandData.setHasTimer(0);
        }
        mCommandData.setHasHead(1);
    }

    /**
     * When enabled, appends icon 42 then icon 57 and sets hasTail to 1; otherwise only hasTail is
     * cleared and no parts are added.
     */
    public void insertEnd(boolean boolInsert) {
        if (boolInsert) {
            mCommandData.setHasTail(1);
            SubContent subContent = getSubContent(null, 4, 42);
            mCommandData.content.addSubContent(subContent);
            SubContent subContent1 = getSubContent(null, 4, 57);
            mCommandData.content.addSubContent(subContent1);
        } else {
            mCommandData.setHasTail(0);
        }

    }


    /**
     * Adds a centred, bold signature line only when the current user has signature enabled. It
     * reads GlobalInfo without a context, so GlobalInfo must already be initialised.
     */
    public void insertSignature() {

        GuGuUser user = null;
        if (GlobalInfo.getInstance().getCurrentUser().hasScripSignature())
        {
            SubContent subContent = getSubContent(null, 4, 42);
            mCommandData.content.addSubContent(subContent);
            user = GlobalInfo.getInstance().getCurrentUser();

            // 打印的宽度
            int printWidth = StringUtils.cubinoteHProTotalSign;
            // Device types 601, 602 and 603 use the Home line width. Every other device, or no
            // device at all, uses the HPro width.
            if (toDevice != null && (toDevice.getType() == 601 || toDevice.getType() == 602 || toDevice.getType() == 603)) {
                printWidth = StringUtils.cubinoteHomeTotalSign;
            }
            String strSignature = user.getSignature();

            // Estimates printed width in half-width cells: a character whose default-charset
            // encoding is one byte counts 1, anything longer (such as a CJK character) counts 2.
            int textW = 0;
            for (int i = 0; i < strSignature.length(); i++) {
                String s1 = "" + strSignature.charAt(i);
                if (s1.getBytes().length == 1) {//字符
                    textW += 1;
                } else {
                    textW += 2;
                }
            }
            // 居中打印
            int headLeft = (printWidth - textW) / 2;
            // Left pad = (width - textW) / 2 spaces. Example: width 32 and "Ann" (textW 3) gives
            // 14 spaces. If the signature is wider than the line, the pad is negative and the loop
            // adds nothing.
            String sLeft = "";
            for (int i = 0; i < headLeft; i++) {
                sLeft += " ";
            }
            strSignature = sLeft + strSignature;

            SubContent subContent1 = getSubContent(strSignature, 1, 0);

            subContent1.setBold(1);

            subContent1.setFontSize(1);
            subContent1.setSignature(true);
            mCommandData.content.addSubContent(subContent1);
            mCommandData.setHasSignature(1);
        } else {
            mCommandData.setHasSignature(0);
        }

    }

    /**
     * Stores both the Pro and Home bitmap JSON on the part, so a later device choice can use
     * either. The base text sent defaults to the Pro variant.
     */
    private SubContent getImageSubContent(ImageObject imageObject, int paperType) {

        SubContent subContent = null;
        // Only paperType 1 on a 601/602/603 device selects the Home bitmap as the base text.
        if (this.toDevice != null && paperType == 1 && (toDevice.getType() == 601 || toDevice.getType() == 602 || toDevice.getType() == 603)) {
            subContent = getSubContent(imageObject.getBitmapHomeJsonStr(), 5, 0);
        } else {
            subContent = getSubContent(imageObject.getBitmapProJsonStr(), 5, 0);
        }

        subContent.setProBaseText(imageObject.getBitmapProJsonStr());
        subContent.setHomeBaseText(imageObject.getBitmapHomeJsonStr());

        return subContent;
    }


    // 添加空白打印内容
    private void insertEmptyWhite(boolean emptyWhite, Context context, int completeHeight) {

        // Pads short scrips with blank lines. defaultLineCount turns the measured content height,
        // urgency and the recipient's timer/logo settings into a number of lines, and zero adds
        // nothing.
        if (emptyWhite) {
            // toUser must be non-null here; makeScrip returns early when it is null, so this holds
            // on that path.
            int emptyLineCount = StringUtils.defaultLineCount(isImportant, context, completeHeight, this.toUser.hasScripTimer(), this.toUser.hasScripLogo());
            if (emptyLineCount != 0) {
                // Each line is a single space so it is not empty. Example: 3 lines gives " \n \n
                // \n ", four space lines in all, marked leave-white so deleteHomeEmptyWhite can
                // strip them later.
                String strEmpty = " ";
                for (int i = 0; i < emptyLineCount; i++) {
                    strEmpty += "\n ";
                }

                SubContent emptySubObject = getSubContent(strEmpty, 1, 0);
                emptySubObject.setLeaveWhite(true);
                if (emptySubObject != null)
                    mCommandData.content.addSubContent(emptySubObject);
            }

        }
    }

    /**
     * Builds one printable part. printType 4 is an icon, identified only by localDrawableIndex,
     * and is never null. Other types (1 text, 3 QR, 5 image as used in this class) return null
     * when the text is null, empty or exactly "\n", so callers must null-check those.
     */
    private SubContent getSubContent(String strBaseText, int printType, int localDrawableIndex) {

        SubContent subContent = new SubContent();

        if (printType != 4) {

            if ((strBaseText == null) || (strBaseText.compareTo("\n") == 0)
                    || (strBaseText.length() == 0)) {
                return null;
            }

            subContent.setBasetext(strBaseText, printType);


        } else {
            subContent.setIconID(localDrawableIndex);
        }
        subContent.setPrintType(printType);

        return subContent;
    }

    /**
     * Linear lookup in iconDataList that returns -1 when the list is null or holds no matching id.
     */
    public int getDrawableIdByIconId(int iconId) {
        int iconDrawableId = -1;
        if (iconDataList == null) return -1;
        for (Icon iconData : iconDataList) {
            if (iconData.id == iconId) {
                iconDrawableId = iconData.drawableId;
                break;
            }
        }
        return iconDrawableId;
    }

    /**
     * Turns editContent into the command. It sets ids and route, adds the urgent icon and the
     * head, then walks the text, emitting a text part for each gap between tags and one part per
     * tag, while adding up an estimated height. Padding, signature and tail follow. paperType 3
     * marks the Bluetooth route, the same value printScrip uses for Bluetooth.
     */
    public void makeScrip(Context context, boolean completLine, int paperType) {

        if (toUser == null) return;
        // Starts from a fresh command each time, so calling makeScrip twice does not duplicate
        // parts.
        mCommandData = new CommandData();
        mCommandData.setCommand(3);
        mCommandData.userId = GlobalInfo.getInstance(context).getCurrentUser().getUserIdByString();
        mCommandData.toUserId = toUser.getUserIdByString();
        mCommandData.setMsgType(2);
        if (toDevice != null) {
            mCommandData.smartGuid = toDevice.getGuid();
            // Only the Bluetooth route carries the device's Bluetooth address and name in the
            // command.
            if (paperType == 3) {
                mCommandData.setBlueAdd(toDevice.getBluetooth());
                mCommandData.setBlueDevName(toDevice.getName());
            }
        }
        // The urgent icon (index 59) is always the first part. Outside Chinese locales, with a
        // known device, it becomes an image-type part (type 5) carrying device-specific urgent
        // JSON while keeping icon id 59.
        if (isImportant) {
            mCommandData.setPriority(1);
            SubContent iconSubContent = getSubContent(null, 4, 59); //59是加急icon的下标
            if (!CommonAPI.isZh(context) && toDevice != null) {
                iconSubContent.setPrintType(5);
                iconSubContent.setBasetext(StringUtils.getImportantJson(context, toDevice.getType()), 4);
            }
            iconSubContent.setIconID(59);
            mCommandData.content.addSubContent(iconSubContent);
        }
        // Sending to oneself switches msgType from 2 to 1 and omits the From/To block; only the
        // optional time line remains in the head.
        if (mCommandData.userId.compareTo(mCommandData.toUserId) == 0) {
            mCommandData.setMsgType(1);
            insertHead(null, null, context, toUser.hasScripTimer());
        } else {
            GuGuUser user = GlobalInfo.getInstance(context).getCurrentUser();
            // Each side's name falls back to its user code when the name is null or only
            // whitespace.
            insertHead((user.getUserName() != null && user.getUserName().trim().length() != 0) ? user.getUserName() : user.getUserCode(), (toUser.getUserName() != null && toUser.getUserName().trim().length() != 0) ? toUser.getUserName() : toUser.getUserCode(), context, toUser.hasScripTimer());
        }

        // With no edit text the command keeps just the urgent icon and head; padding, signature
        // and tail are not added.
        if (editContent == null)
            return;
        int headIndex = editContent.indexOf(EditingScrip.TAG_HEAD);

        int edittextIndex = 0, completeHeight = 0;
        CommonAPI.PrintLog("editContent=" + editContent);
        // Loop state: edittextIndex is the first character not yet consumed and headIndex the next
        // tag start. Text between them becomes a text part before the tag is handled.
        while (headIndex != -1) {
            if (headIndex - edittextIndex > 0) {

                String strText = editContent.substring(edittextIndex, headIndex);
                // Drops at most one trailing and one leading newline, since the tags sit on their
                // own lines. Example: "\nhello\n" becomes "hello", while "\n" alone becomes empty
                // and produces no part.
                if (strText.endsWith("\n")) {
                    strText = strText.substring(0, strText.length() - 1);
                }
                if (strText.startsWith("\n"))
                {
                    strText = strText.substring(1);

                }
                SubContent textSubObject = getSubContent(strText, 1, 0);
                if (textSubObject != null) {
                    mCommandData.content.addSubContent(textSubObject);
                    CommonAPI.PrintLog("文本段=" + strText);
                    // Text height counts toward completeHeight, which later decides how many blank
                    // lines insertEmptyWhite adds.
                    completeHeight += StringUtils
                            .textLineHeight(strText);
                }

            }

            // The tag runs from "<scrip" through the first '>' after it, inclusive.
            String TagText = editContent.substring(headIndex, editContent.indexOf(TAG_END, headIndex) + 1);
            CommonAPI.PrintLog("tag=" + TagText);
            // The tag starts at headIndex, so contains here effectively tests the prefix. The id
            // starts at offset 20, the length of "<scripImage imageID=": "<scripImage
            // imageID=1234>" yields "1234".
            if (TagText.contains("<scripImage imageID=")) {
                // A non-numeric id parses to -1 and the tag is silently dropped, as is an id with
                // no matching ImageObject.
                String strImageIndex = TagText.substring(20,
                        TagText.indexOf(TAG_END, 20));
                CommonAPI.PrintLog("imageIDTemp"
                        + strImageIndex);
                long imageIndex = ConvertTools.strToLong(
                        strImageIndex, -1);
                if (imageIndex != -1) {
                    ImageObject imageObject = getImageObject(imageIndex);

                    if (imageObject != null) {
                        SubContent subContent = getImageSubContent(imageObject, paperType);
                        if (subContent != null) {
                            subContent.setImageID(imageIndex);
                            mCommandData.content.addSubContent(subContent);

                            Bitmap iconBitmap = imageObject.getImageBitmap();

                            if (iconBitmap != null) {
                                completeHeight += iconBitmap.getHeight();
                            }

                        }
                    }
                }
                CommonAPI.PrintLog("imageIDTemp=" + strImageIndex);

            } else if (TagText.compareTo("<scripQrcodeImage>") == 0) {
                // The QR part uses the shared qrCode field, and each QR adds the fixed
                // StringUtils.qrCodeHeight to the estimate.
                SubContent subObject2 = getSubContent(qrCode, 3,
                        0);

                if (subObject2 != null) {
                    mCommandData.content.addSubContent(subObject2);
                    completeHeight += StringUtils.qrCodeHeight;

                }
            } else if (TagText.contains("<scripIcon iconID=")) {
                // Offset 18 is the length of "<scripIcon iconID=", so "<scripIcon iconID=7>"
                // yields "7".
                String strIconID = TagText.substring(18,
                        TagText.indexOf(TAG_END, 18));
                CommonAPI.PrintLog("imageIDTemp"
                        + strIconID);
                int localDrawableIndex = ConvertTools.strToInt(strIconID,
                        -1);

                if (localDrawableIndex != -1) {

                    SubContent subObject = getSubContent(
                           null, 4,
                            localDrawableIndex);

                    subObject.setIconID(localDrawableIndex);

                    if (subObject != null) {
                        mCommandData.content.addSubContent(subObject);
                        // The icon bitmap is decoded only to measure its height; a null result
                        // adds nothing to completeHeight.
                        Bitmap iconBitmap = BitmapFactory.decodeResource(
                                context.getResources(),
                                getInstance(context).getDrawableIdByIconId(localDrawableIndex)
                        );
                        if (iconBitmap != null) {
                            completeHeight += iconBitmap.getHeight();
                        }

                    }
                }
                CommonAPI.PrintLog("iconID="
                        + localDrawableIndex);
            }

            // Skips past the whole tag so the next search and the next text gap start right after
            // '>'. Unknown "<scrip...>" tags are consumed the same way and produce no part.
            edittextIndex = headIndex + TagText.length();

            headIndex = editContent.indexOf(EditingScrip.TAG_HEAD,
                    edittextIndex);

        }
        CommonAPI.PrintLog("startIndex=" + edittextIndex
                + "  editContent.length()=" + editContent.length());

        // Text after the last tag (or all text when there is no tag) is trimmed the same way as
        // the gaps inside the loop.
        if (edittextIndex < editContent.length()) {

            String lastTextSub = editContent.substring(edittextIndex);

            if (lastTextSub.endsWith("\n")) {

                lastTextSub = lastTextSub.substring(0,
                        lastTextSub.length() - 1);
            }
            // 如果文本段第一行是空行
            if (lastTextSub.startsWith("\n"))
            {
                lastTextSub = lastTextSub.substring(1);
            }
            SubContent lastTextSubObject = getSubContent(lastTextSub, 1,
                    0);
            if (lastTextSubObject != null) {
                mCommandData.content.addSubContent(lastTextSubObject);
                CommonAPI.PrintLog("文本段=" + lastTextSub);
                completeHeight += StringUtils
                        .textLineHeight(lastTextSub);

            }
        }

        // Padding comes before signature and tail, so the signature and tail always print after
        // the blank lines.
        insertEmptyWhite(completLine, context, completeHeight);
        insertSignature();
        insertEnd(toUser.hasScripLogo());
    }


    /**
     * Removes the leave-white padding parts for device types 601, 602 and 603 just before sending;
     * other devices keep them.
     */
    private void deleteHomeEmptyWhite(int deviceType) {
        if ((deviceType == 601) || (deviceType == 602) || (deviceType == 603)) {

            if (mCommandData != null) {
                mCommandData.getPrintContent().deleteLeaveWhite();
            }
        }

    }

    /**
     * Clears the cached Pro/Home copies on plain image parts (type 5, icon id 0, non-empty base
     * text), so the sent JSON carries only the chosen base text. The non-Chinese urgent icon is
     * also type 5 but keeps its copies because its icon id is 59.
     */
    private void deleteCacheJson() {

        if (mCommandData != null) {
            if (mCommandData.getPrintContent().getTextList().size() > 0) {
                for (SubContent subContent : mCommandData.getPrintContent().getTextList()) {
                    if ((subContent.getPrintType() == 5) && (subContent.getIconID() == 0) & !StringUtils.isNullOrEmpty(subContent.getBasetext())) {
                        subContent.setProBaseText(null);
                        subContent.setHomeBaseText(null);
                    }
                }
            }
        }
    }

    /**
     * Sends the command over the route chosen by printType: 1 online, 2 device Wi-Fi, 3 Bluetooth.
     * A null commandData reuses the current mCommandData, which is how the retry dialog resends.
     * With saveToDB, the newest scrip row is taken to be this send's row: it is tagged with the
     * route, linked to the server id on online success, and deleted on any failure.
     */
    public void printScrip(final Context mContext, final Activity activity, CommandData commandData, final int printType, final boolean saveToDB) {

        // A passed command replaces the shared one, so later retries resend it.
        if (commandData != null) {
            mCommandData = commandData;
        }
        if (mCommandData == null) {
            showFailDialog(mContext.getString(R.string.send_fail), mContext, activity, printType, false);
            return;
        }

        // Without a target device the leave-white padding is kept.
        if (this.toDevice != null) deleteHomeEmptyWhite(this.toDevice.getType());
        deleteCacheJson();
        mCommandData.setStrDate(CommonAPI.getSystemDateTime(mContext));
        String smartguuid = mCommandData.smartGuid;
        String toUserId = mCommandData.toUserId;
        String selfUserId = mCommandData.userId;
        // Encrypts in place only long enough to produce the JSON, then decrypts. The same key goes
        // with the JSON to the online call; the Wi-Fi and Bluetooth tasks get the decrypted object
        // instead.
        String desKey = MsgDES.getCurrentDate();
        mCommandData.desEncrypt(desKey);
        final String json = mCommandData.toJson();
        mCommandData.desDecrypt(desKey);
        // Puts the three ids back from the copies taken before encryption, so the in-memory
        // command always ends up with its plain ids whatever the round trip left in them.
        mCommandData.smartGuid = smartguuid;
        mCommandData.toUserId = toUserId;
        mCommandData.userId = selfUserId;
        LogUtils.Printjay("commanddata--" + mCommandData.toJson());
        LogUtils.Printjay("papertype--" + mCommandData.getPaperType());
        final Dialog mDialog = CustomDailogFactory.showLoadingDialog(activity);

        final int deleteScripId;

        // The row id is read before any asynchronous work starts, so the callbacks delete the same
        // row even if newer rows are added meanwhile.
        if (saveToDB) {
            deleteScripId = DBManager.getInstance(mContext).getLastScripId();
        } else {
            deleteScripId = 0;
        }

        // A printType other than 1, 2 or 3 matches no case: the loading dialog is created but
        // nothing is sent or shown.
        switch (printType) {
            case 1: //online
                if (saveToDB) {
                    DBManager.getInstance(mContext).setPrintType(deleteScripId, 1);
                }

                // loading() shows the dialog and the result callback dismisses it. A positive code
                // means success; a code of zero or less, or a null result (network failure),
                // deletes the saved row and offers a retry.
                new HttpPresenterImpl(new HttpViewCallBack.PrintScrip() {
                    @Override
                    public void returnPrintScrip(WebserviceReturnData.DecryptionData decryptionData, int PrintContentID) {
                        mDialog.dismiss();
                        if (decryptionData != null) {
                            if (decryptionData.code > 0) {
                                GlobalInfo.getInstance(mContext).saveDraftFlag = false;
                                showSuccessDialog(mContext, activity);
                                // The stored print id comes from decryptionData.PrintContentID,
                                // not the callback's separate PrintContentID argument, and is
                                // written to whatever row is newest at that moment.
                                int ScripID = decryptionData.PrintContentID;
                                if (saveToDB) {
                                    int lastID = DBManager.getInstance(mContext).getLastScripId();
                                    DBManager.getInstance(mContext).setPrintId(lastID, ScripID);
                                }

                            } else {
                                if (saveToDB) {
                                    DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                                }
                                showFailDialog(mContext.getString(R.string.send_fail), mContext, activity, printType, false);
                            }

                        } else {
                            if (saveToDB) {
                                DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                            }
                            showFailDialog(mContext.getString(R.string.error_network_exception), mContext, activity, printType, false);
                        }
                    }

                    @Override
                    public void loading() {
                        mDialog.show();
                    }
                }).printScrip(json, desKey);

                break;

            case 2: //wifi
                // Local printing requires the phone to be on a network whose SSID contains
                // "Cubinote-". Otherwise the row is removed and the user is asked to turn off
                // mobile data.
                if (WifiAdmin.getInstance(mContext).getCurrentConnectSSID().contains("Cubinote-")) {
                    if (saveToDB) {
                        DBManager.getInstance(mContext).setPrintType(deleteScripId, 2);
                    }
                    // The guid is cleared before the snapshot, so both the local send and any
                    // later retry from jsonStr go without it.
                    mCommandData.setSmartGuid(null);

                    final String jsonStr = mCommandData.toJson();

                    LocalPrintScripAsyncTask task = new LocalPrintScripAsyncTask(mContext, mCommandData, mDialog);
                    task.execute();
                    task.setOnTaskReturnListener(new LocalPrintScripAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(String sResult) {
                            LocalPrint.getInstance().setmCommandDataPrinting(null);
                            // Replaces mCommandData with a fresh copy parsed from the send-time
                            // snapshot, so a retry starts from that state rather than from the
                            // object the task worked on.
                            mCommandData = CommandData.jsonStrToCommandData(jsonStr);
                            if (sResult.compareTo("1") == 0) {
                                GlobalInfo.getInstance(mContext).saveDraftFlag = false;
                                showSuccessDialog(mContext, activity);
                            } else {
                                if (saveToDB) {
                                    DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                                }
                                showFailDialog(mContext.getString(R.string.send_fail), mContext, activity, printType, false);
                            }
                        }
                    });
                } else {
                    if (saveToDB) {
                        DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                    }
                    showFailDialog(mContext.getString(R.string.please_close_mobile_data_network), mContext, activity, printType, false);
                }
                break;
            case 3: // blueprint
                // Bluetooth printing is allowed only for scrips addressed to the current user and
                // only while bleCheck accepts the global BLE device. In every other case the
                // loading dialog is dismissed at once and the send fails.
                if (mCommandData.toUserId.equals(String.valueOf(GlobalInfo.getInstance().getCurrentUser().userId)) && bleCheck(GlobalInfo.bleDevice)) {

                    LogUtils.PrintBlue("blue print--");
                    if (saveToDB) {
                        DBManager.getInstance(mContext).setPrintType(deleteScripId, 3);
                    }
                    BlePrintScripAsyncTask task = new BlePrintScripAsyncTask(mContext, mCommandData, mDialog);
                    task.execute();
                    task.setOnTaskReturnListener(new BlePrintScripAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(Integer integer) {
                            if (integer == 1) {
                                GlobalInfo.getInstance(mContext).saveDraftFlag = false;
                                showSuccessDialog(mContext, activity);
                            } else {
                                showFailDialog(mContext.getString(R.string.send_fail), mContext, activity, printType, false);
                                if (saveToDB) {
                                    DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                                }
                            }
                            // Reset after every Bluetooth attempt, success or failure.
                            blePrintSuccess = false;
                        }
                    });
                } else {
                    mDialog.dismiss();
                    if (saveToDB) {
                        DBManager.getInstance(mContext).deleteScrip(deleteScripId);
                    }
                    showFailDialog(mContext.getString(R.string.send_fail), mContext, activity, printType, false);
                }
                break;
        }
    }


    /**
     * Accepts the device only if the adapter is on, BleUtil reports state 3, a device is
     * connected, and that device's address matches the stored one.
     */
    public boolean bleCheck(Device bleDevice) {
        if (bleDevice == null) return false;
        //蓝牙是否可用
        if (!BleUtil.getInstance().getBluetoothAdapter().isEnabled()) {
            return false;
        }

        //蓝牙是否处于连接状态
        if (BleUtil.getInstance().getState() != 3) {
            return false;
        }

        //与设置蓝牙地址需要相同
        BluetoothDevice mBluetoothDevice = BleUtil.getInstance().getConnectDevice();
        if (mBluetoothDevice == null) {
            return false;
        }
        // Colons are removed before comparing, so "AA:BB:CC:DD:EE:FF" must be stored as
        // "AABBCCDDEEFF"; the comparison is case-sensitive.
        String blueMsg = mBluetoothDevice.getAddress().replace(":", "");
        if (blueMsg.equals(bleDevice.getBluetooth())) {
            return true;
        }

        return false;
    }


    // Notifies the receiver and shows the send-success dialog
    private void showSuccessDialog(Context context, final Activity activity) {
        // Uses toUser, so a recipient must still be set when a send completes. Self-sends and
        // sends without a device post no notice.
        GuGuUser user = GlobalInfo.getInstance(context).getCurrentUser();
        if (toUser.getUserId() != user.getUserId()) {
            if (toDevice != null) {
                Message sendMessage = new Message();
                String dateTime = CommonAPI.getSystemDateTime(context);
                sendMessage.setDateTime(dateTime);
                // The notice text is Base64 of the sender's display name plus the localised
                // phrase, with every '+' replaced by '-'.
                sendMessage.setMsgContent(CommonAPI.base64EncodeBuffer((GlobalInfo.getInstance(context).getCurrentUser().getUserNameFroShow()
                        + context.getString(R.string.has_send_scrip_to_you)).getBytes()).replace("+",
                        "-"));
                sendMessage.setUserID(user.getUserId());
                sendMessage.setToUserID(toUser.getUserId());
                sendMessage.setDeviceId(toDevice.getGuid());
                sendMessage.setUserName(user.getUserNameFroShow());
                sendMessage.setUserPic(user.getPic());
                sendMessage.setType(3);
                SendScripNoticeAsyncTask task = new SendScripNoticeAsyncTask(context, sendMessage.toJson(), null);
                task.execute();
            }
        }

        // The success dialog's button closes it and reports RESULT_OK with extra "result" = 1 to
        // the activity; it does not finish the activity. The close icon only dismisses it.
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflate.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.iv_close);
        tvMessage.setText(context.getString(R.string.send_success));
        CommonButton button = (CommonButton) dialogView.findViewById(R.id.dialog_ok);
        button.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);

        button.resetText(context.getString(R.string.back));
        final Dialog mDialog = CustomDailogFactory.createDialog(activity, dialogView, false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing() && mDialog != null) {
                    mDialog.cancel();
                }
                if (activity != null && !activity.isFinishing()) {
                    Intent backDataIntent = new Intent();
                    // The dialog is shown only while the activity is alive; a finishing activity
                    // gets no dialog.
                    backDataIntent.putExtra("result", 1);
                    activity.setResult(Activity.RESULT_OK, backDataIntent);
                }

            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing() && mDialog != null) {
                    mDialog.cancel();
                }
            }
        });

        if (activity != null && mDialog != null) {
            if (activity != null && !activity.isFinishing() && mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * paperType here is the route passed back to printScrip. The retry passes isFromHome as
     * saveToDB, and every call in this class passes false, so a retry never records or deletes a
     * database row.
     */
    private void showFailDialog(String failMessage, Context context, final Activity activity, final int paperType, final boolean isFromHome) {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflate.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.iv_close);
        tvMessage.setText(failMessage);
        CommonButton button = (CommonButton) dialogView.findViewById(R.id.dialog_ok);
        button.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        button.resetText(context.getString(R.string.send_again));
        final Dialog mDialog = CustomDailogFactory.createDialog(activity, dialogView, false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing() && mDialog != null) {
                    mDialog.cancel();
                }
                if (activity != null && !activity.isFinishing()) {
                    // A null command makes printScrip resend the current mCommandData instead of
                    // rebuilding it.
                    printScrip(activity, activity, null, paperType, isFromHome);
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing() && mDialog != null) {
                    mDialog.cancel();
                }
            }
        });

        if (activity != null && !activity.isFinishing() && mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Transient, so Gson leaves these out of toJson.
     */
    transient String subContent1;
    transient String subContent2;


    /**
     * Serialises the whole instance with Gson, including the recipient, device, command and icon
     * table but none of the transient fields.
     */
    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Prints a single image. With no scrip type or type 0 it builds a normal note like makeScrip,
     * saves the bitmap and a database row, then sends with saveToDB. Type 1 builds a bare command
     * (no head, signature, tail or priority) and sends without touching the database. Any other
     * type builds nothing and returns.
     */
    public void printImageScrip(final Context context, final Activity activity, ImageObject imageObject, int paperType, String templateContent, final int printType) {

        // Read before the toUser check, so imageObject must already hold a bitmap even when the
        // method then returns early.
        final int hight = imageObject.getImageBitmap().getHeight();
        if (toUser == null) return;
        mCommandData = new CommandData();
        mCommandData.setCommand(3);
        mCommandData.userId = GlobalInfo.getInstance(context).getCurrentUser().getUserIdByString();
        mCommandData.toUserId = toUser.getUserIdByString();
        mCommandData.setMsgType(2);
        if (toDevice != null) {
            mCommandData.smartGuid = toDevice.getGuid();
            if (printType == 3) {
                mCommandData.setBlueAdd(toDevice.getBluetooth());
                mCommandData.setBlueDevName(toDevice.getName());
            }
        }
        // Paper type 0 takes the same header path as makeScrip. The image height alone is the
        // completeHeight used for padding.
        if (getScripTypeInfo() == null || getScripTypeInfo().getType() == 0) {
            mCommandData.setPaperType(0);
            if (isImportant) {
                mCommandData.setPriority(1);
                SubContent iconSubContent = getSubContent(null, 4, 59); //59是加急icon的下标
                if (!CommonAPI.isZh(context) && toDevice != null) {
                    iconSubContent.setPrintType(5);
                    iconSubContent.setBasetext(StringUtils.getImportantJson(context, toDevice.getType()), 4);
                }
                iconSubContent.setIconID(59);
                mCommandData.content.addSubContent(iconSubContent);
            }

            if (mCommandData.userId.compareTo(mCommandData.toUserId) == 0) {
                mCommandData.setMsgType(1);
                insertHead(null, null, context, toUser.hasScripTimer());
            } else {
                GuGuUser user = GlobalInfo.getInstance(context).getCurrentUser();
                insertHead((user.getUserName() != null && user.getUserName().trim().length() != 0) ? user.getUserName() : user.getUserCode(), (toUser.getUserName() != null && toUser.getUserName().trim().length() != 0) ? toUser.getUserName() : toUser.getUserCode(), context, toUser.hasScripTimer());
            }

            SubContent subContent1 = getImageSubContent(imageObject, printType);
            if (subContent1 != null) {
                mCommandData.content.addSubContent(subContent1);
            }
            insertEmptyWhite(context, hight);
            insertSignature();
            insertEnd(toUser.hasScripLogo());

            // Walks up getParent to the top-level activity; saving, dialogs and the print call all
            // use that root.
            Activity rootActivity = activity;
            while (rootActivity.getParent() != null) {
                rootActivity = rootActivity.getParent();
            }
            String imageName = ImageUtil.getImageName();
            final File path = PictureUtils.saveBitmap(imageName, imageObject.getImageBitmap(), rootActivity);
            // Print status is worked out from the finished command and target device before the
            // row is saved, so it reflects the same content printScrip will send.
            int printStatus = CheckPrintType.getPrintStatus(mCommandData, getToDevice(), context);
            if (path != null) {
                mCommandData.isFromTtemplate = imageObject.isFromTtemplate();
                if (mCommandData.isFromTtemplate) {
                    // Template images are saved with paper type 2 and their template content;
                    // others use the given paperType and an empty content string. printScrip then
                    // treats this new row as the newest one.
                    DBManager.getInstance(context).saveScrip(imageObject.getImageBitmap().getHeight(), imageName, imageObject.getTemplateContent(), mCommandData, printStatus, 2, 1, templateContent);
                } else {
                    DBManager.getInstance(context).saveScrip(imageObject.getImageBitmap().getHeight(), imageName, "", mCommandData, printStatus, paperType, 1, templateContent);
                }
                printScrip(rootActivity, rootActivity, mCommandData, printType, true);
            } else {
                showFailDialog(context.getString(R.string.send_fail), context, rootActivity, printType, false);
            }

        } else {
            // This check runs after mCommandData has already been replaced, so an unsupported type
            // leaves a fresh empty command in place.
            if (getScripTypeInfo() == null || getScripTypeInfo().getType() != 1) {
                return;
            }
            // Paper type 1 sends only the image part, as a self-type message (msgType 1) at
            // priority 0 with every head, timer and signature flag off.
            mCommandData.setPaperType(1);
            mCommandData.setHasTimer(0);
            mCommandData.setHasSignature(0);
            mCommandData.setHasHead(0);
            mCommandData.setMsgType(1);
            mCommandData.priority = 0;
            mCommandData.isFromTtemplate = false;

            SubContent subContent1 = getImageSubContent(imageObject, printType);
            if (subContent1 != null) {
                mCommandData.content.addSubContent(subContent1);
            }
            Activity rootActivity = activity;
            while (rootActivity.getParent() != null) {
                rootActivity = rootActivity.getParent();
            }
            // Not saved to the database, so a failure here deletes nothing.
            printScrip(rootActivity, rootActivity, mCommandData, printType, false);
        }
    }


    /**
     * Builds the same normal-paper image command as printImageScrip (urgent icon, head, image,
     * padding, signature, tail) but leaves it in mCommandData without saving or sending. The guid
     * is set before the command id, but no Bluetooth fields are added.
     */
    public void makeImageScript(Context context, Activity activity, ImageObject imageObject) {
        final int hight = imageObject.getImageBitmap().getHeight();
        if (toUser == null)
            return;
        mCommandData = new CommandData();

        if (toDevice != null) {
            mCommandData.setSmartGuid(toDevice.getGuid());
        }
        mCommandData.setCommand(3);
        mCommandData.userId = GlobalInfo.getInstance(context).getCurrentUser().getUserIdByString();
        mCommandData.toUserId = toUser.getUserIdByString();
        mCommandData.setMsgType(2);
        if (isImportant) {
            mCommandData.setPriority(1);
            SubContent iconSubContent = getSubContent(null, 4, 59); //59是加急icon的下标
            if (!CommonAPI.isZh(context) && toDevice != null) {
                iconSubContent.setPrintType(5);
                iconSubContent.setBasetext(StringUtils.getImportantJson(context, toDevice.getType()), 4);
            }
            iconSubContent.setIconID(59);
            mCommandData.content.addSubContent(iconSubContent);
        }

        if (mCommandData.userId.compareTo(mCommandData.toUserId) == 0) {
            mCommandData.setMsgType(1);
            insertHead(null, null, context, toUser.hasScripTimer());
        } else {
            GuGuUser user = GlobalInfo.getInstance(context).getCurrentUser();
            insertHead((user.getUserName() != null && user.getUserName().trim().length() != 0) ? user.getUserName() : user.getUserCode(), (toUser.getUserName() != null && toUser.getUserName().trim().length() != 0) ? toUser.getUserName() : toUser.getUserCode(), context, toUser.hasScripTimer());
        }

        // The Pro bitmap JSON is the base text, and both variants are cached so deleteCacheJson or
        // the Home path can pick later.
        SubContent subContent1 = getSubContent(imageObject.getBitmapProJsonStr(), 5, 0);
        subContent1.setProBaseText(imageObject.getBitmapProJsonStr());
        subContent1.setHomeBaseText(imageObject.getBitmapHomeJsonStr());
        if (subContent1 != null) {
            mCommandData.content.addSubContent(subContent1);
        }
        insertEmptyWhite(context, hight);
        insertSignature();
        insertEnd(toUser.hasScripLogo());

        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        // Copies the template flag so a later save or send can tell template images apart.
        mCommandData.isFromTtemplate = imageObject.isFromTtemplate();
    }


    /**
     * Public variant of the padding step with no on/off switch, used by the image paths. It needs
     * toUser to be set and adds nothing when defaultLineCount returns 0.
     */
    public void insertEmptyWhite(Context context, int completeHeight) {
        int emptyLineCount = StringUtils.defaultLineCount(isImportant, context, completeHeight, this.toUser.hasScripTimer(), this.toUser.hasScripLogo());
        if (emptyLineCount != 0) {
            String strEmpty = " ";
            for (int i = 0; i < emptyLineCount; i++) {
                strEmpty += "\n ";
            }

            SubContent emptySubObject = getSubContent(strEmpty, 1, 0);
            emptySubObject.setLeaveWhite(true);
            if (emptySubObject != null)
                mCommandData.content.addSubContent(emptySubObject);
        }
    }

    /**
     * Shrinks the bitmap to the save width, writes it to a file, and stores a new draft with the
     * current command JSON as content and the file as thumbnail. The draft row is written only
     * when a recipient and a logged-in user exist; a failed file write returns without feedback.
     */
    public void saveImageDraft(Context context, int draftType, ImageObject imageObject, String textContent) {

        if (imageObject.getImageBitmap() != null) {
            // Compression happens before both the file save and the height read, so the stored
            // thumbnail height is the compressed one.
            ImageUtil.compressBitmapWithWidth(imageObject.getImageBitmap(), ImageUtil.SAVE_IMAGE_WIDTH);
            File file = PictureUtils.saveBitmap(ImageUtil.getImageName(), imageObject.getImageBitmap(), context);
            if (file == null) return;
            if (file != null && file.exists()) {
                String path = file.getAbsolutePath();
                LogUtils.Printjay("draft--path--" + path);

                int hight = imageObject.getImageBitmap().getHeight();
                if (toUser != null && GlobalInfo.getInstance().getCurrentUser() != null) {
                    Draft draft = new Draft();
                    draft.setFromUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
                    draft.setToUserId(toUser.getUserId());
                    // The draft stores whatever mCommandData holds now, so the command should be
                    // built (for example with makeImageScript) before saving.
                    draft.setScripContent(getCommandData().toJson());
                    draft.setToUserName(toUser.getUserName());
                    draft.setThumbPath(path);
                    draft.setThumbHeight(hight);
                    draft.setDateTime(CommonAPI.getSystemDateTime(context));
                    draft.setDraftType(draftType);
                    draft.setTextContent(textContent);
                    DBManager.getInstance(context).saveNewDraft(draft);
                }

                Toast.makeText(context, context.getString(R.string.save_draft_success), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Same steps as saveImageDraft but overwrites the draft with draftId and keeps its draft type.
     * Each call writes a new image file rather than reusing the old path.
     */
    public void modifyImageDraft(Context context, int draftId, ImageObject imageObject, String textContent) {

        if (imageObject.getImageBitmap() != null) {
            ImageUtil.compressBitmapWithWidth(imageObject.getImageBitmap(), ImageUtil.SAVE_IMAGE_WIDTH);
            File file = PictureUtils.saveBitmap(ImageUtil.getImageName(), imageObject.getImageBitmap(), context);
            if (file == null) return;
            if (file != null && file.exists()) {
                String path = file.getAbsolutePath();
                LogUtils.Printjay("modify draft--path--" + path);

                int hight = imageObject.getImageBitmap().getHeight();
                if (toUser != null && GlobalInfo.getInstance().getCurrentUser() != null) {
                    Draft draft = new Draft();
                    draft.setDraftId(draftId);
                    draft.setFromUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
                    draft.setToUserId(toUser.getUserId());
                    draft.setScripContent(getCommandData().toJson());
                    draft.setToUserName(toUser.getUserName());
                    draft.setThumbPath(path);
                    draft.setThumbHeight(hight);
                    draft.setDateTime(CommonAPI.getSystemDateTime(context));
                    draft.setTextContent(textContent);
                    DBManager.getInstance(context).modifyNewDraft(draftId, draft);
                }

                Toast.makeText(context, context.getString(R.string.save_draft_success), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void setEditDraft(String editDraft) {
        this.editDraft = editDraft;
    }

    public String getEditDraft() {
        return editDraft;
    }

    /**
     * Stores editDraft as a note draft and returns the id from saveNoteDraft, or -1 without
     * touching the database when there is no recipient or no logged-in user.
     */
    public long saveNoteDraftToDB(Context context, String date) {
        Draft draft = null;
        if (toUser != null && GlobalInfo.getInstance().getCurrentUser() != null) {
            draft = new Draft();
            draft.setFromUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
            draft.setToUserId(toUser.getUserId());
            draft.setScripContent(getEditDraft());
            draft.setDateTime(date);
            return DBManager.getInstance(context).saveNoteDraft(draft);
        } else {
            return -1;
        }
    }

}
