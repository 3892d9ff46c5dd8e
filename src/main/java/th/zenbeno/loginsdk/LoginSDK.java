/*
 * Reads a raw JSON setup resource into static Consts fields and, when a check URL is configured,
 * asks a server which login systems are open, then builds a row of login buttons over a
 * NonSwipeableViewPager with one PageFragment per remaining LoginInfo. The call order is onCreate,
 * then setURLAllSystem(setupUrl()), then either CallCheckSetupLogin or setupAllFirst directly, and
 * finally setObject or setObjectManko depending on Consts.THEME. A banner list is fetched by POST
 * and rotated by a Handler runnable that runs between onResume and onPause. Back and close report
 * a cancel Result to the LoginSDKListener listeners. Static mActivity, mContext, appPrefs and
 * mControlTgRemember let the static helpers drive the storage-permission flow behind the remember
 * toggle.
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.manko.LoginGoogle;

/**
 * Silences lint for enabling JavaScript in the policy WebView and for inflating item layouts with
 * a null parent.
 */
@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class LoginSDK extends FragmentActivity implements OnClickListener {

	private static String TAG = LoginSDK.class.getSimpleName();
	PagerAdapter mAdapterViewPager;
	// Public and static so code outside this instance can move the pager. It holds whichever pager
	// setObject or setObjectManko found last.
	public static NonSwipeableViewPager mViewPager;
	FragmentManager mFragmentManager;
	
	// Scrolling row that holds the login buttons built by setObject. setObjectManko uses
	// mLlLoginItemTop and mLlLoginItemBottom instead.
	HorizontalScrollView mHScLoginItemRoot;
	LinearLayout mHScLoginItem;
	
	TextView mTvHeader;
	Button mBtClose;

	FrameLayout mFlRoot;
	RelativeLayout mRlPleaseSelectLogin;
	RelativeLayout mRlRoot;

	// One bounce animation instance is shared by every button. Starting it on one image and
	// calling clearAnimation on the others is how the selected login is highlighted.
	Animation anim;
	// Set in onCreate to the running instance. The static helpers goToSettings, alertMessage and
	// clickRememberAccount reach the activity only through these two fields.
	static Activity mActivity;
	static Context mContext;
	// Set by setURLAllSystem. Any setup value other than the exact string "false" makes it true.
	public static boolean bFacebookSessionAutoDelete = false;
	public static boolean bClickMoreButton = false;
	// Created in onCreate. It stores the first-open flag, the policy acceptance and the
	// storage-permission result.
	static AppPreferences appPrefs;

	// Set only when a banner fetch answers code "101". After that, onResume restarts the banner
	// rotation.
	boolean bGetBannerSuccess = false;
	ImageLoaderBanner imageLoader;
	FrameLayout mFlBanner;

	boolean bLoginFacebook = false;
	String strNotificationUserIdDifferentPassword = "", strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "", strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "", strNotificationLengthPassword = "";

	// The toggle last passed to clickRememberAccount. The permission callbacks check or uncheck it
	// and test it for null, because it stays null until that method has been called.
	static ToggleButton mControlTgRemember;
	// Both names come from the same fixed string passed through MD5.CMD5 and differ only in
	// extension. onDestroy renames the .txt file to the .atp name inside Consts.CATCH_DIR.
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";

	int intPageSelect = 0;
	static ChkInternet chkInternet;
	// These hold the latest banner tasks. Each new fetch or click replaces the reference without
	// cancelling the earlier task.
	CallWebServerGetBanner callWebServerGetBanner = null;
	CallWebServerClickBanner callWebServerClickBanner = null;

	boolean bFristTop = true;
	boolean bFristBottom = true;

	// The value is only stored here. setupAllFirst copies it into Consts.LANGUAGE after
	// setURLAllSystem has run, so it overrides the language in the setup file as long as it is set
	// before the activity builds its screen.
	public static void setLanguage(String strLanguage) {
		Consts.bSetLanguage = true;
		Consts.SET_LANGUAGE = strLanguage;
	}

	// Applied as the last step of setObject and setObjectManko, so it wins over
	// Consts.intPageSelect. Only the pager moves; the button highlight chosen earlier is not
	// redone for this page.
	public static void setPage(int intPage) {
		Consts.bSetPage = true;
		Consts.SET_PAGE = intPage;
	}

	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before any content view is set. Here setContentView
		// happens later, in setupAllFirst.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The theme is looked up by name through Consts.getResId, as are all resources in this
			// class. This lets the same code run inside a host app whose generated R ids differ.
			super.setTheme(Consts.getResId(LoginSDK.this, "Theme_DeviceDefault_Light", "style"));
		}
		// Set before anything else so the static helpers and the nested tasks can reach this
		// instance.
		mContext = LoginSDK.this;
		mActivity = LoginSDK.this;
		imageLoader = new ImageLoaderBanner(this, this);

		chkInternet = new ChkInternet(LoginSDK.this);
		appPrefs = new AppPreferences(LoginSDK.this);

		bAskAgain = false;

		// Clears banner images cached by an earlier run before a new banner list is fetched.
		imageLoader.clearCache();

		// Must run before the CHECK_OPEN_LOGIN_URL test below, because that field and every other
		// setup value are filled in from the parsed raw resource.
		setURLAllSystem(setupUrl());
		// When offline, only a toast is shown. No layout is set, so the activity stays open with
		// an empty window until the user presses Back.
		if (chkInternet.isOnline()) {
			// With a check URL set, the screen is built asynchronously.
			// CallCheckSetupLogin.onPostExecute calls setupAllFirst only when the server answers
			// "101". With an empty URL every login system is treated as open.
			if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {
				checkSetupLogin();
			} else {
				setupAllFirst();
			}
		} else {
			Toast.makeText(mContext, "Please check internet connection.", Toast.LENGTH_LONG).show();
		}
	}

	// Chooses a phone or tablet layout by Consts.THEME. THEME_MANKO and THEME_MLIVE share
	// setObjectManko, and every other theme, including THEME_THAIPLAY, uses setObject. After that
	// it applies the language override, loads the font, runs the first-launch event logging, shows
	// the policy dialog or asks for storage permission, and creates the cache directory. Any
	// exception is printed and leaves the screen as far as it got.
	void setupAllFirst() {
		try {
			if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {

				if (Consts.isTablet(mContext)) {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_tablet_thaiplay", "layout"));
				} else {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_thaiplay", "layout"));
				}
				setObject();
				
			} else if (Consts.THEME.equals(Consts.THEME_MANKO)) {
				if (Consts.isTablet(mContext)) {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_tablet_manko", "layout"));
				} else {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_manko", "layout"));
				}
				setObjectManko();
				
			} else if (Consts.THEME.equals(Consts.THEME_MLIVE)) {
				
				if (Consts.isTablet(mContext)) {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_tablet_mlive", "layout"));
				} else {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_mlive", "layout"));
				}
				setObjectManko();
				
			} else {
				if (Consts.isTablet(mContext)) {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager_tablet", "layout"));
				} else {
					setContentView(Consts.getResId(LoginSDK.this, "layout_sdk_pager", "layout"));
				}

				setObject();
				
			}

			// SET LANGUAGE
			if (Consts.bSetLanguage) {
				// Runs after setURLAllSystem has assigned LANGUAGE from the setup file, so a value
				// from setLanguage replaces it.
				Consts.LANGUAGE = Consts.SET_LANGUAGE;
			}

			// TYPE FACE FONT
			if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
				// Only THEME_THAIPLAY gets this font. alertPolicy later applies typeFaceFont to
				// its header and buttons.
				typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
			} else {
				typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
			}

			// CHECK OPEN APPLICATION FIRST
			if (!appPrefs.getOpenAppFrist()) {
				// The flag is saved before the events are logged, so this block runs only once per
				// stored preference, even if the code that follows throws.
				appPrefs.saveOpenAppFrist(true);
				Consts.Log(TAG + " OPEN APP FIRST");
				// activateApp is called in both branches. sdkInitialize is called only when the
				// SDK has not already been initialized by the host app.
				if (!FacebookSdk.isInitialized()) {
					Consts.Log(TAG + " FacebookSdk.sdkInitialize");
					FacebookSdk.sdkInitialize(mContext);
					
					Consts.Log("AppEventsLogger activateApp");
                	AppEventsLogger.activateApp(mContext);
				}else{
					
					Consts.Log("AppEventsLogger activateApp");
                	AppEventsLogger.activateApp(mContext);
				}
				
			}

			// SHOW POLICY URL
			if (!Consts.POLICY_URL.equals("")) {
				// The policy dialog is shown only while it has not been accepted. On acceptance,
				// its Allow button asks for storage permission. When the policy was already
				// accepted on an earlier run, this path makes no permission request.
				if (!appPrefs.getPolicyAllowed()) {
					alertPolicy();
				}
			} else {

				// With no policy URL, the storage-permission request on Android M and later
				// happens straight away instead of after the dialog.
				if(CheckPermission.isAndroidM()){
					allowPermissionWriteExternalStorage();
				}
			}

			viewLogSetup();
			// Runs last so that Consts.CATCH_DIR, read from the setup file, is known.
			createDirApp();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Reads the whole "setupurl" raw resource as one string, decoded with the platform default
	// charset. The buffer is sized by available() and filled by a single read call. On failure
	// finish() is requested, but the empty string is still returned and passed to setURLAllSystem,
	// whose JSON parse then throws inside its own catch.
	private String setupUrl() {
		String strContent = "";
		try {
			Resources res = getResources();
			InputStream in_s = res.openRawResource(Consts.getResId(LoginSDK.this, "setupurl", "raw"));

			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			strContent = new String(b);
		} catch (Exception e) {
			Log.e(TAG, "CAN'T NOT SET URL.");
			finish();
			e.printStackTrace();
		}
		Consts.Log("READ TEXT URL: " + strContent);
		return strContent;
	}

	// Renames a file inside Consts.CATCH_DIR only when both the directory and the source file
	// exist. The boolean returned by renameTo is ignored, so an existing target or a failed rename
	// passes silently.
	private void renameTextFile(String strFrom, String strTo) {
		try {
			Consts.Log("renameTextFile");
			File dir = new File(Consts.CATCH_DIR);
			if (dir.exists()) {
				File from = new File(dir, strFrom);
				File to = new File(dir, strTo);
				if (from.exists())
					from.renameTo(to);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Consts.Log("onDestroy");
		// Runs on every destruction of this activity, including rotation. An existing .txt file is
		// moved to the .atp name each time.
		renameTextFile(strFileNameTXT, strFileNameATP);
	}

	@Override
	public void onBackPressed() {
		Consts.Log("onBackPressed");

		// Both listeners, when set, receive the same cancel Result: status CANCEL, FALSE for
		// remember and social login, and empty strings elsewhere. The close button sends the same
		// values.
		if (LoginSDKListener.mRegisListener != null) {
			LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
		}
		if (LoginSDKListener.mLoginListener != null) {
			LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
		}

		finish();
	}

	// mkdir creates a single directory level, so it succeeds only when the parent of CATCH_DIR
	// already exists. Its result is not checked.
	private void createDirApp() {
		try {
			Consts.Log("CREATE APP DIRECTORY 1");
			File dirApp = new File(Consts.CATCH_DIR);
			if (!dirApp.exists()) {
				Consts.Log("CREATE APP DIRECTORY 2");
				dirApp.mkdir();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// These are parallel lists. Index j in listImageView belongs to the same button as index j in
	// listTextView, which the highlight loops rely on. Hidden text views are added too, to keep
	// the indices paired.
	ArrayList<ImageView> listImageView;
	ArrayList<TextView> listTextView;
	Typeface typeFaceFont;

	// Filters the static Consts.listLogin down to the open systems. It then builds buttons for the
	// non-default logins in list order, inserts a button for the first default login at its own
	// index, and sizes the banner. Finally it attaches the pager, applies the initial selection,
	// starts the banner fetch and applies any page set through setPage. Because the PagerAdapter
	// reads the same filtered list, a button's tag_page is also its pager position.
	private void setObject() {

		Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));

		mFragmentManager = getSupportFragmentManager();

		listImageView = new ArrayList<ImageView>();
		listTextView = new ArrayList<TextView>();

		mHScLoginItemRoot = (HorizontalScrollView) findViewById(Consts.getResId(LoginSDK.this, "mHScLoginItemRoot", "id"));
		mHScLoginItem = (LinearLayout) findViewById(Consts.getResId(LoginSDK.this, "mHScLoginItem", "id"));

		anim = AnimationUtils.loadAnimation(getApplicationContext(), Consts.getResId(LoginSDK.this, "bounce", "anim"));

		// CHECK OPEN LOGIN SYSTEM
		if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {
			// Each server entry is lowercased and compared exactly with every strType, so
			// duplicates only set the flag again. The entries come from split(","), which leaves
			// spaces in place: for example, "a, b" yields " b", which matches no type.
			if (listSystemOpen != null && listSystemOpen.size() > 0) {
				for (int i = 0; i < listSystemOpen.size(); i++) {
					for (int j = 0; j < Consts.listLogin.size(); j++) {
						// The server name is lowercased before matching, but strType is compared
						// as read from the setup file after trim only, so a type with capitals in
						// that file never matches and its system is removed.
						if (listSystemOpen.get(i).toLowerCase().equals(Consts.listLogin.get(j).strType)) {
							Consts.listLogin.get(j).bOpenSystem = true;
						}
					}
				}
			}
		} else {
			for (int j = 0; j < Consts.listLogin.size(); j++) {
				Consts.listLogin.get(j).bOpenSystem = true;
			}
		}

		// REMOVE SYSTEM
		for (int i = 0; i < Consts.listLogin.size(); i++) {
			// Removing in place and stepping i back checks the element that shifted into slot i.
			// For example, [x closed, y closed, z] becomes [y, z] with i back at 0, then [z]. This
			// changes the static list for the rest of the process.
			if (!Consts.listLogin.get(i).bOpenSystem) {
				Consts.listLogin.remove(i);
				i--;
			}
		}
		
		// First pass: only non-default logins get buttons here, appended to the row in list order.
		for (int i = 0; i < Consts.listLogin.size(); i++) {

			// IF NOT DEFAUT LOGIN
			if (!Consts.listLogin.get(i).bDefaultLogin) {

				// CREATE VIEW ITEM LOGIN
				View layoutLoginItem;
				if (Consts.isTablet(mContext)) {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(LoginSDK.this, "layout_item_login_tablet", "layout"), null);
				} else {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(LoginSDK.this, "layout_item_login", "layout"), null);
				}
				
				// INITIAL VIEW ITEM LOGIN
				ImageView mIvImage = (ImageView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mIvImage", "id"));
				TextView mTvText = (TextView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mTvText", "id"));

				// SET TAG ITEM LOGIN
				layoutLoginItem.setTag(Consts.getResId(LoginSDK.this, "tag_page", "string"), i);
				// Keyed tags hold the page index i and the display name. Click handlers read the
				// name to pick which button to highlight and the index to pick the pager page. Two
				// logins with the same strName would therefore highlight together.
				mIvImage.setTag(Consts.getResId(LoginSDK.this, "tag_page", "string"), i);
				mTvText.setTag(Consts.getResId(LoginSDK.this, "tag_page", "string"), i);
				
				layoutLoginItem.setTag(Consts.getResId(LoginSDK.this, "tag_name", "string"), Consts.listLogin.get(i).strName);
				mIvImage.setTag(Consts.getResId(LoginSDK.this, "tag_name", "string"), Consts.listLogin.get(i).strName);
				mTvText.setTag(Consts.getResId(LoginSDK.this, "tag_name", "string"), Consts.listLogin.get(i).strName);

				mTvText.setTypeface(typeFaceFont);

				if (!Consts.isTablet(mContext)) {
					// Resting text sizes are 8 on a phone and 13 on a tablet. The selected button
					// uses 12 and 17; the click handler and the initial selection switch between
					// these pairs.
					mTvText.setTextSize(8);
				} else {
					mTvText.setTextSize(13);
				}

				// SET TEXT ITEM LOGIN
				mTvText.setText(Consts.listLogin.get(i).strName);

				// The drawable is resolved by name at run time. For example, strType "x" looks up
				// "img_xic_tp" for THEME_THAIPLAY and "img_xic_df" otherwise. getIdentifier
				// returns 0 when no drawable of that name exists.
				if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strType + "ic_tp", "drawable", mContext.getPackageName()));
				} else {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strType + "ic_df", "drawable", mContext.getPackageName()));
				}
				listImageView.add(mIvImage);
				listTextView.add(mTvText);

				// SET LISTENER ITEM LOGIN
				layoutLoginItem.setOnClickListener(new OnClickListener() {

					// Compares every image's tag_name with the clicked view's. The match starts
					// bouncing and gets the larger text, and all others are cleared and shrunk.
					// The pager then scrolls to the clicked item's page.
					public void onClick(View v) {

						Consts.Log("TAG: " + v.getTag(Consts.getResId(mContext, "tag_page", "string")).toString());

						for (int j = 0; j < listImageView.size(); j++) {
							if (listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString())) {

								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());
								listImageView.get(j).startAnimation(anim);

								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(17);
								} else {
									listTextView.get(j).setTextSize(12);
								}
							} else {

								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());
								listImageView.get(j).clearAnimation();

								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(13);
								} else {
									listTextView.get(j).setTextSize(8);
								}

							}
						}
						// tag_page was stored as an Integer, so it is turned into a string and
						// parsed back here.
						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(Consts.getResId(mContext, "tag_page", "string")).toString()), true);
					}
				});

				mHScLoginItem.addView(layoutLoginItem);
			}

		}

		// ADD DEFAULT LOGIN
		int intPageSelectFrist = 0;
		// Second pass: the first default login in the list, if any, gets a button. No default at
		// all leaves intPageSelectFrist at 0.
		for (int i = 0; i < Consts.listLogin.size(); i++) {

			// ADD DEFAULT LOGIN ITEM AT ITS PAGE POSITION
			if (Consts.listLogin.get(i).bDefaultLogin) {

				// CREATE VIEW ITEM LOGIN
				View layoutLoginItem;
				if (Consts.isTablet(mContext)) {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login_tablet", "layout"), null);
				} else {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login", "layout"), null);
				}

				// INITIAL VIEW ITEM LOGIN
				ImageView mIvImage = (ImageView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mIvImage", "id"));
				TextView mTvText = (TextView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mTvText", "id"));

				// SET TAG ITEM LOGIN
				layoutLoginItem.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
				mIvImage.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
				mTvText.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
				mTvText.setTypeface(typeFaceFont);

				layoutLoginItem.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);
				mIvImage.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);
				mTvText.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);

				if (!Consts.isTablet(mContext)) {
					mTvText.setTextSize(12);
				} else {
					mTvText.setTextSize(17);
				}

				// The default item starts out bouncing and uses the larger text, so it appears
				// selected before any click.
				mIvImage.startAnimation(anim);

				// SET TEXT ITEM LOGIN
				mTvText.setText(Consts.listLogin.get(i).strName);

				if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strType + "ic_tp", "drawable", mContext.getPackageName()));
				} else {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strType + "ic_df", "drawable", mContext.getPackageName()));
				}

				// Only the default item gets this rule: ACCOUNT_TYPE_W3 keeps its own letter case,
				// and every other type is shown in capitals.
				if (Consts.listLogin.get(i).strType.equals(AccountType.ACCOUNT_TYPE_W3)) {
					mTvText.setAllCaps(false);
				} else {
					mTvText.setAllCaps(true);
				}

				listImageView.add(mIvImage);
				listTextView.add(mTvText);

				// SET LISTENER ITEM LOGIN
				layoutLoginItem.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						for (int j = 0; j < listImageView.size(); j++) {
							if (listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString())) {
								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

								listImageView.get(j).startAnimation(anim);
								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(17);
								} else {
									listTextView.get(j).setTextSize(12);
								}

							} else {
								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());
								listImageView.get(j).clearAnimation();

								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(13);
								} else {
									listTextView.get(j).setTextSize(8);
								}
							}
						}
						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(Consts.getResId(mContext, "tag_page", "string")).toString()), true);
					}
				});

				// Every login before index i is non-default and already appended, so inserting at
				// i puts the default button at its list position. For example, with [a, b default,
				// c], the first pass gives [a, c] and this gives [a, b, c].
				mHScLoginItem.addView(layoutLoginItem, i);
				intPageSelectFrist = i;
				// Pushes i past the end so the loop stops. Any later default login gets no button.
				i = i + Consts.listLogin.size();

			}
		}

		mFlBanner = (FrameLayout) findViewById(Consts.getResId(LoginSDK.this, "mFlBanner", "id"));

		// BANNER LAYOUT PARAM
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int orientation = this.getResources().getConfiguration().orientation;
		int displayheight = 0;
		// The banner is 15% of the screen height in landscape and 10% in portrait, using integer
		// division. For example, heightPixels 1080 in landscape gives 162 px, and 1920 in portrait
		// gives 192 px with full screen width.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayheight = (displaymetrics.heightPixels * 15) / 100;
		} else {
			displayheight = (displaymetrics.heightPixels * 10) / 100;
			mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
		}
		mFlBanner.getLayoutParams().height = displayheight;

		mTvHeader = (TextView) findViewById(Consts.getResId(LoginSDK.this, "mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);

		// The adapter reads Consts.listLogin on every call, so it must be built after the
		// filtering above.
		mAdapterViewPager = new PagerAdapter(mFragmentManager);
		mViewPager = (NonSwipeableViewPager) findViewById(Consts.getResId(LoginSDK.this, "mViewPager", "id"));
		mViewPager.setAdapter(mAdapterViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Looks up the views tagged "mSvLogin" and "mSvRegis" followed by the page number,
			// shows the login one and hides the registration one. If a page's views are not found,
			// findViewWithTag returns null and the empty catch swallows the resulting exception.
			public void onPageSelected(final int position) {

				try {
					Consts.Log("PAGER POSITION: " + position);

					mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
					mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);

				} catch (Exception ex) {
				}

			}

		});

		// A stored page of 99 selects the first default login. Otherwise the stored page is
		// selected, and the button whose tag_page string equals it is highlighted while all others
		// are reset.
		if (Consts.intPageSelect == 99) {
			mViewPager.setCurrentItem(intPageSelectFrist);
		} else {
			mViewPager.setCurrentItem(Consts.intPageSelect);
			for (int j = 0; j < listImageView.size(); j++) {
				if (listImageView.get(j).getTag(Consts.getResId(mContext, "tag_page", "string")).toString().equals(String.valueOf(Consts.intPageSelect))) {
					Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

					listImageView.get(j).startAnimation(anim);
					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(17);
					} else {
						listTextView.get(j).setTextSize(12);
					}

				} else {
					Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());
					listImageView.get(j).clearAnimation();

					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(13);
					} else {
						listTextView.get(j).setTextSize(8);
					}
				}
			}
		}

		mBtClose = (Button) findViewById(Consts.getResId(LoginSDK.this, "mBtClose", "id"));
		// The close button is routed to this activity's onClick, which reports a cancel and
		// finishes.
		mBtClose.setOnClickListener(this);

		// GET BANNER
		if (Consts.bEnableBanner) {
			// The request is sent only when banners are enabled and the device is online. On
			// GINGERBREAD_MR1 and earlier, plain execute is used; later versions use the thread
			// pool so the fetch is not queued behind other AsyncTasks. The key sent is MD5.CMD5
			// applied twice to BANNER_AUTHEN_KEY followed by GAME_ID.
			if (chkInternet.isOnline()) {
				if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID, MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
					callWebServerGetBanner.execute();
				} else {
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID, MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
					callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		// SET PAGE FOR LOGIN
		if (Consts.bSetPage) {
			// This runs after the selection logic above, so the requested page replaces it.
			mViewPager.setCurrentItem(Consts.SET_PAGE);
		}
	}

	LinearLayout mLlLoginItemTop, mLlLoginItemBottom;
	ImageView mIvSystemIcon;
	ProgressBar mLoginProgress;

	// Differs from setObject in three ways. Every open login gets an image-only button in list
	// order, with no default-login pass. The tag_name holds strType rather than the display name.
	// Buttons are split between a visible top row and a hidden bottom row, joined by "more" items
	// that swap the rows. Clicks on some types start a dedicated login screen, and page changes
	// replay a scale animation.
	private void setObjectManko() {

		Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));
		
		mLoginProgress = (ProgressBar)findViewById(Consts.getResId(LoginSDK.this, "mLoginProgress", "id"));
		mLoginProgress.setVisibility(View.GONE);

		mFragmentManager = getSupportFragmentManager();

		listImageView = new ArrayList<ImageView>();
		listTextView = new ArrayList<TextView>();

		mIvSystemIcon = (ImageView) findViewById(Consts.getResId(LoginSDK.this, "mIvSystemIcon", "id"));
		// THEME_MANKO shows one icon, and THEME_MLIVE (the only other theme routed here) shows
		// another. The "more" handlers repeat the same choice.
		if(Consts.THEME.equals(Consts.THEME_MANKO)){
			mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_monko_icon", "drawable"));
		}else{
			mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_m1ic_mk", "drawable"));
		}

		mLlLoginItemTop = (LinearLayout) findViewById(Consts.getResId(LoginSDK.this, "mLlLoginItemTop", "id"));
		mLlLoginItemBottom = (LinearLayout) findViewById(Consts.getResId(LoginSDK.this, "mLlLoginItemBottom", "id"));
		// The top row is visible first. The "more" items toggle which of the two rows is shown.
		mLlLoginItemTop.setVisibility(View.VISIBLE);
		mLlLoginItemBottom.setVisibility(View.GONE);

		anim = AnimationUtils.loadAnimation(getApplicationContext(), Consts.getResId(LoginSDK.this, "bounce", "anim"));

		// TYPE FACE FONT
		typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");

		// CHECK OPEN LOGIN SYSTEM
		int intPageSelectFrist = 0;
		// Marks open systems the same way as setObject. intPageSelectFrist is never changed in
		// this method, so a stored page of 99 opens page 0.
		if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {
			if (listSystemOpen != null && listSystemOpen.size() > 0) {
				for (int i = 0; i < listSystemOpen.size(); i++) {
					for (int j = 0; j < Consts.listLogin.size(); j++) {
						if (listSystemOpen.get(i).toLowerCase().equals(Consts.listLogin.get(j).strType)) {
							Consts.listLogin.get(j).bOpenSystem = true;
						}
					}
				}
			}
		} else {
			for (int j = 0; j < Consts.listLogin.size(); j++) {
				Consts.listLogin.get(j).bOpenSystem = true;
			}
		}

		// REMOVE SYSTEM
		for (int i = 0; i < Consts.listLogin.size(); i++) {
			// The same in-place removal as setObject, with i stepping back after each removal.
			if (!Consts.listLogin.get(i).bOpenSystem) {
				Consts.listLogin.remove(i);
				i--;
			}
		}
		
		// Every remaining login gets a button. There is no separate default-login handling in this
		// layout.
		for (int i = 0; i < Consts.listLogin.size(); i++) {

			// CREATE VIEW ITEM LOGIN
			View layoutLoginItem;
			if (Consts.isTablet(mContext)) {
				layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login_tablet", "layout"), null);
			} else {
				layoutLoginItem = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login", "layout"), null);
			}
			
			// INITIAL VIEW ITEM LOGIN
			TextView mTvText = (TextView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mTvText", "id"));
			// The text is hidden, so only the icon shows. The view is still added to listTextView
			// below to keep both lists aligned.
			mTvText.setVisibility(View.GONE);

			ImageView mIvImage = (ImageView) layoutLoginItem.findViewById(Consts.getResId(LoginSDK.this, "mIvImage", "id"));

			// SET TAG ITEM LOGIN
			layoutLoginItem.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
			mIvImage.setTag(Consts.getResId(mContext, "tag_page", "string"), i);

			layoutLoginItem.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strType);
			mIvImage.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strType);

			// SET IMAGE ITEM LOGIN
			mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strType + "ic_mk", "drawable", mContext.getPackageName()));

			// Adding here keeps index j of both lists on the same button. The selection loop near
			// the end of this method needs that pairing.
			listImageView.add(mIvImage);
			listTextView.add(mTvText);

			// SET LISTENER ITEM LOGIN
			layoutLoginItem.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Consts.Log("TAG PAGE: " + v.getTag(Consts.getResId(mContext, "tag_page", "string")).toString());
					Consts.Log("TAG NAME: " + v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

					// The login screen is chosen from the tag_name, which holds the login type
					// (strType) in this layout, not the display name.
					if (v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(AccountType.ACCOUNT_TYPE_FACEBOOK)) {
						
						// Opens LoginFacebookActivity through mContext as a separate activity. The
						// pager still moves to this login's page afterwards.
						mIvSystemIcon.setVisibility(View.VISIBLE);
						
						// Login Facebook Custom
						Intent goFacebookLogin = new Intent(mContext, LoginFacebookActivity.class);
						mContext.startActivity(goFacebookLogin);
						
					} else if (v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(AccountType.ACCOUNT_TYPE_GOOGLE)) {
						// This branch also shows mLoginProgress before starting LoginGoogle.
						Log.e(TAG, "LOGIN_GOOGLE CLICK");
						
						mIvSystemIcon.setVisibility(View.VISIBLE);
						mLoginProgress.setVisibility(View.VISIBLE);
						Intent goLoginGoogle = new Intent(mContext, LoginGoogle.class);
						startActivity(goLoginGoogle);
						
					} else if (v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(AccountType.ACCOUNT_TYPE_TWITTER)) {
						
						mIvSystemIcon.setVisibility(View.VISIBLE);
						
						// The Twitter login is constructed with both the context and this activity
						// and shown directly, not started through an Intent.
						TwitterLoginActivity twitterLoginActivity = new TwitterLoginActivity(mContext, mActivity);
						twitterLoginActivity.show();
						
					} else if (v.getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(AccountType.ACCOUNT_TYPE_I1)) {
						
						// The ACCOUNT_TYPE_I1 branch only swaps the icon image. No login screen is
						// started here, and the pager move below shows its page.
						mIvSystemIcon.setVisibility(View.VISIBLE);
						mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_ishow_icon", "drawable"));
						
					} else {
						mIvSystemIcon.setVisibility(View.GONE);
					}
					// Runs after every branch, so the pager always follows the tapped button.
					mViewPager.setCurrentItem(Integer.parseInt(v.getTag(Consts.getResId(mContext, "tag_page", "string")).toString()), true);
				}
			});

			// The top row takes the first three logins. When the third is added and more logins
			// exist, a "more" item becomes the fourth child, and every later login goes to the
			// bottom row. For example, five logins give a top row of [0, 1, 2, more] and a bottom
			// row of [3, 4, more]. With exactly three logins, neither "more" item is created.
			if (mLlLoginItemTop.getChildCount() < 3) {

				mLlLoginItemTop.addView(layoutLoginItem);
				if (mLlLoginItemTop.getChildCount() == 3) {
					if (Consts.listLogin.size() > 3) {

						// CREATE VIEW ITEM LOGIN MORE
						View layoutLoginItemMore;
						if (Consts.isTablet(mContext)) {
							layoutLoginItemMore = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login_tablet", "layout"), null);
						} else {
							layoutLoginItemMore = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login", "layout"), null);
						}
						
						// INITIAL VIEW ITEM LOGIN MORE
						TextView mTvTextMore = (TextView) layoutLoginItemMore.findViewById(Consts.getResId(LoginSDK.this, "mTvText", "id"));
						mTvTextMore.setVisibility(View.GONE);
						ImageView mIvImageMore = (ImageView) layoutLoginItemMore.findViewById(Consts.getResId(LoginSDK.this, "mIvImage", "id"));

						// SET TAG ITEM LOGIN MORE
						layoutLoginItemMore.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
						// The "more" item carries the tag_page of the login added just before it.
						// The initial-selection loop therefore treats it as that page and may
						// animate it along with that login.
						mIvImageMore.setTag(Consts.getResId(mContext, "tag_page", "string"), i);

						layoutLoginItemMore.setTag(Consts.getResId(mContext, "tag_name", "string"), "MORE TOP");
						mIvImageMore.setTag(Consts.getResId(mContext, "tag_name", "string"), "MORE TOP");

						// SET IMAGE ITEM LOGIN MORE
						mIvImageMore.setImageResource(Consts.getResId(mContext, "img_more_icon", "drawable"));

						// SET LISTENER ITEM LOGIN MORE
						mIvImageMore.setOnClickListener(new OnClickListener() {

							// Swaps the rows and animates the bottom row in, without moving the
							// pager.
							public void onClick(View v) {
								mLlLoginItemTop.setVisibility(View.GONE);
								mLlLoginItemBottom.setVisibility(View.VISIBLE);
								
								mLlLoginItemBottom.startAnimation(AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext, "scale_up", "anim")));

								mIvSystemIcon.setVisibility(View.VISIBLE);
								
								if(Consts.THEME.equals(Consts.THEME_MANKO)){
									mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_monko_icon", "drawable"));
								}else{
									mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_m1ic_mk", "drawable"));
								}
								
							}
						});

						// Added to both lists so that later indices still pair each image with its
						// text.
						listImageView.add(mIvImageMore);
						listTextView.add(mTvTextMore);
						mLlLoginItemTop.addView(layoutLoginItemMore);
					}
				}
			} else {
				mLlLoginItemBottom.addView(layoutLoginItem);

				// Once the last login is placed in the bottom row, a "more" item is appended there
				// to lead back to the top row.
				if (i == Consts.listLogin.size() - 1) {
					// CREATE VIEW ITEM LOGIN MORE
					View layoutLoginItemMore;
					if (Consts.isTablet(mContext)) {
						layoutLoginItemMore = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login_tablet", "layout"), null);
					} else {
						layoutLoginItemMore = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login", "layout"), null);
					}

					// INITIAL VIEW ITEM LOGIN
					TextView mTvTextBottom = (TextView) layoutLoginItemMore.findViewById(Consts.getResId(LoginSDK.this, "mTvText", "id"));
					mTvTextBottom.setVisibility(View.GONE);
					ImageView mIvImageMore = (ImageView) layoutLoginItemMore.findViewById(Consts.getResId(LoginSDK.this, "mIvImage", "id"));

					// SET TAG ITEM LOGIN
					layoutLoginItemMore.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
					mIvImageMore.setTag(Consts.getResId(mContext, "tag_page", "string"), i);

					layoutLoginItemMore.setTag(Consts.getResId(mContext, "tag_name", "string"), "MORE BOTTOM");
					mIvImageMore.setTag(Consts.getResId(mContext, "tag_name", "string"), "MORE BOTTOM");

					// SET IMAGE ITEM LOGIN MORE
					mIvImageMore.setImageResource(Consts.getResId(mContext, "img_more_icon", "drawable"));

					// SET LISTENER ITEM LOGIN
					mIvImageMore.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// Returning to the top row also resets the pager to page 0, which the
							// top row always contains.
							mViewPager.setCurrentItem(0, true);
							mLlLoginItemTop.setVisibility(View.VISIBLE);
							mLlLoginItemTop.startAnimation(AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext, "scale_up", "anim")));
							mLlLoginItemBottom.setVisibility(View.GONE);
							
							mIvSystemIcon.setVisibility(View.VISIBLE);
							
							if(Consts.THEME.equals(Consts.THEME_MANKO)){
								mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_monko_icon", "drawable"));
							}else{
								mIvSystemIcon.setImageResource(Consts.getResId(LoginSDK.this, "img_m1ic_mk", "drawable"));
							}
						}
					});

					listImageView.add(mIvImageMore);
					listTextView.add(mTvTextBottom);
					mLlLoginItemBottom.addView(layoutLoginItemMore);
				}
			}

		}

		mFlBanner = (FrameLayout) findViewById(Consts.getResId(LoginSDK.this, "mFlBanner", "id"));

		// BANNER LAYOUT PARAM
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int orientation = this.getResources().getConfiguration().orientation;
		int displayheight = 0;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayheight = (displaymetrics.heightPixels * 15) / 100;
		} else {
			displayheight = (displaymetrics.heightPixels * 10) / 100;
			mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
		}
		mFlBanner.getLayoutParams().height = displayheight;

		mTvHeader = (TextView) findViewById(Consts.getResId(LoginSDK.this, "mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);

		mAdapterViewPager = new PagerAdapter(mFragmentManager);
		mViewPager = (NonSwipeableViewPager) findViewById(Consts.getResId(LoginSDK.this, "mViewPager", "id"));
		mViewPager.setAdapter(mAdapterViewPager);
		// ViewPager calls this for each attached page whenever the scroll position changes, so the
		// scale animation is restarted on every such call.
		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				page.startAnimation(AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext, "scale_up", "anim")));
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(final int position) {

				try {
					Consts.Log("PAGER POSITION: " + position);

					mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
					mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);

				} catch (Exception ex) {
				}

			}

		});

		// Same selection rules as setObject. A stored page of 99 always opens page 0 here.
		if (Consts.intPageSelect == 99) {
			mViewPager.setCurrentItem(intPageSelectFrist);
		} else {
			mViewPager.setCurrentItem(Consts.intPageSelect);
			for (int j = 0; j < listImageView.size(); j++) {
				if (listImageView.get(j).getTag(Consts.getResId(mContext, "tag_page", "string")).toString().equals(String.valueOf(Consts.intPageSelect))) {
					Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

					listImageView.get(j).startAnimation(anim);
					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(17);
					} else {
						listTextView.get(j).setTextSize(12);
					}

				} else {
					Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());
					listImageView.get(j).clearAnimation();

					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(13);
					} else {
						listTextView.get(j).setTextSize(8);
					}
				}
			}
		}

		mBtClose = (Button) findViewById(Consts.getResId(LoginSDK.this, "mBtClose", "id"));
		mBtClose.setOnClickListener(this);

		// GET BANNER
		if (Consts.bEnableBanner) {
			// Same banner request as setObject, with the key built by MD5.CMD5 applied twice.
			if (chkInternet.isOnline()) {
				if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID, MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
					callWebServerGetBanner.execute();
				} else {
					
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID, MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
					callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		// SET PAGE FOR LOGIN
		if (Consts.bSetPage) {
			// Applied last, so it overrides the selection above without redoing the highlight.
			mViewPager.setCurrentItem(Consts.SET_PAGE);
		}

	}

	// Only the close button is handled. It is matched with R.id directly, while the rest of the
	// class resolves ids by name. It reports the same cancel Result as onBackPressed.
	public void onClick(View v) {

		if (v.getId() == R.id.mBtClose) {
			if (LoginSDKListener.mRegisListener != null) {
				LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
			}
			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
			}
			finish();
		}

	}

	// Serves one PageFragment per entry of the static Consts.listLogin, created from its position.
	// Pages must be requested only after setObject or setObjectManko has filtered the list, so
	// that positions match the buttons' tag_page values.
	public static class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The pager title is the login's display name.
		 */
		public CharSequence getPageTitle(int position) {
			return Consts.listLogin.get(position).strName;
		}

		public int getCount() {
			return Consts.listLogin.size();
		}

		public Fragment getItem(int position) {
			return PageFragment.newInstance(position);
		}
	}

	// Builds the Result handed to the game's listeners. Account and password pass through only
	// when Consts.bReturnUsernamePassword is set. For example, with it false, a call with "user"
	// and "pw" yields empty strings for both. Any exception produces a Result of fifteen empty
	// strings.
	public static Result GenJsonResultToGame(String strStatus, String strMessageCode, String strUserId, String strUserAccount, String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSocialToken, String strSKey, String strTimeLine, String strProfileEmail, String strProfileName, String strProfileImage) {

		Result result;

		try {

			String useraccount = "", userpassword = "";
			if (Consts.bReturnUsernamePassword) {
				useraccount = strUserAccount;
				userpassword = strPassword;
			}

			String timeline = "";
			// A null strTimeLine throws here and falls into the catch, which replaces the whole
			// result with empty fields.
			if (!strTimeLine.equals("")) {
				timeline = strTimeLine;
			}

			// The argument order differs from this method's: the social token comes before
			// strLoginWith, and the shared-account status is placed after them.
			result = new Result(strStatus, strMessageCode, strUserId, useraccount, userpassword, strRemember, strLoginBySocial, strSocialToken, strLoginWith, Consts.getShareUserAccountStatus(), strSKey, timeline, strProfileEmail, strProfileName, strProfileImage);
			Consts.Log("GenJsonRegis: " + result.toString());

		} catch (Exception ex) {
			result = new Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			ex.printStackTrace();
		}

		return result;
	}

	// Parses the setup JSON into Consts. Every key is read with getString, which throws when a key
	// is missing. Parsing then stops in the catch, leaving listLogin partly built and every later
	// field unchanged. Callers must therefore supply every listed key.
	private void setURLAllSystem(String strURL) {
		try {

			// A fresh list on every call means each launch starts again from the full setup file,
			// not from the list filtered by the previous screen.
			Consts.listLogin = new ArrayList<LoginInfo>();
			Consts.listLogin.clear();

			JSONObject jResult = new JSONObject(strURL);

			JSONArray jArrayLogin = jResult.getJSONArray("Login");
			Consts.LOGIN_SELECT_ON = jResult.getString(Consts.KEY_JSON_LOGIN_SELECT_ON).toString();

			for (int i = 0; i < jArrayLogin.length(); i++) {
				JSONObject jRowLogin = jArrayLogin.getJSONObject(i);
				// The sixth LoginInfo argument is true for every entry whose trimmed type equals
				// LOGIN_SELECT_ON, so more than one entry can get it. The last argument starts as
				// false and is later set for each open system.
				if (jRowLogin.getString("type").trim().equals(Consts.LOGIN_SELECT_ON)) {
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(), jRowLogin.getString("type").trim(), jRowLogin.getString("login_url").trim(), jRowLogin.getString("regis_url").trim(), jRowLogin.getString("forgot_url").trim(), true, jRowLogin.getString("regis_require_email").trim(), jRowLogin.getString("account_is").trim(), false));
				} else {
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(), jRowLogin.getString("type").trim(), jRowLogin.getString("login_url").trim(), jRowLogin.getString("regis_url").trim(), jRowLogin.getString("forgot_url").trim(), false, jRowLogin.getString("regis_require_email").trim(), jRowLogin.getString("account_is").trim(), false));
				}
			}
			Consts.Log("ARRAY LOGIN: " + Consts.listLogin.toString());
			Consts.Log("LIST LOGIN: " + Consts.listLogin.size());

			Consts.URL_INFO = jResult.getString(Consts.KEY_GET_INFO_URL).toString();
			Consts.URL_MORE = jResult.getString(Consts.KEY_GET_MORE_URL).toString();
			Consts.URL_TOPUP = jResult.getString(Consts.KEY_GET_TOPUP_URL).toString();
			Consts.URL_VERIFIED = jResult.getString(Consts.KEY_GET_VERIFIED_URL).toString();

			Consts.URL_NOTICES = jResult.getString(Consts.KEY_GET_NOTICES_URL).toString();
			Consts.URL_GET_BANNER = jResult.getString(Consts.KEY_GET_BANNER_URL).toString();
			Consts.URL_CLICK_BANNER = jResult.getString(Consts.KEY_CLICK_BANNER_URL).toString();
			Consts.BANNER_AUTHEN_KEY = jResult.getString(Consts.KEY_BANNER_AUTHEN).toString();

			Consts.GAME_ID = jResult.getString(Consts.KEY_GAME_ID).toString();
			Consts.GAME_NAME = jResult.getString(Consts.KEY_GAME_NAME).toString();
			Consts.LANGUAGE = jResult.getString(Consts.KEY_LANGUAGE).toString();
			Consts.GAME_SERVER = jResult.getString(Consts.KEY_GAME_SERVER).toString();
			Consts.COUNTRY = jResult.getString(Consts.KEY_COUNTRY).toString();
			Consts.SHARE_USER_ACCOUNT_STATUS = jResult.getString(Consts.KEY_SHARE_USER_ACCOUNT_STATUS).toString();
			Consts.SECRET_KEY = jResult.getString(Consts.KEY_SECRET_KEY).toString();
			Consts.NOTICES_STATUS = jResult.getString(Consts.KEY_NOTICES_STATUS).toString();
			Consts.URL_GET_OTP = jResult.getString(Consts.KEY_GET_OTP).toString();
			Consts.URL_WEB_OTP = jResult.getString(Consts.KEY_WEB_OTP).toString();
			Consts.PUSH_NOTIFICATION_ID = jResult.getString(Consts.KEY_PUSH_ID).toString();
			Consts.URL_REGIS_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_REGIS_PUSH_URL).toString();
			Consts.STARVISION_APP_ID = jResult.getString(Consts.KEY_STARVISION_APP_ID).toString();
			Consts.URL_SETTING_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_SETTING_PUSH_URL).toString();
			Consts.URL_LOCAL_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_LOCAL_PUSH_URL).toString();
			Consts.SECRET_KEY_PUSH = jResult.getString(Consts.KEY_SECRET_KEY_PUSH).toString();
			Consts.INVITE_MESSAGE = jResult.getString(Consts.KEY_INVITE_MESSAGE).toString();
			Consts.URL_INVITE_SENDING = jResult.getString(Consts.KEY_URL_INVITE_SENDING).toString();
			Consts.URL_INVITE_GET_FRIEND_AMOUNT = jResult.getString(Consts.KEY_URL_INVITE_GET_FRIEND_AMOUNT).toString();
			Consts.URL_GET_GIFT_REWARD = jResult.getString(Consts.KEY_URL_GET_GIFT_REWARD).toString();
			Consts.URL_GET_REWARD = jResult.getString(Consts.KEY_URL_GET_REWARD).toString();
			Consts.URL_FACEBOOK_FANPAGE = jResult.getString(Consts.KEY_URL_FACEBOOK_FANPAGE).toString();

			// Only the exact string "false" disables this. Any other value, including "False",
			// enables it; the banner status below follows the same rule.
			if (jResult.getString(Consts.KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION).toString().equals("false")) {
				bFacebookSessionAutoDelete = false;
			} else {
				bFacebookSessionAutoDelete = true;
			}

			if (jResult.getString(Consts.KEY_BANNER_STATUS).toString().equals("false")) {
				Consts.bEnableBanner = false;
			} else {
				Consts.bEnableBanner = true;
			}

			Consts.THEME = jResult.getString(Consts.KEY_THEME).toString();

			Consts.POLICY_URL = jResult.getString(Consts.KEY_POLICY_URL).toString();

			// An empty value here makes onCreate skip the server check and open every login
			// system.
			Consts.CHECK_OPEN_LOGIN_URL = jResult.getString(Consts.KEY_CHECK_OPEN_LOGIN_SYSTEM).toString();
			
			Consts.COUNT_SHARED_URL = jResult.getString(Consts.KEY_COUNT_SHARED).toString();
			
			Consts.ALERT_MESSAGE = jResult.getString(Consts.KEY_ALERT_MESSAGE).toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void viewLogSetup() {
	}

	// Takes a key that the caller has already computed. If put throws, the JSON built so far is
	// still returned.
	private static JSONObject GenJsonGetBanner(String strGameId, String strSdkAuthenKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", strSdkAuthenKey);
			Consts.Log("GenJsonGetBanner: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	// Unlike GenJsonGetBanner, it derives the key itself, applying MD5.CMD5 twice to the raw key
	// followed by the game id. It also adds the device id from Consts.getUUID, the model and the
	// API version.
	private JSONObject GenJsonClickBanner(String strBannerId, String strGameId, String strSdkAuthenKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("banner_id", strBannerId);
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", MD5.CMD5(MD5.CMD5(strSdkAuthenKey + strGameId)));
			json.put("imei", Consts.getUUID(mContext));
			json.put("model", Consts.getDeviceName());
			json.put("os", "Android");
			json.put("version", Consts.getAPIVerison());
			Consts.Log("GenJsonClickBanner: " + json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	// Starts loading the image and then animates the new view in. When the animation starts, it
	// removes child 0 of the layout, which is the oldest banner view, so the frame's child count
	// stays the same across slides. When strAnim matches none of the constants, anim_in stays null
	// and the listener call throws into the catch: the image still loads and the view stays, but
	// nothing is removed.
	public void ImageViewAnimatedChange(final Context context, final ImageView imageView, final FrameLayout layout, final String strImageUrl, final String strAnim, final boolean bLanScape) {
		try {

			Animation anim_in = null;
			if (strAnim.equals(Consts.BANNER_ANIM_NONE)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "none", "anim"));
			} else if (strAnim.equals(Consts.BANNER_ANIM_FADE_IN)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "fadein", "anim"));
			} else if (strAnim.equals(Consts.BANNER_ANIM_UP)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "bottom_up", "anim"));
			} else if (strAnim.equals(Consts.BANNER_ANIM_DOWN)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "bottom_down", "anim"));
			} else if (strAnim.equals(Consts.BANNER_ANIM_LEFT)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "slide_left_to_right", "anim"));
			} else if (strAnim.equals(Consts.BANNER_ANIM_RIGHT)) {
				anim_in = AnimationUtils.loadAnimation(context, Consts.getResId(LoginSDK.this, "slide_right_to_left", "anim"));
			}

			// bLanScape is true for banners whose position is "left", matching the choice made in
			// CallWebServerGetBanner.
			imageLoader.DisplayImage(strImageUrl, imageView, bLanScape);

			anim_in.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					// drop the previous banner once the new one starts animating in
					layout.removeViewAt(0);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			imageView.startAnimation(anim_in);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Index of the banner the rotation shows next. It starts at 1, so with three banners the runs
	// show indices 2, 0, 1, 2 and so on.
	int intImageViewSelectTop = 1;
	ArrayList<BannerInfo> listBanner;
	// Milliseconds between banner slides.
	int intTimeDelay = 5000;

	public Handler handler = new Handler();
	// Each run with more than one banner moves to the next index, wrapping at the end, and stacks
	// a new ImageView for it on mFlBanner. With a single banner nothing changes, but the runnable
	// still reschedules itself.
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {

				if (listBanner.size() > 1) {

					// The log names the animation of the banner shown before the index advances.
					Consts.Log("SLIDE BANNER: " + listBanner.get(intImageViewSelectTop).strAnim);
					if (intImageViewSelectTop == listBanner.size() - 1) {
						intImageViewSelectTop = 0;
					} else {
						intImageViewSelectTop++;
					}

					DisplayMetrics displaymetrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int orientation = LoginSDK.this.getResources().getConfiguration().orientation;
					int displayheight = 0;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						displayheight = (displaymetrics.heightPixels * 15) / 100;
					} else {
						displayheight = (displaymetrics.heightPixels * 10) / 100;
					}

					// The height is recomputed on every slide, so a rotation between slides gives
					// new banners the current orientation's height.
					LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, displayheight);
					final ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setLayoutParams(paramImage);

					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								if (chkInternet.isOnline()) {

									// The click report and the action both use the banner at
									// intImageViewSelectTop, read at click time, not when the
									// view was created.
									callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(listBanner.get(intImageViewSelectTop).strBannerId, listBanner.get(intImageViewSelectTop).strGameId, Consts.BANNER_AUTHEN_KEY), Consts.URL_CLICK_BANNER);
									callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}

								// Action type "1" opens NoticesActivity with strPackageUrl in the
								// "url" extra. Any other type opens the store through a market
								// URI, and if no app handles it, NoticesActivity is shown with the
								// Play Store web page instead.
								if (listBanner.get(intImageViewSelectTop).strActionType.toString().equals("1")) {
									Intent goNotices = new Intent(mContext, NoticesActivity.class);
									goNotices.putExtra("url", listBanner.get(intImageViewSelectTop).strPackageUrl);
									mContext.startActivity(goNotices);
								} else {
									try {
										mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listBanner.get(intImageViewSelectTop).strPackageName)));
									} catch (ActivityNotFoundException anfe) {
										Intent goNotices = new Intent(mContext, NoticesActivity.class);
										goNotices.putExtra("url", "http://play.google.com/store/apps/details?id=" + listBanner.get(intImageViewSelectTop).strPackageName);
										mContext.startActivity(goNotices);
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

					// The new view goes on top before its animation runs. The oldest child is
					// removed only when the animation starts.
					mFlBanner.addView(imageView);

					if (listBanner.get(intImageViewSelectTop).strPosition.equals("left")) {
						ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim, true);
					} else {
						ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim, false);
					}

				}
				// Reschedules itself. An exception earlier in this run skips this line, and the
				// cycle stops until onResume or a new fetch posts it again.
				handler.postDelayed(runnable, intTimeDelay);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// Removes any pending rotation run, like onPause. Nothing restarts the cycle until runnable is
	// posted again.
	public void stopSlideBanner() {
		try {
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a fetch that succeeded restarts the rotation. onPause always removes pending runs,
		// so each resume starts a single chain.
		if (bGetBannerSuccess) {
			try {
				handler.postDelayed(runnable, intTimeDelay);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Sends json_data as a POST body with a JSON content type and returns the response lines
	// joined without separators. On failure it returns whatever was read, often an empty string,
	// which onPostExecute cannot parse; the result is that no banners are shown.
	protected class CallWebServerGetBanner extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		int intResponseCode = 0;
		StringBuffer strResponseResult = null;
		JSONObject json_data;
		String strUrl;

		public CallWebServerGetBanner(JSONObject json_data, String strUrl) {
			this.json_data = json_data;
			this.strUrl = strUrl;
			this.strResponseResult = new StringBuffer();
			Consts.Log("strUrl: " + strUrl);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Every path through the body clears bRunning, so at most one request is made.
				while (bRunning && !isCancelled()) {
					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					// writeBytes keeps only the low eight bits of each char, so the JSON body goes
					// out as one byte per character.
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();
					// The status code is only logged. For an error status, getInputStream throws
					// and the catch ends the task with an empty result.
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String response;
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
		 * Runs on the UI thread. On code "101", it replaces listBanner, clears the frame and the
		 * image cache, and stacks one view per banner, with the last one on top. It then restarts
		 * the rotation. Any other code, or unparsable text, leaves earlier banners and
		 * bGetBannerSuccess as they were.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {

				Consts.Log(TAG + " RESULT GET BANNER: " + result);

				// BANNER LAYOUT PARAM
				DisplayMetrics displaymetrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int orientation = LoginSDK.this.getResources().getConfiguration().orientation;
				int displayheight = 0;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					displayheight = (displaymetrics.heightPixels * 15) / 100;
				} else {
					displayheight = (displaymetrics.heightPixels * 10) / 100;
				}

				LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, displayheight);

				JSONObject jResult = new JSONObject(result);
				if (jResult.getString("code").equals("101")) {

					bGetBannerSuccess = true;

					listBanner = new ArrayList<BannerInfo>();
					mFlBanner.removeAllViews();
					imageLoader.clearCache();

					// The "banner" value is read as a string and parsed again as an array.
					JSONArray jsonArray = new JSONArray(jResult.getString("banner").toString());
					Consts.Log("RESULT BANNER ARRAY: " + jsonArray.toString());

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonBanner = jsonArray.getJSONObject(i);
						listBanner.add(new BannerInfo(jsonBanner.getString("banner_id"), jsonBanner.getString("gid"), jsonBanner.getString("action_type"), jsonBanner.getString("check_package"), jsonBanner.getString("package_name"), jsonBanner.getString("package_url"), jsonBanner.getString("image_url"), jsonBanner.getString("position"), jsonBanner.getString("animation")));

						Consts.Log("=====================" + jsonBanner.getString("banner_id") + "========================");
						Consts.Log("BANNER ID: " + jsonBanner.getString("banner_id"));
						Consts.Log("GAME ID: " + jsonBanner.getString("gid"));
						Consts.Log("ACTION TYPE: " + jsonBanner.getString("action_type"));
						Consts.Log("CHECK PACKAGE: " + jsonBanner.getString("check_package"));
						Consts.Log("PACKAGE NAME: " + jsonBanner.getString("package_name"));
						Consts.Log("PACKAGE URL: " + jsonBanner.getString("package_url"));
						Consts.Log("POSITION: " + jsonBanner.getString("position"));
						Consts.Log("IMAGE URL: " + jsonBanner.getString("image_url"));
						Consts.Log("ANIM: " + jsonBanner.getString("animation"));

						final ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setLayoutParams(paramImage);
						// Each view captures its own index, so a click reports and opens the
						// banner the view was created for.
						final int intBanner = i;

						if (jsonBanner.getString("position").toString().equals("left")) {
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView, true);
						} else {
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView, false);
						}

						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {

									if (chkInternet.isOnline()) {

										callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(listBanner.get(intBanner).strBannerId, listBanner.get(intBanner).strGameId, Consts.BANNER_AUTHEN_KEY), Consts.URL_CLICK_BANNER);
										callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}

									// Unlike the rotation views, action "1" opens strPackageUrl
									// with a plain ACTION_VIEW, and the store fallback uses a
									// browser intent rather than NoticesActivity.
									if (listBanner.get(intBanner).strActionType.toString().equals("1")) {
										Intent goNotices = new Intent(Intent.ACTION_VIEW);
										goNotices.setData(Uri.parse(listBanner.get(intBanner).strPackageUrl));
										mContext.startActivity(goNotices);
									} else {
										try {
											mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listBanner.get(intBanner).strPackageName)));
										} catch (ActivityNotFoundException anfe) {
											mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + listBanner.get(intBanner).strPackageName)));
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}

						});
						mFlBanner.addView(imageView);
					}

					// Removing before posting keeps a second successful fetch from starting a
					// second rotation chain.
					if (handler != null) {

						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, intTimeDelay);

					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	// Same single POST as CallWebServerGetBanner, reporting one banner click. The response is only
	// logged.
	protected class CallWebServerClickBanner extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		int intResponseCode = 0;
		StringBuffer strResponseResult = null;
		JSONObject json_data;
		String strUrl;

		public CallWebServerClickBanner(JSONObject json_data, String strUrl) {
			this.json_data = json_data;
			this.strUrl = strUrl;
			this.strResponseResult = new StringBuffer();
			Consts.Log(TAG + " strURL: " + strUrl);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				while (bRunning && !isCancelled()) {
					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String response;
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

		@Override
		protected void onPostExecute(String result) {

			try {

				Consts.Log(TAG + " RESULT GET BANNER: " + result);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	// Only the first permission and its grant result are checked. The outcome is saved to appPrefs
	// and mirrored on the remember toggle when one has been registered.
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Consts.Log("PERMISSION 1");
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			Consts.Log("PERMISSION 2 " + permissions.length);
			if (permissions.length > 0) {
				Consts.Log("PERMISSION IS " + permissions[0].toString());
				if (permissions[0].toString().equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
					Consts.Log("PERMISSION 3 1");
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission granted
						Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE GRANTED");
						appPrefs.savePermissionWriteStorage(true);
						
						if(mControlTgRemember != null){
							mControlTgRemember.setChecked(true);
						}
						
					} else {
						// Permission denied
						Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE DENIED");
						appPrefs.savePermissionWriteStorage(false);
						
						if(mControlTgRemember != null){
							mControlTgRemember.setChecked(false);
						}
						
					}
				}
				break;
			}
			// no permissions in the result: handled by the default case
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void allowPermissionWriteExternalStorage() {
		Consts.Log(TAG + " PERMISSION allowPermissionWriteExternalStorage");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Checks the permission first. When it is missing, the preference is cleared and the
			// toggle unchecked before the request is made, and onRequestPermissionsResult then
			// records the user's answer.
			int permissionCheck = LoginSDK.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
				appPrefs.savePermissionWriteStorage(true);
				
			} else {
				Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
				appPrefs.savePermissionWriteStorage(false);
				
				if(mControlTgRemember != null){
					mControlTgRemember.setChecked(false);
				}
				
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
	}

	// REQUEST_CODE_ASK_PERMISSIONS ties requestPermissions to onRequestPermissionsResult.
	// REQUEST_APP_SETTING_STORAGE ties goToSettings to onActivityResult.
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 534961243;
	private static final int REQUEST_APP_SETTING_STORAGE = 168;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_APP_SETTING_STORAGE) {
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult requestCode " + requestCode);
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult resultCode " + resultCode);
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult data " + data);
			
			// The settings screen always answers RESULT_CANCELED, so the permission itself tells
			// whether the user granted it there.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// Only a grant is acted on. If the permission is still denied on return, the
				// preference and the toggle keep their current values.
				if(appPrefs != null){
					appPrefs.savePermissionWriteStorage(true);
				}
				
				if(mControlTgRemember != null){
					mControlTgRemember.setChecked(true);
				}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// Opens this package's app-details settings through the static mActivity. The result therefore
	// arrives in that instance's onActivityResult with REQUEST_APP_SETTING_STORAGE.
	static void goToSettings() {
		Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
		mActivity.startActivityForResult(myAppSettings, REQUEST_APP_SETTING_STORAGE);
	}

	// The "Setting" button opens the app settings. The "No" button unchecks the registered toggle
	// and closes the dialog.
	static void alertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, Consts.getResId(mContext, "CustomDialogTheme", "style"));
		AlertDialog alertDialog = builder.create();

		alertDialog.setMessage(strMessage);
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Setting", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToSettings();
			}
		});
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(mControlTgRemember != null){
					mControlTgRemember.setChecked(false);
				}
				dialog.cancel();
			}
		});
		alertDialog.show();

	}
	
	@TargetApi(Build.VERSION_CODES.M)
	static void clickRememberAccount(ToggleButton mTgRemember){
		
		// The toggle is stored first so that every later permission callback can update it.
		mControlTgRemember = mTgRemember;
		Log.e("TAG","clickRememberAccount 1");
		if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			Log.e("TAG","clickRememberAccount 2");
			// shouldShowRequestPermissionRationale returns false both before the first request and
			// after the user chose not to be asked again. Either case leads to the settings
			// dialog, with "XXXX" in the message replaced by GAME_NAME. Only after a plain denial
			// is the system prompt shown again.
			if (!mActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.e("TAG","clickRememberAccount 3");
				alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_write_storage_permission", "string")).replace("XXXX", Consts.GAME_NAME));
			} else {
				Log.e("TAG","clickRememberAccount 4");
				mActivity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS);
			}

		}else{
			Log.e("TAG","clickRememberAccount 5");
			// With the permission held, the toggle is set to its own state, so the user's tap
			// stands.
			if (mTgRemember.isChecked()) {
				mTgRemember.setChecked(true);
			} else {
				mTgRemember.setChecked(false);
			}
		}
		
	}
	
	// Shows the policy page full screen in a WebView. Deny closes the activity and exits the whole
	// process, and Allow saves the acceptance. Cancelling the dialog acts like Back.
	void alertPolicy() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(Consts.getResId(mContext, "custom_policy_dialog", "layout"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the policy dialog acts like Back: the login is cancelled and only this
				// screen closes.
				mActivity.onBackPressed();
			}
		});
		
		final ProgressBar mPbProgress = (ProgressBar) dialog.findViewById(Consts.getResId(LoginSDK.this, "mPbProgress", "id"));
		
		final WebView mWebView = (WebView)dialog.findViewById(Consts.getResId(LoginSDK.this, "mWebView", "id"));
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// The spinner stays visible until loading reports 100 percent.
				if(progress == 100){
					mPbProgress.setVisibility(View.GONE);
				}else{
					mPbProgress.setVisibility(View.VISIBLE);
				}

			}

		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning false keeps link navigation inside this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Maps the primary SSL error to a message, keeping the generic text for any other
			// code. Both buttons cancel the load, so the page is never shown over a certificate
			// error. Cancel also finishes this activity.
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

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK", "Button ok pressed");
						handler.cancel();
					}
				});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Log.d("CHECK", "Button cancel pressed");
						
						handler.cancel();
						
						finish();
					}
				});
				alertDialog.show();
			}

		});
		
		mWebView.loadUrl(Consts.POLICY_URL);
		
		Button mBtNo = (Button) dialog.findViewById(Consts.getResId(LoginSDK.this, "mBtDeny", "id"));
		mBtNo.setTypeface(typeFaceFont);
		mBtNo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				dialog.cancel();
				LoginSDK.this.finish();
				// Ends the process right after finish(). No listener callback is made on this
				// path.
				System.exit(0);
			}
		});

		Button mBtYes = (Button) dialog.findViewById(Consts.getResId(LoginSDK.this, "mBtAllow", "id"));
		mBtYes.setTypeface(typeFaceFont);
		mBtYes.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				// Acceptance is saved before the permission request.
				appPrefs.savePolicyAllowed(true);
				
				if(CheckPermission.isAndroidM()){
					allowPermissionWriteExternalStorage();
				}
			}
		});

		TextView mTvHeader = (TextView) dialog.findViewById(Consts.getResId(LoginSDK.this, "mTvHeader", "id"));
		mTvHeader.setTypeface(typeFaceFont);

		// A transparent background with match-parent size lets the custom layout cover the whole
		// screen.
		dialog.getWindow().setBackgroundDrawableResource(Consts.getResId(mContext, "transparent", "color"));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.show();
	}

	boolean bAskAgain = false;
	CallCheckSetupLogin callCheckSetupLogin = null;
	// The server's open login types. They are filled in by CallCheckSetupLogin before
	// setupAllFirst runs, and setObject and setObjectManko read them to filter Consts.listLogin.
	ArrayList<String> listSystemOpen;

	void checkSetupLogin() {
		try{
			callCheckSetupLogin = new CallCheckSetupLogin();
			// The check URL is passed as params[0]. execute uses the default executor.
			callCheckSetupLogin.execute(Consts.CHECK_OPEN_LOGIN_URL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	// Shows a cancelable "Loading..." dialog, performs one GET on the check URL and joins the
	// response lines. Cancelling the dialog cancels the task with interruption, so onPostExecute
	// does not run and the screen is never built.
	public class CallCheckSetupLogin extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		StringBuilder strResponseResult;
		InputStream inputStream;
		Dialog builder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
			((TextView) layout.findViewById(Consts.getResId(mContext, "text", "id"))).setText("Loading...");

			builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);

			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					
					CallCheckSetupLogin.this.cancel(true);
					dialog.cancel();
				}
			});

			builder.show();

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// Every path through the body sets bRunning to false, so at most one request is
				// made.
				while (bRunning && (!isCancelled() || !params[0].equals(""))) {

					try {
						URL url = new URL(params[0]);

						Consts.Log(TAG + " URL: " + url.toString());

						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
						urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();

						inputStream = urlConnection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

						// Read Server Response
						strResponseResult = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							// Append server response in string
							strResponseResult.append(line);
						}
						bRunning = false;
					} catch (Exception e) {
						e.printStackTrace();
						bRunning = false;
						// On any failure the result becomes Consts.FAILED. If that text is not a
						// JSON object, the parse in onPostExecute throws and its catch reports the
						// failure.
						strResponseResult = new StringBuilder();
						strResponseResult.append(Consts.FAILED);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				bRunning = false;
				strResponseResult = new StringBuilder();
				strResponseResult.append(Consts.FAILED);

			}

			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// The loading dialog is dismissed before the result is handled, whatever it is.
				if (builder.isShowing()) {
					builder.dismiss();
				}

				Consts.Log("RESULT CHECK OPEN LOGIN : " + strResponseResult);

				if(result != null){
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString("code").equals("101")) {

						// The message is a comma-separated list. For example, "a,b" yields ["a",
						// "b"]. An empty message still yields one empty entry, so size() is 1,
						// setupAllFirst runs, and only a login with an empty type could stay open.
						listSystemOpen = new ArrayList<String>(Arrays.asList(jResult.getString("message").split(",")));

						Consts.Log("LIST SYSTEM LOGIN OPEN : " + listSystemOpen.size());

						for (int i = 0; i < listSystemOpen.size(); i++) {
							Consts.Log("x " + listSystemOpen.get(i));
						}

						// CHECK ENABLE NOTICE
						if (jResult.has("enable_notice")) {
							// The optional enable_notice and notice_url keys override the values
							// from the setup file before the screen is built.
							if (jResult.getBoolean("enable_notice"))
								Consts.NOTICES_STATUS = "true";
							else
								Consts.NOTICES_STATUS = "false";
						}

						// CHECK NOTICE URL
						if (jResult.has("notice_url")) {
							Consts.URL_NOTICES = jResult.getString("notice_url");
						}

						// SET UP ALL
						if (listSystemOpen.size() > 0) {
							setupAllFirst();
						}
					} else {
						// A code other than "101" calls onFailed on mRegisListener only, with the
						// message placed in the status field. mLoginListener is not called, and
						// the activity stays open without a layout.
						if (LoginSDKListener.mRegisListener != null) {
							LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame("Please check internet connection.", "", "", "", "", Consts.FALSE, "", "", "", "", "", "", "", ""));
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				if (LoginSDKListener.mRegisListener != null) {
					LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame("Please check internet connection.", "", "", "", "", Consts.FALSE, "", "", "", "", "", "", "", ""));
				}

			}

		}
	}

	// The parameter shadows the static mActivity, so OK dismisses the dialog and finishes the
	// activity the caller passed in.
	static void alertNotify(final Activity mActivity, String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		AlertDialog alertDialog = builder.create();

		alertDialog.setMessage(strMessage);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.finish();
			}
		});

		alertDialog.show();

	}

}
