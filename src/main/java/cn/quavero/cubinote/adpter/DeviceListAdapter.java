/*
 * Reuses the parent adapter's row building for a plain list of devices and only hides each row's
 * check mark after the parent has filled the row in.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.quavero.cubinote.data.Device;

import java.util.ArrayList;

/**
 * The bound devices in FragmentDeviceManage: the rows of DialogDeviceListAdapter (type icon,
 * name, Bluetooth marker) without its check mark, as nothing is picked here.
 */
public class DeviceListAdapter extends DialogDeviceListAdapter {

    public DeviceListAdapter(FragmentActivity activity, ArrayList<Device> devices) {
        super(activity, activity, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent keeps its ViewHolder as the row's tag, and hiding the mark after every bind
        // covers recycled rows as well as new ones.
        View row = super.getView(position, convertView, parent);
        ((ViewHolder) row.getTag()).ivChecked.setVisibility(View.GONE);
        return row;
    }
}
