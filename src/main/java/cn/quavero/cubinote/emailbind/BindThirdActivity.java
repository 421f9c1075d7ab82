/*
 * Lets the signed-in user link a Facebook or Google account to their profile. Clicking a row that
 * is not yet bound starts that provider's login. The Google result arrives in onActivityResult,
 * while the Facebook one surfaces through the profile tracker once a profile is available. Both
 * paths end in bindThirdAccount with the provider's user id, a type code and a cleaned display
 * name. The server's reply picks the toast, a success stores the name on the shared current user
 * held by GlobalInfo, and the rows are then redrawn from that user's bind state.
 */
package cn.quavero.cubinote.emailbind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.device.GetDevicesAsyncTask;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;

/**
 * Implements OnConnectionFailedListener because initGoogle passes this activity to
 * enableAutoManage, which reports Google connection failures here.
 */
public class BindThirdActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private MyTextView titleView;
    private ImageView backBtn;
    private MyTextView backView;
    private MyTextView rightView;
    private RelativeLayout bindFacebookBtn;
    private RelativeLayout bindGoogleBtn;
    private ImageView faceBookArrow;
    private ImageView googleArrow;
    private TextView faceBookIdView;
    private TextView googleIdView;


    private String bindEmail;

    /**
     * Type codes sent to the server as thirdPartType and compared again in setThirdIdInfo to pick
     * which name field to update: 0 is Facebook and 1 is Google.
     */
    private int bindTypeFacebook = 0;
    private int bindTypeGoogle = 1;

    /**
     * Request code that tags the Google sign-in intent so onActivityResult can tell its result
     * apart from the other results it receives.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * facebook
     */
    private CallbackManager callbackManager;
    /**
     * Watches the Facebook SDK's current profile; its change callback, not the login callback, is
     * what triggers the Facebook bind.
     */
    private ProfileTracker profileTracker;
    /**
     * google
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be looked up before setListener attaches click handlers to
        // them, and init calls refreshThirdBindInfo, which writes to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_bind);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        titleView = (MyTextView) findViewById(R.id.tv_title);
        // The shared header shows only the back icon; the left and right text buttons are hidden
        // on this screen.
        titleView.setText(getString(R.string.bind_account));
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = (MyTextView) findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = (MyTextView) findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);
        bindFacebookBtn = (RelativeLayout) findViewById(R.id.rl_facebook_bind);
        bindGoogleBtn = (RelativeLayout) findViewById(R.id.rl_google_bind);
        faceBookArrow = (ImageView) findViewById(R.id.bind_facebook_show_arrow);
        googleArrow = (ImageView) findViewById(R.id.bind_google_show_arrow);
        faceBookIdView = (TextView) findViewById(R.id.bind_facebook_show_tv);
        googleIdView = (TextView) findViewById(R.id.bind_google_show_tv);

    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void setListener() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is already bound ignores clicks. Only public_profile is requested,
                // because the bind needs just the user id from the access token and the name from
                // the profile.
                if (!GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().bindFaceBook()) {
                    LoginManager.getInstance().logInWithReadPermissions(BindThirdActivity.this, Arrays.asList("public_profile"));
                }
            }
        });

        bindGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().bindGoogle()) {
                    // As with Facebook, the Google sign-in flow starts only when the current user
                    // has no Google binding yet.
                    signIn();
                }
            }
        });
    }

    @Override
    protected void init() {
        if (GlobalInfo.getInstance(this).getCurrentUser().emailIsActive() == GuGuUser.EMAIL_BIND_AND_ACTIVE) {
            bindEmail = GlobalInfo.getInstance(this).getCurrentUser().getEmail();
        }

        initGoogle();
        // initFacebook must run during creation because onActivityResult calls callbackManager
        // without a null check.
        initFacebook();
        refreshThirdBindInfo();

    }

    private void initGoogle() {
        // Asks for the email on top of the default id and profile. enableAutoManage connects and
        // disconnects the client along with this activity's lifecycle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * google
     */

    private void signIn() {
        // The chosen account comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Sign-out is attempted only when the client exists and is still connecting, and the
        // returned status is ignored.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnecting()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {

                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, because that is how the
        // LoginManager callback registered in initFacebook learns the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                // On success a null display name becomes empty, and double quotes and backslashes
                // are stripped before binding; for example, Ann "Jo" \B becomes Ann Jo B.
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        String displayName = acct.getDisplayName() == null ? "" : acct.getDisplayName();
                        bindThirdAccount(acct.getId(), bindTypeGoogle, displayName.replace("\"", "").replace("\\", ""));
                    }
                } else {
                    // A failed or cancelled sign-in releases the client from auto-management and
                    // disconnects it.
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.stopAutoManage(this);
                        mGoogleApiClient.disconnect();
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged; the user sees no message and nothing is retried.
        LogUtils.Printjay("onConnectionFailed:" + connectionResult);
    }

    /***************************
     * facebook
     *******************************/

    private void initFacebook() {

        // The SDK is initialized before the callback manager and the profile tracker are created,
        // since both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Success, cancel and error are only logged. Binding waits for the profile
                    // tracker because the bind request needs the profile's name.
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        CommonAPI.PrintLog("Facebook login is success ");

                    }

                    @Override
                    public void onCancel() {
                        CommonAPI.PrintLog("Facebook login is cancel ");

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        CommonAPI.PrintLog("Facebook login is error ");

                    }
                });

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null profile, as after logOut, is ignored, so only a newly available profile
                // leads to a bind.
                if (currentProfile != null) {
                    facebookLogin(currentProfile);
                }
            }
        };

    }

    private void facebookLogin(Profile profile) {
        // The Facebook user id is read from the current access token; if there is no token, no
        // request is sent.
        if (AccessToken.getCurrentAccessToken() != null) {
            bindThirdAccount(AccessToken.getCurrentAccessToken().getUserId(), bindTypeFacebook, profile.getName().replace("\"", "").replace("\\", ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen stops the tracker and ends both the Facebook and the Google sessions.
        profileTracker.stopTracking();
        LoginManager.getInstance().logOut();
        signOut();
    }

    /**
     * Binds a third-party account to the current user.
     */
    private void bindThirdAccount(String thirdPartId, final int thirdType, final String thirdName) {

        WebserviceInputData wi = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = wi.new InputParameter();
        // The request names the bindThirdPart operation for the current user, together with the
        // provider id, the type code and the cleaned name.
        ip.datatype = "bindThirdPart";
        ip.userId = GlobalInfo.getInstance(this).getCurrentUser().getUserId();
        ip.thirdPartId = thirdPartId;
        ip.thirdPartType = thirdType;
        ip.thirdPartName = thirdName;
        final Dialog loading = CustomDailogFactory.showLoadingDialog(this);
        HttpPresenterImpl presenter = new HttpPresenterImpl(new HttpViewCallBack.CommonRequest() {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int resultCode) {
                loading.dismiss();
                if (decryptionData != null) {
                    // Only the success code updates the stored name. A non-null reply with a code
                    // other than the three listed shows no toast.
                    if (decryptionData.code == GlobalInfo.thirdBindSuccess) {
                        showShortToast(getString(R.string.third_bind_success));
                        setThirdIdInfo(thirdType, thirdName);
                    } else if (decryptionData.code == GlobalInfo.thirdBindFailExist) {
                        showShortToast(getString(R.string.third_bind_failure_exist));
                    } else if (decryptionData.code == GlobalInfo.thirdBindFail) {
                        showShortToast(getString(R.string.third_bind_failure));
                    }

                } else {
                    // A null reply is reported to the user as a plain bind failure.
                    showShortToast(getString(R.string.third_bind_failure));
                }
                // The rows are redrawn after every outcome, success or failure, from the current
                // user's state.
                refreshThirdBindInfo();
            }

            @Override
            public void loading() {
                // The presenter calls this to show the dialog created above while the request is
                // in flight.
                loading.show();
            }

        });
        presenter.commonRequest(ip);
    }

    /**
     * Refreshes the Facebook and Google bind status rows.
     */
    private void refreshThirdBindInfo() {
        // Each row shows either the arrow, meaning not bound and clickable, or the bound account's
        // name, never both.
        if (GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().bindFaceBook()) {
            faceBookArrow.setVisibility(View.GONE);
            faceBookIdView.setVisibility(View.VISIBLE);
            faceBookIdView.setText(GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().getFaceBookName());
        } else {
            faceBookArrow.setVisibility(View.VISIBLE);
            faceBookIdView.setVisibility(View.GONE);
        }
        if (GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().bindGoogle()) {
            googleArrow.setVisibility(View.GONE);
            googleIdView.setVisibility(View.VISIBLE);
            googleIdView.setText(GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().getGoogleName());
        } else {
            googleArrow.setVisibility(View.VISIBLE);
            googleIdView.setVisibility(View.GONE);
        }

    }

    /**
     * onResult，update info
     */
    private void setThirdIdInfo(int type, String name) {
        // A type other than 0 or 1 stores no name, but the device and friend reloads below still
        // run.
        if (type == bindTypeFacebook) {
            GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().setFaceBookName(name);
        } else if (type == bindTypeGoogle) {
            GlobalInfo.getInstance(BindThirdActivity.this).getCurrentUser().setGoogleName(name);
        }
        // After a successful bind, the user's device list is fetched again and the friend list is
        // synced with the server.
        new GetDevicesAsyncTask(this, GlobalInfo.getInstance(this).getCurrentUser().getUserId()).execute();

        FriendsManage.getInstance().sycnWithServer(BindThirdActivity.this);
    }
}
