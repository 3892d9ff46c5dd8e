/*
 * Shows one page of a paged login screen, chosen by position in Consts.listLogin: a Facebook,
 * Google or Twitter page, a guest page, or an account page with login and registration forms.
 * Button handlers check input locally, build a JSON body and start one of three AsyncTasks. Each
 * task POSTs the body, rebuilds the expected SKey with MD5.CMD5 from Consts.SECRET_KEY, the user
 * id and an optional timeline, saves state through AppPreferences and reports a Result to
 * LoginSDKListener. Static fields (context, activity, preferences, login button,
 * remembered-account lists, the connection message) are shared so the static tasks and LoginSocial
 * can reach them, so onCreate must run before any of them. When account sharing is enabled,
 * remembered accounts live in a file under Consts.CATCH_DIR encoded with AES256Cipher; checkFile
 * reads it to prefill the form and writeTextFile rewrites it after a remembered login.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.invitefb.Utils;
import th.zenbeno.loginsdk.manko.LoginGoogle;

/**
 * One fragment per pager page. Every lifecycle method and every handler reads Consts.listLogin at
 * intPosition, so that list must already hold an entry at that index when the fragment is created
 * and for as long as it lives; an out-of-range index throws from the first get call.
 */
@SuppressLint("SimpleDateFormat")
public class PageFragment extends Fragment {
	private static final String TAG = "PageFragment";
	/**
	 * Name of the reply field that carries the server's check value; each onPostExecute compares
	 * it with the value computed locally before accepting a login, guest login or registration.
	 */
	static final  String S_KEY = "SKey";
	/**
	 * Name of the reply field that selects the check. When it is present with a non-blank value
	 * the expected SKey includes it; otherwise the older check over the user id alone is used.
	 */
	static final String TIME_LINE = "timeline";
	
	/**
	 * Index into Consts.listLogin, read from the arguments in onCreate; it selects the page type,
	 * layout, URLs and hints.
	 */
	private int intPosition;
	private static final String POSITION = "position";
	/**
	 * Static so the static CallWebServerLogin and CallWebServerGuest can re-enable it. Each
	 * account page assigns it in onCreateView, so with several account pages it holds the button
	 * of whichever page built its view last.
	 */
	static Button mBtLogin;
	/**
	 * Set in onCreate and shared with the static tasks, which show alerts on it and finish it when
	 * a call completes.
	 */
	static Activity mActivity;
	Typeface typeFaceFont;
	/**
	 * Upper bound for the user id, 50 when the entry's strAccountIs is "email" and 12 otherwise.
	 * It feeds the input length filters, both form validations and the "XXX" slot in the length
	 * message, so it must be set before setLanguage runs.
	 */
	int intUserNameLenght = 0;
	/**
	 * Root view returned by onCreateView. Every branch assigns it, including the hidden
	 * placeholder views of the Google and Twitter pages under other themes.
	 */
	View fragmentLayout;
	
	// REGIS
	final static String REGIS_USER_ID 	= "userid";
	/**
	 * These field names are read from registration, login and guest replies alike: the user id,
	 * the result code compared with "1101", and the text shown to the user.
	 */
	final static String REGIS_CODE 		= "code";
	final static String REGIS_MESSAGE 	= "message";
	
	/**
	 * The validation messages below start empty and are filled only by setLanguage. If
	 * Consts.LANGUAGE matches none of its five branches they stay empty and the toasts show no
	 * text.
	 */
	String strNotificationUserIdDifferentPassword = "";
	
	String strNotificationPasswordExiteConfirmPassword = "";
	
	String strNotificationEnterUserId = "";
	
	String strNotificationEnterPassword = "";
	
	String strNotificationLengthUserId = "";
	
	String strNotificationLengthPassword = "";
	
	String strNotificationWinnerVipPassword = "";

	String strNotificationRegisEmail = "";
	
	/**
	 * Static because the static tasks show it when the response code is not HTTP_OK or when
	 * parsing throws. It holds the text from the most recent setLanguage call on any page.
	 */
	static String strNotificationCannotConnectInternet = "";
	
	/**
	 * Registration URL of this entry. When it is blank the register toggle is hidden, so the
	 * registration form cannot be reached.
	 */
	String strUrlRegis = "";
	String strAccountType = "";
	/**
	 * The registration task is an inner instance class because it touches this page's mBtRegis and
	 * getActivity(). The login and guest tasks are static so LoginSocial, which is static, can
	 * start a login without a fragment instance.
	 */
	CallWebServerRegis callWebServerRegis = null;
	static CallWebServerLogin callWebServerLogin = null;
	static CallWebServerGuest callWebServerGuest = null;
	
	/**
	 * Static copy of the activity context, set in onCreate. It is used by the static tasks,
	 * alertMessage and LoginSocial, all of which fail if no page has been created yet.
	 */
	static Context mContext;
	
	
	TextView 		mTvHeader, mTvFacebook, mTvGoogle, mTvTwitter, mTvForgotPassword, mTvRemember;
	
	EditText   		mEtUserIdRegis, 	mEtUserIdLogin,
					mEtPasswordRegis, 	mEtPasswordLogin,
					mEtConfirmPasswordRegis,
					mEtEmailRegis;
	
	ToggleButton 	mTgRemember, mTgLogin, mTgRegis;
	Button 			mBtLoginFacebook, mBtLoginGoogle, mBtLoginTwitter, mBtRegis, mBtGuest;
	ImageView 		imgIconFacebook;
	ImageView 		mIvClearUserIdLogin, mIvClearPasswordLogin, // Clear Login Users
					mIvClearUserIdRegis, mIvClearPasswordRegis, // Clear Regis Users
					mIvClearConfirmPasswordRegis, mIvClearEmailRegis;					
	ScrollView 		mSvRegis, mSvLogin;
	LinearLayout 	mLlEmailRegis;
	
	WebView 		mWvGuest;
	
	/**
	 * Preferences wrapper shared by all three tasks for the login status, user id, password and
	 * remembered-account values they save.
	 */
	static AppPreferences appPrefs; 
	
	/**
	 * Name of the remembered-accounts file at rest. It is built from MD5.CMD5 of a fixed string,
	 * so it is the same on every run. checkFile renames the file to the .txt name only while
	 * reading it and then renames it back.
	 */
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";
	
	/**
	 * Keys made of username followed by user type, for example "user01" with type "X" gives
	 * "user01X". Login uses them to tell whether an account is already stored. checkFile adds a
	 * key before checking the entry's checksum, so this list can hold keys that have no matching
	 * listRemember entry.
	 */
	static ArrayList<String> 		listCheckRemember;
	/**
	 * Remembered accounts with their plain passwords in memory. The file copy is encoded by
	 * writeTextFile. The list is null until checkFile loads a valid file or a remembered login
	 * creates it.
	 */
	static ArrayList<RememberObject> 	listRemember;
	
	/**
	 * The only place intPosition is stored. Because the index is in the argument bundle, the
	 * platform restores it when it recreates the fragment, and onCreate reads it back from there.
	 */
	public static PageFragment newInstance(int position) {
		PageFragment f = new PageFragment();
		Bundle b = new Bundle();
		b.putInt(POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the static context, activity and preferences, reads the page index and loads the
	 * typeface. onCreateView, every click handler and the static tasks rely on these being set
	 * first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("LOGIN SDK", Consts.SDK_VERSION);
		
		mContext = getActivity();
		mActivity = getActivity();
		appPrefs = new AppPreferences(mContext);
		// getArguments() is null for a fragment not built through newInstance, so this line throws
		// for such a fragment.
		intPosition	= getArguments().getInt(POSITION);
		
		// One theme loads a different bold font. Every other theme, named or not, falls through to
		// the same RSU_BOLD asset.
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY))
		{
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}
		else if(Consts.THEME.equals(Consts.THEME_MANKO))
		{
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RSU_BOLD.ttf");
		}
		else
		{
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RSU_BOLD.ttf");
		}
	}
	
	/**
	 * The lifecycle overrides from here on only log the entry name, except onStart, which also
	 * resizes the window and resets the form.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onActivityCreated");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDetach");
	}

	/**
	 * Runs each time the page becomes visible. It stretches the activity window to full size and
	 * puts an account page back on its login side, so a half-filled registration form is hidden
	 * again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onStart");
		// Makes the activity window fill the screen in both directions every time a page starts.
		mActivity.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Only account pages assign mSvLogin, mSvRegis and the toggles. On Facebook, guest, Google
		// and Twitter pages they are null, and the exception thrown here is caught and ignored.
		try {
			if (mSvLogin.getVisibility() == View.GONE)
			{
				mSvLogin.setVisibility(View.VISIBLE);
				mSvRegis.setVisibility(View.GONE);
			}
			
			mTgRegis.setChecked(false);
			mTgLogin.setChecked(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onResume");
	}

	/**
	 * Picks a layout by account type, then theme, then screen. For the social and guest pages a
	 * width of at most 480 gets the "_s" layout, and wider screens get the tablet layout on
	 * tablets and the plain one otherwise; for example a 720-wide phone gets the plain layout.
	 * Each branch wires only its own listeners, and only the final branch builds the login and
	 * registration forms, so any type not matched above is treated as an account page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Facebook page. Two of the themes inflate it and then hide it, so the view exists but
		// shows nothing.
		if(Consts.listLogin.get(intPosition).strType.equals(AccountType.ACCOUNT_TYPE_FACEBOOK))
		{
			if(Consts.THEME.equals(Consts.THEME_THAIPLAY))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_thaiplay", "layout"), container, false);
				}
			}
			else if(Consts.THEME.equals(Consts.THEME_MANKO))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_thaiplay", "layout"), container, false);
				}
				
				// The view is still returned, but marked GONE, so no Facebook controls appear
				// under this theme.
				fragmentLayout.setVisibility(View.GONE);
			}
			else if(Consts.THEME.equals(Consts.THEME_MLIVE))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_thaiplay", "layout"), container, false);
				}
				
				fragmentLayout.setVisibility(View.GONE);
			}
			else
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook", "layout"), container, false);
				}
			}
			
			// Views are looked up by resource name through Consts.getResId rather than by
			// generated ids, so the names given here must exist in every layout this branch can
			// inflate.
			mBtLoginFacebook= (Button)fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
			mTvFacebook    	= (TextView)fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));
			
			mTvFacebook.setTypeface(typeFaceFont);
			mBtLoginFacebook.setTypeface(typeFaceFont);
			
			mBtLoginFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty value from Consts.getUUID stops the login. The user instead sees
					// the permission alert with "XXXX" replaced by the game name. The guest,
					// Google, Twitter, login and register handlers all run the same check.
					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals(""))						
						alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
					else {
						// Facebook login runs in its own activity, which receives this entry's
						// login URL as the "url" extra.
						Intent goFacebookLogin = new Intent(mContext, LoginFacebookActivity.class);
						goFacebookLogin.putExtra("url", Consts.listLogin.get(intPosition).strLoginUrl);
						mContext.startActivity(goFacebookLogin);
					}
				}
			});
			
			// Five languages are handled. Any other value of Consts.LANGUAGE leaves the texts
			// defined in the layout.
			if(Consts.LANGUAGE.equals(Consts.TH))
			{
				mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_th", "string"))); 			
				mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_th", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.ID))
			{
				mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_in", "string"))); 			
				mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_in", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.EN))
			{
				mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook", "string"))); 			
				mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.TC))
			{
				mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_tc", "string"))); 			
				mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_tc", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.SC))
			{
				mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_sc", "string"))); 			
				mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_sc", "string"))); 		// Button Login
			}
		}
		else if(Consts.listLogin.get(intPosition).strType.equals(AccountType.ACCOUNT_TYPE_GUEST))
		{
			// Guest page. Its layout choice mirrors the Facebook page, including the two themes
			// that inflate the view and then hide it.
			if(Consts.THEME.equals(Consts.THEME_THAIPLAY))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_thaiplay", "layout"), container, false);
				}
			}
			else if(Consts.THEME.equals(Consts.THEME_MANKO))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_thaiplay", "layout"), container, false);
				}
				
				fragmentLayout.setVisibility(View.GONE);
			}
			else if(Consts.THEME.equals(Consts.THEME_MLIVE))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s_thaiplay", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_tablet_thaiplay", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_thaiplay", "layout"), container, false);
				}
				
				fragmentLayout.setVisibility(View.GONE);
			}
			else
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_tablet", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest", "layout"), container, false);
				}
			}
			
			mBtGuest = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtGuest", "id"));
			mWvGuest = (WebView) fragmentLayout.findViewById(Consts.getResId(mContext, "mWvGuest", "id"));
			mWvGuest.getSettings();
			// A transparent WebView background lets the layout's own background show behind the
			// HTML description.
			mWvGuest.setBackgroundColor(Color.TRANSPARENT); 
			
			mBtGuest.setTypeface(typeFaceFont);
			
			// Starts a guest login with a JSON body of device id, device name, API version and
			// phone number. Remember is passed as the string "False", login-by-social as
			// Consts.FALSE, and the guest account type as the login-with value.
			mBtGuest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals(""))						
						alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
					else 
					{
						callWebServerGuest = new CallWebServerGuest(genJsonGuest(checkImei, Consts.getDeviceName(), Consts.getAPIVerison(), Consts.getPhoneNumber(mContext)), "False", Consts.listLogin.get(intPosition).strLoginUrl, Consts.FALSE, AccountType.ACCOUNT_TYPE_GUEST);
						callWebServerGuest.execute();
					}
				}
			});
			
			if(Consts.LANGUAGE.equals(Consts.TH))
			{
				// The description string is wrapped by getHtmlData, which adds a font face from
				// the app assets. The base URL is null, and the page sets the WebView's type and
				// encoding explicitly.
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_th", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_th", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.ID))
			{
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_in", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_in", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.EN))
			{
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.TC))
			{
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_tc", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_tc", "string"))); 		// Button Login
			}
			else if(Consts.LANGUAGE.equals(Consts.SC))
			{
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_sc", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_sc", "string"))); 		// Button Login
			}
		}
		else if(Consts.listLogin.get(intPosition).strType.equals(AccountType.ACCOUNT_TYPE_GOOGLE))
		{
			// Google and Twitter pages exist only under the default theme. They reuse the Facebook
			// layouts with the icon and caption swapped and keep the Facebook field names for
			// those views.
			if(Consts.THEME.equals(Consts.THEME_DEFAULE))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook", "layout"), container, false);
				}
				
				imgIconFacebook= (ImageView)fragmentLayout.findViewById(Consts.getResId(mContext, "imgIconFacebook", "id"));
				mBtLoginFacebook= (Button)fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
				mTvFacebook= (TextView)fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));
				
				imgIconFacebook.setImageResource(Consts.getResId(mContext, "img_gpic_df_2", "drawable"));
				// setText with an int treats it as a string resource id, so the caption is looked
				// up from resources, not printed as a number.
				mTvFacebook.setText(Consts.getResId(mContext, "text_login_via_google", "string"));
				
				mTvFacebook.setTypeface(typeFaceFont);
				mBtLoginFacebook.setTypeface(typeFaceFont);
				
				mBtLoginFacebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkImei = Consts.getUUID(mContext);
						if (checkImei.equals(""))
							alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
						else
						{
							Intent goLoginGoogle = new Intent(mContext, LoginGoogle.class);
							// Google login is started through the fragment's startActivity, unlike
							// Facebook, which starts through mContext.
							startActivity(goLoginGoogle);
						}
					}
				});
			}
			else
			{
				// Under any other theme the page is a hidden guest layout with no listeners, so
				// tapping cannot reach Google login.
				fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s_thaiplay", "layout"), container, false);
				fragmentLayout.setVisibility(View.GONE);
			}
		}
		else if(Consts.listLogin.get(intPosition).strType.equals(AccountType.ACCOUNT_TYPE_TWITTER))
		{
			if(Consts.THEME.equals(Consts.THEME_DEFAULE))
			{
				if (Consts.getDisplayWidth(mActivity) <= 480)
				{
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_s", "layout"), container, false);
				}
				else
				{	
					if (Consts.isTablet(mContext))
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook_tablet", "layout"), container, false);
					else
						fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_facebook", "layout"), container, false);
				}
				
				imgIconFacebook= (ImageView)fragmentLayout.findViewById(Consts.getResId(mContext, "imgIconFacebook", "id"));
				mBtLoginFacebook= (Button)fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
				mTvFacebook= (TextView)fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));
				
				imgIconFacebook.setImageResource(Consts.getResId(mContext, "img_twic_df_2", "drawable"));
				mTvFacebook.setText(Consts.getResId(mContext, "text_login_via_twitter", "string"));
				
				mTvFacebook.setTypeface(typeFaceFont);
				mBtLoginFacebook.setTypeface(typeFaceFont);
				
				mBtLoginFacebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkImei = Consts.getUUID(mContext);
						if (checkImei.equals(""))						
							alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
						else 
						{
							// Twitter login is built with both the context and the activity and
							// shown in place, without starting a new activity from here.
							TwitterLoginActivity twitterLoginActivity = new TwitterLoginActivity(mContext, mActivity);
							twitterLoginActivity.show();
						}
					}
				});	
			}
			else
			{
				// Same hidden placeholder as the Google page under non-default themes.
				fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_guest_s_thaiplay", "layout"), container, false);
				fragmentLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			// Account page. Its layout depends only on theme and tablet status; screen width is
			// not checked here.
			if(Consts.THEME.equals(Consts.THEME_THAIPLAY))
			{
				if (Consts.isTablet(mContext))
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_thaiplay_tablet", "layout"), container, false);
				else
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_thaiplay", "layout"), container, false);
			}
			else if(Consts.THEME.equals(Consts.THEME_MANKO))
			{
				if (Consts.isTablet(mContext))
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login_tablet_manko", "layout"), container, false);
				else
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login_manko", "layout"), container, false);
			}
			else if(Consts.THEME.equals(Consts.THEME_MLIVE))
			{
				if (Consts.isTablet(mContext))
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login_tablet_manko", "layout"), container, false);
				else
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login_manko", "layout"), container, false);
			}
			else
			{
				if (Consts.isTablet(mContext))
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login_tablet", "layout"), container, false);
				else
					fragmentLayout = inflater.inflate(Consts.getResId(mContext,  "layout_pager_login", "layout"), container, false);
			}
			
			mTvRemember 		= (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvRemember", "id"));
			mTgLogin 			= (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgLogin", "id"));
			mTgRegis 			= (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgRegis", "id"));
			mTgRemember 		= (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgRemember", "id"));
			mSvLogin			= (ScrollView) fragmentLayout.findViewById(Consts.getResId(mContext, "mSvLogin", "id"));
			mSvRegis			= (ScrollView) fragmentLayout.findViewById(Consts.getResId(mContext, "mSvRegis", "id"));
			
			// Tags include the page index, for example "mSvLogin2" and "mSvRegis2" for position 2,
			// so scroll views from different account pages carry different tags.
			mSvLogin.setTag("mSvLogin" + intPosition);
			mSvRegis.setTag("mSvRegis" + intPosition);
			
			// A tap is passed to LoginSDK.clickRememberAccount only when
			// CheckPermission.isAndroidM() is true. Otherwise the toggle just flips its own
			// checked state, which the login handler reads when building the request.
			mTgRemember.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Consts.Log("mTgRemember CLICK 1");
					if (CheckPermission.isAndroidM())
					{	
						Consts.Log("mTgRemember CLICK 2 " + mTgRemember.isChecked());
						LoginSDK.clickRememberAccount(mTgRemember);	
					}
				}
			});
			
			// The registration form starts hidden, so the page opens on the login form.
			mSvRegis.setVisibility(View.GONE);
			
			mTvForgotPassword	= (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvForgotPassword", "id"));

			mBtRegis			= (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtRegis", "id"));
			mBtLogin			= (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLogin", "id"));

			mEtUserIdLogin		= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtUserIdLogin", "id"));
			mEtPasswordLogin	= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtPasswordLogin", "id"));

			mEtUserIdLogin.setHintTextColor(Color.GRAY);
			mEtPasswordLogin.setHintTextColor(Color.GRAY);

			mLlEmailRegis 					= (LinearLayout) fragmentLayout.findViewById(Consts.getResId(mContext, "mLlEmailRegis", "id"));

			mEtUserIdRegis 					= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtUserIdRegis", "id"));
			mEtPasswordRegis 				= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtPasswordRegis", "id"));
			mEtConfirmPasswordRegis 		= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtConfirmPasswordRegis", "id"));
			mEtEmailRegis 					= (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtEmailRegis", "id"));

			// An entry whose strAccountIs is "email" uses the email hint and allows 50 characters.
			// Any other value shows "<name> ID" as the hint and allows 12.
			if (Consts.listLogin.get(intPosition).strAccountIs.equals("email"))
			{
				mEtUserIdRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_email", "string")));
				mEtUserIdLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_email", "string")));
				intUserNameLenght = 50;

			}
			else
			{
				mEtUserIdRegis.setHint(Consts.listLogin.get(intPosition).strName + " ID");
				mEtUserIdLogin.setHint(Consts.listLogin.get(intPosition).strName + " ID");
				intUserNameLenght = 12;
			}

			// The email row shows only when the entry's flag is the exact string "true". The
			// register handler asks for an email only while this row is visible.
			if (Consts.listLogin.get(intPosition).strRegisRequireEmail.equals("true"))
			{
				mLlEmailRegis.setVisibility(View.VISIBLE);
			}
			else
			{
				mLlEmailRegis.setVisibility(View.GONE);
			}

			mEtUserIdRegis.setHintTextColor(Color.GRAY);
			mEtPasswordRegis.setHintTextColor(Color.GRAY);
			mEtConfirmPasswordRegis.setHintTextColor(Color.GRAY);
			mEtEmailRegis.setHintTextColor(Color.GRAY);

			// Tapping the page background clears focus from all six inputs and hides the keyboard
			// for each, whichever field had it.
			fragmentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "mSvLogin CLICK");
					mEtUserIdRegis.clearFocus();
					mEtPasswordRegis.clearFocus();
					mEtConfirmPasswordRegis.clearFocus();
					mEtEmailRegis.clearFocus();
					mEtUserIdLogin.clearFocus();
					mEtPasswordLogin.clearFocus();

					Utils.hidenKeyboard(mContext, mEtUserIdRegis);
					Utils.hidenKeyboard(mContext, mEtPasswordRegis);
					Utils.hidenKeyboard(mContext, mEtConfirmPasswordRegis);
					Utils.hidenKeyboard(mContext, mEtEmailRegis);
					Utils.hidenKeyboard(mContext, mEtUserIdLogin);
					Utils.hidenKeyboard(mContext, mEtPasswordLogin);
				}
			});

			// Clear
			mIvClearUserIdLogin 				= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearUserIdLogin", "id"));
			mIvClearPasswordLogin 				= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearPasswordLogin", "id"));
			mIvClearUserIdRegis 				= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearUserIdRegis", "id"));
			mIvClearPasswordRegis 				= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearPasswordRegis", "id"));
			mIvClearConfirmPasswordRegis 		= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearConfirmPasswordRegis", "id"));
			mIvClearEmailRegis 					= (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearEmailRegis", "id"));

			mBtRegis = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtRegis", "id"));
			mBtLogin = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLogin", "id"));

			// Forgot-password opens its own activity with the game name and this entry's forgot
			// URL as extras.
			mTvForgotPassword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					Intent goForgetPassword = new Intent(mContext, ForgotPasswordActivity.class);
					
					goForgetPassword.putExtra(Consts.KEY_GAME_NAME, Consts.GAME_NAME);
					goForgetPassword.putExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY, Consts.listLogin.get(intPosition).strForgotUrl);
					
					mContext.startActivity(goForgetPassword);
				}
			});

			// A blank forgot URL hides the link, so the activity is never opened with an empty
			// URL.
			if (Consts.listLogin.get(intPosition).strForgotUrl.trim().equals(""))
				mTvForgotPassword.setVisibility(View.GONE); 

			// The two toggles work as tabs. Whichever is tapped ends up checked and the other
			// unchecked, which overrides the ToggleButton's own flip. A second tap on the active
			// tab leaves it checked.
			mTgRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSvRegis.getVisibility() == View.GONE)
					{
						mSvLogin.setVisibility(View.GONE);
						mSvRegis.setVisibility(View.VISIBLE);
					}

					mTgLogin.setChecked(false);
					mTgRegis.setChecked(true);
				}
			});

			mTgLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSvLogin.getVisibility() == View.GONE)
					{
						mSvLogin.setVisibility(View.VISIBLE);
						mSvRegis.setVisibility(View.GONE);
					}

					mTgRegis.setChecked(false);
					mTgLogin.setChecked(true);
				}
			});

			// Initial tab state matches the login form shown above.
			mTgLogin.setChecked(true);
			mTgRegis.setChecked(false);

			// Each clear icon is visible only while its field holds text. INVISIBLE, rather than
			// GONE, keeps the icon's space so the field does not shift when the icon toggles.
			mEtUserIdLogin.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtUserIdLogin.length() > 0)
						mIvClearUserIdLogin.setVisibility(View.VISIBLE);
					else
						mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			mEtPasswordLogin.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtPasswordLogin.length() > 0)
						mIvClearPasswordLogin.setVisibility(View.VISIBLE);
					else
						mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			mEtUserIdRegis.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtUserIdRegis.length() > 0)
						mIvClearUserIdRegis.setVisibility(View.VISIBLE);
					else
						mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			mEtPasswordRegis.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtPasswordRegis.length() > 0)
						mIvClearPasswordRegis.setVisibility(View.VISIBLE);
					else
						mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			mEtConfirmPasswordRegis.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtConfirmPasswordRegis.length() > 0)
						mIvClearConfirmPasswordRegis.setVisibility(View.VISIBLE);
					else
						mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			mEtEmailRegis.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtEmailRegis.length() > 0)
						mIvClearEmailRegis.setVisibility(View.VISIBLE);
					else
						mIvClearEmailRegis.setVisibility(View.INVISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Clearing a field fires its TextWatcher with length 0, which hides the icon again.
			mIvClearUserIdLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtUserIdLogin.setText("");
				}
			});

			mIvClearPasswordLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtPasswordLogin.setText("");
				}
			});

			mIvClearUserIdRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtUserIdRegis.setText("");
				}
			});

			mIvClearPasswordRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtPasswordRegis.setText("");
				}
			});

			mIvClearConfirmPasswordRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtConfirmPasswordRegis.setText("");
				}
			});

			mIvClearEmailRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEtEmailRegis.setText("");
				}
			});
			
			// All icons start hidden because the fields start empty. If checkFile later fills the
			// login fields, their watchers make those icons visible.
			mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
			mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
			mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
			mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
			mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
			mIvClearEmailRegis.setVisibility(View.INVISIBLE);

			// Caps typed and set user ids at intUserNameLenght characters. The filters are in
			// place before checkFile prefills the field, so a longer stored name is cut to fit.
			mEtUserIdLogin.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(intUserNameLenght) });
			mEtUserIdRegis.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(intUserNameLenght) });
			
			// Registration URL and account type come from this page's entry and are sent with the
			// registration request.
			strUrlRegis = Consts.listLogin.get(intPosition).strRegisUrl;
			strAccountType = Consts.listLogin.get(intPosition).strType;
			
			if(strUrlRegis.trim().equals(""))
				mTgRegis.setVisibility(View.GONE);
			else
				mTgRegis.setVisibility(View.VISIBLE);
			
			// The checks run in a fixed order and stop at the first failure, showing a toast,
			// focusing the field and raising the keyboard. The order is: user id present, user id
			// 6 to intUserNameLenght long, password present, password 6 to 12 long, user id
			// different from password, password equal to confirmation, and email present when its
			// row shows. For example "abc12" (5 characters) fails the length check before the
			// password is looked at.
			mBtRegis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEtUserIdRegis.length() == 0)
					{
						showToast(strNotificationEnterUserId); // Please enter user ID
						mEtUserIdRegis.requestFocus();
						Utils.showKeyboard(mContext, mEtUserIdRegis);
					}
					else
					{
						if ((mEtUserIdRegis.length() >= 6) && (mEtUserIdRegis.length() <= intUserNameLenght))
						{
							if (mEtPasswordRegis.length() == 0)
							{
								showToast(strNotificationEnterPassword); // Please enter the password
								mEtPasswordRegis.requestFocus();
								Utils.showKeyboard(mContext, mEtPasswordRegis);
							}
							else
							{
								if ((mEtPasswordRegis.length() >= 6) && (mEtPasswordRegis.length() <= 12))
								{
									// Both values are compared after trimming, so "abc123 " and
									// "abc123" count as the same and are rejected.
									if ((mEtUserIdRegis.getText().toString().trim().equals(mEtPasswordRegis.getText().toString().trim())))
									{
										showToast(strNotificationUserIdDifferentPassword); // userID must be different from the password
										mEtUserIdRegis.requestFocus();
										Utils.showKeyboard(mContext, mEtUserIdRegis);
									}
									else
									{
										// The confirmation is also compared after trimming,
										// although the untrimmed values are what
										// genJsonRegisParams hashes and sends.
										if (!mEtPasswordRegis.getText().toString().trim().equals(mEtConfirmPasswordRegis.getText().toString().trim()))
										{
											showToast(strNotificationPasswordExiteConfirmPassword); // Password does not match Confirm Password
											mEtPasswordRegis.requestFocus();
											Utils.showKeyboard(mContext, mEtPasswordRegis);
										}
										else if ((mLlEmailRegis.getVisibility() == View.VISIBLE) && (mEtEmailRegis.length() == 0))
										{
											showToast(strNotificationRegisEmail); // Please enter the E-mail
											mEtEmailRegis.requestFocus();
											Utils.showKeyboard(mContext, mEtEmailRegis);
										}
										else
										{
											// The email is read even when its row is hidden; it is
											// then usually empty and is sent as an empty string.
											String strEmail = mEtEmailRegis.getText().toString();
											String checkImei = Consts.getUUID(mContext);
											if (checkImei.equals(""))						
												alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
											else
											{
												// The button stays disabled until the task's
												// onPostExecute or onCancelled re-enables it, so a
												// second tap cannot start a parallel request.
												mBtRegis.setEnabled(false);
												
												// genJsonRegisParams hashes both passwords before
												// sending. The task keeps the raw user id and
												// password so a success can report the account name
												// and the password's MD5.CMD5 value.
												callWebServerRegis = new CallWebServerRegis(genJsonRegisParams(mEtUserIdRegis.getText().toString(), mEtPasswordRegis.getText().toString(), mEtConfirmPasswordRegis.getText().toString(), checkImei, Consts.getPhoneNumber(mContext), Consts.getDeviceName(), Consts.getAPIVerison(), strAccountType, strEmail), mEtUserIdRegis.getText().toString(), mEtPasswordRegis.getText().toString(), Consts.FALSE, strUrlRegis);
										    	callWebServerRegis.execute();
											}
										}
									}
								}
								else
								{
									showToast(strNotificationLengthPassword); // password length out of range
									mEtPasswordRegis.requestFocus();
									Utils.showKeyboard(mContext, mEtPasswordRegis);
								}
							}
						}
						else
						{
							showToast(strNotificationLengthUserId); // lenght User ID not enough
							mEtUserIdRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdRegis);
						}
					}
				}
			});
			
			// Login validation repeats the first four registration checks in the same order. It
			// does not compare user id and password.
			mBtLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "CLICK LOGIN");
					if (mEtUserIdLogin.length() == 0)
					{
						showToast(strNotificationEnterUserId); // Please enter user ID
						mEtUserIdLogin.requestFocus();
						Utils.showKeyboard(mContext, mEtUserIdLogin);
					}
					else
					{
						if ((mEtUserIdLogin.length() >= 6) && (mEtUserIdLogin.length() <= intUserNameLenght))
						{
							if (mEtPasswordLogin.length() == 0)
							{
								showToast(strNotificationEnterPassword); // Please enter the password
								mEtPasswordLogin.requestFocus();
								Utils.showKeyboard(mContext, mEtPasswordLogin);
							}
							else
							{
								if ((mEtPasswordLogin.length() >= 6) && (mEtPasswordLogin.length() <= 12))
								{
									String strRemember = "", strUrlLogin = "", strAccountType = "";
									// The remember state travels as the string "True" or "False".
									// onPostExecute compares it with Consts.TRUE to decide whether
									// to store the credentials.
									if (mTgRemember.isChecked())
										strRemember = "True";
									else
										strRemember = "False";

									strUrlLogin = Consts.listLogin.get(intPosition).strLoginUrl;
									strAccountType = Consts.listLogin.get(intPosition).strType;
									String checkImei = Consts.getUUID(mContext);						
									if (checkImei.equals(""))						
										alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
									else
									{
										mBtLogin.setEnabled(false);
										
										// Form login: the body holds the hashed password, the task
										// keeps the raw password, login-by-social is Consts.FALSE,
										// and the three profile fields are empty.
										callWebServerLogin = new CallWebServerLogin(
												genJsonLoginParams(mEtUserIdLogin.getText().toString(), mEtPasswordLogin.getText().toString(), checkImei, Consts.getPhoneNumber(mContext), Consts.getDeviceName(), Consts.getAPIVerison(), strAccountType), 
												mEtUserIdLogin.getText().toString(), mEtPasswordLogin.getText().toString(), strRemember, strUrlLogin, Consts.FALSE, strAccountType, "", "", "");
										callWebServerLogin.execute();
									}
								}
								else
								{
									showToast(strNotificationLengthPassword); // password length out of range
									mEtPasswordLogin.requestFocus();
									Utils.showKeyboard(mContext, mEtPasswordLogin);
								}
							}
						}
						else
						{
							showToast(strNotificationLengthUserId); // lenght User ID not enough
							mEtUserIdLogin.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdLogin);
						}
					}
				}
			});

			// With account sharing enabled, remembered accounts are loaded from the file and the
			// login fields are prefilled for this page's type. setLanguage then runs last, because
			// it needs intUserNameLenght for the length message and dereferences every form view,
			// which exist only on this branch.
			if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
			{
				checkFile(Consts.listLogin.get(intPosition).strType);
			}

			// Set language
			setLanguage(Consts.LANGUAGE);
		}

		// Every branch above assigns fragmentLayout before this return.
		return fragmentLayout;
	}
	
	/**
	 * Wraps bodyHTML in a full HTML page whose style loads RSU_light from the app assets. The size
	 * is 28 on tablets in any orientation, 20 on phones at ROTATION_0 and 16 on phones otherwise;
	 * for example a phone turned to ROTATION_90 gets font-size:16.
	 */
	private String getHtmlData(Context context, String bodyHTML) {
		String head = "";
		
		// Orientation is read from mActivity, while tablet detection uses the context passed in.
		if(Consts.getDisplayOrientation(mActivity) == Surface.ROTATION_0)
		{
			if (Consts.isTablet(context))
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');} body {font-family: 'RSU_light'; font-size:28;}</style></head>";
			else
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');} body {font-family: 'RSU_light'; font-size:20;}</style></head>";
		}
		else
		{
			if (Consts.isTablet(context))
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');} body {font-family: 'RSU_light'; font-size:28;}</style></head>";
			else
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');} body {font-family: 'RSU_light'; font-size:16;}</style></head>";
		}

        String htmlData = "<html>" + head + "<body>" + bodyHTML + "</body></html>";
        return htmlData;
	}
	
	/**
	 * True only when the text holds at least one ASCII letter and at least one digit, in any
	 * positions. For example "abc123" gives true and "abcdef" gives false.
	 */
	private boolean checkPasswordWV(String strText)
	{
		boolean status = false;
		
		Pattern patternEng = Pattern.compile("[a-zA-Z]");
		Pattern patternNum = Pattern.compile("[0-9]");
		
		Matcher matcherEng = patternEng.matcher(strText); 
		Matcher matcherNum = patternNum.matcher(strText); 
		
		if (matcherEng.find() && matcherNum.find())
			status = true;
		else
			status = false;

		return status;
	}
	
	/**
	 * Short toast on the shared context. An empty message shows an empty toast.
	 */
	private void showToast(String strMessage)
	{
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Registration call. onPreExecute shows a blocking dialog, doInBackground makes one POST, and
	 * onPostExecute checks the reply and reports to LoginSDKListener.mRegisListener. As an inner
	 * class it reaches the page's mBtRegis and getActivity(), so the fragment must still be
	 * attached when the reply arrives.
	 */
	protected class CallWebServerRegis extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		String strUrl, strParams, strUserID, strPassword, strLoginBySocial;
		StringBuffer strResponseResult = null;
		int intResCode = 0;
		Dialog builder;
		/**
		 * Loop guard. Every path through the loop body sets it false, so doInBackground makes at
		 * most one request and never retries.
		 */
		boolean bRunning = true;

		public CallWebServerRegis(String strParams, String strUserID, String strPassword, String strLoginBySocial, String strUrl) {
			this.strParams 			= strParams;
			this.strUserID 			= strUserID;
			this.strPassword 		= strPassword;
			this.strLoginBySocial = strLoginBySocial;
			this.strUrl 			= strUrl;
			strResponseResult = new StringBuffer();;
		}

		/**
		 * The loading dialog is not cancelable here, unlike the login and guest tasks, so back
		 * cannot abandon a registration. Errors while building it are printed and otherwise
		 * ignored.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"),null);

				TextView txtLoading = (TextView)layout.findViewById(Consts.getResId(mContext, "text", "id"));
				txtLoading.setText("Loading...");

				builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(false);
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs only if cancel() is called on the task; this class never calls it itself. It
		 * reports CANCEL to the registration listener, closes the dialog, re-enables the button
		 * and finishes the activity.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, strLoginBySocial, "","", "", "", "", "", ""));
			
			if (builder.isShowing())
				builder.cancel();
			
			mBtRegis.setEnabled(true);
			getActivity().finish();
		}

		/**
		 * Opens one POST with a JSON content type and the configured timeouts, writes the body as
		 * UTF-8 and reads the reply line by line into strResponseResult. Line breaks are dropped,
		 * which does not matter for a JSON reply.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				while (bRunning && !isCancelled()) {
					try {
						URL   	obj = new URL(this.strUrl);
				    	HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				    	con.setRequestMethod("POST");
			        	con.setReadTimeout(Consts.READ_TIME_OUT);
			        	con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
										
						con.setRequestProperty("Content-Type", "application/json");
		
						// Send post request
				    	con.setDoOutput(true);
				    	DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				    	wr.write(strParams.getBytes("UTF-8"));
				    	wr.flush();
				    	wr.close();
				    	
				    	// The status code is captured before the body is read.
				    	// HttpURLConnection.getInputStream throws for error statuses, and the
				    	// catch then ends the loop with intResCode already set, so onPostExecute
				    	// sees a non-OK code.
				    	intResCode = con.getResponseCode();
				    	
				    	Consts.Log("Sending 'POST' request to URL : "	+ this.strUrl);
				    	Consts.Log("Post parameters : " + strParams);
				    	Consts.Log("Response Code : " + intResCode);

				    	// Get response 
				    	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				    	String response = null;

				    	while ((response = in.readLine()) != null) {
				    		strResponseResult.append(response);
				    	}
				    	in.close();
				    	
				    	Consts.Log(strResponseResult.toString());

				    	bRunning = false;

					} catch (IOException e) {
						e.printStackTrace();
						
						bRunning = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}

			// Returns the collected body, which is empty after a failure before any line was read.
			return strResponseResult.toString();
		}

		/**
		 * A status other than HTTP_OK reports the connection message. Code "1101" goes on to the
		 * SKey check, and any other code reports the server's message and code as a failure.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if ((intResCode == HttpURLConnection.HTTP_OK) ) { // post response from server
					Consts.Log("RESULT: " + result);
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString(REGIS_CODE).equals("1101"))
					{
						// The keys are scanned one by one so that the timeline check is used only
						// when the key exists with a non-blank value. For example "timeline":""
						// falls back to the older check.
						boolean bHaveTimeline = false;
						
						// CHECK KEY TIMELINE
						Iterator itCheckTimeLine = jResult.keys();
						while (itCheckTimeLine.hasNext()) {
						    String key = itCheckTimeLine.next().toString();
						    Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
						    
						    if(key.trim().equals(TIME_LINE) && !jResult.get(key).toString().trim().equals("")){
						       bHaveTimeline = true;
						    }
						}
						// CHECK KEY TIMELINE
						
						if (bHaveTimeline) // Version timeline
						{
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString())));
							
							// The expected SKey is MD5.CMD5 applied twice to SECRET_KEY, the user
							// id and the timeline joined with "|". The reply's SKey is trimmed
							// before the comparison in this check.
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							
							if(!strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) // return Failure from Game.
							{
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.FAILED);
								
								LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", Consts.FALSE, strLoginBySocial, "", "", "", "", "", "", ""));
							} 
							else 
							{
								// On a match the user id is saved and LoginSDK.bClickMoreButton is
								// set. The listener receives the message, code, user id, typed
								// account, the password's MD5.CMD5 value, SKey and timeline.
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								
								LoginSDK.bClickMoreButton = true;
								
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
		
								LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, MD5.CMD5(strPassword), Consts.FALSE, strLoginBySocial, "", "", jResult.getString(S_KEY), jResult.getString(TIME_LINE), "", "", ""));
							}
						}
						else // version old timestamp
						{
							Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString()));
							Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString())));
							
							// Older check: the same double MD5.CMD5 without the timeline part.
							// Here the reply's SKey is compared without trimming.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString()));
							
							if(strCheckIt.equals(jResult.getString(S_KEY).toString())) // return Success to Game.
							{
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								
								LoginSDK.bClickMoreButton = true;
								
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
	
								LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, MD5.CMD5(strPassword), Consts.FALSE, strLoginBySocial, "", "", jResult.getString(S_KEY), "", "", "", ""));
								
							} 
							else // return Failure from Game.
							{
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.FAILED);
								
								LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", Consts.FALSE, strLoginBySocial, "", "", "", "", "", "", ""));
								
								getActivity().finish();
							}
						}
					} 
					else 
					{
						if (Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
						LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), "", "", "", Consts.FALSE, strLoginBySocial, "", "", "", "", "", "", ""));
					}
				} 
				else
				{
					if (Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
					
					LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", Consts.FALSE, strLoginBySocial,  "",  "", "", "", "", "", ""));
				}
				
				// Shared ending for the non-throwing paths: close the dialog and re-enable the
				// button. The activity is finished only when alerts are off; with alerts on it
				// stays open behind the alert from LoginSDK.alertNotify.
				if (builder.isShowing())
					builder.cancel();
				
				mBtRegis.setEnabled(true);
				
				if (!Consts.ALERT_MESSAGE.equals("true"))
					mActivity.finish();
			} catch (Exception e) {
				// Any exception, such as a reply that is not JSON or lacks a field, is reported to
				// the listener as the connection failure. The dialog closes and the button comes
				// back.
				e.printStackTrace();
				
				LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", Consts.FALSE, strLoginBySocial, "","", "", "", "", "", ""));
				
				if (builder.isShowing())
					builder.cancel();
				
				mBtRegis.setEnabled(true);
				
				if (Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);		
				else
					mActivity.finish();
			}
		}
	}
	
	/**
	 * Builds the Result given to listeners. The account name and password are passed through only
	 * when Consts.bReturnUsernamePassword is set and are blanked otherwise. The share status comes
	 * from Consts.getShareUserAccountStatus.
	 */
	private static Result GenJsonResultToGame(String strStatus, String strMessageCode, String strUserId, String strUserAccount, String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSocialToken, String strSKey, String strTimeLine, String strProfileEmail, String strProfileName, String strProfileImage) {
		
		Result result;
		
		try {
			
			String useraccount, userpassword, timeline;
			
			useraccount 		= "";
			userpassword 		= "";
			timeline 			= "";
			
			if (Consts.bReturnUsernamePassword)
			{
				useraccount 		= strUserAccount;
				userpassword 		= strPassword;
			}
			
			// A null timeline throws at equals. The catch then returns a Result whose fields are
			// all empty strings.
			if (!strTimeLine.equals(""))
				timeline 		= strTimeLine;
			
			result = new Result(strStatus, strMessageCode, strUserId, useraccount, userpassword, strRemember, strLoginBySocial, strSocialToken, strLoginWith, Consts.getShareUserAccountStatus(), strSKey, timeline, strProfileEmail, strProfileName, strProfileImage);
			Consts.Log("GenJsonResultToGame: " + result);

		} catch (Exception e) {
			result = new Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Registration body. The account name is lower-cased, so "Player01" is sent as "player01".
	 * Both password fields are sent as their MD5.CMD5 values, platform is "Android", and the key
	 * comes from Consts.KEY_REGIS. A JSON error leaves the body as an empty string.
	 */
	private String genJsonRegisParams(String strAccountName, String strPassword, String strConfirmPass, String strImei, String strPhoneNumber, String strModel, String strOsVersion, String strAccountType, String strEmail) {
		String 		jsonText = "";
		JSONObject 	json = new JSONObject();
		try {
			json.put("acc_name",  		strAccountName.toLowerCase());
			json.put("password",		MD5.CMD5(strPassword));
			json.put("confirmpassword",	MD5.CMD5(strConfirmPass));
			json.put("email", 			strEmail);
			json.put("Key", 			Consts.KEY_REGIS);
			json.put("imei", 			strImei);
			json.put("platform", 		"Android");
			json.put("phonenumber", 	strPhoneNumber);
			json.put("model", 			strModel);
			json.put("os", 				strOsVersion);
			json.put("account_type", 	strAccountType);
			Consts.Log("GenJsonRegis: "	+ json.toString());
			jsonText = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonText;
	}

	/**
	 * Login call used both by the login form and by LoginSocial. strLoginBySocial tells them
	 * apart, and for a social login strPassword holds the token, not a password. onPostExecute
	 * verifies the SKey the same way as registration, then saves login and remember state and
	 * finishes the activity.
	 */
	protected static class CallWebServerLogin extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		String strUrl, strParams, strUserID, strPassword, strRememder, strLoginWith, strLoginBySocial, strProfileEmail, strProfileName, strProfileImage;
		StringBuffer strResponseResult = null;
		int intResponseCode = 0;
		Dialog builder;
		boolean bRunning = true;

		/**
		 * The parameter order here differs from the field order. strLoginBySocial follows strUrl,
		 * and strLoginWith (the account type) comes after it.
		 */
		public CallWebServerLogin(String strParams, String strUserID, String strPassword, String strRememder, String strUrl, String strLoginBySocial, String strLoginWith, String profileEmail, String profileName, String profileImage) {
			this.strParams 			= strParams;
			this.strUserID 			= strUserID;
			this.strPassword 		= strPassword;
			this.strRememder 		= strRememder;
			this.strUrl 			= strUrl;
			this.strLoginWith 		= strLoginWith;
			this.strLoginBySocial 	= strLoginBySocial;
			this.strProfileEmail 	= profileEmail;
			this.strProfileName 	= profileName;
			this.strProfileImage 	= profileImage;
			strResponseResult = new StringBuffer();;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"),null);
				TextView txtLoading = (TextView)layout.findViewById(Consts.getResId(mContext, "text", "id"));
				txtLoading.setText("Loading...");
				builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				// Unlike registration, this dialog can be cancelled. Cancelling it calls
				// cancel(true), which interrupts the request, and AsyncTask then runs onCancelled
				// instead of onPostExecute.
				builder.setCancelable(true);
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						dialog.cancel();
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reports CANCEL only if a login listener is registered, then closes the dialog,
		 * re-enables the login button and finishes the activity.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			
			if(LoginSDKListener.mLoginListener != null)
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
			
			if (builder.isShowing())
				builder.cancel();
			
			mBtLogin.setEnabled(true);
			mActivity.finish();
		}

		/**
		 * A single try around the loop: any failure, including an HTTP error status surfacing from
		 * getInputStream, ends it with whatever response code was already read. Unlike the guest
		 * task, the body is written as UTF-8.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				while (bRunning && !isCancelled()) {
					URL obj = new URL(this.strUrl);
					Consts.Log("LOGIN SOCIAL : " + this.strUrl );
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			        con.setRequestMethod("POST");
			        con.setReadTimeout(Consts.READ_TIME_OUT);
			        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			        con.setRequestProperty("Content-Type", "application/json");
	
			        // Send post request
			        con.setDoOutput(true);
			        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			        wr.write(strParams.getBytes("UTF-8"));

			        wr.flush();
			        wr.close();
		
			        intResponseCode = con.getResponseCode();
			        
			    	Consts.Log("Sending 'POST' request to URL : "	+ this.strUrl);
					Consts.Log("Post parameters : " + strParams);
					Consts.Log("Response Code : " + intResponseCode);
		
			    	// Get response 
			    	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		
			    	String response = null;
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

			return strResponseResult.toString();
		}

		/**
		 * A non-OK status reports the connection message. Code "1101" leads to the SKey check, and
		 * any other code clears the saved login state and reports the server's message. On a
		 * successful timeline check the method returns early after finishing the activity, so the
		 * shared ending at the bottom does not run.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if ((intResponseCode == HttpURLConnection.HTTP_OK) ) { // post response from server
					Consts.Log("RESULT: " + result);
					
					JSONObject jResult = new JSONObject(result);
					
					if (jResult.getString(REGIS_CODE).equals("1101"))
					{
						// Before the timeline scan, strEnp is computed with
						// AES256Cipher.AES_Encode over the raw password, using the key given by
						// Consts.deB64 on Consts.MASTER_KEY_SDK. It is what gets saved as the
						// remembered password.
						boolean bHaveTimeline = false;
						
						// PASSWORD ENCRYPT
						String strEnp = AES256Cipher.AES_Encode(strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));
						
						// CHECK KEY TIMELINE
						Iterator itCheckTimeLine = jResult.keys();
						while (itCheckTimeLine.hasNext()) {
						    String key = itCheckTimeLine.next().toString();
						    Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
						    
						    if(key.trim().equals(TIME_LINE) && !jResult.get(key).toString().trim().equals("")){
						       bHaveTimeline = true;
						    }
						}
						// CHECK KEY TIMELINE
						
						if (bHaveTimeline) // Version timeline
						{
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString())));
							
							// Same double MD5.CMD5 over SECRET_KEY, user id and timeline as in
							// registration, compared with the trimmed SKey.
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							
							if(!strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) // return Failure from Game.
							{
								Consts.Log("strCheckSKey != S_KEY");
								
								// A mismatch wipes the saved login status, user id and password,
								// reports the secret-key error, closes the dialog and finishes.
								// The early return skips the shared ending, including its button
								// re-enable.
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");
								
								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
								
								if (builder.isShowing())
									builder.cancel();
								
								mActivity.finish();
								return;
							} 
							else 
							{
								LoginSDK.bClickMoreButton = true;
								
								// Form logins save remember state and may update the shared
								// account file. Social logins skip that and keep the token and
								// profile fields instead.
								if (strLoginBySocial.equals(Consts.FALSE))
								{
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									
									// When remember was on, the preferences keep the status, the
									// typed user id and the encoded password.
									if (strRememder.equals(Consts.TRUE))
									{
										Consts.Log("Login rememder true");
										
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
										{
											// The lists are null when checkFile did not run or
											// found no valid file, so they are created here before
											// use.
											if(listCheckRemember == null)
											{
												listCheckRemember = new ArrayList<String>();
												listCheckRemember.clear();
											}
											
											if(listRemember == null)
											{
												listRemember = new ArrayList<RememberObject>();
												listRemember.clear();
											}
											
											Consts.Log("listCheckRemember " + listCheckRemember.size());
											Consts.Log("listRemember " + listRemember.size());
											
											// For a new username and type pair, every stored entry
											// of the same type is removed, together with its key,
											// and then the new entry is added. For example
											// [(a,T),(b,U)] after a login as c with type T becomes
											// [(b,U),(c,T)], so this path leaves one account per
											// type.
											if(!listCheckRemember.contains(strUserID + strLoginWith))
											{
												// The loop runs backwards because remove(i) shifts
												// later elements down, which would skip entries in a
												// forward loop.
												for(int i = listRemember.size() - 1; i >= 0; i--)
												{
													if(listRemember.get(i).strUserType.equals(strLoginWith))
														listCheckRemember.remove(listRemember.remove(i).strUsername + strLoginWith);
												}
												
												listCheckRemember.add(strUserID + strLoginWith);
												listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
												Consts.Log("11 listRemember add  strUserID " + strUserID + ", strLoginWith " + strLoginWith);
											}
											else
											{
												// A known pair only has its stored password
												// replaced, so the list order stays unchanged.
												for(int i = 0; i < listRemember.size(); i++)
												{
													Consts.Log("22 listRemember add  listRemember.get(i).strUsername " + listRemember.get(i).strUsername + ", listRemember.get(i).strUserType " + listRemember.get(i).strUserType);
													
													if(listRemember.get(i).strUserType.equals(strLoginWith))
													{
														if(listRemember.get(i).strUsername.equals(strUserID))
															listRemember.get(i).strPassword = strPassword;
													}
												}
											}
											
											// listRemember can be empty here when the key came
											// from a file entry whose checksum failed, since
											// checkFile adds keys before checking. In that case
											// the file is not rewritten.
											if (listRemember.size() > 0)
											{
												writeTextFile();
											}
										}
									}
									else
									{
										// When remember is off, the user id is still saved but the
										// remembered password is blanked, and the shared file is
										// deleted when sharing is enabled.
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
											deleteFile();
									}
									
									// With this flag set, the preferences and the Result get the
									// password's MD5.CMD5 value; without it both get an empty
									// string.
									if (Consts.bReturnUsernamePassword)
									{
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, MD5.CMD5(strPassword), strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), jResult.getString(TIME_LINE), "", "", ""));
										
	    								// After a success, a notices activity opens on
	    								// Consts.URL_NOTICES when NOTICES_STATUS is "true". It is
	    								// started just before this activity is finished below.
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
									else
									{
										appPrefs.saveUserPassword("");
										
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), jResult.getString(TIME_LINE), "", "", ""));
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
								}
								else
								{
									// Social login: the status, user id and type are saved, but no
									// remember data is written.
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									
									// For a social login the token goes into the Result's
									// social-token slot, and with the flag set it is also saved as
									// the user password.
									if (Consts.bReturnUsernamePassword)
									{
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jResult.getString(S_KEY), jResult.getString(TIME_LINE), strProfileEmail, strProfileName, strProfileImage));
	
										appPrefs.saveUserPassword(strPassword);
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
									else
									{
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), jResult.getString(TIME_LINE), strProfileEmail, strProfileName, strProfileImage));
										
										appPrefs.saveUserPassword("");
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
								}
								
								// On the timeline path the activity is finished whether alerts are
								// on or off, and the method returns before the shared ending.
								if (builder.isShowing())
									builder.cancel();
								
								mActivity.finish();
								return;
							}
						}
						else // version old timestamp
						{
							Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString()));
							Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString())));
							
							// Older check without the timeline. It follows the timeline path step
							// by step, except that the timeline is reported empty, the SKey is not
							// trimmed, the activity is finished before any notices activity
							// starts, and control falls through to the shared ending instead of
							// returning.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString()));
							
							if(strCheckIt.equals(jResult.getString(S_KEY).toString())) // return Success to Game.
							{
								LoginSDK.bClickMoreButton = true;
								
								if (strLoginBySocial.equals(Consts.FALSE))
								{
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									
									if (strRememder.equals(Consts.TRUE))
									{
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
										{
											if(listCheckRemember == null)
											{
												listCheckRemember = new ArrayList<String>();
												listCheckRemember.clear();
											}
											
											if(listRemember == null)
											{
												listRemember = new ArrayList<RememberObject>();
												listRemember.clear();
											}
											
											Consts.Log("listCheckRemember " + listCheckRemember.size());
											Consts.Log("listRemember " + listRemember.size());
											
											if(!listCheckRemember.contains(strUserID + strLoginWith))
											{
												for(int i = listRemember.size() - 1; i >= 0; i--)
												{
													if(listRemember.get(i).strUserType.equals(strLoginWith))
														listCheckRemember.remove(listRemember.remove(i).strUsername + strLoginWith);
												}
												
												listCheckRemember.add(strUserID + strLoginWith);
												listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
												Consts.Log("11 listRemember add  strUserID " + strUserID + ", strLoginWith " + strLoginWith);
											}
											else
											{
												for(int i = 0; i < listRemember.size(); i++)
												{
													Consts.Log("22 listRemember add  listRemember.get(i).strUsername " + listRemember.get(i).strUsername + ", listRemember.get(i).strUserType " + listRemember.get(i).strUserType);
													
													if(listRemember.get(i).strUserType.equals(strLoginWith))
													{
														if(listRemember.get(i).strUsername.equals(strUserID))
															listRemember.get(i).strPassword = strPassword;
													}
												}
											}
											
											if (listRemember.size() > 0)
											{
												writeTextFile();
											}
										}
									}
									else
									{
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
											deleteFile();
									}
									
									if (Consts.bReturnUsernamePassword)
									{
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, MD5.CMD5(strPassword), strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), "", "", "", ""));
										
										// finish is called here and, when alerts are off, again in
										// the shared ending below.
										mActivity.finish();
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
									else
									{
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), "", "", "", ""));
										
										mActivity.finish();
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
								}
								else
								{
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									
									if (Consts.bReturnUsernamePassword)
									{
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jResult.getString(S_KEY), "", strProfileEmail, strProfileName, strProfileImage));
										
										appPrefs.saveUserPassword(strPassword);
										
										mActivity.finish();
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
									else
									{
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jResult.getString(S_KEY), "", strProfileEmail, strProfileName, strProfileImage));
										appPrefs.saveUserPassword("");
										
										mActivity.finish();
										
	    								if (Consts.NOTICES_STATUS.equals("true"))
	    								{
		    								Intent goNotices = new Intent(mContext, NoticesActivity.class);
		    								goNotices.putExtra("url", Consts.URL_NOTICES);
		    								mContext.startActivity(goNotices);
	    								}
									}
								}
							} 
							else // return Failure from Game.
							{
								// On a mismatch in the older check the saved login is wiped and a
								// failure is reported. The shared ending then closes the dialog
								// and re-enables the button.
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");
								
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.FAILED);
								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
							}
						}
					} 
					else 
					{
						// Any code other than "1101" also wipes the saved login before reporting
						// the server's message.
						appPrefs.saveLoginStatus(false);
						appPrefs.saveUserID("");
						appPrefs.saveUserPassword("");
						
						if (Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
					}
				} 
				else 
				{
					if (Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
				}
				// Shared ending for the paths that did not return: close the dialog, re-enable the
				// button if one exists, and finish only when alerts are off.
				if (builder.isShowing())
					builder.cancel();
				
				// mBtLogin is null when no account page has built its view, which can happen for a
				// social login, hence the check.
				if(mBtLogin != null)
					mBtLogin.setEnabled(true);
				
				if (!Consts.ALERT_MESSAGE.equals("true"))
					mActivity.finish();
			} catch (Exception e) {
				// A parse or missing-field error wipes the saved login and is reported as the
				// connection failure. Here the activity is not finished even with alerts off.
				e.printStackTrace();
				
				if(mBtLogin != null)
					mBtLogin.setEnabled(true);
				
				appPrefs.saveLoginStatus(false);
				appPrefs.saveUserID("");
				appPrefs.saveUserPassword("");
				
				if (Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
				
				LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
				
				if (builder.isShowing())
					builder.cancel();
			}
		}
	}
	
	/**
	 * Form login body. The account name is lower-cased and the password is sent as its MD5.CMD5
	 * value, along with device details and the account type.
	 */
	private String genJsonLoginParams(String strAccountName, String strPassword, String strImei, String strPhoneNumber, String strModel, String strOsVersion, String strAccountType) {
		String 		jsonText = "";
		JSONObject 	json = new JSONObject();
		
		try {
			json.put("acc_name", 		strAccountName.toLowerCase());
			json.put("password", 		MD5.CMD5(strPassword));
			json.put("imei", 			strImei);
			json.put("platform", 		"Android");
			json.put("phonenumber", 	strPhoneNumber);
			json.put("model", 			strModel);
			json.put("os", 				strOsVersion);
			json.put("account_type", 	strAccountType);
			Consts.Log("genJsonLoginParams: "	+ json.toString());
			jsonText = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	
	/**
	 * Social login body. It carries the provider token in place of a password, plus chksum and ts,
	 * which LoginSocial derives from the account name and the current time in seconds.
	 */
	protected static String genJsonLoginSocialParam(String strAccountName, String strToken, String strImei, String strPhoneNumber, String strModel, String strOsVersion, String strAccountType, String strCheckSum, String strTimeStamp) {
		String 		jsonText = "";
		JSONObject 	json = new JSONObject();
		
		try {
			json.put("acc_name", 		strAccountName.toLowerCase());
			json.put("token", 			strToken);
			json.put("imei", 			strImei);
			json.put("platform", 		"Android");
			json.put("phonenumber", 	strPhoneNumber);
			json.put("model", 			strModel);
			json.put("os", 				strOsVersion);
			json.put("account_type", 	strAccountType);
			json.put("chksum", 			strCheckSum);
			json.put("ts", 				strTimeStamp);
			Consts.Log("genJsonLoginSocialParam: "	+ json.toString());
			jsonText = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	
	/**
	 * Entry point for social logins that runs without a fragment instance. It needs the static
	 * context from an earlier onCreate, and it must be called on the main thread because it starts
	 * an AsyncTask and shows dialogs. If no entry in Consts.listLogin matches the type, the URL
	 * stays empty, new URL("") throws in doInBackground, and the caller receives the connection
	 * failure.
	 */
	public static void LoginSocial(String strAccountName, String strToken, String strAccountType, String strProfileEmail, String strProfileName, String strProfileImage)
	{
		String checkImei = Consts.getUUID(mContext);
		if (checkImei.equals(""))						
			alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
		else
		{
			String strLoginUrl = "";
			
			for(int i = 0 ; i < Consts.listLogin.size(); i++)
			{
				if(Consts.listLogin.get(i).strType.equals(strAccountType))
				{
					strLoginUrl = Consts.listLogin.get(i).strLoginUrl;
					// Adding the list size ends the loop, so the first matching entry's URL wins.
					i += Consts.listLogin.size();
				}
			}
			
			// Seconds since the epoch. The checksum is MD5.CMD5 of the account name followed by
			// those seconds, so for account "u1" at second 1000 it is taken over "u11000".
			Long timeStampLong = System.currentTimeMillis() / 1000;
			
			// The token is passed in the password slot, remember is Consts.FALSE and
			// login-by-social is Consts.TRUE, which sends onPostExecute down its social branch.
			callWebServerLogin = new CallWebServerLogin(
					genJsonLoginSocialParam(strAccountName, strToken, checkImei, Consts.getPhoneNumber(mContext), Consts.getDeviceName(), Consts.getAPIVerison(), strAccountType, MD5.CMD5(strAccountName + timeStampLong.toString()), timeStampLong.toString()), 
					strAccountName, strToken, Consts.FALSE, strLoginUrl, Consts.TRUE, strAccountType, strProfileEmail, strProfileName, strProfileImage);
			callWebServerLogin.execute();
		}
	}
	
	/**
	 * Checksum stored with each remembered account: MD5.CMD5 of username and plain password joined
	 * with no separator. checkFile recomputes it after decoding and skips entries that no longer
	 * match.
	 */
	private static String getCheckSumFile(String strUsername, String strPassword)
	{
		String strCheckSum = "";
		
		strCheckSum = MD5.CMD5(strUsername + strPassword); 
			
		return strCheckSum;
	}
	
	/**
	 * Writes every remembered account as JSON with a "Check" marker and an "Accounts" array. Each
	 * password is encoded on its own, and then the whole JSON text is encoded again with the same
	 * key before it is written. Errors are printed and the old file may remain.
	 */
	private static void writeTextFile() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("Check", Consts.FILE_KEY);
			
			JSONObject jUser;
			JSONArray jAccounts = new JSONArray();
			
			for(int i = 0; i < listRemember.size(); i++)
			{
				Consts.Log("ACCOUNT i == " + i);
				Consts.Log("ACCOUNT Username == " + listRemember.get(i).strUsername);
				Consts.Log("ACCOUNT UserType == " + listRemember.get(i).strUserType);
				
				jUser = new JSONObject();
				jUser.put("Username", listRemember.get(i).strUsername); 
				
				// The stored password field is the encoded form. The checksum next to it is
				// computed from the plain password, which is why checkFile decodes before
				// comparing.
				String strEncodePassword = AES256Cipher.AES_Encode(listRemember.get(i).strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));
				Consts.Log("strEncodePassword: " + strEncodePassword);
				jUser.put("Password", strEncodePassword);
				
				jUser.put("CheckSum", getCheckSumFile(listRemember.get(i).strUsername, listRemember.get(i).strPassword));
				jUser.put("UserType", listRemember.get(i).strUserType);
				
				jAccounts.put(jUser);
				
				Consts.Log("ACCOUNT ================");
			}
			
			json.put("Accounts", jAccounts);
    		
	        // The file goes directly to the .atp name under Consts.CATCH_DIR, replacing the whole
	        // previous content, since FileOutputStream truncates an existing file.
	        File myFile = new File(Consts.CATCH_DIR + strFileNameATP);

	        myFile.createNewFile();
	        FileOutputStream fOut = new FileOutputStream(myFile);
	        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
	        
	        myOutWriter.append(AES256Cipher.AES_Encode(json.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));

	        myOutWriter.close();
	        fOut.close();

	        Consts.Log("writeTextFile json: " + json.toString());
	        Consts.Log("writeTextFile encode: " + AES256Cipher.AES_Encode(json.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
        }
		catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	/**
	 * Renames within Consts.CATCH_DIR only when both the directory and the source file exist. The
	 * boolean result of renameTo is not checked, so a failed rename passes silently.
	 */
	private void renameTextFile(String strFrom, String strTo)
	{
        File dir;
        
        try 
        {
        	dir = new File(Consts.CATCH_DIR);
        	
        	if (dir.exists())
        	{
        		File from = new File(dir, strFrom); 
    			File to = new File(dir, strTo); 
    			
    			// A missing source leaves both names untouched.
    			if (from.exists())
    				from.renameTo(to); 
        	}
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the remembered-accounts file if present. The in-memory lists are left as they are.
	 */
	private static void deleteFile()
	{
		File fileATP = new File(Consts.CATCH_DIR + strFileNameATP);

		if (fileATP.exists())
		{
			Consts.Log("DELETE FILE");
			fileATP.delete();
		}
	}
	
	/**
	 * Loads remembered accounts when the .atp file exists. It renames the file to .txt, reads it,
	 * decodes it, checks the "Check" marker against Consts.FILE_KEY, rebuilds both lists, prefills
	 * the login form for this page's type and renames the file back. Any exception along the way
	 * is printed and the remaining steps are skipped.
	 */
	private void checkFile(String strUserType)
	{
        File dir;
        
        try 
        {
        	Consts.Log("CHECK FILE USER TYPE : " + strUserType);
        	
        	dir = new File(Consts.CATCH_DIR);
        	
        	if (dir.exists())
        	{
        		Consts.Log("CHECK FILE ATP");
        		File fileATP = new File(Consts.CATCH_DIR + strFileNameATP);
        		
        		if (fileATP.exists())
        		{
        			Consts.Log("CHECK FILE RENAME");
        			// The file is read under the .txt name and moved back to .atp afterwards.
        			renameTextFile(strFileNameATP, strFileNameTXT);
        			
        			File fileTXT = new File(Consts.CATCH_DIR + strFileNameTXT);
        			
        			if (fileTXT.exists())
        			{
        				Consts.Log("CHECK FILE TXT");
        				
        				String textRead = "";
                		// Lines are joined without separators before decoding, matching the
                		// single-line text that writeTextFile appends.
                		BufferedReader br = new BufferedReader(new FileReader(fileTXT));   
                		String text;
                		while ((text = br.readLine()) != null) 
                		{
                			textRead += text;
                		}
                		br.close();
                		
                		Consts.Log("CHECK FILE TEXT ENCODE: " + textRead.toString());
                		
                		JSONObject json = new JSONObject(AES256Cipher.AES_Decode(textRead.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
                		Consts.Log("CHECK FILE JSON: " + json.toString());
                		
                		// The lists are replaced only when the marker matches. Otherwise any lists
                		// from an earlier call stay as they were.
                		if (json.getString("Check").equals(Consts.FILE_KEY))
                		{
                			listCheckRemember 	= new ArrayList<String>();
                			listRemember 		= new ArrayList<RememberObject>();
                			
                			JSONArray jAccount = json.getJSONArray("Accounts");
                			
                			for (int i = 0; i < jAccount.length(); i++)
    						{
                				JSONObject jUser = jAccount.getJSONObject(i);
                				// The key is added before the checksum test, so an entry that
                				// fails the test still counts as known to the login code.
                				listCheckRemember.add(jUser.getString("Username") + jUser.getString("UserType"));
                				
                				if (jUser.getString("CheckSum").equals(getCheckSumFile(jUser.getString("Username"), AES256Cipher.AES_Decode(jUser.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)))))
                				{
                					listRemember.add(new RememberObject(jUser.getString("Username"), AES256Cipher.AES_Decode(jUser.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)), jUser.getString("UserType")));
                					
									// When several valid entries share this page's type, the last
									// one in the file is the one left in the fields. Filling them
									// also turns on the remember toggle.
									if(jUser.getString("UserType").equals(strUserType))
									{
										mEtUserIdLogin.setText(jUser.getString("Username"));
										mEtPasswordLogin.setText(AES256Cipher.AES_Decode(jUser.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)));
										mTgRemember.setChecked(true);
									}
                				}
    						}
                		}
                		
        				// Restores the .atp name once the contents have been read, whether or not
        				// the marker matched.
        				renameTextFile(strFileNameTXT, strFileNameATP);
        			}
        		}
        	}
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Simple alert with a single OK button that only closes it. Because it uses the static
	 * mContext, it must run on the main thread after a page's onCreate.
	 */
	static void alertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Consts.getResId(mContext, "CustomDialogTheme", "style"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Guest login call. Its request and dialog handling follow the login task, but it reports
	 * through mLoginListener with GenJsonResultToGameGuest and saves a guest id instead of
	 * remembered credentials.
	 */
	protected static class CallWebServerGuest extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		String strUrl, strParams, strRememder, strLoginBySocial, strLoginWith;

		StringBuffer strResponseResult = null;
		int intResponseCode = 0;
		Dialog builder;
		JSONObject json_data;
		boolean bRunning = true;

		public CallWebServerGuest(String strParams, String strRememder, String strUrl, String strLoginBySocial, String strLoginWith) {
			this.strParams 			= strParams;
			this.strRememder 		= strRememder;
			this.strUrl 			= strUrl;
			this.strLoginBySocial = strLoginBySocial;
			this.strLoginWith 		= strLoginWith;
			strResponseResult = new StringBuffer();;
		}

		/**
		 * Same cancelable dialog as the login task: cancelling interrupts the request and leads to
		 * onCancelled.
		 */
		@SuppressLint("InflateParams")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"),null);
				TextView txtLoading = (TextView)layout.findViewById(Consts.getResId(mContext, "text", "id"));
				txtLoading.setText("Loading...");
				builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(true);
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						dialog.cancel();
					}
				});
				builder.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * mBtLogin is the static login button, which the guest page itself never assigns.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			if(LoginSDKListener.mLoginListener != null)
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGameGuest(Consts.CANCEL, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
			if (builder.isShowing())
				builder.cancel();
			
			mBtLogin.setEnabled(true);
			
			mActivity.finish();
		}

		/**
		 * Same single POST as the login task, but writeBytes sends only the low eight bits of each
		 * character, where the other two tasks encode the body as UTF-8.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				while (bRunning && !isCancelled()) {
					URL obj = new URL(this.strUrl);
					
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
			        con.setReadTimeout(Consts.READ_TIME_OUT);
			        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			        con.setRequestProperty("Content-Type", "application/json");
	
			        // Send post request
			        con.setDoOutput(true);
			        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			        wr.writeBytes(strParams);
			        wr.flush();
			        wr.close();
	
			        intResponseCode = con.getResponseCode();
			        
			    	Consts.Log("Sending 'POST' request to URL : "	+ this.strUrl);
					Consts.Log("Post parameters : " + strParams);
					Consts.Log("Response Code : " + intResponseCode);
					
					// Get response 
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					
					String response = null;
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
			return strResponseResult.toString();
		}

		/**
		 * Status handling and the SKey checks match the login task. On success the guest id is
		 * saved, remembered credentials are cleared and the activity is finished even with alerts
		 * on. The shared ending here only closes the dialog, so on the failure paths the activity
		 * stays open unless the timeline mismatch finishes it with alerts off.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if ((intResponseCode == HttpURLConnection.HTTP_OK) ) { // post response from server
					Consts.Log("CallWebServerGuest RESULT: " + result);
					
					JSONObject jResult = new JSONObject(result);
					
					if (jResult.getString(REGIS_CODE).equals("1101"))
					{
						boolean bHaveTimeline = false;
						
						// CHECK KEY TIMELINE
						Iterator itCheckTimeLine = jResult.keys();
						while (itCheckTimeLine.hasNext()) {			
						    String key = itCheckTimeLine.next().toString();
						    Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
							    
						    if(key.trim().equals(TIME_LINE) && !jResult.get(key).toString().trim().equals("")){
						       bHaveTimeline = true;
						    }
						}
						// CHECK KEY TIMELINE
		
						if (bHaveTimeline) // Version use Timeline.
						{
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString())));
							
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							
							// On a timeline mismatch the failure is reported first, then the
							// dialog closes, then either an alert shows or the activity finishes.
							if(!strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) // return Failure from Game.
							{
								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
								
								if (builder.isShowing())
									builder.cancel();
								
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.FAILED);
								else
									mActivity.finish();
							} 
							else 
							{
								// A guest login stores its server id both as the current user id
								// and as the guest id.
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								appPrefs.saveGuestID(jResult.getString(REGIS_USER_ID));
								
								LoginSDK.bClickMoreButton = true;
								
								// Remember status, id and password are all blanked, so a later
								// page will not prefill a form account after a guest login.
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");
								
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
		
								LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), "", "", strRememder, strLoginBySocial, strLoginWith, jResult.getString(S_KEY), jResult.getString(TIME_LINE)));
								if (Consts.NOTICES_STATUS.equals("true"))
								{
									Intent goNotices = new Intent(mContext, NoticesActivity.class);
									goNotices.putExtra("url", Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}
								mActivity.finish();
							}
						}
						else // Version old
						{
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(REGIS_USER_ID).toString()));
							
							// Older check without the timeline, comparing against the untrimmed
							// SKey.
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) // return Success to Game.
							{
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								appPrefs.saveGuestID(jResult.getString(REGIS_USER_ID));
								
								LoginSDK.bClickMoreButton = true;
								
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");
								
								LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), jResult.getString(REGIS_USER_ID), "", "", strRememder, strLoginBySocial, strLoginWith, jResult.getString(S_KEY), ""));
								
								if (Consts.NOTICES_STATUS.equals("true"))
								{
									Intent goNotices = new Intent(mContext, NoticesActivity.class);
									goNotices.putExtra("url", Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}
								mActivity.finish();
							} 
							else // return Failure from Game.
							{
								if (Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.FAILED);
								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
							}
						}
					} 
					else 
					{
						if (Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, jResult.getString(REGIS_MESSAGE));
						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(jResult.getString(REGIS_MESSAGE), jResult.getString(REGIS_CODE), "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
					}
				} 
				else
				{
					Consts.Log("x RESULT: " + result);
					
					if (Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
				}
				// Unlike the other tasks, this ending neither re-enables a button nor finishes the
				// activity.
				if (builder.isShowing())
					builder.cancel();
				
			} catch (Exception e) {
				// On a parse error the alert or finish comes first, then a failure is reported if
				// a listener exists, then the dialog closes.
				e.printStackTrace();
				
				if (Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
				else
					mActivity.finish();
				if(LoginSDKListener.mLoginListener != null)
					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", ""));
				if (builder.isShowing())
					builder.cancel();
			}
		}
	}
	
	/**
	 * Guest Result: the account, password, social token and profile fields are always empty,
	 * whatever is passed for account and password. A null timeline throws at equals, and the catch
	 * returns an all-empty Result.
	 */
	private static Result GenJsonResultToGameGuest(String strStatus, String strMessageCode, String strUserId, String strUserAccount, String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSKey, String strTimeline) {
		Result result;
		
		try {
			String timeline = "";
			
			if (!strTimeline.equals(""))
				timeline = strTimeline;
			
			result = new Result(strStatus, strMessageCode, strUserId, "", "", strRemember, strLoginBySocial, "", strLoginWith, Consts.getShareUserAccountStatus(), strSKey, timeline, "", "", "");
			Consts.Log("GenJsonResultToGameGuest: "	+ result.toString());
		} catch (Exception e) {
			result = new Result("", "", "", "", "", "", "", "", "", "", "","", "", "", "");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Guest body. Its keys differ from the login body: "os" holds the literal "Android", "version"
	 * holds the API version, and "phone" holds the phone number.
	 */
	private String genJsonGuest(String strImei, String strModel, String strOsVersion, String strPhoneNumber) {
		String 		jsonText = "";
		JSONObject 	json = new JSONObject();
		
		try {
			json.put("imei", 			strImei);
			json.put("os", 				"Android");
			json.put("model", 			strModel);
			json.put("version", 		strOsVersion);
			json.put("phone", 			strPhoneNumber);
			// The skey field is MD5.CMD5 of a fixed string in this class, so it is the same on
			// every guest request.
			json.put("skey", 			MD5.CMD5("GUEST_SKEY_PLACEHOLDER"));
			json.put("account_type", 	AccountType.ACCOUNT_TYPE_GUEST);
			Consts.Log("GenJsonGuest: " + json.toString());
			jsonText = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonText;
	}
	
	/**
	 * Gives every form view the page typeface, then sets the tab, button and link labels, the
	 * password hints and every validation message for one of five languages. Any other value
	 * leaves the layout texts and empty messages, including the static connection message used by
	 * all tasks.
	 */
	private void setLanguage(String strLanguage)
	{
		mTgLogin.setTypeface(typeFaceFont);
		mTgRegis.setTypeface(typeFaceFont);
		mTvForgotPassword.setTypeface(typeFaceFont);
		mBtRegis.setTypeface(typeFaceFont);
		mBtLogin.setTypeface(typeFaceFont);
		mTvRemember.setTypeface(typeFaceFont);
		
		mEtUserIdRegis.setTypeface(typeFaceFont);
		mEtUserIdLogin.setTypeface(typeFaceFont);
		
		mEtPasswordRegis.setTypeface(typeFaceFont);
		mEtConfirmPasswordRegis.setTypeface(typeFaceFont);
		mEtPasswordLogin.setTypeface(typeFaceFont);
		
		mEtEmailRegis.setTypeface(typeFaceFont);
		
		mTgLogin.setTypeface(typeFaceFont);
		
		if (strLanguage.equals(Consts.TH))
		{
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext, "back_to_home_th", "string")));  		
			// The on and off texts are set to the same string, so the tab label does not change
			// with its checked state.
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext, "back_to_home_th", "string")));  		 
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext, "back_to_home_th", "string"))); 		 

			// Html.fromHtml renders the <u> tags as underline, so these labels look like links.
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_th", "string")) + "</u>"));  		
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_th", "string")) + "</u>"));  		 
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_th", "string")) + "</u>")); 	
			
			mBtRegis.setText(mContext.getString(Consts.getResId(mContext, "text_regis_th", "string"))); 		// Button Regis
			mBtLogin.setText(mContext.getString(Consts.getResId(mContext, "text_login_th", "string"))); 		// Button Login
			
			mTvForgotPassword.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_forgot_password_th", "string")) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_remember_th", "string")) + "</u>"));
			
			mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_password_th", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_confirm_password_th", "string")));
			mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_password_th", "string")));
			
			strNotificationUserIdDifferentPassword 		= mContext.getString(Consts.getResId(mContext, "userid_different_password_th", "string")); 		// userID must be different from the password
			strNotificationEnterUserId 					= mContext.getString(Consts.getResId(mContext, "please_enter_id_th", "string")); 				// Please enter user ID
			strNotificationEnterPassword 				= mContext.getString(Consts.getResId(mContext, "please_enter_pass_th", "string")); 				// Please enter the password
			// "XXX" in the message is replaced by the current limit; for example with the
			// 12-character limit the toast shows 12 where "XXX" stood.
			strNotificationLengthUserId 				= mContext.getString(Consts.getResId(mContext, "id_length_th", "string")).replace("XXX", String.valueOf(intUserNameLenght)); // lenght User ID not enough
			strNotificationLengthPassword 				= mContext.getString(Consts.getResId(mContext, "pass_length_th", "string")); 					// password length out of range
			strNotificationPasswordExiteConfirmPassword = mContext.getString(Consts.getResId(mContext, "password_exite_confirm_password_th", "string")); 		// Password does not match Confirm Password
			strNotificationWinnerVipPassword 			= mContext.getString(Consts.getResId(mContext, "password_aler_6_12_password_th", "string"));
			strNotificationRegisEmail 					= mContext.getString(Consts.getResId(mContext, "please_enter_email_th", "string")); 			// Please enter the E-mail
			// Assigning this static field also changes the message shown by the static login and
			// guest tasks for pages that set it earlier.
			strNotificationCannotConnectInternet 		= mContext.getString(Consts.getResId(mContext, "text_alert_th", "string")); 					// Cannot connect to internet is temporarily not available, please try again
		}
		else if (strLanguage.equals(Consts.EN))
		{
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext, "back_to_home", "string")));  		
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext, "back_to_home", "string")));  		 
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext, "back_to_home", "string"))); 		 
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis", "string")) + "</u>"));  		
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis", "string")) + "</u>"));  		 
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis", "string")) + "</u>")); 	
			
			mBtRegis.setText(mContext.getString(Consts.getResId(mContext, "text_regis", "string"))); 		// Button Regis
			mBtLogin.setText(mContext.getString(Consts.getResId(mContext, "text_login", "string"))); 		// Button Login
			
			mTvForgotPassword.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_forgot_password", "string")) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_remember", "string")) + "</u>"));
			
			mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_password", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_confirm_password", "string")));
			mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_password", "string")));

			strNotificationUserIdDifferentPassword 		= mContext.getString(Consts.getResId(mContext, "userid_different_password", "string")); 		// userID must be different from the password
			strNotificationEnterUserId 					= mContext.getString(Consts.getResId(mContext, "please_enter_id", "string")); 					// Please enter user ID
			strNotificationEnterPassword 				= mContext.getString(Consts.getResId(mContext, "please_enter_pass", "string")); 				// Please enter the password
			strNotificationLengthUserId 				= mContext.getString(Consts.getResId(mContext, "id_length", "string")).replace("XXX", String.valueOf(intUserNameLenght)); // lenght User ID not enough
			strNotificationLengthPassword 				= mContext.getString(Consts.getResId(mContext, "pass_length", "string")); 						// password length out of range
			strNotificationPasswordExiteConfirmPassword = mContext.getString(Consts.getResId(mContext, "password_exite_confirm_password", "string")); 		// Password does not match Confirm Password
			strNotificationWinnerVipPassword 			= mContext.getString(Consts.getResId(mContext, "password_aler_6_12_password", "string"));
			strNotificationRegisEmail 					= mContext.getString(Consts.getResId(mContext, "please_enter_email", "string")); 				// Please enter the E-mail
			// The English connection message comes from "text_alert_en", while the other English
			// keys have no suffix.
			strNotificationCannotConnectInternet 		= mContext.getString(Consts.getResId(mContext, "text_alert_en", "string")); 					// Cannot connect to internet is temporarily not available, please try again
		}
		else if (strLanguage.equals(Consts.ID))
		{
			// This branch reads keys ending in "_id" for the tab labels and keys ending in "_in"
			// for the remaining texts.
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext, "back_to_home_id", "string")));  		
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext, "back_to_home_id", "string")));  		 
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext, "back_to_home_id", "string")));  
				
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_id", "string")) + "</u>"));		
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_id", "string")) + "</u>"));		 
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_id", "string")) + "</u>")); 
			
			mBtRegis.setText(mContext.getString(Consts.getResId(mContext, "text_regis_in", "string"))); 		// Button Regis
			mBtLogin.setText(mContext.getString(Consts.getResId(mContext, "text_login_in", "string"))); 		// Button Login
			
			mTvForgotPassword.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_forgot_password_in", "string")) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_remember_in", "string")) + "</u>"));
			
			mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_password_in", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_confirm_password_in", "string")));
			mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_password_in", "string")));

			strNotificationUserIdDifferentPassword 		= mContext.getString(Consts.getResId(mContext, "userid_different_password_in", "string")); 		// userID must be different from the password
			strNotificationEnterUserId 					= mContext.getString(Consts.getResId(mContext, "please_enter_id_in", "string")); 				// Please enter user ID
			strNotificationEnterPassword 				= mContext.getString(Consts.getResId(mContext, "please_enter_pass_in", "string")); 				// Please enter the password
			strNotificationLengthUserId 				= mContext.getString(Consts.getResId(mContext, "id_length_in", "string")).replace("XXX", String.valueOf(intUserNameLenght)); // lenght User ID not enough
			strNotificationLengthPassword 				= mContext.getString(Consts.getResId(mContext, "pass_length_in", "string")); 					// password length out of range
			strNotificationPasswordExiteConfirmPassword = mContext.getString(Consts.getResId(mContext, "password_exite_confirm_password_in", "string")); 		// Password does not match Confirm Password
			strNotificationWinnerVipPassword 			= mContext.getString(Consts.getResId(mContext, "password_aler_6_12_password_in", "string"));
			strNotificationRegisEmail 					= mContext.getString(Consts.getResId(mContext, "please_enter_email_in", "string")); 			// Please enter the E-mail
			strNotificationCannotConnectInternet 		= mContext.getString(Consts.getResId(mContext, "text_alert_in", "string")); 					// Cannot connect to internet is temporarily not available, please try again
		}
		else if (strLanguage.equals(Consts.TC))
		{
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext, "back_to_home_tc", "string")));  		
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext, "back_to_home_tc", "string")));  		 
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext, "back_to_home_tc", "string")));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_tc", "string")) + "</u>"));  		
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_tc", "string")) + "</u>"));  		 
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_tc", "string")) + "</u>")); 	
			
			mBtRegis.setText(mContext.getString(Consts.getResId(mContext, "text_regis_tc", "string"))); 		// Button Regis
			mBtLogin.setText(mContext.getString(Consts.getResId(mContext, "text_login_tc", "string"))); 		// Button Login
			
			mTvForgotPassword.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_forgot_password_tc", "string")) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_remember_tc", "string")) + "</u>"));
			
			mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_password_tc", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_confirm_password_tc", "string")));
			mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_password_tc", "string")));
			
			strNotificationUserIdDifferentPassword 		= mContext.getString(Consts.getResId(mContext, "userid_different_password_tc", "string")); 		// userID must be different from the password
			strNotificationEnterUserId 					= mContext.getString(Consts.getResId(mContext, "please_enter_id_tc", "string")); 				// Please enter user ID
			strNotificationEnterPassword 				= mContext.getString(Consts.getResId(mContext, "please_enter_pass_tc", "string")); 				// Please enter the password
			strNotificationLengthUserId 				= mContext.getString(Consts.getResId(mContext, "id_length_tc", "string")).replace("XXX", String.valueOf(intUserNameLenght)); // lenght User ID not enough
			strNotificationLengthPassword 				= mContext.getString(Consts.getResId(mContext, "pass_length_tc", "string")); 					// password length out of range
			strNotificationPasswordExiteConfirmPassword = mContext.getString(Consts.getResId(mContext, "password_exite_confirm_password_tc", "string")); 		// Password does not match Confirm Password
			strNotificationWinnerVipPassword 			= mContext.getString(Consts.getResId(mContext, "password_aler_6_12_password_tc", "string"));
			strNotificationRegisEmail 					= mContext.getString(Consts.getResId(mContext, "please_enter_email_tc", "string")); 				// Please enter the E-mail
			strNotificationCannotConnectInternet 		= mContext.getString(Consts.getResId(mContext, "text_alert_tc", "string")); 					// Cannot connect to internet is temporarily not available, please try again
		}
		else if (strLanguage.equals(Consts.SC))
		{
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext, "back_to_home_sc", "string")));  		
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext, "back_to_home_sc", "string")));  		 
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext, "back_to_home_sc", "string")));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_sc", "string")) + "</u>"));  		
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_sc", "string")) + "</u>"));  		 
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(Consts.getResId(mContext, "not_have_id_regis_sc", "string")) + "</u>")); 	
			
			mBtRegis.setText(mContext.getString(Consts.getResId(mContext, "text_regis_sc", "string"))); 		// Button Regis
			mBtLogin.setText(mContext.getString(Consts.getResId(mContext, "text_login_sc", "string"))); 		// Button Login
			
			mTvForgotPassword.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_forgot_password_sc", "string")) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" +  mContext.getString(Consts.getResId(mContext, "text_remember_sc", "string")) + "</u>"));
			
			mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_password_sc", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_confirm_password_sc", "string")));
			mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_password_sc", "string")));
			
			strNotificationUserIdDifferentPassword 		= mContext.getString(Consts.getResId(mContext, "userid_different_password_sc", "string")); 		// userID must be different from the password
			strNotificationEnterUserId 					= mContext.getString(Consts.getResId(mContext, "please_enter_id_sc", "string")); 				// Please enter user ID
			strNotificationEnterPassword 				= mContext.getString(Consts.getResId(mContext, "please_enter_pass_sc", "string")); 				// Please enter the password
			strNotificationLengthUserId 				= mContext.getString(Consts.getResId(mContext, "id_length_sc", "string")).replace("XXX", String.valueOf(intUserNameLenght)); // lenght User ID not enough
			strNotificationLengthPassword 				= mContext.getString(Consts.getResId(mContext, "pass_length_sc", "string")); 					// password length out of range
			strNotificationPasswordExiteConfirmPassword = mContext.getString(Consts.getResId(mContext, "password_exite_confirm_password_sc", "string")); 		// Password does not match Confirm Password
			strNotificationWinnerVipPassword 			= mContext.getString(Consts.getResId(mContext, "password_aler_6_12_password_sc", "string"));
			strNotificationRegisEmail 					= mContext.getString(Consts.getResId(mContext, "please_enter_email_sc", "string")); 			// Please enter the E-mail
			strNotificationCannotConnectInternet 		= mContext.getString(Consts.getResId(mContext, "text_alert_sc", "string")); 					// Cannot connect to internet is temporarily not available, please try again
		}
	}
}
