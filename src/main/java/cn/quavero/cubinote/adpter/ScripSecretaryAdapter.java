/*
 * Shows one ListView row per scrip message: the sender's avatar, an optional friend remark, the
 * user name, a fixed string resource and the display time. The constructor wires a Volley
 * ImageLoader to the app's request queue and bitmap cache, then logs each message. getView fills
 * rows from messageList, and each row's reply button checks the connection mode and the network
 * first. It then either opens SelectEditActivity for the sender or explains by toast why it can't.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.BitmapCache;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.CircleNetworkImageView;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.HintView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.main.SelectEditActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class ScripSecretaryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * 消息列表
     */
    ArrayList<Message> messageList;
    Activity mActivity;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    /**
     * The list must not be null, because printMessagelist iterates it at once and getCount reads
     * its size.
     */
    public ScripSecretaryAdapter(Context context,Activity activity, ArrayList<Message> list) {
        this.mContext = context;
        this.messageList = list;
        this.mActivity = activity;

        // Avatars load through the app's one Volley request queue, and the bitmap cache is
        // shared through the application context.
        queue = GlobalInfo.getInstance(context).getRequestQueue();
        imageLoader = new ImageLoader(queue, BitmapCache.getInstance(context.getApplicationContext()));
        printMessagelist(messageList);
    }

    private void printMessagelist(ArrayList<Message> messageList) {
        for (Message message:messageList) {
            CommonAPI.PrintLog("msgId ="+message.getId());
            CommonAPI.PrintLog("msg.getIsAdded() ="+message.getIsAdded());
            CommonAPI.PrintLog("msg.getState() ="+message.getState());
        }
    }

    /**
     * The new list is kept by reference, and notifyDataSetInvalidated tells the attached view that
     * the old data no longer holds.
     */
    public void setMessageList(ArrayList<Message> list){
        messageList = list;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        int count = messageList.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup group) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and wired up. Its ViewHolder goes into the view tag so
        // later calls with a recycled view skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.secretary_listview_item, null);
            holder = new ViewHolder();
            holder.tv_reply = (CommonButton) view.findViewById(R.id.secretary_reply);
            holder.dateTime = (TextView) view.findViewById(R.id.tv_datetime);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            holder.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tvRemark = (TextView) view.findViewById(R.id.tv_remark_name);
            holder.ivHead = (CircleNetworkImageView) view.findViewById(R.id.iv_user_pic);
            holder.hvNumber = (HintView) view.findViewById(R.id.hintview_number);
            holder.line = view.findViewById(R.id.view_line);
            holder.llRemark = (LinearLayout) view.findViewById(R.id.ll_remark);

            if(messageList.size()>0&&i==messageList.size()-1){
                CommonAPI.PrintLog("holder.line.setVisibility gone position="+i);
            }

            // The placeholder head and the button colours are set once per inflated row, since a
            // recycled row keeps them.
            holder.ivHead.setImageResource(R.drawable.icon_default_head);
            holder.tv_reply.setSelectColor(true,false, R.color.common_btn_select,R.color.common_main);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommonAPI.PrintLog( "get("+i+").getUserPic()=" + messageList.get(i).getUserPic());

        holder.ivHead.setDefaultImageResId(R.drawable.icon_default_head);
        holder.ivHead.setErrorImageResId(R.drawable.icon_default_head);

        holder.ivHead.setImageUrl(messageList.get(i).getUserPic(), imageLoader);
        // The remark comes from the friend record that matches the message's user id. A missing
        // friend or a blank remark (for example "  ", which trims to length 0) hides the whole
        // remark block. VISIBLE is set explicitly in the other branch because a recycled row may
        // have hidden it.
        Friend friend = FriendsManage.getInstance().getFriendById(messageList.get(i).getUserID());

        String remark = null;
        if (friend != null) {
            remark = friend.getRemark();
        }
        if (remark == null || remark.trim().length() == 0) {
            holder.llRemark.setVisibility(View.GONE);
        } else {
            holder.llRemark.setVisibility(View.VISIBLE);
            holder.tvRemark.setText(remark);
        }
        holder.tvUserName.setText(messageList.get(i).getUserName());
        holder.tvContent.setText(mContext.getString(R.string.has_send_scrip_to_you));
        String datetime = messageList.get(i).getDateTimeForShow(mContext);
        holder.dateTime.setText(datetime);

        // The count hint is hidden on every row of this list.
        holder.hvNumber.setVisibility(View.GONE);

        // A new listener is attached on every call so that it captures the current position i.
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In direct-connect mode the reply is refused, and a long toast shows the
                // switch_to_network_print text.
                if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                    Toast.makeText(mContext, mContext.getString(R.string.switch_to_network_print),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!WifiAdmin.IsNetworkAvailable(mContext, true, mActivity))
                    return;

                // The sender is read from MessageManage's scrip message list at the same position,
                // not from messageList. Those two lists must hold the same messages in the same
                // order for the reply to reach this row's sender.
                CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList()="+ MessageManage.getInstance().getScripMsgList().get(i).toJson());

                CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList() size="+ MessageManage.getInstance().getScripMsgList().size());
                CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList() position="+ i);


                ArrayList<Device> deviceList = FriendsManage.getInstance().getDeviceListByUserId(MessageManage.getInstance().getScripMsgList().get(i).getUserID());
                int userId = MessageManage.getInstance().getScripMsgList().get(i).getUserID();

                // If the sender has at least one device, SelectEditActivity opens with the
                // sender's id as the "userId" extra. If not, a toast says either no_friend or the
                // friend's name followed by friend_no_device.
                if(deviceList != null && deviceList.size() > 0){
                    Intent intent = new Intent(mContext,SelectEditActivity.class);
                    intent.putExtra("userId",userId);
                    mContext.startActivity(intent);
                } else {
                    GuGuUser friend = FriendsManage.getInstance().getFriendById(userId);

                    if(friend == null){
                        Toast.makeText(mContext,R.string.no_friend,Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(mContext,friend.getUserName()+" "
                                +mContext.getString(R.string.friend_no_device),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no further lookups.
     */
    class ViewHolder {
        CommonButton tv_reply;
        CircleNetworkImageView ivHead;
        TextView tvUserName,tvContent,dateTime,tvRemark;
        HintView hvNumber;
        View line;
        LinearLayout llRemark;
    }

}
