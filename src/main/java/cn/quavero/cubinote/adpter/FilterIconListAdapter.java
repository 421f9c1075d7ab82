/*
 * Lists image filters as rows, each with its icon, its title and a background that marks the
 * selected filter. The selection is read from each FilterInfo's isSelected flag, so the caller
 * changes the flags and refreshes the adapter to move the highlight.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.image_filter.FilterInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterIconListAdapter extends ArrayAdapter<FilterInfo> {


    private Context mContext;
    private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();

    /**
     * The same list goes to ArrayAdapter and is kept here, so getCount and the superclass's
     * methods work on one shared list.
     */
    public FilterIconListAdapter(Context context, List<FilterInfo> objects) {
        super(context, 0, objects);
        mContext = context;
        filterArray = objects;
    }

    @Override
    public int getCount() {
        return filterArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonAPI.PrintLog("position =" + position);
        ViewHolder holder;
        // A newly inflated row caches its three views in a holder on its tag, and a recycled row
        // reads them back without searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.filterlist_icon_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.rlIconItem = (RelativeLayout) convertView.findViewById(R.id.rl_icon_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // filterID is used directly as a drawable resource id for the icon.
        holder.ivIcon.setImageResource(filterArray.get(position).filterID);
        holder.tvTitle.setText(filterArray.get(position).title);

        // Both branches set a background, so a recycled row drops the highlight of the filter it
        // showed before.
        if (filterArray.get(position).isSelected) {
            holder.rlIconItem.setBackgroundResource(R.drawable.bg_editview);
        } else {
            holder.rlIconItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlIconItem;
        ImageView ivIcon;
        TextView tvTitle;
    }

}
