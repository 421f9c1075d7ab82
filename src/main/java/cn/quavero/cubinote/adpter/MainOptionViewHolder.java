/*
 * Holds the three views of one main_option_list_item row: the image whose background
 * MainOptionAdapter sets, the title text, and the layout that receives the click.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;

public class MainOptionViewHolder extends RecyclerView.ViewHolder {

    public ImageView optionIv;
    public TextView optionTitle;
    public LinearLayout optionShow;
    public MainOptionViewHolder(View view) {
        super(view);
        optionIv = (ImageView) view.findViewById(R.id.main_option_iv);
        optionTitle = (TextView) view.findViewById(R.id.main_option_title);
        optionShow = (LinearLayout) view.findViewById(R.id.main_option_show);
    }
}
