package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Dialog that signs in on the Twitter sign-in page (the settings' "URLTwitterSignIn"), which sends
 * the browser back to CALLBACK_URL with the user's id, token and screen name; the account then
 * goes to the social login of the login screen.
 */
public class TwitterLoginActivity extends Dialog {
	public static final String CALLBACK_URL = "loginsdk-twitter://callback";

	public TwitterLoginActivity(Context mContext, Activity mActivity) {
		super(mContext);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView mWebView = new WebView(mContext);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL loads in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// Dismissed first, so the dialog closes on success and failure alike.
				dismiss();
				Uri uri = Uri.parse(url);
				// Needs both user_id and oauth_token; screen_name may be null.
				if (uri.getQueryParameter("user_id") != null && uri.getQueryParameter("oauth_token") != null) {
					// The "tw@" prefix keeps Twitter ids apart from "fb@" Facebook ids.
					PageFragment.LoginSocial("tw@" + uri.getQueryParameter("user_id"), uri.getQueryParameter("oauth_token"), AccountType.ACCOUNT_TYPE_TWITTER, "", uri.getQueryParameter("screen_name"), "");
				} else if (LoginSDKListener.mLoginListener != null) {
					LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.TRUE, AccountType.ACCOUNT_TYPE_TWITTER, "", "", "", "", "", ""));
				}
				return true;
			}
		});
		setContentView(mWebView);
		// Applied after setContentView so the dialog fills the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		try {
			String strSignInUrl = new JSONObject(Consts.setupUrl(mContext)).getString("URLTwitterSignIn");
			// The callback URL is encoded because it travels as a query value.
			mWebView.loadUrl(strSignInUrl + "?callback=" + Uri.encode(CALLBACK_URL));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
