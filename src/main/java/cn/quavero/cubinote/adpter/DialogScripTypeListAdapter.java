/*
 * Fills the rows of a selection dialog from ScripTypeInfo entries. Each row shows the entry's
 * title and a radio icon for its checked state, and is held at a 70 dp height. The checked state
 * lives in the ScripTypeInfo objects, so the caller changes it and refreshes the list.
 */
package cn.quavero.cubinote.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.ScripTypeInfo;

import java.util.ArrayList;

public class DialogScripTypeListAdapter extends BaseAdapter {

    public static final int oneItemHeight = 50;
    public static final int maxDeviceNum = 6;
    public static final int layoutMaxHeight = 280;

    ArrayList<ScripTypeInfo> scripTypeInfos;

    Activity mActivity;
    private Context mContext;

    /**
     * The list is stored by reference, so changes made by the caller show once the adapter is told
     * to refresh. It must not be null, because getCount calls size().
     */
    public DialogScripTypeListAdapter(Context context, Activity mActivity, ArrayList<ScripTypeInfo> scripTypeInfos) {
        this.mContext = context;
        this.scripTypeInfos = scripTypeInfos;
        this.mActivity = mActivity;
    }

    class ViewHolder {
        TextView tvScripTypeName;
        ImageView ivChecked;
        View line;

    }

    @Override
    public int getCount() {
        return scripTypeInfos.size();
    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only the name and check views are looked up and stored in the holder, and a recycled row
        // reuses them from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_scrip_type_item, null);
            holder = new ViewHolder();
            holder.tvScripTypeName = (TextView) convertView.findViewById(R.id.dialog_scrip_type_name);
            holder.ivChecked = (ImageView) convertView.findViewById(R.id.dialog_scrip_type_checked_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row was inflated without a parent, so it gets ListView-type layout params on every
        // bind: full width and the pixel value of 70 dp.
        int listViewItemHeight = CommonAPI.getInstance().dip2px(mContext, 70);
        convertView.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewItemHeight));

        // Both branches set the icon, so a recycled row shows its own entry's state and not that
        // of the row it replaced.
        if (scripTypeInfos.get(position).isChecked()) {
            holder.ivChecked.setImageResource(R.drawable.radio_bt_checked);
        } else {
            holder.ivChecked.setImageResource(R.drawable.radio_bt_unchecked);
        }
        holder.tvScripTypeName.setText(scripTypeInfos.get(position).getTitle());

        return convertView;
    }
}
