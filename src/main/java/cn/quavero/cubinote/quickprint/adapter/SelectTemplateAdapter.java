/*
 * Binds a list of TemplateInfo entries into RecyclerView rows inflated from template_list_item.
 * Each row shows a toggle that mirrors the entry's selected flag, an image loaded from the entry's
 * URL, and a default marker that appears only on the first row. A tap on either the toggle or the
 * image is passed as a position to the ItemListener registered through setListener. The adapter
 * never changes the selected flags itself, so the listener's owner must update the list and
 * refresh the adapter before a toggle shows a new state.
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
import cn.quavero.cubinote.quickprint.viewholder.SelectTemplateViewHolder;

import java.util.List;

public class SelectTemplateAdapter extends RecyclerView.Adapter<SelectTemplateViewHolder> {
    private List<TemplateInfo> templateInfos;
    private Context mContext;

    public SelectTemplateAdapter(List<TemplateInfo> templateInfos, Context mContext) {
        this.templateInfos = templateInfos;
        this.mContext = mContext;
    }

    /**
     * Receives the position of the tapped row, as it was captured when that row was bound.
     */
    public interface ItemListener {
        void checked(int position);
    }

    private ItemListener itemListener;


    @Override
    public void onBindViewHolder(final SelectTemplateViewHolder holder, final int position) {
        // An empty list gives a count of 0, so binding only runs when rows exist.
        if (templateInfos != null && !templateInfos.isEmpty()) {
            if (templateInfos.get(position).isSelected()) {
                holder.toggleButton.setChecked(true);
            } else {
                holder.toggleButton.setChecked(false);
            }
            // The toggle and the image both report the same position, so the listener cannot tell
            // which of them was tapped.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.checked(position);
                    }
                }
            });
            holder.imageShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.checked(position);
                    }
                }
            });
            // The marker is tied to position 0, so whichever template comes first in the list is
            // shown as the default. Both branches set visibility because holders are recycled
            // between positions.
            if (position == 0) {
                holder.defaultView.setVisibility(View.VISIBLE);
            } else {
                holder.defaultView.setVisibility(View.GONE);
            }
            // The loading drawable shows while the image is fetched, and the damage drawable
            // replaces it if the load fails.
            LoadImageHelper.loadTemplate(templateInfos.get(position).getImgUrl(),mContext,
                    holder.templateImageView, R.drawable.icon_loading,
                    R.drawable.damage);
        }
    }

    
    @Override
    public SelectTemplateViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_list_item, parent, false);

        return new SelectTemplateViewHolder(view);
    }

    public void setListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return templateInfos.size();
    }
}
