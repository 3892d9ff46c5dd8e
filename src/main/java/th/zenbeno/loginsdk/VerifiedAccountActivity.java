/*
 * Shows an account-verification form and sends it to a server. The user enters a username, a
 * password, its confirmation and, for most account types, an email. A chain of checks on submit
 * either shows a toast or starts CallWebServerVerified, which POSTs a JSON body with MD5-hashed
 * passwords and a device id to Consts.URL_VERIFIED. The reply is accepted only when its code is
 * "1101" and its SKey equals a double MD5 built from Consts.SECRET_KEY, the returned user id and
 * any timeline. Each outcome is reported to LoginSDKListener.mVerifiedListener as JSON from
 * GenJsonVerifiedToGame. onCreate must call setObject before setLanguage, because setLanguage
 * writes hints into the bound views and reads the username limit that setTypeLanguage may raise.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import th.zenbeno.invitefb.Utils;

/**
 * A full-screen activity that needs the Params.USER_ID and Params.ACCOUNT_TYPE intent extras. Its
 * result goes to the static verified listener rather than through setResult.
 */
public class VerifiedAccountActivity extends Activity {

	/**
	 * These are static so the static GenJsonVerifiedToGame can read the username field. setObject
	 * rebinds them on every creation, so they point at the views of the most recently created
	 * instance.
	 */
	private static EditText mEtUsername, mEtPassword, mEtEmail, mEtConfirmPassword;
	/**
	 * Static so the background task can re-enable it after every outcome, including cancellation.
	 */
	private static Button mBtSubmit;
	private Button mBtClose;
	private ImageView mIvClearUsername, mIvClearPassword, mIvClearEmail,
			mIvClearConfirmPassword;
	private LinearLayout mLlEmail;
	static String TAG = VerifiedAccountActivity.class.getSimpleName();

	private Context mContext;
	private Activity mActivity;
	Typeface typeFaceFont, typeFaceFontBold;

	/**
	 * These messages are empty until setLanguage fills them for the current language. If
	 * Consts.LANGUAGE matches none of the five handled codes, they stay empty and the toasts show
	 * no text.
	 */
	String strNotificationUserIdDifferentPassword = "", strNotificationPasswordExiteConfirmPassword = "", strNotificationEnterUserId = "", strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "", strNotificationLengthPassword = "", strNotificationCannotConnectInternet = "";
	/**
	 * The username length limit: 12 from setObject, or 50 for the H1 account type. It drives the
	 * input filter, the upper bound of the submit check and the number put into the length
	 * message.
	 */
	int intUserNameLenght = 0;

	/**
	 * A new task is created on each valid submit. The field only holds the latest one.
	 */
	CallWebServerVerified callWebServerVerified = null;

	/**
	 * Taken from the launching intent. An empty value makes submit report a failure instead of
	 * calling the server whenever a listener is registered.
	 */
	static String USER_ID_FOR_VERIFIED = "";
	static String ACCOUNT_TYPE = "";

	/**
	 * The key names below are read from the server's JSON reply in onPostExecute.
	 */
	static final String USER_ID = "userid";
	static final String S_KEY = "SKey";
	static final String MESSAGE = "message";
	static final String CODE = "code";
	static final String TIME_LINE = "timeline";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The device-default light theme exists only from API 14, so older devices keep the
		// manifest theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.setTheme(android.R.style.Theme_DeviceDefault_Light);
		}
		mContext = VerifiedAccountActivity.this;
		mActivity = VerifiedAccountActivity.this;
		
		// Called before Consts.THEME and Consts.LANGUAGE are read in the steps below.
		Consts.setUpSystem(mContext);
		// The animation style and background colour are looked up by name at runtime through
		// getResId, which yields 0 when no resource has that name.
		getWindow().getAttributes().windowAnimations = getResId("FilpDialogAnimation", "style");
		getWindow().setBackgroundDrawableResource(getResId("black_trin", "color"));
		
		Intent intent = getIntent();
		// When an extra is missing, the activity is finished. finish() does not end onCreate, so
		// the layout set-up below still runs.
		if (intent.hasExtra(Params.USER_ID)) {
			USER_ID_FOR_VERIFIED = intent.getStringExtra(Params.USER_ID);
		} else {
			Log.e(TAG, "No intent user_id");
			finish();
		}

		if (intent.hasExtra(Params.ACCOUNT_TYPE)) {
			ACCOUNT_TYPE = intent.getStringExtra(Params.ACCOUNT_TYPE);
		} else {
			Log.e(TAG, "No intent account_type");
			finish();
		}
	
			
		// Picks one of four layouts from two choices: the alternate theme constant or not, and
		// tablet or phone. Every variant must contain all the view ids that setObject looks up.
		if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
			if (Consts.isTablet(mContext)) {
				setContentView(getResId("layout_verified_account_tablet_thaiplay", "layout"));		
			} else {
				setContentView(getResId("layout_verified_account_thaiplay", "layout"));
			}
		} else {
			if (Consts.isTablet(mContext)) {
				setContentView(getResId("layout_verified_account_tablet", "layout"));		
			} else {
				setContentView(getResId("layout_verified_account", "layout"));
			}
		}

		// setObject must come first, since setLanguage sets hints on the views it binds.
		setObject();

		setLanguage(Consts.LANGUAGE);
	}

	/**
	 * Loads the typefaces for the current theme, binds the form views, and wires the close button,
	 * the four clear icons and the submit validation chain.
	 */
	private void setObject() {
		
		if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-Similanya.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		} else {
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_light.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_BOLD.ttf");
		}

		TextView mTvHeader = (TextView) findViewById(getResId("mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFontBold);
		
		TextView mTvVerifiedHeader = (TextView) findViewById(getResId("mTvVerifiedHeader", "id"));
		mTvVerifiedHeader.setTypeface(typeFaceFont);		

		mEtUsername = (EditText) findViewById(getResId("mEtUsername", "id"));
		mEtPassword = (EditText) findViewById(getResId("mEtPassword", "id"));
		mEtConfirmPassword = (EditText) findViewById(getResId("mEtConfirmPassword", "id"));
		mEtEmail = (EditText) findViewById(getResId("mEtEmail", "id"));
		mLlEmail = (LinearLayout) findViewById(getResId("mLlEmail", "id"));

		// This is the default limit. setTypeLanguage, which runs later from setLanguage, may
		// replace it and the filter for the H1 type.
		intUserNameLenght = 12;
		
		// The LengthFilter stops typing beyond the limit. In practice the submit check therefore
		// mostly enforces the minimum of 6 characters.
		mEtUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(intUserNameLenght) });
		
		mEtUsername.setTypeface(typeFaceFont);
		mEtPassword.setTypeface(typeFaceFont);
		mEtConfirmPassword.setTypeface(typeFaceFont);
		mEtEmail.setTypeface(typeFaceFont);

		mBtSubmit = (Button) findViewById(getResId("mBtSubmit", "id"));
		mBtClose = (Button) findViewById(getResId("mBtClose", "id"));
		
		mBtSubmit.setTypeface(typeFaceFont);
		
		// Closing this way calls no listener, so the caller gets neither onSuccess nor onFailed.
		mBtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Each clear icon empties only its own field.
		mIvClearUsername = (ImageView) findViewById(getResId("mIvClearUsername", "id"));
		mIvClearUsername.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEtUsername.setText("");
			}
		});
		
		mIvClearPassword = (ImageView) findViewById(getResId("mIvClearPassword","id"));
		mIvClearPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEtPassword.setText("");
			}
		});
		
		mIvClearConfirmPassword = (ImageView) findViewById(getResId("mIvClearConfirmPassword", "id"));
		mIvClearConfirmPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEtConfirmPassword.setText("");
			}
		});
		
		mIvClearEmail = (ImageView) findViewById(getResId("mIvClearEmail","id"));
		mIvClearEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEtEmail.setText("");
			}
		});
		
		// The checks run in a fixed order, and the first one that fails shows a toast, focuses its
		// field and opens the keyboard. Length checks use the raw text, while the equality checks
		// compare trimmed text. For example, a username "abc" fails the 6-to-limit length check,
		// and username "abcdef" with password "abcdef" fails the different-password check.
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEtUsername.length() == 0) {
					showToast(strNotificationEnterUserId);
					mEtUsername.requestFocus();
					Utils.showKeyboard(mContext, mEtUsername);
				} else {
					Consts.Log("XXXX: intUserNameLenght: "+ intUserNameLenght);
					// With the default limit this accepts 6 to 12 characters. For the H1 type it
					// accepts 6 to 50.
					if (! (mEtUsername.length() >= 6 && mEtUsername.length() <= intUserNameLenght)) {
						showToast(strNotificationLengthUserId);
						mEtUsername.requestFocus();
						Utils.showKeyboard(mContext, mEtUsername);
						return;
					}
					if (mEtPassword.length() == 0) {
						showToast(strNotificationEnterPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);
					}else if (!(mEtPassword.length() >= 6 && mEtPassword.length() <= 12)){
						showToast(strNotificationLengthPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);
					}else if (mEtUsername.getText().toString().trim().equals(mEtPassword.getText().toString().trim())) {
						showToast(strNotificationUserIdDifferentPassword);
						mEtUsername.requestFocus();
						Utils.showKeyboard(mContext, mEtUsername);
					} else if (!mEtPassword.getText().toString().trim().equals(mEtConfirmPassword.getText().toString().trim())) {
						showToast(strNotificationPasswordExiteConfirmPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);
					} else if (mLlEmail.getVisibility() == View.VISIBLE && (mEtEmail.length() == 0  || !isEmail(mEtEmail.getText().toString())) ) {
						showToast(mContext.getString(Consts.getResId(mContext, "please_enter_email_th", "string")));
						mEtEmail.requestFocus();
						Utils.showKeyboard(mContext, mEtEmail);
					} else if (USER_ID_FOR_VERIFIED.equals("") && LoginSDKListener.mVerifiedListener != null) {
						LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
						finish();						
					} else {
						// An empty device id stops the request and shows a permission alert, with
						// XXXX in the message replaced by the game name.
						String checkImei = Consts.getUUID(mContext);
						if (checkImei.equals("")) {
							alertMessage(mContext.getString(getResId("alert_read_phone_state_permission","string")).replace("XXXX", Consts.GAME_NAME));
						} else {
							// The body is built from the trimmed field values before the task
							// exists, so edits made while the request runs do not change what is
							// sent.
							callWebServerVerified = new CallWebServerVerified(
									genJsonVerified(
											mEtUsername.getText().toString().trim(),
											mEtPassword.getText().toString().trim(), 
											mEtConfirmPassword.getText().toString().trim(),
											mEtEmail.getText().toString().trim(), 
											checkImei,
											USER_ID_FOR_VERIFIED), Consts.URL_VERIFIED);
							callWebServerVerified.execute();
						}
					}
				}
			}
		});
	}

	/**
	 * Shows a themed alert whose OK button only cancels it. Unlike alertNotify, it leaves the
	 * activity open so the user can retry.
	 */
	void alertMessage(String strMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,getResId("CustomDialogTheme","style"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();

	}

	private void showToast(String strMessage) {
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Chooses the username hint from ACCOUNT_TYPE. Any unlisted type gets the generic "Username"
	 * hint.
	 */
	private void setTypeLanguage() {
		if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
			mEtUsername.setHint("ThaiPlay ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
			mEtUsername.setHint("WinnerVIP ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
			mEtUsername.setHint("WinnerConnect ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W3)) {
			mEtUsername.setHint("Winner ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W4)) {
			mEtUsername.setHint("Win Win ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
			mEtUsername.setHint("Zenta ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
			mEtUsername.setHint("Roomz ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
			mEtUsername.setHint("iShow ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
			mEtUsername.setHint("Independent ID");
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
			mEtUsername.setHint("Kingsoft Pokcer ID");	
		} else if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
			mEtUsername.setHint("Email");
			mLlEmail.setVisibility(View.GONE);
			intUserNameLenght = 50;
			mEtUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(intUserNameLenght) });
		} else {
			mEtUsername.setHint("Username");
		}
	}

	/**
	 * Each language branch sets the same hints and messages, using the resource names with that
	 * language's suffix. setTypeLanguage runs first in each branch, so the XXX in the username
	 * length message gets the final limit: 12 normally, or 50 for H1. For an unknown language
	 * nothing is set, not even the account-type hint or the H1 adjustments.
	 */
	private void setLanguage(String strLanguage) {

		if (strLanguage.equals(Consts.TH)) {

			setTypeLanguage();

			mEtPassword.setHint(
					mContext.getString(getResId("text_password_th", "string")));
			mEtConfirmPassword.setHint(
					mContext.getString(getResId("text_confirm_password_th", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(
					getResId("userid_different_password_th", "string"));
			strNotificationEnterUserId = mContext.getString(
					getResId("please_enter_id_th", "string"));
			strNotificationEnterPassword = mContext.getString(
					getResId("please_enter_pass_th", "string"));
			strNotificationLengthUserId = mContext.getString(
					getResId("id_length_th", "string")).replace(
					"XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(
					getResId("pass_length_th", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(
					getResId("password_exite_confirm_password_th","string"));
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_th", "string"));

		} else if (strLanguage.equals(Consts.EN)) {

			setTypeLanguage();

			mEtPassword.setHint(
					mContext.getString(getResId("text_password", "string")));
			mEtConfirmPassword.setHint(
					mContext.getString(getResId("text_confirm_password", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(
					getResId("userid_different_password", "string"));
			strNotificationEnterUserId = mContext.getString(
					getResId("please_enter_id", "string"));
			strNotificationEnterPassword = mContext.getString(
					getResId("please_enter_pass", "string"));
			strNotificationLengthUserId = mContext.getString(
					getResId("id_length", "string")).replace(
					"XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(
					getResId("pass_length", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(
					getResId("password_exite_confirm_password","string"));
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_en", "string"));
		} else if (strLanguage.equals(Consts.ID)) {

			setTypeLanguage();

			mEtPassword.setHint(
					mContext.getString(getResId("text_password_in", "string")));
			mEtConfirmPassword.setHint(
					mContext.getString(getResId("text_confirm_password_in", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(
					getResId("userid_different_password_in", "string"));
			strNotificationEnterUserId = mContext.getString(
					getResId("please_enter_id_in", "string"));
			strNotificationEnterPassword = mContext.getString(
					getResId("please_enter_pass_in", "string"));
			strNotificationLengthUserId = mContext.getString(
					getResId("id_length_in", "string")).replace(
					"XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(
					getResId("pass_length_in", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(
					getResId("password_exite_confirm_password_in","string"));
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_in", "string"));
		} else if (strLanguage.equals(Consts.TC)) {

			setTypeLanguage();

			mEtPassword.setHint(
					mContext.getString(getResId("text_password_tc", "string")));
			mEtConfirmPassword.setHint(
					mContext.getString(getResId("text_confirm_password_tc", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(
					getResId("userid_different_password_tc","string"));
			strNotificationEnterUserId = mContext.getString(
					getResId("please_enter_id_tc", "string"));
			strNotificationEnterPassword = mContext.getString(
					getResId("please_enter_pass_tc", "string"));
			strNotificationLengthUserId = mContext.getString(
					getResId("id_length_tc", "string")).replace(
					"XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(
					getResId("pass_length_tc", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(
					getResId("password_exite_confirm_password_tc","string"));
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_tc", "string"));

		} else if (strLanguage.equals(Consts.SC)) {

			setTypeLanguage();

			mEtPassword.setHint(
					mContext.getString(getResId("text_password_sc", "string")));
			mEtConfirmPassword.setHint(
					mContext.getString(getResId("text_confirm_password_sc", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(
					getResId("userid_different_password_sc", "string"));
			strNotificationEnterUserId = mContext.getString(
					getResId("please_enter_id_sc", "string"));
			strNotificationEnterPassword = mContext.getString(
					getResId("please_enter_pass_sc", "string"));
			strNotificationLengthUserId = mContext.getString(
					getResId("id_length_sc", "string")).replace(
					"XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(
					getResId("pass_length_sc", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(
					getResId("password_exite_confirm_password_sc","string"));
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_sc", "string"));

		}

	}
	
	/**
	 * Builds the JSON handed to the verified listener, with Status, MsgCode, UserID and SKey.
	 * UserAccount and Password are added only when Consts.bReturnUsernamePassword is set, and
	 * UserAccount is read from the static username field at call time. The timeline key appears
	 * only for a non-empty value, and stTimeline must not be null. A put that throws is logged,
	 * and the possibly partial object is still returned.
	 */
	private static JSONObject GenJsonVerifiedToGame(String strStatus, String strMessageCode, String strUserId, String strPassword, String strSKey, String stTimeline){
		JSONObject json = new JSONObject();
		try {
			json.put("Status", strStatus);
			json.put("MsgCode", strMessageCode);
			json.put("UserID", strUserId);
			if (Consts.bReturnUsernamePassword) {
				json.put("UserAccount", mEtUsername.getText().toString());
				json.put("Password", strPassword);
			}
			json.put("SKey", strSKey);
			if (! stTimeline.equals("")) {
				json.put("timeline", stTimeline);
			}
			Consts.Log("GenJsonVerifiedToGame: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}

	/**
	 * Builds the request body. Both password fields are sent as MD5.CMD5 hashes and never as plain
	 * text. Returns an empty string if building the JSON throws.
	 */
	private String genJsonVerified(String strUsername , String strPassword, String strConfirmPassword,
			String strEmail, String strImei, String strUId) {
		String stResponse = "";
		JSONObject json = new JSONObject();
		try {
			Consts.Log("strUsername : " + strUsername);
			Consts.Log("strUId : " + strUId);
			
			json.put("username", strUsername);
			json.put("uid", strUId);
			json.put("passwd", MD5.CMD5(strPassword));
			json.put("confirm_passwd", MD5.CMD5(strConfirmPassword));
			json.put("email", strEmail);
			json.put("imei", strImei);
			// The skey is the hash of a constant, so it is the same in every request.
			json.put("skey", MD5.CMD5("YOUR_SKEY_PLACEHOLDER"));
			Consts.Log("genJsonVerified: " + json.toString());
			stResponse = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return stResponse;
	}

	/**
	 * Resolves a resource id by name in this app's package. Every layout, id, string and style in
	 * this file is found this way.
	 */
	int getResId(String name, String type) {

		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());

	}

	/**
	 * Shows an alert whose OK button dismisses it and finishes the given activity. The task uses
	 * it when Consts.ALERT_MESSAGE is "true", so in that mode the form closes only when the user
	 * taps OK.
	 */
	void alertNotify(final Activity mActivity, String strMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.finish();
			}
		});
		alertDialog.show();

	}

	public boolean isEmail(String email) {
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}


	/**
	 * Runs one verification request. onPreExecute shows a cancellable loading dialog,
	 * doInBackground POSTs strParams to strUrl, and onPostExecute checks the reply and notifies
	 * the listener. The execute() varargs are not used.
	 */
	protected class CallWebServerVerified extends AsyncTask<String, Void, String> {

		/**
		 * This shadows the activity's TAG, so log lines from the task carry the task's own class
		 * name.
		 */
		private final String TAG = getClass().getSimpleName();
		Dialog builder;
		/**
		 * The loop guard. It is set false after a full read, on any exception or on cancel, so the
		 * loop body runs at most once.
		 */
		boolean bRunning = true;
		/**
		 * Response lines are appended without separators, so the JSON reply arrives as one
		 * concatenated string.
		 */
		StringBuffer strResponseResult = null;
		/**
		 * Stays 0 when no response code is read, which sends onPostExecute into the cannot-connect
		 * branch.
		 */
		int intResponseCode = 0;
		String strParams;
		String strUrl;

		public CallWebServerVerified(String strParams, String strUrl) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: " + strUrl);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(getResId("custom_process_dialog", "layout"), null);
			TextView text = (TextView) layout.findViewById(getResId("text", "id"));
			text.setText("Loading...");

			// create a custom dialog
			builder = new Dialog(mContext, getResId("CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);
			builder.setCancelable(true);
			// Cancelling the dialog cancels the task with interruption. AsyncTask then calls
			// onCancelled instead of onPostExecute, so the listener gets no callback for that
			// request.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					dialog.cancel();
				}
			});
			builder.show();
		}
		
		@Override
		protected void onCancelled() {
			bRunning = false;
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtSubmit.setEnabled(true);
		}

		@Override
		protected String doInBackground(String... params) {

			HttpURLConnection con = null;
			try {
				 // If the task was cancelled before starting, the loop is skipped and an empty
				 // string is returned.
				 while (bRunning && !isCancelled()) {
					Consts.Log(TAG +" Verify URL " + strUrl);
					URL obj = new URL(strUrl);
					con = (HttpURLConnection) obj.openConnection();				
					//send post request
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(
							con.getOutputStream());
					// The body is written as UTF-8 bytes after setDoOutput. The connection must be
					// opened for output before getOutputStream is called.
					wr.write(strParams.getBytes("UTF-8"));
					wr.flush();
					wr.close();
					// For error statuses such as 404, HttpURLConnection throws from getInputStream
					// below. The catch then ends the loop, intResponseCode keeps the error status
					// and the result stays empty.
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG +" Sending 'POST' request to URL : "
							+ strUrl);
					Consts.Log(TAG +" Post parameters : " + strParams);
					Consts.Log(TAG +" Response Code : " + intResponseCode);
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					 
					in.close();
					Consts.Log(strResponseResult.toString());
					bRunning = false;
				 }
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			} finally {
				// Disconnecting in finally releases the connection whether the read succeeded or
				// threw.
				if (con != null) {
					con.disconnect();
				}
			}

			return strResponseResult.toString();
		}

		/**
		 * Only an HTTP 200 reply is parsed. Inside it, code "1101" leads to the SKey check, and
		 * any other code forwards the server's message and code to onFailed. Any JSON problem,
		 * such as a missing key, goes to the catch block at the end.
		 */
		protected void onPostExecute(String result) {			
			try {
				if (intResponseCode == HttpURLConnection.HTTP_OK) {
					Consts.Log(TAG +" RESULT: " + result);
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString(CODE).equals("1101")) {
						
						boolean bHaveTimeline = false;
						
						// Scans every key to see whether a timeline is present and non-blank. That
						// choice decides which SKey formula applies.
						Iterator itCheckTimeLine = jResult.keys();

						while (itCheckTimeLine.hasNext()) {

							String key = itCheckTimeLine.next().toString();	
							Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
														
							if (key.trim().equals(TIME_LINE) && (!jResult.get(key).toString().trim().equals(""))) {
								bHaveTimeline = true;
							}
						}

						if (bHaveTimeline) {
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString())));
							
							// The response SKey must be the double MD5 of secret key, user id and timeline
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							// The reply's SKey is trimmed here before comparing. The no-timeline
							// branch below compares it untrimmed.
							if (strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {

								// With alerts on, the server message is shown, and finish happens
								// when OK is tapped. With alerts off, the activity finishes
								// directly just below.
								if (Consts.ALERT_MESSAGE.equals("true")) {						
									alertNotify(mActivity, jResult.getString(MESSAGE));
								}
								
								if (LoginSDKListener.mVerifiedListener != null) {
									// The listener is called before the fields are cleared further
									// down, so the UserAccount value read by GenJsonVerifiedToGame
									// still holds the entered username. Password is the MD5 of the
									// field's current text.
									LoginSDKListener.mVerifiedListener.onSuccess(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), jResult.getString(USER_ID), MD5.CMD5(mEtPassword.getText().toString()), jResult.getString(S_KEY), jResult.getString(TIME_LINE)).toString());
								}
								
								if (!Consts.ALERT_MESSAGE.equals("true")) {
									finish();
								}
								
								// Both timeline branches do their own clean-up and return, which
								// skips the shared clean-up after the if/else chain.
								if (builder.isShowing()) {
									builder.cancel();
								}
								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");
								mBtSubmit.setEnabled(true);
								return;
							} else {
								// A mismatched SKey is reported with Consts.FAILED and
								// Consts.RETURN_SECRET_KEY_ERROR, with empty user id and key.
								if (Consts.ALERT_MESSAGE.equals("true")) {						
									alertNotify(mActivity, Consts.FAILED);
								}
								if (LoginSDKListener.mVerifiedListener != null) {
									LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());								
								}
								if (builder.isShowing()) {
									builder.cancel();
								}
								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");
								mBtSubmit.setEnabled(true);
								return;
							}
						} else {
							// Without a timeline, the expected SKey is the double MD5 of
							// Consts.SECRET_KEY, "|" and the returned user id only.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString()));
						
							Consts.Log(TAG +" strCheckIt: " + strCheckIt);
							Consts.Log(TAG +" sKEY: " + jResult.getString(S_KEY).toString());
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) {

								if (Consts.ALERT_MESSAGE.equals("true")) {						
									alertNotify(mActivity,jResult.getString(MESSAGE));
								}
								if (LoginSDKListener.mVerifiedListener != null) {
									// Same payload as the timeline success, but with an empty
									// timeline, so GenJsonVerifiedToGame leaves that key out.
									LoginSDKListener.mVerifiedListener.onSuccess(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), jResult.getString(USER_ID), MD5.CMD5(mEtPassword.getText().toString()), jResult.getString(S_KEY), "").toString());
								}
							} else {
								if (Consts.ALERT_MESSAGE.equals("true")) {						
									alertNotify(mActivity, Consts.FAILED);
								}
								if (LoginSDKListener.mVerifiedListener != null) {
									LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());								
								}
							}
						}
					} else {
						// A code other than "1101" passes the server's message and code straight
						// to onFailed, with no SKey check.
						if (Consts.ALERT_MESSAGE.equals("true")) {						
							alertNotify(mActivity, jResult.getString(MESSAGE));
						}
						if (LoginSDKListener.mVerifiedListener != null) {
							LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), "", "", "", "").toString());
						}
					}

				} else {
					// Reached for any non-200 status, including 0 when the connection itself
					// failed.
					if (Consts.ALERT_MESSAGE.equals("true")) {						
						alertNotify(mActivity, strNotificationCannotConnectInternet);
					}
					
					if (LoginSDKListener.mVerifiedListener != null) {
						LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
					}
				}
				// The shared clean-up closes the dialog, clears every field and re-enables submit.
				// It finishes the activity only when alerts are off; otherwise the alert's OK
				// button finishes it.
				if (builder.isShowing()) {
					builder.cancel();
				}

				mEtUsername.setText("");
				mEtPassword.setText("");
				mEtConfirmPassword.setText("");
				mEtEmail.setText("");
				
				mBtSubmit.setEnabled(true);
	
				if (!Consts.ALERT_MESSAGE.equals("true")) {
					mActivity.finish();
				}	
			
			} catch (Exception e) {
				e.printStackTrace();
				if (builder.isShowing()) {
					builder.cancel();
				}
				if (Consts.ALERT_MESSAGE.equals("true")) {						
					alertNotify(mActivity, strNotificationCannotConnectInternet);
				} else {
					mActivity.finish();
				}
				
				if (LoginSDKListener.mVerifiedListener != null) {
					LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
				}
				
				mBtSubmit.setEnabled(true);
			}
		}
	}
}
