/*
 * Runs a Google sign-in as a short-lived activity with no UI of its own. onCreate builds the
 * sign-in options and a GoogleApiClient, keeps both in static fields, and at once launches the
 * Google sign-in screen. The answer comes back through onActivityResult, which hands it to
 * handleSignInResult. On success the account's id, ID token, email, name and photo URL go to
 * PageFragment.LoginSocial; on failure a toast is shown and the static login listener, if set,
 * gets a failed JSON result. Each path through onActivityResult ends by finishing the activity.
 */
package th.zenbeno.loginsdk.mlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.PageFragment;
import th.zenbeno.loginsdk.R;

public class LoginGoogle extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    final String TAG = getClass().getName();

    /**
     * Matches the sign-in answer in onActivityResult; a result with any other request code only
     * finishes the activity.
     */
    public static final int REQUEST_APP_LOGIN_GOOGLE = 1112;

    /**
     * Static, so the client and options are shared across instances, and each onCreate replaces
     * them.
     */
    public static GoogleApiClient mGoogleApiClient;
    public static GoogleSignInOptions gso;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Sign-in starts as soon as the activity is created, without waiting for user input.
        initGoogleSignInApi();
    }

    /**
     * The same server client id resource is passed for both the server auth code and the ID token.
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
     * sends unresolved connection errors to onConnectionFailed, which is why the class implements
     * that listener.
     */
    void initGoogleSignInApi() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        loginGooglePlus();
    }

    void loginGooglePlus() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_APP_LOGIN_GOOGLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; the activity is not finished here and keeps waiting for the sign-in result.
        Log.e("TAG","onConnectionFailed connectionResult "+connectionResult.getErrorMessage());
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in: pass the account on to the social login.
            GoogleSignInAccount acct = result.getSignInAccount();

            Consts.Log(TAG + " GoogleSignInAccount getId " + acct.getId());
            Consts.Log(TAG + " GoogleSignInAccount hasServerAuthCode " + (acct.getServerAuthCode() != null));
            Consts.Log(TAG + " GoogleSignInAccount hasIdToken " + (acct.getIdToken() != null));

            Consts.Log(TAG + " GoogleSignInAccount getDisplayName " + acct.getDisplayName());
            Consts.Log(TAG + " GoogleSignInAccount getEmail " + acct.getEmail());
            Consts.Log(TAG + " GoogleSignInAccount getPhotoUrl " + acct.getPhotoUrl());

            // The photo URL can be null, so an empty string is passed in its place. The account id
            // is prefixed with "gp@", so an id of 123 is sent as "gp@123".
            if (acct.getPhotoUrl() != null) {
                PageFragment.LoginSocial("gp@" + acct.getId(), acct.getIdToken(), AccountType.ACCOUNT_TYPE_GOOGLE,
                        acct.getEmail(), acct.getDisplayName(), acct.getPhotoUrl().toString());
            } else {
                PageFragment.LoginSocial("gp@" + acct.getId(), acct.getIdToken(), AccountType.ACCOUNT_TYPE_GOOGLE,
                        acct.getEmail(), acct.getDisplayName(), "");
            }

            finish();
        } else {
            // Sign-in failed: notify the listener.
            Toast.makeText(mContext, "Login with Google+ failed", Toast.LENGTH_LONG).show();
            if (LoginSDKListener.mLoginListener != null) {
                // The failure payload carries Consts.FAILED and two Consts.FALSE flags, with every
                // other field an empty string.
                LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED,
                        "", "", "", "", Consts.FALSE, Consts.FALSE, "",
                        "", "", "", "", "", ""));
            }

            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {

        if (requestCode == REQUEST_APP_LOGIN_GOOGLE) {

            // Built from the returned intent whatever the resultCode, so a cancelled sign-in shows
            // up as an unsuccessful result and takes the failure path.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            Consts.Log( TAG + " REQUEST_APP_LOGIN_GOOGLE onActivityResult getStatus " + result.getStatus());
            Consts.Log( TAG + " REQUEST_APP_LOGIN_GOOGLE onActivityResult isSuccess " + result.isSuccess());
            // These lines only log; the account, or the failure, is handled by the
            // handleSignInResult call below.
            if ( result.isSuccess() ) {
                Consts.Log( TAG + " result getId " +result.getSignInAccount().getId() );
                Consts.Log( TAG + " result hasIdToken " + (result.getSignInAccount().getIdToken() != null) );
                Consts.Log( TAG + " result hasServerAuthCode " + (result.getSignInAccount().getServerAuthCode() != null) );
            }
            handleSignInResult(result);

        } else {

            finish();
        }

        // Runs after the result is handled, for every request code, including the one that only
        // finishes the activity.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
