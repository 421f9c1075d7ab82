/*
 * Caches the four views of a template-selection list item, looked up by id once per view, so the
 * adapter can bind the toggle, template image, default icon and image container without repeated
 * lookups.
 */
package cn.quavero.cubinote.quickprint.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;

public class SelectTemplateViewHolder extends RecyclerView.ViewHolder{

    public ToggleButton toggleButton;
    public ImageView templateImageView;
    public ImageView defaultView;
    public RelativeLayout imageShow;

    /**
     * A field stays null if its id is missing from the inflated item layout.
     */
    public SelectTemplateViewHolder(View itemView) {
        super(itemView);

        toggleButton = itemView.findViewById(R.id.template_item_toggle_btn);
        templateImageView = itemView.findViewById(R.id.device_template_item_iv);
        defaultView = itemView.findViewById(R.id.template_item_default_ico);
        imageShow = itemView.findViewById(R.id.template_item_data_show);
    }
}
