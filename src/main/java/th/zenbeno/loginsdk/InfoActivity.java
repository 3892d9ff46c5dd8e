/*
 * Shows a full-screen in-app browser that opens on Consts.URL_INFO, with a header showing the game
 * name and close, back, forward, home and refresh controls. onCreate picks one of four layouts by
 * theme and tablet check, sizes the root frame to the display, wires the controls, configures the
 * WebView and only then loads the info page. The WebViewClient records each URL that starts
 * loading in strFreshUrl, so refresh reloads the current page, and it enables Back once a page
 * other than the info URL starts. An SSL error cancels the load and shows a dialog whose OK button
 * finishes the activity.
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

public class InfoActivity extends Activity{
	Context mContext;
	private final String TAG = "InfoActivity";
	private WebView mWebView;
	
	private Button mBtClose, mBtBack, mBtForward, mBtHome;
	private ImageView mIvRefresh;
	private ProgressBar mPbProgress;
	private FrameLayout mFbBg;
	
	private String strFreshUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Both window features must be requested before setContentView, because Android refuses
		// requestFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The theme is set before any layout is inflated so the views pick it up; the style is
		// looked up by its name rather than through an R constant.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    super.setTheme(Consts.getResId(InfoActivity.this, "Theme_DeviceDefault_Light", "style"));
		
		// Theme and device form choose between four layouts, so each layout must define every id
		// looked up below, or findViewById returns null and the next call on that view throws.
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			if(Consts.isTablet(InfoActivity.this)){
				setContentView(Consts.getResId(InfoActivity.this, "custom_web_oauth_login_dialog_tablet_thaiplay", "layout"));
			}else{
				setContentView(Consts.getResId(InfoActivity.this, "custom_web_oauth_login_dialog_thaiplay", "layout"));
			}
		}else{
			if(Consts.isTablet(InfoActivity.this)){
				setContentView(Consts.getResId(InfoActivity.this, "custom_web_oauth_login_dialog_tablet", "layout"));
			}else{
				setContentView(Consts.getResId(InfoActivity.this, "custom_web_oauth_login_dialog", "layout"));
			}
		}
		
		// mContext is kept so the SSL error dialog in the WebViewClient can be built against this
		// activity.
		mContext = this;
		Consts.setUpSystem(mContext);
		
		mFbBg = (FrameLayout) findViewById(Consts.getResId(InfoActivity.this, "mFbBg", "id"));
		// ========== Set Screen Size First ==========//
		// //////////Getting window sizes //////////////////////////////////
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The frame is sized to the full display in pixels; for example, a 1080 by 1920 screen
		// gives params of 1080 by 1920. These are RelativeLayout params, so mFbBg is expected to
		// sit inside a RelativeLayout.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int popupWidthScreen = displaymetrics.widthPixels;
		int popupHeightScreen = displaymetrics.heightPixels;

		Typeface typeFaceFont;
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY))
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		else
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		TextView mTvHeader = (TextView)findViewById(Consts.getResId(InfoActivity.this, "mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (popupWidthScreen, popupHeightScreen);
		mFbBg.setLayoutParams(params);
		
		mBtClose = (Button) findViewById(Consts.getResId(InfoActivity.this, "mBtClose", "id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				InfoActivity.this.finish();
			}
		});
		
		mIvRefresh = (ImageView) findViewById(Consts.getResId(InfoActivity.this, "mIvRefresh", "id"));
		mIvRefresh.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Click callbacks already run on the UI thread, so runOnUiThread runs this
				// Runnable at once.
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						mWebView.stopLoading();
						// strFreshUrl holds the URL of the page that most recently started
						// loading, as set in onPageStarted.
						mWebView.loadUrl(strFreshUrl);
					}
				});
			}
		});
		
		mBtBack = (Button) findViewById(Consts.getResId(InfoActivity.this, "mBtBack", "id"));
		mBtBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						mWebView.stopLoading();
						mWebView.goBack();
						
						// After going back there is a page ahead in history, so Forward is enabled
						// here; it starts out disabled in onCreate.
						mBtForward.setEnabled(true);
					}
				});
			}
		});
		
		mBtForward = (Button) findViewById(Consts.getResId(InfoActivity.this, "mBtForward", "id"));
		mBtForward.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						mWebView.stopLoading();
						mWebView.goForward();
					}
				});
			}
		});
		
		mBtHome = (Button) findViewById(Consts.getResId(InfoActivity.this, "mBtHome", "id"));
		mBtHome.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						mWebView.stopLoading();
						// Home reloads the info URL, and onPageStarted does not enable Back for
						// that exact URL.
						mWebView.loadUrl(Consts.URL_INFO);
					}
				});
			}
		});
		
		// The WebView has no history yet, so both navigation buttons start disabled.
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);
		
		mPbProgress = (ProgressBar) findViewById(Consts.getResId(InfoActivity.this, "mPbProgress", "id"));
		
		// A fixed desktop browser user-agent replaces the WebView default, so servers see a
		// desktop browser rather than a mobile one.
		String newUA= "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		mWebView = (WebView)findViewById(Consts.getResId(InfoActivity.this, "mWvWebView", "id"));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUserAgentString(newUA);
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Overview mode together with a wide viewport scales the page to fit the screen width, and
		// zoom support lets the user enlarge it.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress){
				// The bar is hidden only when progress reaches 100; any lower value shows it
				// again, so it reappears at the start of each new load.
				if(newProgress==100)
					mPbProgress.setVisibility(View.GONE);//make progressbar disappear
				else
					mPbProgress.setVisibility(View.VISIBLE);
				
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning false lets this WebView load every link itself instead of handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			} 
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				strFreshUrl = url;
				// The match is an exact string comparison, so a redirect or an extra trailing
				// slash on the info URL counts as a different page and enables Back.
				if(!url.equals(Consts.URL_INFO)){
					mBtBack.setEnabled(true);
				}
			}
			
			@Override
			  public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			    Log.e(TAG, "onReceivedSslError");
			    // The pending load is cancelled before the dialog appears, so the page behind the
			    // bad certificate is not shown.
			    handler.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			      AlertDialog alertDialog = builder.create();
			      String message = "Certificate error.";
			      // Only the primary error is mapped to a message; any other code keeps the
			      // generic text.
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
			          InfoActivity.this.finish();
			        }
			      });
			      alertDialog.show();
			    }
			
		});
		
		// onCreate runs on the UI thread, so this load starts at once; it comes last so that both
		// clients are attached before the first page starts.
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				mWebView.loadUrl(Consts.URL_INFO);
			}
		});
		
	}
}
