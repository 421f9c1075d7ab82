/*
 * Holds the views of one friend notice row, looked up once from notice_listview_item so that
 * FriendNoticeAdapter can set the text, the avatar and the action button on each bind without
 * searching again.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.CircleImageView;
import cn.quavero.cubinote.component.CommonButton;

public class FriendNoticeViewHolder extends RecyclerView.ViewHolder {
    public TextView dateTime;
    public TextView tvContent;
    public TextView tvUserName;
    public CircleImageView ivHead;
    public CommonButton tvAdd;
    public View line;
    public LinearLayout showLL;

    public FriendNoticeViewHolder(View itemView) {
        super(itemView);
        dateTime = itemView.findViewById(R.id.tv_datetime);
        tvContent = itemView.findViewById(R.id.tv_content);
        tvUserName = itemView.findViewById(R.id.tv_user_name);
        ivHead = itemView.findViewById(R.id.iv_user_pic);
        // tvAdd holds the CommonButton that FriendNoticeAdapter enables, disables and relabels for
        // each notice, and whose click it handles.
        tvAdd = itemView.findViewById(R.id.iv_add_friend);
        line = itemView.findViewById(R.id.view_line);
        showLL = itemView.findViewById(R.id.friend_notice_ll);
    }
}
