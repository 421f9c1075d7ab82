/*
 * Extends the account data with two relationship fields from the server and one local field, and
 * changes the shown name so that a remark wins over the user's own name.
 */
package cn.quavero.cubinote.data;

/**
 * A user as seen from the current user: a friend, or a search result. The server adds whether
 * the user is already a friend (isFriend, 0 = not yet) and the current user's remark for them.
 */
public class Friend extends GuGuUser {

    int isFriend;
    String remark;
    /** The latest note exchanged with this friend, read from the local database. */
    transient Scrip lastScrip;

    public int getIsFriend() {
        return isFriend;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * lastScrip is transient, so Gson leaves it out of JSON; it must be set again on every object
     * read back from JSON.
     */
    public void setLastScrip(Scrip lastScrip) {
        this.lastScrip = lastScrip;
    }

    /**
     * The remark when one is set, otherwise the name shown for any user.
     */
    @Override
    public String getUserNameFroShow() {
        // A remark of only spaces counts as unset, so "  " falls through to the user name or
        // userCode.
        if (remark != null && remark.trim().length() > 0) {
            return remark;
        }
        return super.getUserNameFroShow();
    }
}
