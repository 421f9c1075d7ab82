/*
 * Holds the result code and user that ThirdLoginAsyncTask parses from the login reply with Gson;
 * there, only code 1 with a non-null user leads to a saved login.
 */
package cn.quavero.cubinote.wxapi;

import cn.quavero.cubinote.data.BaseData;
import cn.quavero.cubinote.data.GuGuUser;

public class OpenResultData extends BaseData {

    int code;

    GuGuUser user;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GuGuUser getUser() {
        return user;
    }

    public void setUser(GuGuUser user) {
        this.user = user;
    }
}
