/*
 * Fills a ListView with a round avatar and a display name for each entry of friendList. getView
 * reuses row views through a tagged ViewHolder and loads the avatar by URL through a Volley
 * ImageLoader. It also hides the divider on the last row and shows the remark, then the user name,
 * then the user code, whichever is first non-blank. setFriendList replaces the whole list and
 * invalidates the view.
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
import cn.quavero.cubinote.component.CircleNetworkImageView;
import cn.quavero.cubinote.data.Friend;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class FriendListSimpleAdapter extends BaseAdapter {
    private Context mContext;
    Activity mActivity;
    /**
     * Read directly by every method, so it must not be null; getCount calls size on it.
     */
    ArrayList<Friend> friendList;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public FriendListSimpleAdapter(Context mContext, Activity mActivity,
                                   ArrayList<Friend> friendList) {
        this.mContext = mContext;
        this.friendList = friendList;
        this.mActivity = mActivity;
        // The request queue is the app's one Volley queue; the bitmap cache is shared through
        // the application context.
        queue = GlobalInfo.getInstance(mContext).getRequestQueue();
        // Built once per adapter and shared by all rows, so avatars that were already fetched come
        // from the bitmap cache instead of from a new request.
        imageLoader = new ImageLoader(queue, BitmapCache.getInstance(mContext
                .getApplicationContext()));
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    public void setFriendList(ArrayList<Friend> friendList) {
        this.friendList = friendList;
        CommonAPI.PrintLog("setFriendList " + friendList.size());
        // notifyDataSetInvalidated tells the ListView that the old data is no longer valid, so
        // rows are rebuilt from the new list.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the child lookups happen
        // only once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.friend_simple_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.line = convertView.findViewById(R.id.view_line);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);

            viewHolder.ivHead = (CircleNetworkImageView) convertView
                    .findViewById(R.id.iv_user_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind: the default image shows while the picture loads, and the error image
        // shows if the URL fails.
        viewHolder.ivHead.setDefaultImageResId(R.drawable.icon_default_head);
        viewHolder.ivHead.setErrorImageResId(R.drawable.icon_default_head);
        viewHolder.ivHead.setImageUrl(friendList.get(position).getPic(),
                imageLoader);

        // Example: with 3 friends, only position 2 hides its divider. The VISIBLE branch is needed
        // because a recycled view may arrive with the divider hidden.
        if (friendList.size() > 0 && position == friendList.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // set remark or userName Name
        if (friendList.get(position).getRemark() != null
                && friendList.get(position).getRemark().trim().length() != 0) {
            viewHolder.userName.setText(friendList.get(position).getRemark());
        } else if (friendList.get(position).getUserName() != null
                && friendList.get(position).getUserName().trim().length() != 0) {
            viewHolder.userName.setText(friendList.get(position).getUserName());
        } else {
            // Reached when both remark and userName are null or blank after trimming. For example,
            // a remark of "  " and an empty userName show the user code.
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
        CircleNetworkImageView ivHead;

        View line;
        TextView userName;
    }
}
