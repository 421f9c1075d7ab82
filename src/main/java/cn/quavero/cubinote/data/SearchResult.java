/*
 * Result of a user search: a status code plus the matching users as Friend objects, with the
 * possible code values kept as constants in the inner class.
 */
package cn.quavero.cubinote.data;

import java.util.ArrayList;

public class SearchResult extends BaseData {

    int code;
    /**
     * Starts as an empty list, so getFriendList returns an empty list rather than null unless
     * setUsers replaces it.
     */
    ArrayList<Friend> users = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Friend> getFriendList() {
        return users;
    }

    public void setUsers(ArrayList<Friend> users) {
        this.users = users;
    }

    public class code {
        public static final int success = 1;
        public static final int user_no_exist = 0;
    }
}
