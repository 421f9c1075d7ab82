/*
 * Supplies a grid with one cell per Icon, showing the icon's drawable and its name. Each cell is
 * inflated from scrip_more_item the first time and reused afterwards. The ViewHolder kept in the
 * view's tag means the two child views are looked up only once per cell.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Icon;

import java.util.ArrayList;

public class ScripMoreGridViewAdapter extends BaseAdapter {
    private static final String TAG = ScripMoreGridViewAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<Icon> iconList;

    public ScripMoreGridViewAdapter(Context context, ArrayList<Icon> iconList) {
        mContext = context;
        this.iconList = iconList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return iconList == null ? 0 : iconList.size();
    }

    @Override
    public Object getItem(int i) {
        return iconList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonAPI.PrintLog("position ="+position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.scrip_more_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            // A recycled cell already carries the holder it was given when first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are rewritten on every call because a recycled cell still shows the previous
        // icon and title.
        holder.ivIcon.setImageResource(iconList.get(position).getDrawableId());
        holder.tvTitle.setText(iconList.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
    }
}
