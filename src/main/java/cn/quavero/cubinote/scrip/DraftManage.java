/*
 * Keeps one shared list of user ids, stored as decimal strings, for users that have drafts, and
 * answers whether a given user id is in it.
 */
package cn.quavero.cubinote.scrip;

import java.util.ArrayList;

public class DraftManage {
    private static DraftManage mDraftManage = null;

    ArrayList<String> hasDraftUserIdList;
    public ArrayList<String> getHasDraftUserIdList() {
        return hasDraftUserIdList;
    }

    public void setHasDraftUserIdList(ArrayList<String> hasDraftUserIdList) {
        this.hasDraftUserIdList = hasDraftUserIdList;
    }

    private DraftManage() {
    }

    public static DraftManage getInstance() {
        // The instance is created lazily on the first call, without locking.
        if (mDraftManage == null) {
            mDraftManage = new DraftManage();
        }
        return mDraftManage;
    }

    public boolean hasDraft(int userId){
        if(hasDraftUserIdList ==null)
            return false;
        String idString = String.valueOf(userId);
        for ( String str:hasDraftUserIdList){
            // compareTo returns 0 only for equal strings, so 42 matches "42" but not "042"; a null
            // list means no drafts.
            int result = str.compareTo(idString);
            if(result ==0)
                return true;
        }
        return false;
    }
}
