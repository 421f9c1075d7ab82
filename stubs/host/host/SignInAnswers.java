// Stand-in for Facebook's and Google's sign-in servers, which can't be reached from here: the
// answer each sign-in SDK hands the app once its user has signed in.
package host;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * The provider's side of a third-party sign-in. Google: Play services answers the SDK's sign-in
 * screen (SignInHubActivity, which asked it with startActivityForResult) with the signed-in
 * account; {@link #google} is that answer, handed over with {@link AppDriver#answer}. Facebook:
 * after a log-in the SDK sets the current access token and then the user's profile, which reaches
 * the app's ProfileTracker; {@link #facebook} does the same.
 */
public final class SignInAnswers {

    private SignInAnswers() {
    }

    /** The result Play services gives for a sign-in request: the account with this id, name and email. */
    public static Intent google(String id, String displayName, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, displayName, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>(Collections.singleton(new Scope("profile"))));
        try {
            Constructor<SignInAccount> make = SignInAccount.class.getDeclaredConstructor(String.class,
                    GoogleSignInAccount.class, String.class);
            make.setAccessible(true);
            return new Intent().putExtra("signInAccount", make.newInstance(email, account, id));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Facebook log-in of the user with this id and name: the current token, then the profile. */
    public static void facebook(String userId, String name) {
        Date now = new Date();
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Collections.singleton("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(now.getTime() + 3_600_000), now, null));
        // The profile is set at once with only the id and name, where a real log-in fetches it
        // from Facebook. The token string here is no real token and lasts an hour.
        Profile.setCurrentProfile(new Profile(userId, null, null, null, name, null));
    }
}
