// Stand-in for Google Play services on the phone and for the registration token of Firebase Cloud
// Messaging, which are outside the app: Play services can't run on the JVM host, and FCM's token
// comes from Google's servers. The phone has Play services, and FCM gives each install a token of
// its own (the push step of AppDriver delivers the messages).
package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Robolectric shadow of GoogleApiAvailability: the phone's Play services answer that they are
 * there and up to date (ConnectionResult.SUCCESS). HostBase installs it, with {@link Token}.
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Robolectric shadow of FirebaseInstanceId: this install's token, the same until a new install. */
    @Implements(className = "com.google.firebase.iid.FirebaseInstanceId", isInAndroidSdk = false)
    public static class Token {

        private static String token;

        /** A fresh install has no token yet. */
        static void newInstall() {
            token = null;
        }

        /** The token of this install, as FCM issued it. */
        public static String current() {
            return token;
        }

        @Implementation
        protected String getToken() {
            if (token == null) {
                // This token is never null: the first call makes a random UUID at once.
                // FirebaseInstanceId's getToken instead gives null until a token has come from the
                // servers.
                token = UUID.randomUUID().toString();
            }
            return token;
        }
    }
}
