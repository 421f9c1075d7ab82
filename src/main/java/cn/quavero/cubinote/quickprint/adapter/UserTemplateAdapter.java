/*
 * Binds a user's TemplateInfo list into rows inflated from user_template_item. The first row is
 * presented as the default entry, with its divider and time hidden. Every later row shows its
 * creation time, formatted by StringUtils.checkTimeStr. Each row's image is loaded from the
 * entry's URL, and a tap on it passes the bound position to the ItemListener set through
 * setListener.
 */
package cn.quavero.cubinote.quickprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.quickprint.databean.TemplateInfo;
import cn.quavero.cubinote.quickprint.util.LoadImageHelper;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.quickprint.viewholder.TemplateListViewHolder;

import java.util.List;

public class UserTemplateAdapter extends RecyclerView.Adapter<TemplateListViewHolder> {
    private List<TemplateInfo> templateInfos;
    private Context mContext;

    public UserTemplateAdapter(List<TemplateInfo> templateInfos, Context mContext) {
        this.templateInfos = templateInfos;
        this.mContext = mContext;
    }

    /**
     * Receives the position, captured at bind time, of the row whose image was tapped.
     */
    public interface ItemListener {
        void imageClick(int position);
    }

    private ItemListener itemListener;


    @Override
    public void onBindViewHolder(TemplateListViewHolder holder, final int position) {
        if (templateInfos != null && !templateInfos.isEmpty()) {
            // Visibility is set in both branches because holders are recycled. For example, a
            // holder that showed the default row may later be bound to position 3; without the
            // else branch, that row would keep its divider and time hidden.
            if (position == 0) {
                holder.lineShow.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.defaultView.setVisibility(View.VISIBLE);
            } else {
                holder.lineShow.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.defaultView.setVisibility(View.GONE);
                holder.timeView.setText(StringUtils.checkTimeStr(templateInfos.get(position).getCreateTime()));
            }
            holder.imageShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.imageClick(position);
                    }
                }
            });
            // The loading drawable shows during the fetch, and the damage drawable replaces it if
            // the load fails.
            LoadImageHelper.loadTemplate(templateInfos.get(position).getImgUrl(),mContext,
                    holder.imageView, R.drawable.icon_loading,
                    R.drawable.damage);
        }
    }

    
    @Override
    public TemplateListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_template_item, parent, false);

        return new TemplateListViewHolder(view);
    }

    public void setListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return templateInfos.size();
    }
}
