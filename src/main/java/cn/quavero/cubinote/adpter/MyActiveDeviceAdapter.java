/*
 * Lists local devices, each with an icon picked by device type, its name, and an activate button
 * whose state follows the activation status. Taps on the button, taps on the row, and long presses
 * on the row go by position to a ClickListener. The constructor takes no listener, so all three
 * gestures are ignored until setClickListener is called.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.LocalActiveDevice;

import java.util.List;

public class MyActiveDeviceAdapter extends RecyclerView.Adapter<MyActiveViewHolder> {
    private List<LocalActiveDevice> localActiveDevices;
    private Context mContext;
    /**
     * Stays null until setClickListener; every handler checks it before calling.
     */
    private ClickListener clickListener;

    /**
     * Each callback gets the position the row had when it was bound.
     */
    public interface ClickListener{
        void activate(int position);
        void toDetail(int position);
        void removeMap(int position);
    }
    public MyActiveDeviceAdapter(Context mContext, List<LocalActiveDevice> localActiveDevices){
        this.localActiveDevices = localActiveDevices;
        this.mContext = mContext;
    }
    @Override
    public int getItemCount() {
        return localActiveDevices.size();
    }

    @Override
    public MyActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.active_device_list_item, viewGroup, false);
        MyActiveViewHolder holder = new MyActiveViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyActiveViewHolder holder, final int position) {
        // An empty list skips binding entirely, leaving the holder as it was.
        if(localActiveDevices != null && localActiveDevices.size() > 0){
            // Types 301, 302 and 304 show the cubinote icon, 601 to 603 the g2 icon, and any other
            // type falls back to the cubinote icon.
            if( localActiveDevices.get(position).getDeviceType() == 301
                    || localActiveDevices.get(position).getDeviceType() == 302
                    || localActiveDevices.get(position).getDeviceType() == 304){
                holder.deviceIconView.setBackgroundResource(R.drawable.ico_type_cubinote);
            } else if( localActiveDevices.get(position).getDeviceType() == 601
                    || localActiveDevices.get(position).getDeviceType() == 602
                    || localActiveDevices.get(position).getDeviceType() == 603) {
                holder.deviceIconView.setBackgroundResource(R.drawable.ico_type_g2);
            } else {
                holder.deviceIconView.setBackgroundResource(R.drawable.ico_type_cubinote);
            }

            holder.deviceNameView.setText(localActiveDevices.get(position).getDeviceName());
            // Status 1 disables the button with the activated label, status 2 enables it with the
            // activate label. Any other value leaves the state and text a recycled holder last
            // had.
            if(localActiveDevices.get(position).getActiveStatus() == 1){//已激活
                holder.activateBtn.setBtnUnable();
                holder.activateBtn.resetText(mContext.getString(R.string.activated));
            } else if(localActiveDevices.get(position).getActiveStatus() == 2){//未激活
                holder.activateBtn.setBtnAble();
                holder.activateBtn.resetText(mContext.getString(R.string.activate));
            }
            // The listeners are set again on every bind, so they always carry this bind's
            // position.
            holder.activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.activate(position);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.toDetail(position);
                    }
                }
            });

            // Returning true consumes the long press, so the row's normal click is not also
            // delivered.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(clickListener != null){
                        clickListener.removeMap(position);
                    }
                    return true;
                }
            });
        }
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
