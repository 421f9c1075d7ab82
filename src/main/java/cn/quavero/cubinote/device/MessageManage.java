/*
 * Holds two shared in-memory message lists: friend notices (types 1 and 2) and scrip messages
 * (type 3), each with its newest entry at index 0. loadDataFromDB replaces both lists from the
 * database for the current user, addToMessageList inserts single messages at the front, and the
 * count and mark-read methods treat state 0 as unread.
 */
package cn.quavero.cubinote.device;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.db.DBManager;

import java.util.ArrayList;

public class MessageManage {
	public static MessageManage mMessageManage;
	ArrayList<Message> friendNoticeMsgList = new ArrayList<Message>();
	ArrayList<Message> scripMsgList = new ArrayList<Message>();

	protected MessageManage() {

	}

	/**
	 * Lazy singleton; synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized MessageManage getInstance() {
		if (mMessageManage == null)
			mMessageManage = new MessageManage();
		return mMessageManage;
	}
	/**
	 * Does nothing without a context or a current user; a null list from the database leaves that
	 * in-memory list as it was.
	 */
	public void loadDataFromDB(Context mContext){
		if(mContext!=null&&GlobalInfo.getInstance().getCurrentUser()!=null) {

			ArrayList<Message> FriendNoticeMsgList = DBManager.getInstance(mContext).getFriendNoticeMessagelist(GlobalInfo.getInstance(mContext).getCurrentUser().getUserId());
			if (FriendNoticeMsgList != null) {
				MessageManage.getInstance().setFriendNoticeMsgList(FriendNoticeMsgList);
			}
			ArrayList<Message> ScripMsgList = DBManager.getInstance(mContext).getMessagelist(3,GlobalInfo.getInstance(mContext).getCurrentUser().getUserId());
			if (ScripMsgList != null) {
				MessageManage.getInstance().setScripMsgList(ScripMsgList);
			}
		}

	}

	/**
	 * Counts messages whose state is 0, e.g. states [0, 1, 0] give 2.
	 */
	public int countUnreadMsgOfFriendNotice(){
		int result = 0;
		for(Message mMessage : friendNoticeMsgList){
			if(mMessage.getState() == 0){
				result ++;
			}
		}
		return result;
	}

	public int countUnreadMsgOfScrip(){
		int result = 0;
		for(Message mMessage : scripMsgList){
			if(mMessage.getState() == 0){
				result ++;
			}
		}
		return result;
	}


	/**
	 * Updates each unread message in the database before changing the in-memory state, so both end
	 * at 1.
	 */
	public void setScripNoticeReaded(Context mContext){
		for(Message message : scripMsgList)
			if(message.getState() == 0){
				message.updateState(mContext, 1);
				message.setState(1);
			}
	}

	public void setFriendNoticeReaded(Context mContext){
		for(Message message : friendNoticeMsgList)
			if(message.getState() == 0){
				message.updateState(mContext, 1);
				message.setState(1);
			}
	}


	/**
	 * Inserts at index 0, which is why getLastFriendNoticeMessage returns the most recently added
	 * message.
	 */
	public void addToFriendNoticeMsgList(Message message){
		if(friendNoticeMsgList == null)
			friendNoticeMsgList = new ArrayList<Message>();
		friendNoticeMsgList.add(0, message);
	}

	public void addToScripMsgList(Message message){
		if(scripMsgList == null)
			scripMsgList = new ArrayList<Message>();
		scripMsgList.add(0, message);
	}

	public Message getLastFriendNoticeMessage(){

		if(friendNoticeMsgList!=null&&friendNoticeMsgList.size()>0)
			return friendNoticeMsgList.get(0);
		else
			return null;
	}

	public Message getLastScripMessage(){
		if(scripMsgList!=null&&scripMsgList.size()>0)
			return scripMsgList.get(0);
		else
			return null;
	}


	public void clearData(){
		friendNoticeMsgList.clear();
		scripMsgList.clear();
	}

	/**
	 * Messages of any type other than 1, 2 or 3 are dropped.
	 */
	public void addToMessageList(Message message){
		if(message.getType() == 3){//秘书小布
			addToScripMsgList(message);
		}else if(message.getType() == 1||message.getType() == 2){//好友通知
			addToFriendNoticeMsgList(message);
		}
	}



	public ArrayList<Message> getFriendNoticeMsgList() {
		return friendNoticeMsgList;
	}

	/**
	 * Copies into the existing list so outside references stay valid; a null argument throws.
	 */
	public void setFriendNoticeMsgList(ArrayList<Message> friendNoticeMsgList) {
		this.friendNoticeMsgList.clear();
		this.friendNoticeMsgList.addAll(friendNoticeMsgList);
	}

	public ArrayList<Message> getScripMsgList() {
		return scripMsgList;
	}

	public void setScripMsgList(ArrayList<Message> scripMsgList) {
		this.scripMsgList.clear();
		this.scripMsgList.addAll(scripMsgList);
	}

	/**
	 * Deletes only from the database; the in-memory list keeps the message until the next
	 * loadDataFromDB.
	 */
	public void deleteMessage(int msgid, Context context){
		DBManager.getInstance(context).deleteFriendNotice(msgid);
	}

	public void deleteScripMessage(int msgid, Context context){
		DBManager.getInstance(context).deleteScripSecretary(msgid);
	}


}
