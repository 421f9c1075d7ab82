/*
 * RecyclerView form of the scrip message list. Each message is bound into a
 * ScripSecretaryViewHolder with a Volley-loaded avatar, an optional friend remark, the user name,
 * a fixed string and the display time. The reply button checks the connection mode and the
 * network, then opens SelectEditActivity for the sender or reports by toast that the friend is
 * unknown or has no device. The constructor keeps the given list by reference and logs it once.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.BitmapCache;
import cn.quavero.cubinote.common.CommonAPI;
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

public class SecretaryAdapter extends RecyclerView.Adapter<ScripSecretaryViewHolder> {
    private Context mContext;
    /**
     * 消息列表
     */
    ArrayList<Message> messageList;
    Activity mActivity;
    private RequestQueue  queue;
    private ImageLoader imageLoader;

    /**
     * The list must not be null, because printMessagelist iterates it at once and getItemCount
     * reads its size.
     */
    public SecretaryAdapter(Context context, Activity activity, ArrayList<Message> list) {
        this.mContext = context;
        this.messageList = list;
        this.mActivity = activity;

        queue = GlobalInfo.getInstance(mContext).getRequestQueue();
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


    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ScripSecretaryViewHolder holder, int position) {
        // With an empty list the holder is left untouched. Otherwise RecyclerView only binds
        // positions below getItemCount, so get(position) stays in range.
        if (messageList != null && (!messageList.isEmpty())) {
            // The placeholder and the button colours are reset on every bind, because a
            // RecyclerView holder has no separate first-inflation step.
            holder.ivHead.setImageResource(R.drawable.icon_default_head);
            holder.tv_reply.setSelectColor(true,false, R.color.common_btn_select,R.color.common_main);

            holder.ivHead.setDefaultImageResId(R.drawable.icon_default_head);
            holder.ivHead.setErrorImageResId(R.drawable.icon_default_head);
            holder.ivHead.setImageUrl(messageList.get(position).getUserPic(), imageLoader);

            Friend friend = FriendsManage.getInstance().getFriendById(messageList.get(position).getUserID());

            String remark = null;
            if (friend != null) {
                remark = friend.getRemark();
            }

            // A blank remark hides the remark block just as a missing friend does. VISIBLE is set
            // explicitly otherwise so that a reused holder that hid the block shows it again.
            if (remark == null || remark.trim().length() == 0) {
                holder.llRemark.setVisibility(View.GONE);
            } else {
                holder.llRemark.setVisibility(View.VISIBLE);
                holder.tvRemark.setText(remark);
            }

            holder.tvUserName.setText(messageList.get(position).getUserName());
            holder.tvContent.setText(mContext.getString(R.string.has_send_scrip_to_you));
            String datetime = messageList.get(position).getDateTimeForShow(mContext);
            holder.dateTime.setText(datetime);

            holder.hvNumber.setVisibility(View.GONE);

            // The listener captures the position from bind time. If items move without this holder
            // being bound again, a click still uses that older index.
            holder.tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
                        Toast.makeText(mContext, mContext.getString(R.string.switch_to_network_print),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!WifiAdmin.IsNetworkAvailable(mContext, true, mActivity))
                        return;

                    // The sender is read from MessageManage's scrip message list at this position,
                    // so that list has to match messageList in order.
                    CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList()="+ MessageManage.getInstance().getScripMsgList().get(position).toJson());

                    CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList() size="+ MessageManage.getInstance().getScripMsgList().size());
                    CommonAPI.PrintLog("MessageManage.getInstance().getScripMsgList() position="+ position);


                    ArrayList<Device> deviceList = FriendsManage.getInstance().getDeviceListByUserId(MessageManage.getInstance().getScripMsgList().get(position).getUserID());
                    int userId = MessageManage.getInstance().getScripMsgList().get(position).getUserID();

                    // If devices exist, SelectEditActivity opens with the sender id under
                    // "userId". Otherwise a toast shows the friend's name with friend_no_device,
                    // or no_friend when the id matches no friend.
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
        }
    }

    @NonNull
    @Override
    public ScripSecretaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row the parent's layout params without
        // attaching it, because RecyclerView attaches it itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.secretary_listview_item, parent, false);
        ScripSecretaryViewHolder viewHolder = new ScripSecretaryViewHolder(item);
        return viewHolder;
    }
}
