/*
 * Logs the Firebase instance ID token whenever it is refreshed; the new token is read from
 * FirebaseInstanceId and is only written to the log, not stored or sent here.
 */
package cn.quavero.cubinote.firebase;

import cn.quavero.cubinote.quickprint.util.LogUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        LogUtils.PrintFireBaseMessage("create new token---");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.PrintFireBaseMessage("firebase token--"+refreshedToken);
    }

}
