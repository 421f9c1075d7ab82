/*
 * Shows an array of Icon objects in a list view, one image per row, taken from each icon's
 * drawable id. getCount, getItem and getView all read the iconList field, and setIconList replaces
 * it and invalidates the view.
 */
package cn.quavero.cubinote.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Icon;

public class IconListAdapter extends ArrayAdapter<Icon> {

	private Context mContext;
	private Icon[] iconList;

	public IconListAdapter(Context context, Icon[] iconList, Handler handler) {
		// Resource id 0 is passed because getView inflates icon_item itself and never uses the
		// ArrayAdapter's default row.
		super(context, 0, iconList);
		mContext = context;
		this.iconList = iconList;
	}

	/**
	 * The array passed to the ArrayAdapter constructor is not replaced here, so only getCount,
	 * getItem and getView, which read iconList, see the new icons.
	 */
	public void setIconList(Icon[] iconList) {
		this.iconList = iconList;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return iconList.length;
	}

	@Override
	public Icon getItem(int position) {
		return iconList[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonAPI.PrintLog("position =" + position);
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise its ViewHolder
		// comes back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.icon_item, null);
			viewHolder = new ViewHolder();

			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled row never keeps the previous icon.
		viewHolder.ivIcon.setImageResource(iconList[position].getDrawableId());
		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
	}
}
