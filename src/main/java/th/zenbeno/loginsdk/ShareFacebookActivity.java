/*
 * Posts to Facebook for the host app, reports the outcome to the static
 * LoginSDKListener.mShareFacebookListener and then closes itself. onCreate checks connectivity,
 * reads the share text and URLs from intent extras and sets up one CallbackManager. That manager
 * receives both the login and the share dialog results through onActivityResult. The activity then
 * either logs in first or shares at once. A bitmap set beforehand with setImageShare turns a link
 * post into a photo post. A separate path, countShared, posts a checksummed JSON record to a
 * counting endpoint in the background and passes the server's reply to the same listener.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.zenbeno.invitefb.ConstsInvite;

@SuppressLint({ "NewApi", "InflateParams" })
public class ShareFacebookActivity extends Activity {
	
	private final String TAG = "ShareFacebookActivity";
	
    CallbackManager callbackManager;
    LoginManager loginManager;
    ShareDialog shareDialog;
    
    Context mContext;
    
    String strMessage = "";
    String strDescription = "";
    String strContentUrl = "";
    String strImageUrl = "";
    String strUserIdX = "";
    String strVJIDX = "";
    
    // Static so the host app can set it through setImageShare before launching the activity; this
    // class never clears it, so it remains in place for later launches.
    public static Bitmap bitImage = null;
    
    ChkInternet chkInternet;
    
    ActionBar mActionBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The theme is looked up by name at run time through Consts.getResId rather than
            // through a compiled resource reference.
            super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
        }
        
        chkInternet = new ChkInternet(ShareFacebookActivity.this);
        // With no connection the listener gets onFailed and the activity closes before any
        // Facebook setup, so nothing below runs.
        if (!chkInternet.isOnline()) {
			if (LoginSDKListener.mShareFacebookListener != null)
        		LoginSDKListener.mShareFacebookListener.onFailed("Please check internet connection.");
			finish();
			return;
		}
        
        // These read permissions are used only when the login below is needed.
        permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("public_profile");
        
        mContext = this;
        
        Intent intent = getIntent();
        
        // Every extra is optional; a missing one leaves its empty-string default in place.
        if (intent.hasExtra("message"))
        	strMessage = intent.getStringExtra("message");
        if (intent.hasExtra("description"))
        	strDescription = intent.getStringExtra("description");
        if (intent.hasExtra("content_url"))
        	strContentUrl = intent.getStringExtra("content_url");
        if (intent.hasExtra("image_url"))
        	strImageUrl = intent.getStringExtra("image_url");
        if (intent.hasExtra("user_id_idx"))
        	strUserIdX = intent.getStringExtra("user_id_idx");
        if (intent.hasExtra("vj_id_idx"))
        	strVJIDX = intent.getStringExtra("vj_id_idx");
        
        // The SDK is initialised before the CallbackManager, the dialog and the login manager are
        // created.
        FacebookSdk.sdkInitialize(ShareFacebookActivity.this);
        // The share dialog and the login manager both register with this one manager;
        // onActivityResult feeds results into it, and it routes each result to the matching
        // callback.
        callbackManager = CallbackManager.Factory.create();
        
        shareDialog = new ShareDialog(ShareFacebookActivity.this);
		// Every share outcome notifies the listener and closes the activity.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				Consts.Log(TAG + "Facebook share onSuccess " + result.getPostId());
				if (LoginSDKListener.mShareFacebookListener != null)
					LoginSDKListener.mShareFacebookListener.onSuccess(result.getPostId(), "Facebook share Success");
				Toast.makeText(ShareFacebookActivity.this, "Share message success.", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				Consts.Log(TAG + "Facebook share onError " + error.getMessage());
				Toast.makeText(ShareFacebookActivity.this, "Share message failed.", Toast.LENGTH_SHORT).show();
				if (LoginSDKListener.mShareFacebookListener != null)
					LoginSDKListener.mShareFacebookListener.onFailed(error.getMessage());
				finish();
			}

			@Override
			public void onCancel() {
				Consts.Log(TAG + "Facebook share onCancel");
				if (LoginSDKListener.mShareFacebookListener != null)
					LoginSDKListener.mShareFacebookListener.onCancel();
				finish();
			}

		});
        
        loginManager = LoginManager.getInstance();
        // After a successful login the share makes the same choice as the logged-in branch below:
        // a photo if a bitmap is set, otherwise a link.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            	ConstsInvite.debug("ShareFacebookActivity", "FACEBOOK LOGIN SUCCESS");
        		ConstsInvite.debug("ShareFacebookActivity", "FACEBOOK USER ID: " + loginResult.getAccessToken().getUserId());
        		
        		if (bitImage != null)
        			facebookShareImage(bitImage);
        		else
        			facebookShareDialog(strMessage, strDescription, strContentUrl, strImageUrl);
            }

            // Unlike the error path, this callback does not close the activity itself.
            @Override
            public void onCancel() {
            	ConstsInvite.debug("ShareFacebookActivity", "LOGIN CANCEL");
            	if (LoginSDKListener.mShareFacebookListener != null)
            		LoginSDKListener.mShareFacebookListener.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
            	ConstsInvite.debug("ShareFacebookActivity", "LOGIN ERROR: " + exception.getMessage());
            	ConstsInvite.debug("ShareFacebookActivity", "ERROR: " + "1");
            	Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
            	if (LoginSDKListener.mShareFacebookListener != null)
            		LoginSDKListener.mShareFacebookListener.onFailed(exception.getMessage());
            	finish();
            }
        });
        
        ConstsInvite.debug("ShareFacebookActivity", "CHECK LOGIN: " + isLoggedIn());
        
        // isLoggedIn only checks that a current access token exists.
        if (!isLoggedIn())
        	loginManager.logInWithReadPermissions(ShareFacebookActivity.this, permissions);
        else {
        	if (bitImage != null)
        		facebookShareImage(bitImage);
        	else
        		facebookShareDialog(strMessage, strDescription, strContentUrl, strImageUrl);
        }
    }
    
    // Must be called before this activity starts for the photo path to be taken.
    public static void setImageShare(Bitmap bm) {
    	Log.e("setImageShare", "True");
    	bitImage = bm;
    }
    
    // Builds a link post from the title, description, image URL and link; if the dialog cannot
    // show link content, nothing is shown and no listener callback is made.
    public void facebookShareDialog(String strMessage, String strDescription, String strLink, String strPictureUrl){
    	if (ShareDialog.canShow(ShareLinkContent.class)) {
    		Log.e("ShareDialog", "facebookShareDialog");
    		ShareLinkContent linkContent = new ShareLinkContent.Builder()
	        .setContentTitle(strMessage)
	        .setContentDescription(strDescription)
	        .setImageUrl(Uri.parse(strPictureUrl))
	        .setContentUrl(Uri.parse(strLink))
	        .build();
	        shareDialog.show(linkContent);
    	}
    }
    
    // Chooses how to share by which Facebook app resolves an ACTION_SEND of an image: the full app
    // gets a photo post through the dialog, the lite app gets the intent directly.
    public void facebookShareImage(Bitmap bit) {
    	if (ShareDialog.canShow(ShareLinkContent.class)) {
	    	Log.e("ShareDialog", "facebookShareImage");
	    	Intent share = new Intent(Intent.ACTION_SEND);
	    	share.setType("image/*");
	    	// The bitmap is first written to the media store by getImageUri so that it can be
	    	// passed as a content URI.
	    	share.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, bit));
	    	
	    	// 2 = Facebook app, 1 = Facebook Lite, 0 = none installed
	    	int facebookAppFound = 0;
	    	// Matching uses package-name prefixes; the first match in the resolver's order wins,
	    	// and the loop stops there.
	    	List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
	    	for (ResolveInfo info : matches) {
	    	    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
	    	    	share.setPackage(info.activityInfo.packageName);
	    	        facebookAppFound = 2;
	    	        break;
	    	    }
	    	    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.lite")) {
	    	    	share.setPackage(info.activityInfo.packageName);
	    	        facebookAppFound = 1;
	    	        break;
	    	    }
	    	}
	    	
	    	// The dialog path reports its result through the share callback. The lite path uses
	    	// startActivity rather than startActivityForResult, so no result comes back for it.
	    	if (facebookAppFound == 2) {
	    		SharePhoto photo = new SharePhoto.Builder()
		        .setBitmap(bit)
		        .build();
		        SharePhotoContent content = new SharePhotoContent.Builder()
		        .addPhoto(photo)
		        .build();
		        shareDialog.show(content);
	    	} else if (facebookAppFound == 1) {
	    		startActivity(share);
	    	} else {
	    		// Neither Facebook app was found, so the listener is told and the activity closes.
	    		if (LoginSDKListener.mShareFacebookListener != null)
	        		LoginSDKListener.mShareFacebookListener.onFailed("Please install facebook");
	    		finish();
	    	}
    	}  
    }
    
    private void popupError() {
    	
    }
    
    // Inserts the bitmap into the device media store under a fixed title and returns its content
    // URI, or null when the insert gives no path.
    public Uri getImageUri(Context inContext, Bitmap inImage) {
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    	String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
    	return path == null ? null : Uri.parse(path);
    }
    
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
    
    // Logs out and clears the SDK's logging behaviours; any exception is printed and otherwise
    // ignored.
    public void fbLogOut() {
		try {
			if (loginManager != null) {
				loginManager.logOut();
				FacebookSdk.clearLoggingBehaviors();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    List<String> permissions;
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		ConstsInvite.debug("ShareFacebookActivity", "onActivityResult: " + requestCode + " : "
				+ resultCode);
		// Any cancelled result closes the activity, in addition to whatever the callback has
		// already done.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}

	}
    
    // Builds the request body for the counting call. The checksum is the MD5 of userIdX, vjIdX,
    // datetime, "Android", the Facebook id and the key, joined in that order with no separators,
    // so the server must rebuild the same string. For example, ids "5" and "9" with datetime "100"
    // start the string with "59100Android".
    private JSONObject GenJsonCountShared(String userIdX, String vjIdX, String datetime) {
		JSONObject json_data = new JSONObject();
		String strChksum;
		String mSKey = "YOUR_SECRET_KEY";

		String mFacebookID = "";

		try {
			// With no current token, getUserId throws; the exception is caught and facebook_id
			// stays empty, both in the JSON and in the checksum.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			mFacebookID = accessToken.getUserId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			json_data.put("userid_idx", userIdX);
			json_data.put("vj_id_idx", vjIdX);
			json_data.put("datetime", datetime);
			json_data.put("platform", "Android");
			json_data.put("facebook_id", mFacebookID);
			strChksum = userIdX + vjIdX + datetime + "Android"
					+ mFacebookID + mSKey;
			json_data.put("chksum", MD5.CMD5(strChksum));
			Consts.Log("GenJsonShareTager: " + json_data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json_data;
	}  
    
    CallAddCountShared callAddCountShared = null;
	// Does nothing when offline; any exception while building or starting the task is sent to the
	// listener as onFailed.
	void countShared(String userIdX, String vjIdX) {
		try {
			if (chkInternet.isOnline()) {
				// Whole seconds since the epoch, sent as a decimal string; 1500 ms becomes "1".
				Long timeStampLong = System.currentTimeMillis() / 1000;
				callAddCountShared = new CallAddCountShared(GenJsonCountShared(userIdX, vjIdX, timeStampLong.toString()), Consts.COUNT_SHARED_URL);
				callAddCountShared.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (LoginSDKListener.mShareFacebookListener != null)
	    		LoginSDKListener.mShareFacebookListener.onFailed("ShareFacebookActivity some error in countShare");
		}
	}
	
	// Sends one JSON POST and returns the raw response body. The bRunning flag and isCancelled
	// stop the loop after one pass, on error, or on cancellation.
	protected class CallAddCountShared extends AsyncTask<String, Void, String> {
		private final String TAG = getClass().getSimpleName();
		JSONObject json_data;
		boolean bRunning = true;
		int intResponseCode = 0;
		String strUrl = "";
		StringBuffer strResponseResult = null;
		
		public CallAddCountShared(JSONObject params, String url) {
			json_data = params;
			strUrl = url;
			strResponseResult = new StringBuffer();
			Consts.Log(TAG + " strURL: " + strUrl);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		};

		@Override
		protected String doInBackground(String... params) {
			URL obj = null;
			BufferedReader in;
			try {
				// The loop body always sets bRunning to false, so it runs at most once.
				while (bRunning && !isCancelled()) {
					obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");

					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);

					// Send post request
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();

					// For a status of 400 or above, HttpURLConnection throws when getInputStream
					// is called below; the catch then leaves the response empty.
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : "
							+ strUrl);
					Consts.Log(TAG + " Post parameters : "
							+ json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);
					in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String response = null;
					// Lines are appended without their line breaks, which does not matter for a
					// JSON reply.
					while ((response = in.readLine()) != null) {
						strResponseResult.append(response);
					}
					in.close();
					Consts.Log(strResponseResult.toString());
					
					bRunning = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			// Returns whatever was read, which is empty after a failure.
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Consts.Log(TAG + " RESULT COUNT SHARED: " + result);
				// An empty or non-JSON result throws here and is reported as onFailed through the
				// catch.
				JSONObject jsonObj = new JSONObject(result);
				// The code is compared as a string; any other code sends the server's message to
				// onFailed.
				if (jsonObj.getString("code").equals("1101")) {// success
					if (LoginSDKListener.mShareFacebookListener != null)
						LoginSDKListener.mShareFacebookListener.onSuccess(jsonObj.getString("code"), jsonObj.getString("message"));
				} else {
					if (LoginSDKListener.mShareFacebookListener != null)
						LoginSDKListener.mShareFacebookListener.onFailed(jsonObj.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (LoginSDKListener.mShareFacebookListener != null)
    	    		LoginSDKListener.mShareFacebookListener.onFailed(TAG + " some error onPostExecute");
			}
		}
	}
}
