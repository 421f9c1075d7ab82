/*
 * Orders Friend objects by the lowercase pinyin of their user names, so friend lists can be sorted
 * alphabetically.
 */
package cn.quavero.cubinote.friend;

import cn.quavero.cubinote.data.Friend;

import java.util.Comparator;

public class ComparatorUser implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Friend user0 = (Friend) arg0;
		Friend user1 = (Friend) arg1;
		int flag = 0;

		String str0 = PinyinUtils.getPingYin(user0.getUserName()).toLowerCase();
		String str1 = PinyinUtils.getPingYin(user1.getUserName()).toLowerCase();
		flag = str0.compareTo(str1);
		return flag;
	}
}
