/*
 * Holds, in one process-wide instance, the current user's friend list and the devices that belong
 * to those friends, and answers lookups over them by id, user code, email or device GUID.
 * sycnWithServer and handRefreshFriendList both run GetFriendListAsyncTask, replace both lists
 * from its result and reload each friend's last Scrip from DBManager. The first then broadcasts
 * UPDATE_FRIEND_LISTVIEW to this package, while the second reports through RefreshFriendResult
 * instead. Both lists are handed out by reference, so all callers share the same state and can
 * change it.
 */
package cn.quavero.cubinote.friend;

import android.content.Context;
import android.content.Intent;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.FriendsDevices;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsManage {
	/**
	 * Callback for handRefreshFriendList: true whenever the task returned data, even an empty
	 * list, and false when it returned null.
	 */
	public interface RefreshFriendResult{
		void result(boolean result);
	}

	private ArrayList<Friend> friendList = new ArrayList<Friend>();
    public List<Device> deviceListForFriends = new ArrayList<Device>();

	private static FriendsManage mFriendsManage;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls still get a
	 * single instance.
	 */
	public static synchronized FriendsManage getInstance() {
		if (mFriendsManage == null) {
			mFriendsManage = new FriendsManage();
		}
		return mFriendsManage;
	}

	public void clearData(){
		friendList.clear();
		deviceListForFriends.clear();
	}

	public Friend getFriendById(int userId){
		for(Friend afriend:friendList){
			if(afriend.getUserId() == userId){
				return afriend;
			}
		}

		return null;
	}

	/**
	 * Falls back to the friend_deleted text when no friend has this id; the first match wins.
	 */
	public String getFriendNameById(Context context,int userId){
		String name = context.getString(R.string.friend_deleted);
		for(Friend afriend:friendList){
			if(afriend.getUserId() == userId){
				name = afriend.getUserNameFroShow();
				break;
			}
		}

		return name;
	}

	/**
	 * Friends are compared with compareTo, so usercode must not be null and each friend must have
	 * a non-null user code.
	 */
	public boolean isInFriendListByUserCode(String usercode){
		for (Friend afriend : friendList) {
			if (afriend.getUserCode().compareTo(usercode) == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isInFriendListByUserId(int userId){
		for (Friend afriend : friendList) {
			if (afriend.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * String overload that converts each friend's int id with String.valueOf, so "42" matches id
	 * 42 but " 42" or "042" does not.
	 */
	public boolean isInFriendListByUserId(String userId){
		for (Friend afriend : friendList) {
			if (String.valueOf(afriend.getUserId()).equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Friends with no email are skipped, so an empty email argument never matches.
	 */
	public boolean isInFriendListByUserEmail(String email){
		for (Friend afriend : friendList) {
            if (StringUtils.isNullOrEmpty(afriend.getEmail()))
                continue;
            if (afriend.getEmail().equals(email)) {
                return true;
            }
        }
		return false;
	}

	/**
	 * 根据好友id获取好友旗下的设备列表
	 *
	 * @param userId
	 * @return
	 */
	public ArrayList<Device> getDeviceListByUserId(int userId) {
		ArrayList<Device> deviceListByUserId = new ArrayList<Device>();

		for (Device dv : deviceListForFriends) {
			if (dv.getUserID() == userId)
				deviceListByUserId.add(dv);
		}

		return deviceListByUserId;
	}

	/**
	 * Returns the first device whose GUID equals deviceGUID, whichever friend owns it, or null if
	 * there is none.
	 */
	public Device getDeviceByGUID(String deviceGUID){
		for(Device device:deviceListForFriends){
			if(device.getGuid().compareTo(deviceGUID) == 0){
				return device;
			}
		}
		return null;
	}

	/**
	 * A device must match on both GUID and owning user id. userIdstr must parse as an int, or
	 * Integer.valueOf throws. When nothing matches, the device_deleted text is returned inside
	 * square brackets.
	 */
	public String getDeviceNameByGuid(String guid,String userIdstr,Context context) {
		for (Device d : deviceListForFriends) {
			if (d.getGuid().equals(guid) && d.getUserID() == Integer.valueOf(userIdstr))
				return d.getNameForShow();
		}
		return "[" + context.getString(R.string.device_deleted) + "]";
	}



	/****
	 * 加载所有消息，list中就会设置好消息摘要信息了
	 */
	public void loadScripData(Context context) {
		// 加载消息摘要信息！！！
		for (Friend friend : friendList) {
			// A signed-in user is required here; a friend with no stored Scrip keeps whatever
			// lastScrip it already had.
			Scrip scrip = DBManager.getInstance(context).getLastScripForFriend(GlobalInfo.getInstance(context).getCurrentUser().getUserId(), friend.getUserId());
			if (scrip != null)
				friend.setLastScrip(scrip);
		}
	}

	/**
	 * 同步所有好友、好友诶的本地数据与服务器端的一致性
	 */
	public void sycnWithServer(final Context mContext) {
		// With no signed-in user, nothing is requested and no broadcast is sent.
		if(GlobalInfo.getInstance(mContext).getCurrentUser()!=null){
			GetFriendListAsyncTask getFriendsAsyncTask = new GetFriendListAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser().getUserId(), null);
			getFriendsAsyncTask.execute();
			getFriendsAsyncTask.setOnTaskReturnListener(new GetFriendListAsyncTask.OnTaskReturnListener() {

				@Override
				public void returnResult(FriendsDevices mFriendsDevices) {
					if (mFriendsDevices != null) {
						FriendsManage.this.setFriendList(mFriendsDevices.users);
						// setFriendList has already replaced the list. When the list is empty, the
						// device list is cleared and the broadcast is still sent.
						if (FriendsManage.this.friendList == null || FriendsManage.this.friendList.isEmpty()) {
							FriendsManage.this.deviceListForFriends.clear();
						} else {
							FriendsManage.this.setFriendDeviceList(mFriendsDevices.devices);
						}
						CommonAPI.PrintLog("sycnWithServer friendList=" + friendList.size());

						// 重新载入好友列表的消息摘要
						loadScripData(mContext);
						Intent mIntent = new Intent("cn.quavero.cubinote.UPDATE_FRIEND_LISTVIEW");
						// setPackage limits delivery of the broadcast to receivers in this app.
						mIntent.setPackage(mContext.getPackageName());
						mContext.getApplicationContext().sendBroadcast(mIntent);
					} else {
						LogUtils.Printjay("sycnWithServer mFriendsDevices is null");
					}
				}
			});
		}
	}

	/**
	 * 给当前好友列表添加一个好友,返回该好友在列表中的位置
	 *
	 * @param friend
	 */
	public int addToFriendList(Friend friend) {

	    // A friend whose user id is already present is not added again, and its existing index is
	    // returned instead. For example, with ids [5, 7], adding another 7 returns 1 and leaves
	    // the list unchanged.
	    for (int i = 0; i < friendList.size(); i++) {
	        if (friendList.get(i).getUserId() == friend.getUserId())
	            return i;
        }
		friendList.add(friend);
		return friendList.indexOf(friend);
	}

	/**
	 * Uses the same duplicate check as addToFriendList, but a new friend is inserted at index 0,
	 * which shifts every other entry down by one.
	 */
	public int addToFriendListFirstPosition(Friend friend) {

	    for (int i = 0; i < friendList.size(); i++) {
	        if (friendList.get(i).getUserId() == friend.getUserId())
	            return i;
        }
		friendList.add(0,friend);
		return 0;
	}

    /**
     * 处理后台返回的好友列表中有当前账号信息的问题
     */
    public void removeCurrUserFromFriendList(){
        // Only the first entry is compared with the current user, and a signed-in user is
        // required.
        if(friendList!=null && friendList.size()>0){
            if(friendList.get(0).getUserId()==GlobalInfo.getInstance().getCurrentUser().getUserId()){
                friendList.remove(0);
            }
        }
    }
	/**
	 * Returns the live list, not a copy; any change a caller makes alters what every lookup here
	 * sees.
	 */
	public ArrayList<Friend> getFriendList() {
		return friendList;
	}

	/**
	 * Returns the same live list as getFriendList.
	 */
	public ArrayList<Friend> getSpecialFriendList() {
		return friendList;
	}

	/**
	 * Removes friends whose user id equals friendId and leaves the device list untouched.
	 */
	public void modifyLocalFriendInfo(int friendId) {
		if (friendList != null && friendList.size() > 0) {
			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i).getUserId() == friendId) {
					friendList.remove(i);
				}
			}
		}

	}

	/**
	 * Replaces the contents in place and keeps the same reference, so lists already handed out by
	 * getFriendList see the new friends; friends must not be null, because addAll is called on it.
	 */
	public void setFriendList(ArrayList<Friend> friends) {
	    friendList.clear();
		friendList.addAll(friends);
	}

	public void setFriendDeviceList(ArrayList<Device> devices) {
		deviceListForFriends.clear();
		deviceListForFriends.addAll(devices);
	}

	/**
	 * Unlike sycnWithServer, this reloads Scrip data only for a non-empty list and sends no
	 * broadcast. refreshFriendResult must be non-null, because it is called for every returned
	 * result. With no signed-in user the callback is never called.
	 */
	public void handRefreshFriendList(final Context mContext, final RefreshFriendResult refreshFriendResult){
		if(GlobalInfo.getInstance(mContext).getCurrentUser()!=null){
			GetFriendListAsyncTask getFriendsAsyncTask = new GetFriendListAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser().getUserId(), null);
			getFriendsAsyncTask.execute();
			getFriendsAsyncTask.setOnTaskReturnListener(new GetFriendListAsyncTask.OnTaskReturnListener() {

				@Override
				public void returnResult(FriendsDevices mFriendsDevices) {
					if (mFriendsDevices != null) {
						FriendsManage.this.setFriendList(mFriendsDevices.users);
						if (FriendsManage.this.friendList != null && !FriendsManage.this.friendList.isEmpty()) {
							FriendsManage.this.setFriendDeviceList(mFriendsDevices.devices);
							CommonAPI.PrintLog("sycnWithServer friendList=" + friendList.size());

							// 重新载入好友列表的消息摘要
							loadScripData(mContext);
						} else {
							FriendsManage.this.deviceListForFriends.clear();
						}
						refreshFriendResult.result(true);
					} else {
						LogUtils.Printjay("sycnWithServer mFriendsDevices is null");
						refreshFriendResult.result(false);
					}
				}
			});
		}
	}




}
