/*
 * Shows a full-screen in-app browser that loads a page at Consts.URL_WEB_OTP for the user and app
 * version passed in the intent. onCreate picks a layout and font from the theme and tablet check,
 * and wires the close, refresh, back, forward and home controls to one WebView. It then loads a
 * URL whose query holds the version, account, phone number and platform, plus an MD5 checksum. The
 * page client records each started URL for refresh and rebuilds the same URL to decide when back
 * becomes enabled. On any SSL error it cancels the load and offers only closing the screen.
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

import java.net.URL;

public class OTPActivity extends Activity {
	private final String TAG = "OTPActivity";

	Context mContext;

	private Button mBtClose, mBtBack, mBtForward, mBtHome;
	private ImageView mIvRefresh;
	private FrameLayout mFbBg;
	private WebView mWebView;
	private ProgressBar mPbProgress;

	/**
	 * Last URL whose load began, set in onPageStarted and reloaded by the refresh icon; it keeps
	 * its initial value until the first page starts.
	 */
	private String strFreshUrl = "";

	/**
	 * Both are read from the intent in onCreate and used in both URL builds. A missing extra
	 * leaves null, which string concatenation writes as the text null in the query and in the
	 * hashed text.
	 */
	String strUserId, strAppVersion;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
		}

		// Four layouts are possible: the theme picks the thaiplay or default family, then the
		// tablet check picks the tablet variant, and each is resolved by name through
		// Consts.getResId.
		if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
			if (Consts.isTablet(this)) {
				setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog_tablet_thaiplay", "layout"));
			} else {
				setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog_thaiplay", "layout"));
			}
		} else {
			if (Consts.isTablet(this)) {
				setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog_tablet", "layout"));
			} else {
				setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog", "layout"));
			}
		}

		mContext = OTPActivity.this;
		
		Consts.setUpSystem(OTPActivity.this);

		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

		mFbBg = (FrameLayout) findViewById(Consts.getResId(this, "mFbBg", "id"));

		Intent intent = getIntent();

		strUserId = intent.getStringExtra(Consts.KEY_USER_ID);
		strAppVersion = intent.getStringExtra(Consts.KEY_APP_VERSION);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// Full display size in pixels, applied below to mFbBg so the framed content spans the
		// whole screen.
		int popupWidthScreen = displaymetrics.widthPixels;
		int popupHeightScreen = displaymetrics.heightPixels;

		Typeface typeFaceFont;

		if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		} else {
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		}
		
		// The header shows Consts.GAME_NAME in the theme's font.
		TextView mTvHeader = (TextView) findViewById(Consts.getResId(this, "mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);

		// Set Custom Dialog Style
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupWidthScreen, popupHeightScreen);
		mFbBg.setLayoutParams(params);

		mBtClose = (Button) findViewById(Consts.getResId(this, "mBtClose", "id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mIvRefresh = (ImageView) findViewById(Consts.getResId(this, "mIvRefresh", "id"));
		mIvRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OTPActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						// Reloads the last started URL rather than the first one, so refresh stays
						// on the page the user reached; stopLoading first drops any load still in
						// progress.
						mWebView.loadUrl(strFreshUrl);
					}
				});
			}
		});

		mBtBack = (Button) findViewById(Consts.getResId(this, "mBtBack", "id"));
		mBtBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OTPActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						mWebView.goBack();
						// Forward becomes enabled only after a back press, and no code here
						// disables back or forward again.
						mBtForward.setEnabled(true);
					}
				});
			}
		});

		mBtForward = (Button) findViewById(Consts.getResId(this, "mBtForward", "id"));
		mBtForward.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OTPActivity.this.runOnUiThread(new Runnable() {
					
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
				OTPActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						mWebView.stopLoading();
						// Home goes to Consts.URL_INFO, not back to the page that was loaded
						// first.
						mWebView.loadUrl(Consts.URL_INFO);
					}
				});
			}
		});
		
		// Both start disabled; onPageStarted enables back once a different page starts.
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);

		mPbProgress = (ProgressBar) findViewById(Consts.getResId(this, "mPbProgress", "id"));

		// Every request from this WebView carries this fixed desktop Firefox user agent instead of
		// the WebView default.
		String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		
		mWebView = (WebView) findViewById(Consts.getResId(this, "mWvWebView", "id"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUserAgentString(newUA);
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Wide viewport with overview mode makes pages load zoomed out to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The bar shows while a page loads and hides once progress reaches 100.
				if (progress == 100) {
					mPbProgress.setVisibility(View.GONE);
				} else {
					mPbProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every link itself, rather than handing it
				// to another app.
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				try {
					
					// Set before the URL is rebuilt, so refresh still works even if the rebuild
					// below throws.
					strFreshUrl = url;
					
					// A null phone number becomes an empty string, so the replace calls below
					// cannot hit null.
					String strPhoneNumber = Consts.getPhoneNumber(OTPActivity.this) == null ? "" : Consts.getPhoneNumber(OTPActivity.this);
					
					// Same construction as the first load. Example: version 1.2, user u1 and phone
					// +6681 give &version=1.2&acc_code=u1&phone_number=6681&platform=Android, and
					// chksum is the MD5 of 1.2u16681Android followed by the constant key; the plus
					// is stripped from both the parameter and the hashed text.
					URL otpUrl = new URL(Consts.URL_WEB_OTP +
							"?cmd=" + 
							"&version=" + strAppVersion + 
							"&acc_code=" + strUserId +
							"&phone_number=" + strPhoneNumber.replace("+", "") +
							"&platform=Android" +
							"&chksum=" + MD5.CMD5(strAppVersion + strUserId + strPhoneNumber.replace("+", "") + "Android" + "OTP_SECRET_KEY_PLACEHOLDER")
					);
					
					Consts.Log("OTP URL: "+otpUrl.toString());
					
					// Any page other than the initial OTP page can be navigated back from
					if(!url.equals(otpUrl.toString())) {
						mBtBack.setEnabled(true);
					}
				} catch (Exception e) {
					// A malformed base URL or any failure in MD5 is only printed; strFreshUrl was
					// already updated.
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Log.e(TAG, "onReceivedSslError");

				// The dialog uses the activity as its context, so it shows over this screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final AlertDialog alertDialog = builder.create();

				String message = "Certificate error.";

				// Primary errors not listed here keep the generic message.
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

				// cancel() refuses the certificate and stops the load; the dialog only explains
				// the reason, and its OK button closes the screen.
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
		
		// onCreate already runs on the UI thread, so this runnable runs at once, after both
		// clients are set, and onPageStarted therefore sees the first load.
		runOnUiThread(new Runnable() {
			
			public void run() {
				try {
		
					String strPhoneNumber = Consts.getPhoneNumber(OTPActivity.this) == null ? "" : Consts.getPhoneNumber(OTPActivity.this);
					
					URL url = new URL(Consts.URL_WEB_OTP +
							"?cmd=" + 
							"&version=" + strAppVersion + 
							"&acc_code=" + strUserId +
							"&phone_number=" + strPhoneNumber.replace("+", "") +
							"&platform=Android" +
							"&chksum=" + MD5.CMD5(strAppVersion + strUserId + strPhoneNumber.replace("+", "") + "Android" + "OTP_SECRET_KEY_PLACEHOLDER")
					);
					
					Consts.Log("OTP URL: "+url.toString());
					mWebView.loadUrl(url.toString());
				} catch (Exception e) {
					// If building the URL fails, nothing is loaded and only the stack trace is
					// printed.
					e.printStackTrace();
				}
			}
		});
	}
}
