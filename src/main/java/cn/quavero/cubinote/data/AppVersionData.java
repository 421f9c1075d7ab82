/*
 * Gson fills state from the reply; it stays null when the key is missing, and the getter returns
 * the field itself.
 */
package cn.quavero.cubinote.data;

import java.util.ArrayList;

/**
 * Reply of the "cubinotesoftup" update check: the latest app versions on the server, newest
 * first under "state".
 */
public class AppVersionData extends BaseData {

    ArrayList<AppNewVersion> state;

    public ArrayList<AppNewVersion> getState() {
        return state;
    }
}
