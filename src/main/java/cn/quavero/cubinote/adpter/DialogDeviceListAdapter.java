/*
 * Fills the rows of a device-picker dialog from a list of Device objects. Each row shows the
 * device's display name, a radio icon for its checked state, a type icon chosen from its type
 * code, and a print-type marker for Bluetooth devices. Every row is forced to a 70 dp height. The
 * selection lives in the Device objects, so callers change isChecked and then refresh the list.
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
import cn.quavero.cubinote.data.Device;

import java.util.ArrayList;

public class DialogDeviceListAdapter extends BaseAdapter {

    public static final int oneItemHeight = 50;
    public static final int maxDeviceNum = 6;
    public static final int layoutMaxHeight = 280;

    ArrayList<Device> deviceList;

    Activity mActivity;
    private Context mContext;

    /**
     * The device list is kept by reference and must not be null, because getCount calls size() on
     * it.
     */
    public DialogDeviceListAdapter(Context context, Activity mActivity, ArrayList<Device> devices) {
        this.mContext = context;
        this.deviceList = devices;
        this.mActivity = mActivity;
    }

    class ViewHolder {
        TextView tvDeviceName;
        ImageView ivChecked;
        View line;
        ImageView deviceTypeIv;
        ImageView printTypeIv;
    }

    @Override
    public int getCount() {
        return deviceList.size();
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
        // A recycled row reuses the holder stored in its tag, so the five child views are looked
        // up only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_item_layout, null);
            holder = new ViewHolder();
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.dialog_device_device_name);
            holder.ivChecked = (ImageView) convertView.findViewById(R.id.dialog_device_checked_image);
            holder.line = convertView.findViewById(R.id.dialog_device_view_line);
            holder.deviceTypeIv = (ImageView) convertView.findViewById(R.id.dialog_device_item_iv);
            holder.printTypeIv = convertView.findViewById(R.id.device_item_print_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The height is set on each bind because the row was inflated without a parent.
        // AbsListView.LayoutParams is the params type a ListView child needs, with full width and
        // the height converted from 70 dp.
        int listViewItemHeight = CommonAPI.getInstance().dip2px(mContext, 70);
        convertView.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewItemHeight));

        // device type codes: 301/302/304 and 601/602/603
        if(
                deviceList.get(position).getType() == 301
                || deviceList.get(position).getType() == 302
                || deviceList.get(position).getType() == 304){
            holder.deviceTypeIv.setBackgroundResource(R.drawable.ico_type_cubinote);
        } else if(
                deviceList.get(position).getType() == 601
                || deviceList.get(position).getType() == 602
                || deviceList.get(position).getType() == 603){
            holder.deviceTypeIv.setBackgroundResource(R.drawable.ico_type_g2);
        } else {
            holder.deviceTypeIv.setBackgroundResource(R.drawable.ico_type_cubinote);
        }

        // INVISIBLE keeps the marker's space in the layout, so device names line up whether or not
        // the marker shows.
        if(deviceList.get(position).isBlueDevice()){
            holder.printTypeIv.setVisibility(View.VISIBLE);
        } else {
            holder.printTypeIv.setVisibility(View.INVISIBLE);
        }

        // Only the last row hides its divider. The size check also protects the size() - 1
        // comparison when the list is empty.
        if (deviceList.size() > 0 && position == deviceList.size() - 1) {
            holder.line.setVisibility(View.GONE);
        }

        // The icon is set in both branches so that a recycled row never keeps the previous
        // device's check state.
        if (deviceList.get(position).isChecked()) {
            holder.ivChecked.setImageResource(R.drawable.radio_bt_checked);
        } else {
            holder.ivChecked.setImageResource(R.drawable.radio_bt_unchecked);
        }
        holder.tvDeviceName.setText(deviceList.get(position).getNameForShow());

        return convertView;
    }
}
