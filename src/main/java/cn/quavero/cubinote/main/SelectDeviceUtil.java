/*
 * Chooses the device a note is sent to and shows list-picker dialogs for devices and friends,
 * reporting each choice through the two callback interfaces at the bottom. selectDevice and
 * forwardSelectDevice gather candidates from bonded Bluetooth devices, the current user's own
 * devices or a friend's devices. A single candidate is handed back at once, or passed to
 * BlueUtil.startFindDevice when it is a Bluetooth device. Several candidates open a non-cancelable
 * dialog in which one entry is checked, and OK reports that entry. Only selectDevice and its
 * dialog write the pick into the shared EditingScrip singleton. A user id of -1, as built by
 * returnOfflineUser, routes to the Bluetooth-only offline picker.
 */
package cn.quavero.cubinote.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BlePrint.BlueUtil;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.DialogDeviceListAdapter;
import cn.quavero.cubinote.adpter.FriendListSimpleAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;

/**
 * Stateless holder of static helpers; every dialog it builds gets its state only from captured
 * locals and the singletons it queries.
 */
public class SelectDeviceUtil {

    /**
     * Clears the stored target first, so an early return (no devices, or result 2) leaves
     * EditingScrip with no device rather than the previous one. For toUserId -1 the offline
     * picker's callback is wrapped so the chosen device is stored before the caller's callback
     * runs.
     */
    public static void selectDevice(int toUserId, final Activity mContext, final ReturnSelectDevice returnSelectDevice) {
        EditingScrip.getInstance(mContext).setToDevice(null);
        final ArrayList<Device> deviceList;
        if (toUserId == -1) {
            offlineSelectDevice(mContext, new ReturnSelectDevice() {
                @Override
                public void returnDeviceInfo(Device device, int result) {
                    EditingScrip.getInstance(mContext).setToDevice(device);
                    returnSelectDevice.returnDeviceInfo(device, result);
                }
            });
        } else {
            // For the signed-in user, bonded Bluetooth devices are merged with the account's
            // devices; any other id looks up that friend's device list instead.
            if (toUserId == GlobalInfo.getInstance(mContext).getCurrentUser().getUserId()) {

                boolean hasBond = BlueUtil.hasBondedBlueDevice(mContext);
                // The SSID check is only consulted when nothing is bonded: then the caller gets
                // result 2 with a null device and no list or dialog is shown.
                boolean isInCubiWifi = WifiAdmin.getInstance(mContext).getCurrentConnectSSID().contains("Cubinote-");

                if (hasBond) {
                    deviceList = new ArrayList<>();
                    // Bonded Bluetooth devices are added first, so one of them sits at index 0,
                    // the entry the dialog checks when no saved default matches.
                    deviceList.addAll(BlueUtil.returnBondedDevice(mContext));
                    deviceList.addAll(DevicesManage.getInstance().getDeviceList());
                } else {
                    if (isInCubiWifi) {
                        EditingScrip.getInstance(mContext).setToDevice(null);
                        returnSelectDevice.returnDeviceInfo(null, 2);
                        return;
                    } else {
                        // Here the manager's own list object is used directly, so the dialog's
                        // checked flags are written onto that shared list.
                        deviceList = DevicesManage.getInstance().getDeviceList();
                    }
                }
            } else {
                deviceList = FriendsManage.getInstance().getDeviceListByUserId(toUserId);
            }

            // An empty or missing list shows a toast and returns without calling the callback, so
            // the caller hears nothing in this case.
            if (deviceList == null || deviceList.isEmpty()) {
                Toast.makeText(mContext, mContext.getString(R.string.has_no_device), Toast.LENGTH_SHORT).show();
                return;
            }
            if (deviceList.size() == 1) {

                // The lone device is stored before branching so the Bluetooth search and the
                // direct result both see it in EditingScrip; non-Bluetooth devices are reported
                // with result 1.
                EditingScrip.getInstance(mContext).setToDevice(deviceList.get(0));

                if (EditingScrip.getInstance(mContext).getToDevice().isBlueDevice()) {
                    BlueUtil.startFindDevice(EditingScrip.getInstance(mContext).getToDevice(), mContext, returnSelectDevice);
                } else {
                    returnSelectDevice.returnDeviceInfo(deviceList.get(0), 1);
                }

                return;
            }

            showDeviceListDialog(mContext, deviceList, returnSelectDevice);
        }

    }

    /**
     * Shows the multi-device picker for selectDevice. The checked flag on the Device objects is
     * the selection state; item clicks and the OK button both read and write it, and EditingScrip
     * holds the current pick.
     */
    private static void showDeviceListDialog(final Activity mContext, final ArrayList<Device> deviceList, final ReturnSelectDevice returnSelectDevice) {

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.dialog_device_list, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        ListView lv_devices = (ListView) layout.findViewById(R.id.listview_device_list);
        // Flags persist on the Device objects between dialogs, so they are reset before exactly
        // one entry is checked below.
        clearCheckedFlag(deviceList);
        String guid = DevicesManage.getInstance().getGenaralDevice(mContext);
        // Preselects the saved default device, but only when the recipient in EditingScrip is the
        // signed-in user. The loop checks the first guid match and stops; reaching the last index
        // without a match checks index 0. Example: guids [A, null, C] with saved C checks index 2;
        // with saved D, i=2 is the last index, so index 0 is checked.
        if (EditingScrip.getInstance(mContext).getToUser().getUserId() == GuGuUser.getCurrentUser(mContext).getUserId() && guid != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (!StringUtils.isNullOrEmpty(deviceList.get(i).getGuid())) {
                    if (deviceList.get(i).getGuid().equals(guid)) {
                        deviceList.get(i).setChecked(true);
                        break;
                    } else {
                        if (i == deviceList.size() - 1) {
                            deviceList.get(0).setChecked(true);
                        }
                    }
                } else {
                    if (i == deviceList.size() - 1) {
                        deviceList.get(0).setChecked(true);
                    }
                }
            }
        } else {
            // Friends' devices, or no saved default, start with the first entry checked.
            deviceList.get(0).setChecked(true);
        }

        final DialogDeviceListAdapter dialogDeviceListAdapter = new DialogDeviceListAdapter(mContext, mContext, deviceList);
        lv_devices.setAdapter(dialogDeviceListAdapter);

        CommonButton btn_ok = (CommonButton) layout.findViewById(R.id.dialog_ok);
        btn_ok.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn_ok.resetText(mContext.getString(R.string.ok));

        final Dialog mDialog = CustomDailogFactory.createDialog(mContext, layout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Lists of fewer than six entries get a fixed height of 280dp plus 50dp per entry beyond
        // two: 1 or 2 entries give 280, 3 give 330, 5 give 430. Six or more keep the layout's own
        // height, since lp is applied only inside this branch.
        if (deviceList != null) {
            if (deviceList.size() < 6) {
                int height = 280;
                if (deviceList.size() > 2) {
                    height += (deviceList.size() - 2) * 50;
                }
                lp.height = CommonAPI.getInstance().dip2px(mContext, height);
                CommonAPI.PrintLog("DialogDeviceList lp.height=" + lp.height);
                layout.setLayoutParams(lp);
            }

        }

        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });

        // The saved default guid is captured so OK can tell whether the pick changed.
        final String finalGuid = guid;
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the first checked entry; the preselection and single-select item click
                // keep exactly one checked, matching what the item click already stored.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).isChecked()) {
                        EditingScrip.getInstance(mContext).setToDevice(deviceList.get(i));
                        break;
                    }
                }

                // Bluetooth picks go to the device search with the caller's callback. Other picks
                // by the signed-in user for themselves are saved as the new default when the guid
                // differs, so the next dialog preselects them, then reported with result 1.
                if (EditingScrip.getInstance(mContext).getToDevice().isBlueDevice()) {
                    BlueUtil.startFindDevice(EditingScrip.getInstance(mContext).getToDevice(), mContext, returnSelectDevice);
                } else {
                    if (GuGuUser.getCurrentUser(mContext).getUserId() == EditingScrip.getInstance(mContext).getToUser().getUserId()) {
                        if (!EditingScrip.getInstance(mContext).getToDevice().getGuid().equals(finalGuid)) {
                            String guid = EditingScrip.getInstance(mContext).getToDevice().getGuid();
                            DevicesManage.getInstance().savaGenaralDevice(guid, mContext);
                        }
                    }
                    returnSelectDevice.returnDeviceInfo(EditingScrip.getInstance(mContext).getToDevice(), 1);
                }

                // This dialog is closed after the callback, whereas the forward and offline
                // dialogs close before resolving the pick.
                mDialog.cancel();
            }
        });

        // Single selection: all flags are cleared, the tapped row is checked and stored as the
        // target, and the adapter redraws to show the new check.
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clearCheckedFlag(deviceList);
                deviceList.get(i).setChecked(true);
                EditingScrip.getInstance(mContext).setToDevice(deviceList.get(i));
                dialogDeviceListAdapter.notifyDataSetChanged();
            }
        });

        // disable cancel by phone key button
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Resets the checked flag on every device in the list. The objects may be shared with manager
     * lists, so this also clears marks seen by later dialogs.
     */
    public static void clearCheckedFlag(ArrayList<Device> deviceList) {
        for (Device device : deviceList) {
            device.setChecked(false);
        }
    }

    /**
     * Same candidate rules and result codes as selectDevice, but nothing is written to
     * EditingScrip. Candidates are copied into a new list, so the dialog never holds a manager's
     * list object, though the Device objects and their flags are still shared.
     */
    public static void forwardSelectDevice(int toUserId, final Activity mContext, final ReturnSelectDevice returnSelectDevice) {
        final ArrayList<Device> returnList = new ArrayList<>();
        if (toUserId == -1) {
            offlineSelectDevice(mContext, new ReturnSelectDevice() {
                @Override
                public void returnDeviceInfo(Device device, int result) {
                    returnSelectDevice.returnDeviceInfo(device, result);
                }
            });
        } else {
            if (toUserId == GlobalInfo.getInstance(mContext).getCurrentUser().getUserId()) {

                boolean hasBond = BlueUtil.hasBondedBlueDevice(mContext);
                boolean isInCubiWifi = WifiAdmin.getInstance(mContext).getCurrentConnectSSID().contains("Cubinote-");

                if (hasBond) {
                    returnList.addAll(BlueUtil.returnBondedDevice(mContext));
                    returnList.addAll(DevicesManage.getInstance().getDeviceList());
                } else {
                    if (isInCubiWifi) {
                        returnSelectDevice.returnDeviceInfo(null, 2);
                        return;
                    } else {
                        returnList.addAll(DevicesManage.getInstance().getDeviceList());
                    }
                }
            } else {
                ArrayList<Device> deviceList = FriendsManage.getInstance().getDeviceListByUserId(toUserId);
                returnList.addAll(deviceList);
            }

            // No candidates gives a toast and no callback, as in selectDevice.
            if (returnList.isEmpty()) {
                Toast.makeText(mContext, mContext.getString(R.string.has_no_device), Toast.LENGTH_SHORT).show();
                return;
            }

            // A single device skips the dialog: Bluetooth goes to the search, anything else
            // returns with result 1.
            if (returnList.size() == 1) {
                if (returnList.get(0).isBlueDevice()) {
                    BlueUtil.startFindDevice(returnList.get(0), mContext, returnSelectDevice);
                } else {
                    returnSelectDevice.returnDeviceInfo(returnList.get(0), 1);
                }
            } else {
                forwardDeviceListDialog(toUserId, mContext, returnList, returnSelectDevice);
            }

        }

    }

    /**
     * Picker for forwardSelectDevice. It matches the default-device rule against the toUserID
     * argument instead of EditingScrip's recipient, and it never stores the pick; the chosen
     * device travels only through the callback.
     */
    private static void forwardDeviceListDialog(int toUserID, final Activity mContext, final ArrayList<Device> deviceList, final ReturnSelectDevice returnSelectDevice) {

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.dialog_device_list, null);
        ListView lv_devices = (ListView) layout.findViewById(R.id.listview_device_list);
        final DialogDeviceListAdapter dialogDeviceListAdapter = new DialogDeviceListAdapter(mContext, mContext, deviceList);
        lv_devices.setAdapter(dialogDeviceListAdapter);

        CommonButton btn_ok = (CommonButton) layout.findViewById(R.id.dialog_ok);
        btn_ok.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn_ok.resetText(mContext.getString(R.string.ok));

        final Dialog mDialog = CustomDailogFactory.createDialog(mContext, layout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        clearCheckedFlag(deviceList);

        String guid = DevicesManage.getInstance().getGenaralDevice(mContext);
        // Same preselection as the selectDevice dialog: the saved default when it is present in
        // the list, else index 0.
        if (toUserID == GuGuUser.getCurrentUser(mContext).getUserId() && guid != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (!StringUtils.isNullOrEmpty(deviceList.get(i).getGuid())) {
                    if (deviceList.get(i).getGuid().equals(guid)) {
                        deviceList.get(i).setChecked(true);
                        break;
                    } else {
                        if (i == deviceList.size() - 1) {
                            deviceList.get(0).setChecked(true);
                        }
                    }
                } else {
                    if (i == deviceList.size() - 1) {
                        deviceList.get(0).setChecked(true);
                    }
                }
            }
        } else {
            deviceList.get(0).setChecked(true);
        }

        // Same sizing rule as the other pickers: 280dp plus 50dp for each entry past two, applied
        // only below six entries.
        if (deviceList != null) {
            if (deviceList.size() < 6) {
                int height = 280;
                if (deviceList.size() > 2) {
                    height += (deviceList.size() - 2) * 50;
                }
                lp.height = CommonAPI.getInstance().dip2px(mContext, height);
                CommonAPI.PrintLog("DialogDeviceList lp.height=" + lp.height);
                layout.setLayoutParams(lp);
            }

        }

        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });

        final String finalGuid = guid;
        final int finalToUserID = toUserID;
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the pick is resolved, so the Bluetooth search or
                // the callback runs with the picker already gone.
                mDialog.cancel();

                Device device = null;

                // The preselection guarantees one checked entry, which becomes the device to
                // report.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).isChecked()) {
                        device = deviceList.get(i);
                        break;
                    }
                }

                if (device.isBlueDevice()) {
                    BlueUtil.startFindDevice(device, mContext, returnSelectDevice);
                } else {
                    // Only a self-send updates the saved default, and only when the guid differs
                    // from the one captured at open.
                    if (GuGuUser.getCurrentUser(mContext).getUserId() == finalToUserID) {
                        if (!device.getGuid().equals(finalGuid)) {
                            String guid = device.getGuid();
                            DevicesManage.getInstance().savaGenaralDevice(guid, mContext);
                        }
                    }
                    returnSelectDevice.returnDeviceInfo(device, 1);
                }
            }
        });

        // Moves the single checked mark to the tapped row; unlike selectDevice's dialog, nothing
        // is stored until OK.
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clearCheckedFlag(deviceList);
                deviceList.get(i).setChecked(true);
                dialogDeviceListAdapter.notifyDataSetChanged();
            }
        });

        // Because the dialog is non-cancelable, the Back key is caught here and finishes the host
        // Activity on its first press (repeat count 0) instead of closing only the dialog.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mContext.finish();
                    return true;
                }
                return false;
            }
        });

        // disable cancel by phone key button
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Offline picking works only from bonded Bluetooth devices: the account's and friends' devices
     * are not consulted. With one device it goes straight to the search if it is a Bluetooth
     * device; otherwise no callback runs.
     */
    public static void offlineSelectDevice(final Activity mContext, final ReturnSelectDevice returnSelectDevice) {
        final ArrayList<Device> deviceList;

        deviceList = new ArrayList<>();
        boolean hasBond = BlueUtil.hasBondedBlueDevice(mContext);

        if (hasBond) {
            deviceList.addAll(BlueUtil.returnBondedDevice(mContext));
        }

        // Nothing bonded means an empty list, so the user gets the no-device toast and the
        // callback is not called.
        if (deviceList.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.has_no_device), Toast.LENGTH_SHORT).show();
            return;
        }
        if (deviceList.size() == 1) {
            if (deviceList.get(0).isBlueDevice()) {
                BlueUtil.startFindDevice(deviceList.get(0), mContext, returnSelectDevice);
            }

            return;
        }

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.dialog_device_list, null);
        ListView lv_devices = (ListView) layout.findViewById(R.id.listview_device_list);
        final DialogDeviceListAdapter dialogDeviceListAdapter = new DialogDeviceListAdapter(mContext, mContext, deviceList);
        lv_devices.setAdapter(dialogDeviceListAdapter);

        CommonButton btn_ok = (CommonButton) layout.findViewById(R.id.dialog_ok);
        btn_ok.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn_ok.resetText(mContext.getString(R.string.ok));

        final Dialog mDialog = CustomDailogFactory.createDialog(mContext, layout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // There is no saved default for offline sends, so the first bonded device starts checked.
        clearCheckedFlag(deviceList);
        deviceList.get(0).setChecked(true);

        // Sizing follows the same 280dp plus 50dp per extra entry rule as the other pickers.
        if (deviceList.size() < 6) {
            int height = 280;
            if (deviceList.size() > 2) {
                height += (deviceList.size() - 2) * 50;
            }
            lp.height = CommonAPI.getInstance().dip2px(mContext, height);
            CommonAPI.PrintLog("DialogDeviceList lp.height=" + lp.height);
            layout.setLayoutParams(lp);
        }

        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });

        // Closes the dialog, then hands the checked entry to the Bluetooth search, which receives
        // the caller's callback; no result is reported directly here.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                Device device = null;

                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).isChecked()) {
                        device = deviceList.get(i);
                        break;
                    }
                }

                if (device.isBlueDevice()) {
                    BlueUtil.startFindDevice(device, mContext, returnSelectDevice);
                }

            }
        });

        // Moves the single checked mark to the tapped row and redraws the list.
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                clearCheckedFlag(deviceList);
                deviceList.get(i).setChecked(true);
                dialogDeviceListAdapter.notifyDataSetChanged();
            }
        });

        // Back finishes the host Activity on its first press, as in the forward picker.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mContext.finish();
                    return true;
                }
                return false;
            }
        });

        // disable cancel by phone key button
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Shows a list of friends plus the signed-in user, so the sender can also pick themselves as
     * recipient. There is no OK button: tapping a row closes the dialog and returns that Friend at
     * once.
     */
    public static void showFriendListDialog(final Activity mContext, final ReturnSelectUser returnSelectUser) {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.dialog_friend_list, null);
        ListView listView = (ListView) layout.findViewById(R.id.listview_friend_list);
        MyTextView textView = (MyTextView) layout.findViewById(R.id.tv_title);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_close);
        textView.setText(mContext.getResources().getString(R.string.choose_friends));

        // The current user is wrapped in a Friend with the same id, code, name and picture so the
        // adapter can show it like any friend.
        GuGuUser guGuUser = GlobalInfo.getInstance(mContext).getCurrentUser();
        final Friend friend = new Friend();
        friend.setUserCode(guGuUser.getUserCode());
        friend.setUserId(guGuUser.getUserId());
        friend.setUserName(guGuUser.getUserName());
        friend.setPic(guGuUser.getPic());

        // Friends are copied into a new list, so inserting the current user does not touch the
        // manager's own list.
        final ArrayList<Friend> friendList = new ArrayList<>();
        friendList.addAll(FriendsManage.getInstance().getFriendList());
        boolean exist = false;
        // The scan only sets a flag and does not stop at a match; a duplicate id anywhere keeps
        // the user from being added twice.
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).getUserId() == friend.getUserId()) {
                exist = true;
            }
        }
        if (!exist) {
            // When absent, the current user is inserted at the top of the list.
            friendList.add(0, friend);
        }
        FriendListSimpleAdapter friendListSimpleAdapter = new FriendListSimpleAdapter(mContext, mContext, friendList);
        listView.setAdapter(friendListSimpleAdapter);

        final Dialog mDialog = CustomDailogFactory.createDialog(mContext, layout, false);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        // Dismisses first, then passes the Friend at the tapped position to the caller.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDialog.cancel();
                returnSelectUser.returnUserInfo(friendList.get(i));

            }
        });

        // Back finishes the host Activity on its first press, since the dialog itself cannot be
        // cancelled.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mContext.finish();
                    return true;
                }
                return false;
            }
        });

        // disable cancel by phone key button
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Device callback. In this class result 1 comes with a chosen device and result 2 with a null
     * device; Bluetooth picks are handed to BlueUtil.startFindDevice, which receives this
     * callback.
     */
    public interface ReturnSelectDevice {
        void returnDeviceInfo(Device device, int result);
    }

    /**
     * Called once with the Friend tapped in showFriendListDialog.
     */
    public interface ReturnSelectUser {
        void returnUserInfo(Friend friend);
    }

    /**
     * Builds a placeholder recipient with user id -1, the value that makes selectDevice and
     * forwardSelectDevice use the offline Bluetooth-only picker. The name and code come from
     * string resources, and the number field is "-1".
     */
    public static GuGuUser returnOfflineUser(Context context) {
        GuGuUser mUser = new GuGuUser();
        mUser.setUserId(-1);
        mUser.setUserName(context.getString(R.string.offline_user));
        mUser.setPic("");
        mUser.setUserCode(context.getString(R.string.offline));
        mUser.setSignature("");
        mUser.setGgNumber(String.valueOf(-1));

        return mUser;
    }
}
