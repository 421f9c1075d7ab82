/*
 * Keeps one shared, in-memory list of the user's devices and treats its first entry as the default
 * device. The list is filled from stored preferences (loadDevicesFromShare) or from a fetched list
 * (setDeviceList), so default and GUID lookups return null or a "deleted" label until one of those
 * has run. The GUID of a preferred "general" device is kept separately under its own preferences
 * key. showDeviceListDialog pre-checks a device, mirrors the user's choice into EditingScrip, and
 * on OK can save that choice as the new general device before passing it to the listener.
 */
package cn.quavero.cubinote.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.DialogDeviceListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.DeviceVersion;
import cn.quavero.cubinote.data.Devices;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;

public class DevicesManage {
	public static DevicesManage mDevicesManage;
	private ArrayList<Device> deviceList = new ArrayList<Device>();
	DeviceVersion deviceVersionOnServer;
	/**
	 * Creates the instance lazily; synchronized so two threads calling at once cannot each create
	 * their own instance.
	 */
	public static synchronized DevicesManage getInstance() {
		if (mDevicesManage == null)
			mDevicesManage = new DevicesManage();
		return mDevicesManage;
	}

	/**
	 * The default device is simply index 0, so the list order decides it; returns null when the
	 * list is empty.
	 */
	public String getDefultDeviceGuid(){
		if(deviceList!=null&&deviceList.size()>0){
			return deviceList.get(0).getGuid();
		}

		return null;

	}

	public Device getDefultDevice(){
		if(deviceList!=null&&deviceList.size()>0){
			return deviceList.get(0);
		}
		return null;

	}

	/**
	 * Writes the GUID under "general_device" in the app's private preferences; commit() writes
	 * synchronously before returning.
	 */
	public void savaGenaralDevice(String devices, Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences("cn.quavero.cubinote",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("general_device",devices);
		editor.commit();
	}

	public String getGenaralDevice(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences("cn.quavero.cubinote",
				Context.MODE_PRIVATE);
		return settings.getString("general_device",null);
	}

	/**
	 * Replaces the list reference with the stored one rather than copying it in, so lists obtained
	 * earlier from getDeviceList no longer reflect this manager; when nothing is stored the
	 * current list is kept.
	 */
	public void loadDevicesFromShare(Context mContext) {
		Devices devices = Devices.getUserDevicesFromSharedPre(mContext);
		if (devices != null)
			deviceList = devices.devices;
	}

	public void clearData() {
		deviceList.clear();
	}

	/**
	 * Devices are deduplicated by MAC: an existing entry with an equal MAC wins and its index is
	 * returned, otherwise the device is appended and its position is returned; a null MAC on
	 * either side throws.
	 */
	public int addToDeviceList(Device mDevice) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getMac().compareTo(mDevice.getMac()) == 0)

				return i;
		}

		deviceList.add(mDevice);
		return deviceList.indexOf(mDevice);
	}

	/**
	 * Matches only on exact string equality; unlike getDeviceNameByGuid it does not skip devices
	 * with a null GUID, so such an entry throws NullPointerException here.
	 */
	public Device getDeviceByGuid(String guid) {
		for (Device mDevice : deviceList) {
			if (mDevice.getGuid().compareTo(guid) == 0)
				return mDevice;
		}
		return null;
	}

	/**
	 * Stops right after the first removal, which also keeps the for-each loop from iterating a
	 * list it has just changed.
	 */
	public void removeDeviceByGuid(String guid) {
		for (Device mDevice : deviceList) {
			if (mDevice.getGuid().compareTo(guid) == 0) {
				deviceList.remove(mDevice);
				return;
			}
		}
	}

	/**
	 * A null or empty GUID, or one that matches no device, yields the bracketed "device deleted"
	 * string instead of null, so callers can always display the result.
	 */
	public String getDeviceNameByGuid(String guid, Context mContext) {
		if(StringUtils.isNullOrEmpty(guid)){
			return "[" + mContext.getString(R.string.device_deleted) + "]";
		}
		for (Device mDevice : deviceList) {
			if (mDevice.getGuid() == null) {
				continue;
			}
			if (mDevice.getGuid().compareTo(guid) == 0)
				return mDevice.getNameForShow();
		}
		return "[" + mContext.getString(R.string.device_deleted) + "]";
	}

	public DeviceVersion getDeviceVersionOnServer() {
		return deviceVersionOnServer;
	}

	public void setDeviceVersionOnServer(DeviceVersion deviceVersionOnServer) {
		this.deviceVersionOnServer = deviceVersionOnServer;
	}

	public ArrayList<Device> getDeviceList() {
		return deviceList;
	}

	/**
	 * A null or empty argument is ignored and the previous devices remain; otherwise the contents
	 * are copied into the existing list, so references from getDeviceList see the update.
	 */
	public void setDeviceList(ArrayList<Device> deviceList) {
		if (deviceList != null && !deviceList.isEmpty()) {
			this.deviceList.clear();
			this.deviceList.addAll(deviceList);
		}
	}

	public int getDeviceCount() {
		if (deviceList == null)
			return 0;
		return deviceList.size();
	}

	public interface OnSelectDeviceResultListener {
		public void returnResult(Device mDevice);
	}

	/**
	 * 清除设备Item选中标志
	 *
	 * @param deviceList
	 */
	public void clearCheckedFlag(ArrayList<Device> deviceList) {
		for (Device device : deviceList)
			device.setChecked(false);
	}

	/**
	 * 显示选择设备的Dialog
	 *
	 * @param mActivity
	 * @param deviceList
	 * @param targetGuid
	 * @param mOnSelectDeviceResultListener
	 */
	public void showDeviceListDialog(final Activity mActivity,
									 final ArrayList<Device> deviceList, String targetGuid,
									 final OnSelectDeviceResultListener mOnSelectDeviceResultListener) {
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_device_list, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		ListView listView = (ListView) v.findViewById(R.id.listview_device_list);
		clearCheckedFlag(deviceList);
		String generalDevice = getGenaralDevice(mActivity);

		// When the current user is also the recipient and a general device is stored, that device
		// is pre-checked; if the loop reaches the last entry without a match, the first is checked
		// instead. In every other case the first device is checked. An empty list throws at
		// get(0).
		if((GuGuUser.getCurrentUser(mActivity).getUserId() == EditingScrip.getInstance(mActivity).getToUser().getUserId())&&generalDevice!=null){
			for (int i = 0; i < deviceList.size(); i++){
				if(deviceList.get(i).getGuid().equals(generalDevice)){
					deviceList.get(i).setChecked(true);
					break;
				}else if(i == deviceList.size() - 1){
					deviceList.get(0).setChecked(true);
				}
			}

		}else {
			deviceList.get(0).setChecked(true);
		}

		// The EditingScrip target starts as the first device whatever was pre-checked; the OK
		// handler later replaces it with the checked entry.
		EditingScrip.getInstance(mActivity.getApplicationContext()).setToDevice(deviceList.get(0));

		final DialogDeviceListAdapter adapter = new DialogDeviceListAdapter(mActivity,mActivity, deviceList);

		listView.setAdapter(adapter);
		CommonButton btnDialog = (CommonButton) v.findViewById(R.id.dialog_ok);
		btnDialog.setSelectColor(true, false,R.color.common_btn_select,R.color.common_main);
		btnDialog.resetText(mActivity.getString(R.string.ok));
		Dialog mDialog = CustomDailogFactory.createDialog(mActivity, v, false);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if(deviceList!=null){
			// Below six devices the height is fixed at 280 dp plus 50 dp for each device beyond
			// two, e.g. 4 devices give 280 + 2*50 = 380 dp; with six or more the view keeps
			// WRAP_CONTENT.
			if(deviceList.size()<6){
				int height = 280;
				if(deviceList.size()>2){
					height = height+(deviceList.size()-2)*50;
				}
				lp.height = CommonAPI.getInstance().dip2px(mActivity,height);
				CommonAPI.PrintLog("DialogDeviceList lp.height="+lp.height);
				v.setLayoutParams(lp);
			}
		}

		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);

		final Dialog finalMDialog = mDialog;
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalMDialog.cancel();
			}
		});

		final Dialog finalMDialog1 = mDialog;
		// OK copies the checked device into EditingScrip. It saves that device as the general
		// device only when the recipient is the current user and the GUID differs from the stored
		// one, and that save happens only when a listener was supplied.
		btnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < deviceList.size(); i++){
					if(deviceList.get(i).isChecked()){
						EditingScrip.getInstance(mActivity).setToDevice(deviceList.get(i));
						break;
					}
				}

				if (mOnSelectDeviceResultListener != null){
					if((GuGuUser.getCurrentUser(mActivity).getUserId() == EditingScrip.getInstance(mActivity).getToUser().getUserId())&&!EditingScrip.getInstance(mActivity).getToDevice().getGuid().equals(generalDevice)){
						String guid = EditingScrip.getInstance(mActivity).getToDevice().getGuid();
						DevicesManage.getInstance().savaGenaralDevice(guid,mActivity);
					}
					mOnSelectDeviceResultListener.returnResult(EditingScrip.getInstance(mActivity).getToDevice());
				}

				finalMDialog1.cancel();
			}
		});

		// Keeps a single selection by clearing every flag before checking the tapped row; the
		// EditingScrip target follows each tap immediately.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				clearCheckedFlag(deviceList);
				deviceList.get(position).setChecked(true);
				EditingScrip.getInstance(mActivity).setToDevice(deviceList.get(position));
				adapter.notifyDataSetChanged();
			}
		});


		final Dialog finalMDialog2 = mDialog;
		// setCancelable(false) below also stops the back key from cancelling, so this listener
		// closes the dialog on back instead; outside touches still do nothing.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finalMDialog2.dismiss();
					return true;
				}
				return false;
			}
		});
		mDialog.setCancelable(false);
		mDialog.show();
	}

}
