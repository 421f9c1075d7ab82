/*
 * An immutable pair of an address and a delete flag, built once for each list row; changing the
 * flag needs a new instance.
 */
package cn.quavero.cubinote.data;

/**
 * One address of a printer's email white list as the list screen shows it, and whether the user
 * may delete it.
 */
public class LocalWhiteInfo {

    private String emailName;
    private boolean canDelete;

    public LocalWhiteInfo(String emailName, boolean canDelete) {
        this.emailName = emailName;
        this.canDelete = canDelete;
    }

    public String getEmailName() {
        return emailName;
    }

    public boolean isCanDelete() {
        return canDelete;
    }
}
