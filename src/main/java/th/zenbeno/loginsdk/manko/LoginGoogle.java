/*
 * Runs a Google sign-in as soon as it is created and hands the outcome to the SDK. onCreate builds
 * the sign-in options and an auto-managed GoogleApiClient, then starts the sign-in intent straight
 * away. onActivityResult takes the result for REQUEST_APP_LOGIN_GOOGLE and passes it to
 * handleSignInResult, which sends the account to PageFragment.LoginSocial on success or reports
 * failure to LoginSDKListener.mLoginListener. The activity finishes after any result. The options
 * and client sit in static fields, so each new instance replaces them.
 */
package th.zenbeno.loginsdk.manko;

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

public class LoginGoogle extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code used to start sign-in and to recognise its result in onActivityResult.
     */
    public static final int REQUEST_APP_LOGIN_GOOGLE = 1112;
    final String TAG = getClass().getName() ;
    public static GoogleSignInOptions gso;
    public static GoogleApiClient mGoogleApiClient;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initGoogleSignInApi();

    }

    void initGoogleSignInApi(){
        // The same server_client_id resource backs both the server auth code and the ID token;
        // requestEmail makes getEmail return the address.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(this.getString(R.string.server_client_id))
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        loginGooglePlus();
    }

    void loginGooglePlus(){

        // The sign-in screen is launched right after the client is built; its result comes back
        // through onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_APP_LOGIN_GOOGLE);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection failure is only logged; it neither finishes the activity nor notifies the
        // listener.
        Log.e("TAG", "onConnectionFailed connectionResult " +connectionResult.getErrorMessage());
    }

    private  void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Consts.Log(TAG + " GoogleSignInAccount getId " + acct.getId());
            Consts.Log(TAG + " GoogleSignInAccount getDisplayName " + acct.getDisplayName());
            Consts.Log(TAG + " GoogleSignInAccount getEmail " + acct.getEmail());
            Consts.Log(TAG + " GoogleSignInAccount getPhotoUrl " + acct.getPhotoUrl());

            // An account without a photo has a null URL, so an empty string is passed instead and
            // LoginSocial always receives a string.
            if(acct.getPhotoUrl() != null){
                // The account id is prefixed with "gp@", so id 123 becomes "gp@123".
                PageFragment.LoginSocial("gp@" +acct.getId(), acct.getIdToken(),
                        AccountType.ACCOUNT_TYPE_GOOGLE, acct.getEmail(), acct.getDisplayName(),
                        acct.getPhotoUrl().toString());
            }else {
                PageFragment.LoginSocial("gp@" +acct.getId(), acct.getIdToken(),
                        AccountType.ACCOUNT_TYPE_GOOGLE, acct.getEmail(), acct.getDisplayName(),
                        "");
            }
            finish();
        }else {
            Toast.makeText(mContext, "Login with Google+ failed", Toast.LENGTH_LONG).show();
            if (LoginSDKListener.mLoginListener != null) {
                // Failure JSON is built from Consts.FAILED, two Consts.FALSE flags and empty
                // strings; nothing is sent when no listener is registered.
                LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(
                        Consts.FAILED, "",
                        "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_APP_LOGIN_GOOGLE){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Consts.Log(TAG + " REQUEST_APP_LOGIN_GOOGLE onActivityResult getStatus " + result.getStatus());
            Consts.Log(TAG +  " REQUEST_APP_LOGIN_GOOGLE onActivityResult isSuccess " + result.isSuccess());
            if(result.isSuccess()){
                Consts.Log(TAG + " result getId " + result.getSignInAccount().getId());
            }
            // Failure is reported by handleSignInResult
            handleSignInResult(result);
        }else {
            // Any other request code closes the activity without reporting success or failure.
            finish();
        }
        // super is called after the result has been handled, even when finish was already called,
        // since finish does not end this method.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
