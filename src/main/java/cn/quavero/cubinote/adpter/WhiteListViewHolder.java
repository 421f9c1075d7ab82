/*
 * Holds the email name text and the delete image of one item_white_list row. Both are found once
 * when WhiteListAdapter creates the holder, so each bind sets them through the public fields.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.MyTextView;

public class WhiteListViewHolder extends RecyclerView.ViewHolder {

    public MyTextView emailName;

    public ImageView deleteBtn;

    public WhiteListViewHolder(@NonNull View itemView) {
        super(itemView);

        emailName = (MyTextView) itemView.findViewById(R.id.item_white_email_name);
        deleteBtn = (ImageView) itemView.findViewById(R.id.item_white_email_delete_btn);
    }
}
