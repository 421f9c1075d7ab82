/*
 * Shows friend search results as rows with a name, a number, an avatar and an add button. Each row
 * comes from one Friend in the list, and the row views are kept in a ViewHolder on the view's tag.
 * A friend whose getIsFriend() is 0 gets an enabled "add" button that hands the user id to the
 * host AddFriendActivity. Any other friend gets a disabled "added" button. setDataSource swaps in
 * a new list and redraws the rows.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.BitmapCache;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.ImagLoader;
import cn.quavero.cubinote.component.CircleImageView;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.friend.AddFriendActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class AddFriendListAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list reference rather than a copy, so later changes to that
     * list appear on the next refresh. The activity must be an AddFriendActivity, because the
     * add-button click casts it to that type.
     */
    public AddFriendListAdapter(Context context,Activity activity, ArrayList<Friend> users) {
        this.mContext = context;
        this.friendList = users;
        this.mActivity = activity;
        queue = GlobalInfo.getInstance(mContext).getRequestQueue();
        imageLoader = new ImageLoader(queue,
                BitmapCache.getInstance(mContext.getApplicationContext()));
    }

    /**
     * notifyDataSetChanged makes the ListView call getCount and getView again, so the new list is
     * drawn at once.
     */
    public void setDataSource(ArrayList<Friend> list){
        this.friendList = list ;
        notifyDataSetChanged();
    }

    ArrayList<Friend> friendList;

    Activity mActivity;
    private Context mContext;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    class ViewHolder {
        TextView userName;
        TextView ggNumber;
        CircleImageView ivHead;
        CommonButton btnAdd;
    }

    @Override
    public int getCount() {
        // friendList must not be null, or size() throws when the ListView asks for the count.
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once. A recycled row gets its holder
        // back from the tag, which skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_listview_item, null);
            holder = new ViewHolder();
            holder.ggNumber = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.ivHead = (CircleImageView) convertView.findViewById(R.id.iv_user_pic);
            holder.btnAdd = (CommonButton) convertView.findViewById(R.id.iv_add_friend);
            // The button colours are the same for every row, so they are set only when the row is
            // first inflated.
            holder.btnAdd.setSelectColor(true,false,
                    R.color.common_btn_select,
                    R.color.common_main,
                    R.color.common_btn_enable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the button state and text, because a recycled row may still show the
        // state of another friend.
        if (friendList.get(position).getIsFriend() == 0) {
            holder.btnAdd.setBtnAble();
            holder.btnAdd.resetText(mContext.getText(R.string.add));
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list entry is read when the button is clicked, at the position captured
                    // when the row was bound, and its user id is passed to the activity.
                    CommonAPI.PrintLog("ivAdd.setOnClickListener");
                    ((AddFriendActivity) mActivity).jumpToFragmentVerifyFriend(
                            friendList.get(position).getUserId());
                }
            });
        } else {
            holder.btnAdd.setBtnUnable();
            holder.btnAdd.resetText(mContext.getText(R.string.added));
        }

        holder.userName.setText(friendList.get(position).getUserName());
        holder.ggNumber.setText(friendList.get(position).getGgNumber());

        // A new loader is made on every bind, with the default head icon as its placeholder.
        ImagLoader iLoader = new ImagLoader(mContext, true);
        iLoader.setDefaultIcon(R.drawable.icon_default_head);
        // With no picture URL the view is reset to the default icon, so a recycled row does not
        // keep another user's avatar.
        if (friendList.get(position).getPic() != null) {
            iLoader.DisplayImage(friendList.get(position).getPic(), holder.ivHead);
        } else {
            holder.ivHead.setImageResource(R.drawable.icon_default_head);
        }

        return convertView;
    }

}
