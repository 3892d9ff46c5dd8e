/*
 * Shows a full-screen in-app browser for the URL passed in the launching intent's "url" extra,
 * with close, refresh, back, forward and home controls all driving one WebView. onCreate picks a
 * tablet or phone layout, sizes the background frame to the display, wires the buttons, configures
 * the WebView and its two clients, and only then loads the start URL. The page-start callback is
 * the shared point of state: it stores the current URL in strFreshUrl, which refresh reloads, and
 * enables back once any other page starts. A certificate error cancels that load and shows a
 * dialog whose OK button closes the whole activity.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class WebActivity extends Activity {
private final String TAG = "WebActivity";
	
	private WebView mWebView;
	private ProgressBar mPbProgress;
	private Button mBtBack, mBtForward, mBtClose,mBtHome;
	private ImageView mIvRefresh;
	private AppPreferences appPrefs;
	private FrameLayout mFbBg;

	/**
	 * Updated on every page start by onPageStarted; the refresh button reloads whatever value it
	 * holds at that moment.
	 */
	private String strFreshUrl = "";
	/**
	 * Start URL from the intent; home reloads it, and onPageStarted compares against it to decide
	 * when back becomes enabled.
	 */
	private String strUrl = "";

	private SimpleDateFormat datetime;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this step has to stay above the layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The theme is applied only on API 14 and above, passing the name
		// "Theme_DeviceDefault_Light" and type "style" to Consts.getResId.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	           super.setTheme(Consts.getResId(this,"Theme_DeviceDefault_Light",
						"style"));
	          }

		if(Consts.isTablet(WebActivity.this)) {
			setContentView(Consts.getResId(WebActivity.this,"custom_web_oauth_login_dialog_tablet",
		             "layout"));
		} else {
			setContentView(Consts.getResId(WebActivity.this,"custom_web_oauth_login_dialog",
		             "layout"));
		}
		
		mContext = this;
		
		Consts.setUpSystem(this);
		
		datetime = new SimpleDateFormat("yyyyMMdd");
		
		appPrefs = new AppPreferences(this);

		// Precondition: the launching intent must carry a "url" string extra; without it
		// getStringExtra returns null and the toString call throws.
		strUrl=getIntent().getStringExtra("url").toString();
		Consts.Log("NOTICES URL: " + strUrl);

		mFbBg = (FrameLayout) findViewById(Consts.getResId(WebActivity.this,"mFbBg",
                "id"));

		// The display's pixel size makes the background frame fill the screen, for example a
		// 1080x1920 display gives a 1080x1920 frame.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int popupWidthScreen = displaymetrics.widthPixels;
		int popupHeightScreen = displaymetrics.heightPixels;
		
		Typeface typeFaceFont =  Typeface.createFromAsset(getAssets(),"fonts/RSU_BOLD.ttf");
		TextView mTvHeader = (TextView)findViewById(Consts.getResId(WebActivity.this,"mTvHeader",
                "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				popupWidthScreen, popupHeightScreen);
		
		mFbBg.setLayoutParams(params);

		// Close button
		mBtClose = (Button) findViewById(Consts.getResId(WebActivity.this,"mBtClose",
                "id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Refresh button
		mIvRefresh = (ImageView) findViewById(Consts.getResId(WebActivity.this,"mIvRefresh",
                "id"));
		mIvRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks already arrive on the UI thread, so runOnUiThread runs this body at once.
				runOnUiThread(new Runnable() {
					public void run() {
						 // Stopping first keeps a load that is still in progress from racing the
						 // reload.
						 mWebView.stopLoading();
						 mWebView.loadUrl(strFreshUrl);
					}
				});
			}
		});

		// Back button
		mBtBack = (Button) findViewById(Consts.getResId(WebActivity.this,"mBtBack",
                "id"));
		mBtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					public void run() {
						 mWebView.stopLoading(); 
						 mWebView.goBack();
						 // Forward is enabled after any back press, whether or not there was
						 // history; this class never disables it again.
						 mBtForward.setEnabled(true);
					}
				});
			}
		});

		// Forward button
		mBtForward = (Button) findViewById(Consts.getResId(WebActivity.this,"mBtForward",
                "id"));
		mBtForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					public void run() {
						 mWebView.stopLoading(); 
						 mWebView.goForward();
					}
				});
			}
		});
		
		// Home button
		mBtHome = (Button) findViewById(Consts.getResId(WebActivity.this,"mBtHome",
                "id"));
		mBtHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					public void run() {
						 mWebView.stopLoading(); 
						 mWebView.loadUrl(strUrl);
					}
				});
			}
		});

		
		// Navigation buttons start disabled
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);

		// Progress
		mPbProgress = (ProgressBar) findViewById(Consts.getResId(WebActivity.this,"mPbProgress",
                "id"));

		// Fixed user-agent string that replaces the WebView default for every request this view
		// makes.
		String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

		mWebView = (WebView) findViewById(Consts.getResId(WebActivity.this,"mWvWebView",
                "id"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUserAgentString(newUA);
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	    
	    mWebView.setWebChromeClient(new WebChromeClient() {  
	        public void onProgressChanged(WebView view, int progress) {  
	        	// The bar stays visible while progress is 0 to 99 and is hidden only once it
	        	// reaches 100.
	        	if(progress == 100) {
	        		mPbProgress.setVisibility(View.GONE);
	        	} else {
	        		mPbProgress.setVisibility(View.VISIBLE);
	        	}
	        }  
	    }); 
	    
	    mWebView.setWebViewClient(new WebViewClient() {

			// Returning false keeps every link inside this WebView rather than handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Example: starting at strUrl A and tapping a link to B sets strFreshUrl to B and
				// enables back; returning to A later leaves back enabled.
				strFreshUrl = url;
				if (!url.equals(strUrl)) {
					mBtBack.setEnabled(true);
				}
			}

			@Override
		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		        Log.e(TAG, "onReceivedSslError");
		        // The failing load is cancelled before the dialog appears; the handler is never
		        // told to proceed, so the page does not load.
		        handler.cancel();
		        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        AlertDialog alertDialog = builder.create();
		        String message = "Certificate error.";
		        // Primary errors not listed below keep the generic "Certificate error." text.
		        switch (error.getPrimaryError()) {
		            case SslError.SSL_NOTYETVALID:
		                message = "The certificate is not yet valid.";
		                break;
		            case SslError.SSL_EXPIRED:
		                message = "The certificate has expired.";
		                break;
		            case SslError.SSL_IDMISMATCH:
		                message = "The certificate Hostname mismatch.";
		                break;
		            case SslError.SSL_UNTRUSTED:
		                message = "The certificate authority is not trusted.";
		                break;
		        }
		        alertDialog.setTitle("SSL Certificate Error");
		        alertDialog.setMessage(message);
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	Log.d("CHECK", "Button ok pressed");

		                // OK closes the whole activity, not just the dialog, so the browser ends
		                // on any certificate error.
		                WebActivity.this.finish();
		            }
		        });
		        alertDialog.show();
		    }
		    
		});

		// The first load is issued after both clients are set, so its onPageStarted is seen;
		// onCreate is on the UI thread, so this runs immediately.
		runOnUiThread(new Runnable() {
			public void run() {
				 mWebView.loadUrl(strUrl);
			}
		});
	}
}
