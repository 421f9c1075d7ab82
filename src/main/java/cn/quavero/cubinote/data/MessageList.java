/*
 * Wraps a public list of Message objects in a BaseData subclass.
 */
package cn.quavero.cubinote.data;

import java.util.ArrayList;

public class MessageList extends BaseData {
	public ArrayList<Message> msgList;
}
