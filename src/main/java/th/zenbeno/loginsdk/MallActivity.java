/*
 * Runs a full-screen WebView page with close, refresh, back, forward and home controls, starting
 * at a URL built from Consts.URL_MORE. onCreate picks one of four layouts by theme and tablet
 * check. It builds strMoreUrl from the stored user id, Consts.GAME_ID, today's date and an
 * optional server id, plus a value from MD5.CMD5 over those fields. It then wires the buttons and
 * WebView clients and loads that URL. The WebViewClient records each started page in strFreshUrl
 * for refresh and enables Back once a page other than home starts. Close notifies
 * LoginSDKListener.mTopupMallListener, if set, before finishing.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MallActivity extends Activity {

	private final String TAG = "MoreActivity";
	private SimpleDateFormat datetime; 
	private Button mBtClose;
	private ImageView mIvRefresh;
	private Button mBtBack;
	private Button mBtForward;
	private Button mBtHome;
	private FrameLayout mFbBg;
	private ProgressBar mPbProgress;
	private WebView mWebView;

	private AppPreferences appPrefs;

	private String strFreshUrl = "";
	Context mContext;
	private String strMoreUrl = ""; 
	private String strServerId = "";
	
	/**
	 * Looks up a resource by name in this app's package with getIdentifier, which returns 0 for a
	 * missing name; mContext must already be set, which onCreate does before its first call.
	 */
	int getResId(String name, String type){
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// On API 14 and above, applies a theme looked up by name; this runs before setContentView
		// so that inflated views pick it up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
		}
		
		mContext = this;
		
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			if(Consts.isTablet(this)){
				setContentView(getResId("custom_web_oauth_login_dialog_tablet_thaiplay", "layout"));
			}
			else{
				setContentView(getResId("custom_web_oauth_login_dialog_thaiplay", "layout"));
			}
		}
		else{
			if(Consts.isTablet(this)){
				setContentView(getResId("custom_web_oauth_login_dialog_tablet", "layout"));
			}
			else{
				setContentView(getResId("custom_web_oauth_login_dialog", "layout"));
			}
		}
		
		// Called after the layout is chosen but before Consts.URL_MORE, Consts.GAME_ID and
		// Consts.GAME_NAME are read below.
		Consts.setUpSystem(this);

		// An eight-digit year-month-day stamp used both as a path segment and inside the hashed
		// string.
		datetime = new SimpleDateFormat("yyyyMMdd");
		appPrefs = new AppPreferences(this);
		
		Intent intent = getIntent();
		strServerId = intent.getStringExtra(Params.SERVER_ID);
		
		// A null or empty server id gives the same URL shape, URL_MORE plus
		// userId/gameId/date/hash. A non-empty id adds one more path segment before the hash, but
		// it is not part of the hashed string.
		if(strServerId != null){
			if(strServerId.equals("")){
				Consts.Log("SERVER ID NOT SET");	
				strMoreUrl = Consts.URL_MORE+appPrefs.getUserID()+"/"+Consts.GAME_ID+"/"+datetime.format(new Date())+"/"+MD5.CMD5("aloginWinnerconnect|"+appPrefs.getUserID()+"|"+Consts.GAME_ID+"|"+datetime.format(new Date())+"|SECRET_KEY_PLACEHOLDER");
				Consts.Log("URL MORE NO SERVER ID: "+strMoreUrl);
			}
			else{				
				strMoreUrl = Consts.URL_MORE+appPrefs.getUserID()+"/"+Consts.GAME_ID+"/"+datetime.format(new Date())+"/"+strServerId+"/"+MD5.CMD5("aloginWinnerconnect|"+appPrefs.getUserID()+"|"+Consts.GAME_ID+"|"+datetime.format(new Date())+"|SECRET_KEY_PLACEHOLDER");
				Consts.Log("URL MORE ISHOW: "+strMoreUrl);
			}
		}
		else{
			strMoreUrl = Consts.URL_MORE+appPrefs.getUserID()+"/"+Consts.GAME_ID+"/"+datetime.format(new Date())+"/"+MD5.CMD5("aloginWinnerconnect|"+appPrefs.getUserID()+"|"+Consts.GAME_ID+"|"+datetime.format(new Date())+"|SECRET_KEY_PLACEHOLDER");
			Consts.Log("URL MORE: "+strMoreUrl);
		}

		// Resize window (only for webview dialog need)
		this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Set background
		mFbBg = (FrameLayout) findViewById(getResId("mFbBg", "id"));

		// mFbBg is later sized to the display's full pixel width and height read here.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


		int popupWidthScreen = displaymetrics.widthPixels;
		int popupHeightScreen = displaymetrics.heightPixels;		
		
		Typeface typeFaceFont;
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}
		else{
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		}	
		
		TextView mTvHeader = (TextView) findViewById(getResId("mTvHeader","id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);
		
		// The params type has to match mFbBg's parent, so every one of the four layouts must place
		// mFbBg inside a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				popupWidthScreen, popupHeightScreen);

		mFbBg.setLayoutParams(params);

		mBtClose = (Button) findViewById(getResId("mBtClose", "id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is a static field and may be null when no caller registered one.
				if (LoginSDKListener.mTopupMallListener != null) {
					LoginSDKListener.mTopupMallListener.onClose();
				}
				finish();
			}
		});
		
		mIvRefresh = (ImageView) findViewById(getResId("mIvRefresh", "id"));
		mIvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click handlers already run on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						mWebView.stopLoading();
						// strFreshUrl is the last page whose load started; it is an empty string
						// until the first page starts.
						mWebView.loadUrl(strFreshUrl);
					}
				});
			}
		});
				
		mBtBack = (Button) findViewById(getResId("mBtBack", "id"));
		mBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mWebView.stopLoading();
						mWebView.goBack();
						// Forward is enabled by any Back press and is never disabled again after
						// onCreate, just as Back stays enabled once set.
						mBtForward.setEnabled(true);
					}
				});
			}
		});
		
		mBtForward = (Button) findViewById(getResId("mBtForward", "id"));
		mBtForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						mWebView.stopLoading();
						mWebView.goForward();
					}
				});						
			}
		});
		
		mBtHome = (Button) findViewById(getResId("mBtHome", "id"));
		mBtHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
							
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						mWebView.stopLoading();
						mWebView.loadUrl(strMoreUrl);
					}
				});					
			}
		});
		
		// Both start disabled: onPageStarted enables Back, and pressing Back enables Forward.
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);
		
		mPbProgress = (ProgressBar) findViewById(getResId("mPbProgress","id"));			
		
		
		// Replaces the WebView's default user agent, so pages see a desktop browser identity
		// instead of a mobile one.
		String newUA= "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		
		mWebView = (WebView) findViewById(getResId("mWvWebView", "id"));
		
		WebSettings webSettings = mWebView.getSettings();		
		webSettings.setUserAgentString(newUA);
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		// Zoom
		webSettings.setLoadWithOverviewMode(true);
		// Together with overview mode, this lays pages out at their own viewport width and zooms
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
	        	        	        	
	        	// The bar shows for any progress below 100 and hides at 100, so it reappears on
	        	// each new load.
	        	if (progress == 100) {//Stop	
	        		mPbProgress.setVisibility(View.GONE);
				} else {// Start
					mPbProgress.setVisibility(View.VISIBLE);
				}
	        }
	    });

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				strFreshUrl = url;
				// Any started page other than the exact home URL enables Back; loading home again
				// does not disable it.
				if(!url.equals(strMoreUrl))
				{
					mBtBack.setEnabled(true);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

				Log.e(TAG, "onReceivedSslError");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				AlertDialog alertDialog = builder.create();
				String message = "Certificate error.";
				switch (error.getPrimaryError()) {
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
				}

				alertDialog.setTitle("SSL Certificate Error");
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK", "Button ok pressed");
						handler.cancel();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK", "Button cancel pressed");
						handler.cancel();
						finish();
					}
				});
				alertDialog.show();
			}
		});	
		  
		// Already on the UI thread, so this runs at once; it comes after both clients are set, so
		// the first load updates the progress bar and strFreshUrl.
		runOnUiThread(new Runnable(){
				@Override
				public void run() {				
           					
					mWebView.loadUrl(strMoreUrl);		                                      
				}
		});
		
	}
}
