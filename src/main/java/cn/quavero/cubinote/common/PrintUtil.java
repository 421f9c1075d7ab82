/*
 * Prepares a CommandData and sends it by one of three routes chosen by printMode. Mode 1 posts
 * DES-encrypted JSON through HttpPresenterImpl, mode 2 runs LocalPrintScripAsyncTask in
 * direct-connect Wi-Fi mode, and mode 3 runs BlePrintScripAsyncTask on GlobalInfo.bleDevice.
 * Before routing, printScrip rewrites base texts for the mode, then sets the signature, then
 * rebuilds head and tail, all in place on the caller's object. A route that proceeds saves history
 * through PrintResult, notes the newest scrip id, clears cached alternate texts, deletes that
 * scrip on failure, and asks the caller to refresh once its result arrives.
 */
package cn.quavero.cubinote.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import cn.quavero.cubinote.BlePrint.BlePrintScripAsyncTask;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.SubContent;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.localprint.LocalPrint;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.LocalPrintScripAsyncTask;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.webservice.MsgDES;

public class PrintUtil {
    /**
     * Implemented by the caller. savePrintHistory runs before sending, with onLine true only for
     * mode 1 and mode equal to printMode; refreshHistoryList runs once the send's result comes
     * back.
     */
    public interface PrintResult {

        void refreshHistoryList();

        void savePrintHistory(boolean onLine, int mode, CommandData mCommandData);
    }


    /***
     * 封装打印纸条方法
     *
     * @param printMode   打印模式  1 联网打印，2 本地打印，3 蓝牙打印
     * @param templateId  模板Id
     * @param activity    使用打印方法的Activity对象
     * @param commandData 要打印的CommandData
     * @param friend      智能打印 Friend对象，家庭打印为 null
     * @param Result      PrintResult回调接口
     */
    public static void printScrip(final int printMode, int templateId, final Activity activity, final CommandData commandData, Friend friend, Device device, final PrintResult Result) {


        // A null commandData returns before any dialog or change. A printMode other than 1, 2 or 3
        // still runs the three preparation steps below but sends nothing.
        if (commandData == null) {
            return;
        }
        // One dialog is shared by whichever route runs: mode 1 shows it in loading() and dismisses
        // it on the result, while modes 2 and 3 hand it to their task.
        final Dialog mDialog = CustomDailogFactory.showLoadingDialog(activity);

        resetWidthContent(printMode, templateId, commandData);

        // Runs before setHeadTailInfo, so the hasTail value it passes on describes the tail as it
        // was before head and tail are rebuilt.
        setSignature(templateId, commandData);

        setHeadTailInfo(friend, device, commandData, activity);

        switch (printMode) {
            case 1: {//联网打印

                final CommandData mCommandData_PROXY = commandData;

                // With no network, nothing is saved or sent for this mode.
                if (WifiAdmin.IsNetworkAvailable(activity, true, activity)) {
                    Result.savePrintHistory(true, 1, commandData);
                    // Read right after savePrintHistory; the response callback later attaches the
                    // server's PrintContentID to this id or deletes it.
                    final int lastId = DBManager.getInstance(activity).getLastScripId();

                    //清除不必要的空白行
                    deleteHomeEmptyWhite(templateId, commandData);
                    // resetWidthContent has already copied the chosen alternate into basetext, so
                    // after this only basetext still carries text when toJson runs.
                    deleteCacheJson(commandData);


                    //简单备份 commandData
                    String smartGuid = commandData.getSmartGuid();
                    String toUserId = commandData.getToUserId();
                    // The same currentDate goes to desEncrypt, desDecrypt and printScrip, so it
                    // accompanies the JSON it encrypted.
                    String currentDate = MsgDES.getCurrentDate();
                    String userId = commandData.getUserId();

                    // Set before toJson, so the serialized data carries this time.
                    commandData.setStrDate(CommonAPI.getSystemDateTime(activity));
                    commandData.desEncrypt(currentDate);
                    // The JSON is taken while the fields are encrypted; decrypting right after
                    // returns the object to plain values for the success dialog.
                    String json = commandData.toJson();
                    commandData.desDecrypt(currentDate);

                    //还原 commanData
                    commandData.setSmartGuid(smartGuid);
                    // These three are set back to their pre-encryption values, whatever the
                    // encrypt and decrypt round trip left in them.
                    commandData.setToUserId(toUserId);
                    commandData.setUserId(userId);

                    HttpPresenterImpl httpPresenterImpl = new HttpPresenterImpl(new HttpViewCallBack.PrintScrip() {
                        @Override
                        public void returnPrintScrip(WebserviceReturnData.DecryptionData decryptionData, int index) {

                            mDialog.dismiss();
                            if (decryptionData != null) {
                                // A code above zero means success: the success dialog is shown and
                                // the server's PrintContentID is stored on the local scrip. Zero
                                // or below deletes the scrip with a send-failure toast, and a null
                                // reply deletes it with a network-error toast.
                                if (decryptionData.code > 0) {
                                    CustomDailogFactory.showSuccessDialog(mCommandData_PROXY, activity, activity);

                                    int printContentID = decryptionData.PrintContentID;
                                    DBManager.getInstance(activity).setPrintId(lastId, printContentID);
                                } else {
                                    DBManager.getInstance(activity).deleteScrip(lastId);
                                    Toast.makeText(activity, activity.getString(R.string.send_fail),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                DBManager.getInstance(activity).deleteScrip(lastId);
                                Toast.makeText(activity, activity.getString(R.string.error_network_exception),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Result.refreshHistoryList();
                        }

                        @Override
                        public void loading() {
                            mDialog.show();
                        }
                    });
                    httpPresenterImpl.printScrip(json, currentDate);
                }
                break; }
            case 2://本地打印
                // Local printing needs direct-connect mode; otherwise the user is told to turn off
                // mobile data and nothing is saved.
                if (WifiAdmin.getInstance(activity).isDerectConnecMode()) {
                    // Only a note from the user to themselves, with both ids present and equal,
                    // may print locally; anything else gets a toast asking to switch to network
                    // printing.
                    if (commandData.toUserId != null && commandData.userId != null && commandData.toUserId.equals(commandData.userId)) {
                        Result.savePrintHistory(false, 2, commandData);
                        final int lastId = DBManager.getInstance(activity).getLastScripId();
                        deleteCacheJson(commandData);
                        //本地打印时要解决是否是家庭打印的问题。家庭打印这个参数是空，smartguid
                        commandData.setSmartGuid(null);

                        final CommandData mCommandData_PROXY = commandData;
                        LocalPrintScripAsyncTask task = new LocalPrintScripAsyncTask(activity, commandData, mDialog);
                        task.execute();
                        task.setOnTaskReturnListener(new LocalPrintScripAsyncTask.OnTaskReturnListener() {
                            @Override
                            public void returnResult(String result) {
                                // Clears LocalPrint's record of the note being printed before the
                                // result is judged.
                                LocalPrint.getInstance().setmCommandDataPrinting(null);

                                // Only the string "1" counts as success; any other result deletes
                                // the saved scrip.
                                if (result.compareTo("1") == 0) {
                                    CustomDailogFactory.showSuccessDialog(mCommandData_PROXY, activity, activity);
                                } else {
                                    DBManager.getInstance(activity).deleteScrip(lastId);
                                    Toast.makeText(activity, activity.getString(R.string.send_fail),
                                            Toast.LENGTH_SHORT).show();
                                }
                                Result.refreshHistoryList();
                            }
                        });
                    } else {
                        Toast.makeText(activity, R.string.switch_to_network_print, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.please_close_mobile_data_network, Toast.LENGTH_SHORT).show();
                }
                break;

            case 3://蓝牙打印
                if (EditingScrip.getInstance(activity).bleCheck(GlobalInfo.bleDevice)) {
                    //蓝牙印表機檢查
                    final CommandData mCommandData_PROXY = commandData;
                    // The device's name and address go onto commandData before savePrintHistory is
                    // called.
                    commandData.setBlueDevName(GlobalInfo.bleDevice.getName());
                    commandData.setBlueAdd(GlobalInfo.bleDevice.getBluetooth());
                    Result.savePrintHistory(false, 3, commandData);
                    final int lastId = DBManager.getInstance(activity).getLastScripId();
                    deleteCacheJson(commandData);

                    BlePrintScripAsyncTask task = new BlePrintScripAsyncTask(activity, commandData, mDialog);

                    task.execute();
                    task.setOnTaskReturnListener(new BlePrintScripAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(Integer integer) {
                            // Only 1 counts as success; blePrintSuccess is reset after every
                            // result.
                            if (integer == 1) {
                                CustomDailogFactory.showSuccessDialog(mCommandData_PROXY, activity, activity);
                            } else {
                                DBManager.getInstance(activity).deleteScrip(lastId);
                                Toast.makeText(activity, activity.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                            }
                            Result.refreshHistoryList();
                            EditingScrip.getInstance(activity).blePrintSuccess = false;
                        }
                    });
                } else {
                    // A failed device check saves nothing and only shows the send-failure toast.
                    Toast.makeText(activity, activity.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private static void setHeadTailInfo(Friend friend, Device device, CommandData commandData, Activity activity) {
        // Clears the existing tail and head first, so the insert and reset below start from none.
        if (commandData.hasTail()) {
            commandData.clearTail();
        }
        if (commandData.hasHead()) {
            commandData.clearScripHead();
        }


        // Home print: a note to oneself takes the current user's logo and timer settings, while a
        // note to someone else takes those of the friend that FriendsManage finds by toUserId.
        // Smart print below follows the same rule with the friend passed in.
        if (friend == null) { //家庭打印
            if (commandData.getToUserId().compareTo(commandData.getUserId()) == 0) { // 给自己打标
                commandData.insertTail(GlobalInfo.getInstance().getCurrentUser().hasScripLogo());
                commandData.resetScripHead(activity, GlobalInfo.getInstance().getCurrentUser().hasScripTimer());
            } else { // 家庭打印 打给别人
                Friend detailFriend = FriendsManage.getInstance().getFriendById(commandData.getToUserIdByInt());
                commandData.insertTail(detailFriend.hasScripLogo());
                commandData.resetScripHead(activity, detailFriend.hasScripTimer());

            }
        } else {
            //智能打印时添加印表机Guid和ToUserId参数
            if (device != null) {
                // Only when there is a device: sets the printer guid and the friend as recipient.
                // msgType becomes 1 when the friend is the current user and 2 otherwise.
                commandData.setSmartGuid(device.getGuid());
                commandData.setToUserId(friend.getUserIdByString());
                if (friend.getUserId() == GuGuUser.getCurrentUser(activity).getUserId()) {
                    //智能手工
                    commandData.setMsgType(1);
                } else {
                    //智能手写
                    commandData.setMsgType(2);
                }
            }

            //用来决定发送端尾部
            if (friend.getUserId() == commandData.getUserIdByInt()) {
                //给自己打印
                commandData.insertTail(GlobalInfo.getInstance().getCurrentUser().hasScripLogo());
                commandData.resetScripHead(activity, GlobalInfo.getInstance().getCurrentUser().hasScripTimer());
            } else {
                //给别人打印
                commandData.insertTail(friend.hasScripLogo());
                commandData.resetScripHead(activity, friend.hasScripTimer());
            }
        }
    }

    private static void setSignature(int templateId, CommandData commandData) {

        // With signatures on, an existing signature is rewritten in place and a missing one is
        // inserted with the flag set to 1. With them off, an existing one is removed and the flag
        // set to 0.
        if (GlobalInfo.getInstance().getCurrentUser().hasScripSignature()) {
            if (commandData.hasSignature()) {
                //清理残留
                commandData.content.modifySignature(commandData.hasTail(), templateId);
            } else {
                commandData.content.insertSignature(commandData.hasTail(), templateId);
                commandData.setHasSignature(1);
            }
        } else {
            if (commandData.hasSignature()) {
                commandData.content.deleteSignature(commandData.hasTail());
                commandData.setHasSignature(0);
            }
        }
    }

    // 重置相应 打印模式 的 baseText
    private static void resetWidthContent(int printMode, int templateId, CommandData commandData) {
        // Acts only on text items with printType 5, iconID 0 and non-empty basetext. Mode 1 with
        // template 601, 602 or 603 takes homeBaseText; every other case takes proBaseText; a null
        // alternate leaves basetext unchanged. Example: mode 3 with template 601 takes
        // proBaseText.
        if (commandData != null && commandData.getPrintContent().getTextList().size() > 0) {
            for (SubContent sub : commandData.getPrintContent().getTextList()) {
                if (sub.getPrintType() == 5 && sub.getIconID() == 0 & !StringUtils.isNullOrEmpty(sub.getBasetext())) {
                    if (printMode == 1) {
                        if (templateId == 601
                                || templateId == 602
                                || templateId == 603) {
                            if (sub.getHomeBaseText() != null) sub.setBasetext(sub.getHomeBaseText());
                        } else {
                            if (sub.getProBaseText() != null) sub.setBasetext(sub.getProBaseText());
                        }
                    } else {
                        if (sub.getProBaseText() != null) sub.setBasetext(sub.getProBaseText());
                    }
                }
            }
        }
    }

    // 删除冗余内容
    private static void deleteHomeEmptyWhite(int templateId, CommandData commandData) {
        // Trims only templates 601, 602 and 603, and only mode 1 calls this.
        if (templateId == 601
                || templateId == 602
                || templateId == 603) {
            if (commandData != null) {
                //打印纸张进行去除前后多余空白行操作
                commandData.getPrintContent().deleteLeaveWhite();
            }
        }
    }


    /***
     * 清理不必要内容
     * @param commandData
     */
    private static void deleteCacheJson(CommandData commandData) {
        // Uses the same filter as resetWidthContent. Once both alternates are null, a later
        // resetWidthContent on this object leaves basetext as it is.
        if (commandData != null && commandData.getPrintContent().getTextList().size() > 0) {
            for (SubContent sub : commandData.getPrintContent().getTextList()) {
                if (sub.getPrintType() == 5 && sub.getIconID() == 0 & !StringUtils.isNullOrEmpty(sub.getBasetext())) {
                    sub.setProBaseText(null);
                    sub.setHomeBaseText(null);
                }
            }
        }
    }

}
