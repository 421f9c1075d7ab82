/*
 * Plain data holder for one hobby entry: its id, name, sort order and parent id, with getters,
 * setters and a toString that lists all four fields.
 */
package cn.quavero.cubinote.user;

public class Hobby {

	int hobbyID;
	String hobbyName;
	int sortid;
	int parenID;
	
	@Override
	public String toString() {
		return "Hobby [hobbyID=" + hobbyID + ", hobbyName="+hobbyName+", sortid=" + sortid + ", parenID=" +parenID  + "]";
	}

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	Hobby(int hobbyID,String hobbyName,int sortid,int parenID){
		this.hobbyID = hobbyID;
		this.hobbyName = hobbyName;
		this.sortid = sortid;
		this.parenID = parenID;
	}
	
	public int getHobbyID() {
		return hobbyID;
	}

	public void setHobbyID(int hobbyID) {
		this.hobbyID = hobbyID;
	}

	public String getHobbyName() {
		return hobbyName;
	}

	public void setHobbyName(String hobbyName) {
		this.hobbyName = hobbyName;
	}

	public int getSortid() {
		return sortid;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}
	
	public int getParenID() {
		return parenID;
	}

	public void setParenID(int parenID) {
		this.parenID = parenID;
	}
	

}
