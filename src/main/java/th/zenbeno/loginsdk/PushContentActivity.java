/*
 * Shows a full-screen in-app browser for a URL and a header message passed as the intent extras
 * url and message. The close button and the system back key both bring the app's own launch
 * activity to the front and finish this screen. As a result, WebView history is walked only
 * through the on-screen back and forward buttons. The page client records the last started URL for
 * refresh and enables back once any page other than the passed URL starts. On an SSL error it
 * cancels the load and shows a dialog that closes the screen.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PushContentActivity extends Activity {
	private final String TAG = "WebActivity";

	Context mContext;

	private Button mBtClose, mBtBack, mBtForward, mBtHome;
	private ImageView mIvRefresh;
	private FrameLayout mFbBg;
	private WebView mWebView;
	private ProgressBar mPbProgress;

	/**
	 * Last URL whose load began, set in onPageStarted and reloaded by the refresh icon.
	 */
	private String strFreshUrl = "";

	/**
	 * The start page from the url extra, which is also the home target and the reference for
	 * enabling back; it stays at its initial value when the extra is absent.
	 */
	private String strUrl = "";
	/**
	 * The header text, taken from the message extra.
	 */
	private String strMessage = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
		}

		// Only the tablet check picks the layout here; there is no theme branch, and the font
		// below is always RSU_BOLD.
		if (Consts.isTablet(this)) {
			setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog_tablet", "layout"));
		} else {
			setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog", "layout"));
		}
		
		mContext = PushContentActivity.this;
		
		Consts.setUpSystem(PushContentActivity.this);

		Intent intent = getIntent();
		
		// The hasExtra checks keep the initial field values when an extra is not supplied.
		if (intent.hasExtra("url")) {
			strUrl = intent.getStringExtra("url").toString();
		}
		if(intent.hasExtra("message")) {
			strMessage = intent.getStringExtra("message").toString();
		}
		
		Consts.Log("URL: " + strUrl);
		
		Consts.Log("MESSAGE: " + strMessage);
		
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		mFbBg = (FrameLayout) findViewById(Consts.getResId(this, "mFbBg", "id"));
		
		DisplayMetrics displaymetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Full display size in pixels, applied to mFbBg so the framed content spans the whole
		// screen.
		int popupWidthScreen = displaymetrics.widthPixels;
		int popupHeightScreen = displaymetrics.heightPixels;

		// set Font
		Typeface typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		
		TextView mTvHeader = (TextView) findViewById(Consts.getResId(this, "mTvHeader", "id"));
		mTvHeader.setText(strMessage);
		mTvHeader.setTypeface(typeFaceFont);

		// Set Custom Dialog Style
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupWidthScreen, popupHeightScreen);
		mFbBg.setLayoutParams(params);

		mBtClose = (Button) findViewById(Consts.getResId(this, "mBtClose", "id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// This is the launcher intent for the app's own package.
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that activity
				// forward instead of stacking a new one.
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());

			  	launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			  	startActivity(launchIntent);
			  	finish();
			}
		});

		mIvRefresh = (ImageView) findViewById(Consts.getResId(this, "mIvRefresh", "id"));
		mIvRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PushContentActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						// Reloads the page the user reached, not the passed URL.
						mWebView.loadUrl(strFreshUrl);
					}
				});
			}
		});

		mBtBack = (Button) findViewById(Consts.getResId(this, "mBtBack", "id"));
		mBtBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PushContentActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						mWebView.goBack();
						// Forward becomes enabled only after a back press, and nothing here
						// disables either button again.
						mBtForward.setEnabled(true);
					}
				});
			}
		});

		mBtForward = (Button) findViewById(Consts.getResId(this, "mBtForward", "id"));
		mBtForward.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PushContentActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						mWebView.goForward();
					}
				});
			}
		});

		mBtHome = (Button) findViewById(Consts.getResId(this, "mBtHome", "id"));
		mBtHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PushContentActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						// Home returns to the URL passed in the intent.
						mWebView.loadUrl(strUrl);
					}
				});
			}
		});
		
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);

		mPbProgress = (ProgressBar) findViewById(Consts.getResId(this, "mPbProgress", "id"));

		// A fixed desktop Firefox user agent replaces the WebView default for every request.
		String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		
		mWebView = (WebView) findViewById(Consts.getResId(this, "mWvWebView", "id"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUserAgentString(newUA);
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		// Unlike the OTP screen, this turns on the built-in zoom controls rather than only zoom
		// support.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					mPbProgress.setVisibility(View.GONE);
				} else {
					mPbProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView.
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				strFreshUrl = url;
				
				// This is an exact text comparison with the passed URL; any other started URL
				// enables back.
				if(!url.equals(strUrl)) {
					mBtBack.setEnabled(true);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Log.e(TAG, "onReceivedSslError");

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final AlertDialog alertDialog = builder.create();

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
				default:
					break;
				}

				// cancel() refuses the certificate and stops the load, and OK on the dialog closes
				// the screen.
				handler.cancel();

				alertDialog.setTitle("SSL Certificate Error");
				alertDialog.setMessage(message);

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK", "Button ok pressed");
						finish();
					}
				});

				alertDialog.show();

			}

		});
		
		runOnUiThread(new Runnable() {
			
			public void run() {
				// Runs at once because onCreate is already on the UI thread, after both clients
				// are set.
				mWebView.loadUrl(strUrl);
			}
			
		});
	}
	
	/**
	 * This replaces the default back behaviour with the same relaunch as the close button, and
	 * super is not called. The system back key therefore never steps through WebView history.
	 */
	public void onBackPressed() {
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());

	  	launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

	  	startActivity(launchIntent);
	  	finish();
	}
}
