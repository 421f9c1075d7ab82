/*
 * Receives Firebase Cloud Messaging data payloads, copies their string fields into a Message,
 * turns its numeric type into a localized title and notice text, and posts a system notification.
 * Types 1 to 3 (friend request, accepted request, scrip) are also saved to the database, reloaded
 * into MessageManage and announced with a list-refresh broadcast, and type 2 also starts a friend
 * sync with the server. showNotification picks the tap target and a fixed notification id per type
 * group. It keeps the NotificationManager in a static field so AddFriendActivity can later cancel
 * the friend notice. The context is set in onCreate, which must run before any message is handled.
 */
package cn.quavero.cubinote.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.StartPageActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.friend.AddFriendActivity;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.ScripSecretaryActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "MyFireBaseMessageService";
    /**
     * Application context captured in onCreate; onMessageReceived and showNotification both read
     * it, so it is null until the service has been created.
     */
    private Context context = null;

    /**
     * Broadcast sent after a scrip notice (type 3) is stored; it carries only an action string, so
     * a receiver must register for this exact action to refresh its list.
     */
    private Intent intentUpdateScripNoticeList = new Intent("cn.quavero.cubinote.UPDATE_SCRIP_NOTICE_LISTVIEW");
    /**
     * Broadcast sent after a friend notice (type 1 or 2) is stored, matched by its action string
     * in the same way.
     */
    private Intent intentUpdateFriendNoticeList = new Intent("cn.quavero.cubinote.UPDATE_FRIEND_NOTICE_LISTVIEW");

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null message is dropped before any field is read.
        if (remoteMessage == null) return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.PrintFireBaseMessage("Message data payload:" + remoteMessage.getData());

            // Any non-empty payload is parsed into a Message; keys that are absent leave the
            // matching fields at Message's defaults.
            if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {

                Message msg = new Message();

                // Numeric fields are parsed only when present and non-empty. A value that is not a
                // decimal integer makes Integer.valueOf throw NumberFormatException, which ends
                // this handler. For example "type":"3" sets type 3, while a missing "type" leaves
                // the type at its default.
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("id"))) {
                } else {
                    msg.setId(Integer.valueOf(remoteMessage.getData().get("id")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("type"))) {
                } else {
                    msg.setType(Integer.valueOf(remoteMessage.getData().get("type")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("isAdded"))) {
                } else {
                    msg.setIsAdded(Integer.valueOf(remoteMessage.getData().get("isAdded")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("msgID"))) {
                } else {
                    msg.setMsgID(Integer.valueOf(remoteMessage.getData().get("msgID")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("state"))) {
                } else {
                    msg.setState(Integer.valueOf(remoteMessage.getData().get("state")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("toUserID"))) {
                } else {
                    msg.setToUserID(Integer.valueOf(remoteMessage.getData().get("toUserID")));
                }
                if (StringUtils.isNullOrEmpty(remoteMessage.getData().get("userID"))) {
                } else {
                    msg.setUserID(Integer.valueOf(remoteMessage.getData().get("userID")));
                }
                // String fields are copied as received, so any absent key becomes null.
                msg.setMsgContent(remoteMessage.getData().get("msgContent"));
                msg.setNoticeMsg(remoteMessage.getData().get("noticeMsg"));
                msg.setDateTime(remoteMessage.getData().get("dateTime"));
                msg.setDeviceId(remoteMessage.getData().get("deviceId"));
                msg.setDeviceName(remoteMessage.getData().get("deviceName"));
                msg.setUserName(remoteMessage.getData().get("userName"));
                msg.setUserPic(remoteMessage.getData().get("userPic"));

                // The payload carries '-' where the decoder expects '+', so each '-' is swapped
                // back before decoding. For example "ab-c" is decoded as "ab+c". The content is
                // decoded twice, once for the log and once for the stored value.
                if (!StringUtils.isNullOrEmpty(msg.getMsgContent())) {
                    LogUtils.PrintFireBaseMessage("msgContent--" + CommonAPI.base64DecodeBuffer(msg.getMsgContent().replace("-", "+")));
                    msg.setMsgContent(CommonAPI.base64DecodeBuffer(msg.getMsgContent().replace("-", "+")));
                }

                // title starts empty and each handled type appends one localized string; a type
                // outside 1 to 5 leaves the title empty and the notice text as it was received.
                String title = "";
                switch (msg.getType()) {
                    // 1: friend request, 2: friend request accepted, 3: scrip received
                    case 1:
                    case 2:
                    case 3:
                        if (msg.getUserName() != null) {
                            msg.setNoticeMsg(msg.getUserName() + " ");
                        } else {
                            msg.setNoticeMsg(msg.getUserID() + " ");
                        }

                        // In each branch the save runs before the MessageManage reload and the
                        // broadcast, so the reload can see the new row before listeners are told
                        // to refresh.
                        if (msg.getType() == 3) {
                            title += context.getResources().getString(R.string.inbox);
                            // For scrip notices the decoded payload content is replaced by a fixed
                            // localized sentence, and that sentence is what gets stored.
                            msg.setNoticeMsg(msg.getUserName() + " " + context.getResources().getString(R.string.has_send_scrip_to_you));
                            msg.setMsgContent(context.getResources().getString(R.string.has_send_scrip_to_you));

                            LogUtils.PrintFireBaseMessage("onTextMessage = UpdateScripNoticeList 1");
                            msg.saveToDB(context);
                            MessageManage.getInstance().loadDataFromDB(context);
                            context.getApplicationContext().sendBroadcast(intentUpdateScripNoticeList);
                        } else if (msg.getType() == 1) {
                            title += context.getResources().getString(R.string.friend_alerts);
                            msg.setNoticeMsg(msg.getUserName() + " " + context.getResources().getString(R.string.req_add_you));

                            LogUtils.PrintFireBaseMessage("onTextMessage = UpdateFriendNoticeList 2");
                            msg.saveToDB(context);
                            MessageManage.getInstance().loadDataFromDB(context);
                            context.getApplicationContext().sendBroadcast(intentUpdateFriendNoticeList);
                        } else if (msg.getType() == 2) {
                            // An accepted request first starts a friend-list sync with the server,
                            // then the notice is stored like the other friend types.
                            FriendsManage.getInstance().sycnWithServer(context);

                            title += context.getResources().getString(R.string.friend_alerts);
                            msg.setNoticeMsg(msg.getUserName() + " " + context.getResources().getString(R.string.has_accept_friend_request));
                            msg.setMsgContent(context.getResources().getString(R.string.has_accept_friend_request));

                            LogUtils.PrintFireBaseMessage("onTextMessage = UpdateFriendNoticeList 3");
                            msg.saveToDB(context);
                            MessageManage.getInstance().loadDataFromDB(context);
                            context.getApplicationContext().sendBroadcast(intentUpdateFriendNoticeList);
                        }
                        break;
                    // printer state change
                    case 4:
                        // Printer state maps 0 to overheating with no paper, 1 to overheating, 2
                        // to no paper and 3 to normal. Any other state leaves the text empty, so a
                        // device named "Desk" shows just "[Desk]".
                        String deviceStateNotice = "";
                        switch (msg.getState()) {
                            case 0:
                                deviceStateNotice = context.getString(R.string.hint_device_state_overheating_out_of_paper);
                                break;
                            case 1:
                                deviceStateNotice = context.getString(R.string.hint_device_state_overheating);
                                break;
                            case 2:
                                deviceStateNotice = context.getString(R.string.hint_device_state_out_of_paper);
                                break;
                            case 3:
                                deviceStateNotice = context.getString(R.string.hint_device_state_normal);
                            default:
                                break;
                        }

                        // Types 4 and 5 are only shown as notifications; neither is stored nor
                        // broadcast.
                        title += context.getResources().getString(R.string.app_name);
                        msg.setNoticeMsg("[" + msg.getDeviceName() + "]" + deviceStateNotice);
                        break;
                    // message has been read
                    case 5:
                        if (msg.getUserName() != null) {
                            msg.setNoticeMsg(msg.getUserName() + " " + context.getResources().getString(R.string.had_readed_your_message));
                        } else {
                            msg.setNoticeMsg(msg.getUserID() + " " + context.getResources().getString(R.string.had_readed_your_message));
                        }
                        title += context.getResources().getString(R.string.app_name);
                        break;
                }

                // A notification is posted whether or not the app runs in the background.
                if (CommonAPI.isRunOnBackground(context)) {
                    showNotification(context, title, msg);
                } else {
                    showNotification(context, title, msg);
                }


            }
        }
        // A notification part, if present, is only logged here.
        if (remoteMessage.getNotification() != null) {
            LogUtils.PrintFireBaseMessage("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Static so that getNotifManager can hand it to other classes; it stays null until the first
     * showNotification call in this process.
     */
    static NotificationManager notiManager;

    /**
     * Builds the tap intent, posts on a single channel, and uses one notification id per type
     * group, so a new notice replaces the previous one of its group instead of stacking.
     */
    private void showNotification(Context context, String title, Message msg) {
        LogUtils.PrintFireBaseMessage("show notice--title" + title + "msg--" + msg.getNoticeMsg());
        notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Types 4 and 5 leave this null, so their notifications have no content intent.
        PendingIntent mPendingIntent = null;

        if (msg.getType() == 2
                || msg.getType() == 1) {
            Intent notificationIntent;
            // When BaseApplication reports the app alive, the tap opens AddFriendActivity on its
            // notice-list page (fragmentNumber 3). Otherwise it opens StartPageActivity with a
            // noticeType extra so that screen can route onward.
            if (BaseApplication.isAlive()) {
                notificationIntent = new Intent(context, AddFriendActivity.class);
                Bundle data = new Bundle();
                data.putInt("fragmentNumber", 3);
                notificationIntent.putExtras(data);
            } else {
                notificationIntent = new Intent(context, StartPageActivity.class);
                Bundle msgData = new Bundle();
                msgData.putInt("noticeType", FcmUtil.toFriendNotice);
                notificationIntent.putExtras(msgData);
            }

            // Each notice group has its own request code, and FLAG_UPDATE_CURRENT replaces the
            // extras of that group's pending intent if it is still outstanding.
            mPendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else if (msg.getType() == 3) {
            Intent notificationIntent;
            // Scrip notices follow the same rule: the scrip screen when the app is alive,
            // otherwise the start page with the scrip noticeType.
            if (BaseApplication.isAlive()) {
                notificationIntent = new Intent(context, ScripSecretaryActivity.class);
            } else {
                notificationIntent = new Intent(context, StartPageActivity.class);
                Bundle msgData = new Bundle();
                msgData.putInt("noticeType", FcmUtil.toScripNotice);
                notificationIntent.putExtras(msgData);
            }

            mPendingIntent = PendingIntent.getActivity(context, 19920527,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else if (msg.getType() == 4) {

        } else if (msg.getType() == 5) {

        }

        Notification notification;

        // From API 26 a channel is required. Creating a channel whose id already exists does not
        // recreate it, and if AddFriendActivity has deleted the channel, this call creates it
        // again. Low importance means these notices arrive without sound.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "cn.quavero.cubinote";
            String CHANNEL_ONE_NAME = "Cubinote";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notiManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId(CHANNEL_ONE_ID)
                    .setContentTitle(title)
                    .setContentText(msg.getNoticeMsg())
                    .setTicker(title)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.icon_notifycation_logo)
                    .setColor(getColor(R.color.main_color));

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Below API 26, DEFAULT_ALL asks for the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            //设置图标,通知标题,内容
            builder.setSmallIcon(R.drawable.icon_notifycation_logo);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(msg.getNoticeMsg());
            builder.setContentIntent(mPendingIntent);
            notification = builder.build();
        }

        // Auto-cancel removes the notice once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        // Ids are 19920527 for scrip, 19920528 for friend notices and 19920529 for all other
        // types. AddFriendActivity cancels 19920528 by this value, so both places must keep the
        // same number.
        if (msg.getType() == 3) {
            notiManager.notify(19920527, notification);
        } else if (msg.getType() == 2
                || msg.getType() == 1) {
            notiManager.notify(19920528, notification);
        } else {
            notiManager.notify(19920529, notification);
        }
    }

    /**
     * Returns the manager saved by the most recent showNotification call, or null if none has been
     * shown in this process.
     */
    public static NotificationManager getNotifManager() {
        if (notiManager != null) {
            return notiManager;
        } else {
            return null;
        }
    }

}
