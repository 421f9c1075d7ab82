/*
 * Holds the icon, name and activate button of one active_device_list_item row for
 * MyActiveDeviceAdapter. The button's colours are set once per holder here, so each bind only
 * needs to switch it between enabled and disabled and change its label.
 */
package cn.quavero.cubinote.adpter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;

public class MyActiveViewHolder extends RecyclerView.ViewHolder {

    public ImageView deviceIconView;
    public MyTextView deviceNameView;
    public CommonButton activateBtn;

    public MyActiveViewHolder(View view) {
        super(view);
        deviceIconView = (ImageView) view.findViewById(R.id.active_device_item_iv);
        deviceNameView = (MyTextView) view.findViewById(R.id.active_device_item_name);
        activateBtn = (CommonButton) view.findViewById(R.id.active_device_item_btn);
        activateBtn.setSelectColor(true,false, R.color.common_btn_select, R.color.common_main, R.color.common_btn_enable);
    }
}
