/*
 * Fills a ListView with one row per friend: an avatar loaded through Glide and a display name.
 * getView reuses inflated rows through a tagged ViewHolder. setFriendList replaces the list and
 * invalidates the view, so every row is rebuilt from the new list.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.CircleImageView;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.quickprint.util.LoadImageHelper;

import java.util.ArrayList;

public class MainFriendListAdapter extends BaseAdapter {
    private Context mContext;
    Activity mActivity;
    /**
     * Must be non-null for getCount and getView, and is replaced only by setFriendList.
     */
    ArrayList<Friend> friendList;

    public MainFriendListAdapter(Context mContext, Activity mActivity,
                                 ArrayList<Friend> friendList) {
        this.mContext = mContext;
        this.friendList = friendList;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    public void setFriendList(ArrayList<Friend> friendList) {
        this.friendList = friendList;
        CommonAPI.PrintLog("setFriendList " + friendList.size());
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates friend_search_listview_item once per row view and stores its looked-up children
        // in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.friend_search_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.line = convertView.findViewById(R.id.view_line);
            viewHolder.userName = convertView.findViewById(R.id.tv_user_name);
            viewHolder.ivHead = convertView.findViewById(R.id.iv_user_pic);
            viewHolder.userRemark = convertView.findViewById(R.id.tv_remark_name);
            viewHolder.llRemark =  convertView.findViewById(R.id.ll_remark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default head picture is both the placeholder and the error image, so a friend whose
        // picture cannot be loaded still shows an avatar.
        LoadImageHelper.glideLoadImage(friendList.get(position).getPic(), mContext, viewHolder.ivHead, R.drawable.icon_default_head,
                R.drawable.icon_default_head);


        // set userName, or userCode if userName is empty
        if (friendList.get(position).getUserName() != null
                && friendList.get(position).getUserName().trim().length() != 0) {
            viewHolder.userName.setText(friendList.get(position).getUserName());
        } else {
            // Example: a userName of "  " is blank after trimming, so the row shows the user code
            // instead.
            viewHolder.userName.setText(friendList.get(position).getUserCode());
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell entries apart.
        return 0;
    }

    class ViewHolder {
        LinearLayout llRemark;
        CircleImageView ivHead;
        View line;
        TextView userName;
        TextView userRemark;
    }
}
