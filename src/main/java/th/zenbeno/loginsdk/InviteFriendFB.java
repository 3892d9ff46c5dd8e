/*
 * Runs a transparent, title-less activity that sends a Facebook game request inviting friends and
 * reports the result to LoginSDKListener.mInviteFriendFBListener. onCreate registers the request
 * dialog and the LoginManager on one CallbackManager. With no current access token it starts a
 * login asking for email and user_friends, and a successful login then opens the request dialog;
 * with a token it opens the dialog directly. onActivityResult hands results to that
 * CallbackManager, which is what fires both sets of callbacks, and each callback other than login
 * success finishes the activity.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

import th.zenbeno.invitefb.ConstsInvite;

public class InviteFriendFB extends Activity{
	CallbackManager callbackManager;
	GameRequestDialog requestDialog;
	Context mContext;
	List<String> permissions;
	LoginManager loginManager;
	AccessToken accessToken;
	
	private final String TAG = "InviteFriendFB";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        mContext = this;
        
        // Above Gingerbread, the thread's StrictMode policy is replaced by one that permits every
        // operation, so disk or network work on this thread is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        permissions = new ArrayList<String>();
        permissions.add("email"); 
        permissions.add("user_friends"); 
        
        // The SDK is initialised before the CallbackManager, dialog and LoginManager are created,
        // since all three depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        
        requestDialog = new GameRequestDialog(InviteFriendFB.this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String id = result.getRequestId();
                ConstsInvite.debug(TAG, "GameRequestDialog SUCCESS " + id);
                
                Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                
                // Recipients are logged one by one; the listener then receives the whole list's
                // toString, for example "[111, 222]" for two recipients.
                List<String> list = result.getRequestRecipients();
                for(int i = 0; i < list.size();i++){
                	ConstsInvite.debug(TAG, "getRequestRecipients : " + list.get(i).toString());
                }
                
                // The listener is a static slot that may still be null, so it is checked; the
                // activity finishes whether or not anyone is listening.
                if(LoginSDKListener.mInviteFriendFBListener != null){
                	LoginSDKListener.mInviteFriendFBListener.onSuccess(result.getRequestRecipients().toString());
                }
                InviteFriendFB.this.finish();
            }

            @Override
            public void onCancel() {
            	if(LoginSDKListener.mInviteFriendFBListener != null){
                	LoginSDKListener.mInviteFriendFBListener.onCancel();
                }
                ConstsInvite.debug(TAG, "GameRequestDialog CANCEL");
                InviteFriendFB.this.finish();
            }

            @Override
            public void onError(FacebookException error) {
            	if(LoginSDKListener.mInviteFriendFBListener != null){
                	LoginSDKListener.mInviteFriendFBListener.onFailed(error.getMessage());
                }
            	ConstsInvite.debug(TAG, "GameRequestDialog ERROR: " + error.getMessage());
            	ConstsInvite.debug(TAG, "ERROR: 1");
            	Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
            	InviteFriendFB.this.finish();
            }
        });     
        
        loginManager = LoginManager.getInstance();
        // Login outcomes arrive through the same CallbackManager as the request dialog's.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        	@Override
            public void onSuccess(LoginResult loginResult) {
            	ConstsInvite.debug(TAG, "FACEBOOK LOGIN SUCCESS");
    			ConstsInvite.debug(TAG, "FACEBOOK USER ID: " + loginResult.getAccessToken().getUserId());
    			ConstsInvite.debug(TAG, "FACEBOOK TOKEN RECEIVED");
    			accessToken = loginResult.getAccessToken();
    			// The token from the login result is stored and the request dialog opens straight
    			// away, so the user moves from login into the invite without another tap.
    			onClickRequestButton();
            }

            @Override
            public void onCancel() {
            	ConstsInvite.debug(TAG, "LOGIN CANCEL");
            	Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
            	InviteFriendFB.this.finish();
            }

            @Override
            public void onError(FacebookException exception) {
            	ConstsInvite.debug(TAG, "LOGIN ERROR: " + exception.getMessage());
            	ConstsInvite.debug(TAG, "ERROR: 1");
            	Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
            	InviteFriendFB.this.finish();
            }
        });
    	
        Log.e("Facebook", "CHECK LOGIN: " + isLoggedIn());
        
        // isLoggedIn only checks that a current token exists, so any stored token skips the login
        // step.
        if(!isLoggedIn()){
        	loginManager.logInWithReadPermissions(InviteFriendFB.this, permissions);
        }else{
        	accessToken = AccessToken.getCurrentAccessToken();
        	onClickRequestButton();
        }
   
    }
	
	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}
	
	private void onClickRequestButton() {
		// With a game name of "Foo", the body becomes "Let's enjoy gaming Foo!" and the dialog
		// title is "Foo".
		String strBodyText = "Let's enjoy gaming " + Consts.GAME_NAME + "!";
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(strBodyText)
                .setTitle(Consts.GAME_NAME)
                .build();
        requestDialog.show(content);
    }
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the login screen and the request dialog return through this method; without
        // forwarding, none of the registered callbacks would run and the activity would stay open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
