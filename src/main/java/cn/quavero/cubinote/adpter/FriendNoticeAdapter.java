/*
 * Lists friend notices in a RecyclerView and lets the user act on each one through its button. A
 * type 1 notice is an incoming friend request, a type 2 notice is an acceptance, and isAdded 0
 * means it is still pending. Pressing the button on a pending request sends an acceptance through
 * AgreeAddFriendAsyncTask, and on success it resyncs friends and marks the notice; pressing it on
 * a pending type 2 notice only marks it. Marking writes isAdded 1 to the database and to the
 * in-memory list, then rebinds, which disables the button.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.friend.AgreeAddFriendAsyncTask;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.LoadImageHelper;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;

public class FriendNoticeAdapter extends RecyclerView.Adapter<FriendNoticeViewHolder> {
    private Context mContext;
    /**
     * Held by reference and changed in place by updateMessageIsAdded.
     */
    ArrayList<Message> messageList;
    Activity mActivity;

    public FriendNoticeAdapter(Context mContext, Activity mActivity, ArrayList<Message> messageList) {
        this.mContext = mContext;
        this.messageList = messageList;
        this.mActivity = mActivity;
    }

    private void printMessagelist(ArrayList<Message> msgList) {

        for (Message msg : msgList) {
            CommonAPI.PrintLog("msgId =" + msg.getId());
            CommonAPI.PrintLog("msg.getIsAdded() =" + msg.getIsAdded());
            CommonAPI.PrintLog("msg.getState() =" + msg.getState());
            CommonAPI.PrintLog("msg.getType() =" + msg.getType());
            CommonAPI.PrintLog("msg.getMsgContent() =" + msg.getMsgContent());
        }
    }

    @Override
    public void onBindViewHolder(FriendNoticeViewHolder holder, final int position) {
        // A null or empty list binds nothing and leaves the row as inflated.
        if (messageList != null && !messageList.isEmpty()) {

            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Direct connection mode has no route to the server, so the user is told to
                    // switch modes and nothing happens. The same mode and network checks are
                    // repeated in sendAgreeMessage, but only this copy guards the type 2 path.
                    if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                        //change to network mode;
                        Toast.makeText(mContext, mContext.getString(R.string.switch_to_network_print),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 检查网络
                    if (!WifiAdmin.IsNetworkAvailable(mContext, true, mActivity)) {
                        return;
                    }
                    // Type decides which of the two branches can run. A notice already marked with
                    // isAdded 1 does nothing when pressed.
                    if (messageList.get(position).getType() == 1 && messageList.get(position).getIsAdded() == 0){       //未同意添加好友
                        sendAgreeMessage(messageList.get(position).getUserID(), messageList.get(position).getId());
                    }

                    if (messageList.get(position).getType() == 2 && messageList.get(position).getIsAdded() == 0){       //未读取添加好友信息
                        updateMessageIsAdded(messageList.get(position).getId());
                    }
                }
            });

            /**
             * 设置选中未选中对应的颜色
             */
            holder.tvAdd.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);

            // The default head picture is used both while loading and on error.
            LoadImageHelper.glideLoadImage(messageList.get(position).getUserPic(), mContext, holder.ivHead, R.drawable.icon_default_head,
                    R.drawable.icon_default_head);
            holder.dateTime.setText(messageList.get(position).getDateTimeForShow(mContext));

            LogUtils.Printjay("date---" + messageList.get(position).getDateTimeForShow(mContext));
            holder.tvUserName.setText(messageList.get(position).getUserName());         //用户名

            holder.tvContent.setText(messageList.get(position).getMsgContent());    //信息内容

            /***
             * 信息标识     1--请求加好友（未同意）   2--同意加好友
             */
            switch (messageList.get(position).getType()) {
                case 1:
                    if (messageList.get(position).getIsAdded() == 0) {                                                   //未同意好友请求
                        holder.tvAdd.setUnselect();
                        holder.tvAdd.resetText(mContext.getResources().getString(R.string.accept));
                    } else {                                                                                             //同意好友请求
                        holder.tvAdd.setBtnUnable();
                        holder.tvAdd.resetText(mContext.getResources().getString(R.string.added));
                    }
                    break;
                case 2:
                    if (messageList.get(position).getIsAdded() == 0) {                                                   //未读
                        holder.tvAdd.setUnselect();
                        holder.tvAdd.resetText(mContext.getResources().getString(R.string.got_it));
                    } else {                                                                                             //已读
                        holder.tvAdd.setBtnUnable();
                        holder.tvAdd.resetText(mContext.getResources().getString(R.string.added));
                    }
                    break;
            }
        }
    }

    @Override
    public FriendNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_listview_item, parent, false);
        return new FriendNoticeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Requires messageList to be non-null.
        return messageList.size();
    }

    /**
     * Builds a message from the current user to userID and passes its JSON to
     * AgreeAddFriendAsyncTask. msgId is the local notice to mark once the task reports success.
     */
    private void sendAgreeMessage(int userID, final int msgId) {

        if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
            //change to network mode;
            Toast.makeText(mContext, mContext.getString(R.string.switch_to_network_print),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查网络
        if (!WifiAdmin.IsNetworkAvailable(mContext, true, mActivity)) {
            return;
        }

        // The loading dialog is handed to the task rather than closed here.
        Dialog loadDialog = CustomDailogFactory.showLoadingDialog(mContext);
        Message addMessage = new Message();

        String msgContent = mContext.getString(R.string.has_accept_friend_request);

        // The text is Base64 encoded and then every '+' is replaced with '-', so decoding needs
        // '-' turned back into '+' first.
        msgContent = CommonAPI.base64EncodeBuffer(msgContent.getBytes());
        msgContent = msgContent.replace("+", "-");
        addMessage.setMsgContent(msgContent);

        addMessage.setUserID(GlobalInfo.getInstance(mContext).getCurrentUser().getUserId());
        addMessage.setToUserID(userID);

        LogUtils.Printjay("message json--" + addMessage.toJson());
        AgreeAddFriendAsyncTask agreeAddFriendAsyncTask = new AgreeAddFriendAsyncTask(
                mContext, addMessage.toJson(), loadDialog);
        agreeAddFriendAsyncTask.execute();

        agreeAddFriendAsyncTask.setOnTaskReturnListener(new AgreeAddFriendAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(int result) {
                LogUtils.Printjay("result--" + result);
                // A positive result counts as success. Zero or a negative value shows a failure
                // toast, and only when an Activity was supplied.
                if (result > 0) {
                    FriendsManage ins = FriendsManage.getInstance();
                    // Friend data is resynced with the server before the notice is marked.
                    ins.sycnWithServer(mContext);

                    updateMessageIsAdded(msgId);
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, mContext.getText(R.string.do_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Updates the database first, then the first in-memory message with that id. If none matches,
     * only the database changes and no rebind happens.
     */
    private void updateMessageIsAdded(int msgId) {
        CommonAPI.PrintLog("msgId" + msgId);
        DBManager.getInstance(mContext).updateMessageAddFriend(msgId, 1);
        for (Message msg : messageList) {
            if (msg.getId() == msgId) {
                msg.setIsAdded(1);
                // notifyDataSetChanged rebinds the rows, which is how the pressed button switches
                // to its disabled "added" state.
                notifyDataSetChanged();
                break;
            }
        }
    }
}
