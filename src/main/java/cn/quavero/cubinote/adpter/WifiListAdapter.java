/*
 * Fills a ListView with one dialog_wifi_item_layout row per WifiData, showing the entry's mac and
 * ssid fields. Rows are inflated on first use and then reused through the ViewHolder kept in the
 * view tag. Every call also forces the row to full width and 70 dp height. The list must not be
 * null, since getCount reads its size directly.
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
import cn.quavero.cubinote.data.WifiData;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<WifiData> wifiList;
    Activity mActivity;

    public WifiListAdapter(Context context, Activity activity, ArrayList<WifiData> list) {
        this.mContext = context;
        this.wifiList = list;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        int count = wifiList.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup group) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_item_layout, null);
            holder = new ViewHolder();
            holder.tvAddr = (TextView) view.findViewById(R.id.dialog_wifi_item_user_name);
            holder.tvDeviceName = (TextView) view.findViewById(R.id.dialog_wifi_item_device_name);
            holder.ivChecked = (ImageView) view.findViewById(R.id.dialog_wifi_item_checked_image);
            holder.line = view.findViewById(R.id.dialog_wifi_item_view_line);

            // The divider is hidden only when a row is inflated at the last position. A row reused
            // for another position keeps the visibility it got then.
            if (wifiList.size() > 0 && i==wifiList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The 70 dp height is turned into pixels with dip2px and applied on every call, for new
        // and reused rows alike.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonAPI.getInstance().dip2px(mContext, 70));
        view.setLayoutParams(param);
        // The radio drawable follows isChecked, but the image is then set GONE, so this list shows
        // no check mark.
        if (wifiList.get(i).isChecked()){
            holder.ivChecked.setImageResource(R.drawable.radio_bt_checked);
        }else{
            holder.ivChecked.setImageResource(R.drawable.radio_bt_unchecked);
        }

        holder.ivChecked.setVisibility(View.GONE);

        // The first text view gets the entry's mac field and the second its ssid.
        holder.tvAddr.setText(wifiList.get(i).mac);
        holder.tvDeviceName.setText(wifiList.get(i).ssid);
        return view;
    }

    class ViewHolder {
        TextView tvAddr,tvDeviceName;
        ImageView ivChecked;
        View line;
    }
}
