/*
 * Holds the date-time text, image, thumbnail container, line container and default icon of a user
 * template list item, resolved once per view so RecyclerView can reuse them when binding.
 */
package cn.quavero.cubinote.quickprint.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;

public class TemplateListViewHolder extends RecyclerView.ViewHolder{

    public TextView timeView;
    public ImageView imageView;
    public ImageView defaultView;
    public RelativeLayout imageShow;
    public LinearLayout lineShow;

    /**
     * Each field stays null if its id is absent from the inflated layout.
     */
    public TemplateListViewHolder(View itemView) {
        super(itemView);

        timeView = itemView.findViewById(R.id.user_template_item_datetime);
        imageView = itemView.findViewById(R.id.user_template_item_iv);
        imageShow = itemView.findViewById(R.id.user_template_item_thumbnail);
        lineShow = itemView.findViewById(R.id.user_template_item_line_show);
        defaultView = itemView.findViewById(R.id.user_template_item_default_ico);
    }
}
