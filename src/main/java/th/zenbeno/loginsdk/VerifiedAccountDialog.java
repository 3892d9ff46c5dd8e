/*
 * A full-screen dialog that verifies an existing account, whose id and type are set beforehand
 * through the static setter, by collecting a username, password, confirmation and optional email.
 * Input is checked locally in a fixed order, then a JSON body with MD5-hashed passwords and a
 * device id is posted to Consts.URL_VERIFIED on an AsyncTask. The reply's SKey is checked against
 * a double MD5 of Consts.SECRET_KEY, the user id and an optional timeline. A JSON summary then
 * goes to VerifiedAccountListener.mVerifiedListener as success or failure. Views, context and
 * several messages are static so the static task and JSON helper can reach them, which ties them
 * to the most recently created dialog.
 */
package th.zenbeno.loginsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import org.json.JSONObject;

import th.zenbeno.invitefb.Utils;

public class VerifiedAccountDialog extends Dialog {
	/**
	 * The message strings below stay empty until setLanguage fills them; this one is static
	 * because the static task and the static JSON helper also use it as a failure Status.
	 */
	static String TAG = "VerifiedAccountActivity";
	static String strNotificationCannotConnectInternet = "";
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	/**
	 * Maximum username length: set to 12 in setObject, raised to 50 by setTypeLanguage for the H1
	 * account type, and used both by the input filter and the submit check.
	 */
	int intUserNameLenght = 0;

	private LinearLayout mLlEmail;
	/**
	 * These fields are static so CallWebServerVerified and GenJsonVerifiedToGame can read and
	 * clear them; each new dialog's setObject points them at its own views.
	 */
	private static EditText mEtUsername;
	private static EditText mEtPassword;
	private static EditText mEtConfirmPassword;
	private static EditText mEtEmail;
	private ImageView mIvClearUsername;
	private ImageView mIvClearPassword;
	private ImageView mIvClearConfirmPassword;
	private ImageView mIvClearEmail;
	private Button mBtClose;
	private static Button mBtSubmit;

	/**
	 * Keys read from the server's JSON reply in onPostExecute.
	 */
	static final String USER_ID = "userid";	
	static final String S_KEY = "SKey";
	static final String MESSAGE = "message";
	static final String CODE = "code";
	static final String TIME_LINE = "timeline";

	Typeface typeFaceFont;
	Typeface typeFaceFontBold;
	/**
	 * Holds the task started by the latest submit; it is replaced on every submit.
	 */
	static CallWebServerVerified callWebServerVerified = null;
	/**
	 * Empty until setUserIdForVerified is called; a submit while it is empty reports failure and
	 * dismisses without any request.
	 */
	static String USER_ID_FOR_VERIFIED = "";
	static String ACCOUNT_TYPE = "";
	/**
	 * Set by every constructor, so the static helpers and the task use the context of the last
	 * dialog built.
	 */
	private static Context mContext;
	private static AppPreferences appPrefs;

	//============================================================================================================
	public VerifiedAccountDialog(Context context) {
		// A full-screen theme without a title bar; Consts.setUpSystem runs with the context before
		// preferences are created.
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		Consts.setUpSystem(mContext);
		appPrefs = new AppPreferences(mContext);
	}

	//============================================================================================================
	public static void setUserIdForVerified(String strUserId, String strAccountType) {
		USER_ID_FOR_VERIFIED = strUserId;
		ACCOUNT_TYPE = strAccountType;
	}

	//============================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Animation and background are applied to the window before the content view is set.
		getWindow().getAttributes().windowAnimations = R.style.FilpDialogAnimation;
		getWindow().setBackgroundDrawableResource(R.color.black_trin);

		// Four layouts, chosen by theme and by whether Consts reports a tablet.
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			if(Consts.isTablet(mContext)){
				setContentView(R.layout.layout_verified_account_tablet_thaiplay);
			}else{
				setContentView(R.layout.layout_verified_account_thaiplay);
			}
		}else{
			if(Consts.isTablet(mContext)){
				setContentView(R.layout.layout_verified_account_tablet);
			}else{
				setContentView(R.layout.layout_verified_account);
			}
		}

		// setObject must run first because setLanguage sets hints on the views it finds and
		// formats the length message from intUserNameLenght, which setObject sets.
		setObject();
		setLanguage(Consts.LANGUAGE);
	}

	//============================================================================================================
	private void setObject() {

		// Both typefaces are loaded once per dialog and shared by the header, fields and submit
		// button.
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-Similanya.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}else{
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_light.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_BOLD.ttf");
		}

		TextView mTvHeader = (TextView) findViewById(R.id.mTvHeader);
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFontBold);

		TextView mTvVerifiedHeader = (TextView) findViewById(R.id.mTvVerifiedHeader);
		mTvVerifiedHeader.setTypeface(typeFaceFont);

		mEtUsername = (EditText) findViewById(R.id.mEtUsername);
		mEtPassword = (EditText) findViewById(R.id.mEtPassword);
		mEtConfirmPassword = (EditText) findViewById(R.id.mEtConfirmPassword);
		mEtEmail = (EditText) findViewById(R.id.mEtEmail);
		mLlEmail = (LinearLayout) findViewById(R.id.mLlEmail);

		// The filter stops typing past 12 characters, so the upper bound in the submit check
		// rarely triggers; the 6-character minimum is what it mainly enforces.
		intUserNameLenght = 12;
		mEtUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(intUserNameLenght)});

		mEtUsername.setTypeface(typeFaceFont);
		mEtPassword.setTypeface(typeFaceFont);
		mEtConfirmPassword.setTypeface(typeFaceFont);
		mEtEmail.setTypeface(typeFaceFont);

		mBtSubmit = (Button) findViewById(R.id.mBtSubmit);
		mBtClose = (Button) findViewById(R.id.mBtClose);
		mBtSubmit.setTypeface(typeFaceFont);

		// Closing cancels the dialog without any listener callback.
		mBtClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		// Each clear icon empties only its own field.
		mIvClearUsername = (ImageView) findViewById(R.id.mIvClearUsername);
		mIvClearUsername.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				mEtUsername.setText("");
			}
		});

		mIvClearPassword = (ImageView) findViewById(R.id.mIvClearPassword);
		mIvClearPassword.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				mEtPassword.setText("");
			}
		});

		mIvClearConfirmPassword = (ImageView) findViewById(R.id.mIvClearConfirmPassword);
		mIvClearConfirmPassword.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				mEtConfirmPassword.setText("");
			}
		});

		mIvClearEmail = (ImageView) findViewById(R.id.mIvClearEmail);
		mIvClearEmail.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				mEtEmail.setText("");
			}
		});

		// Checks run in order, and the first failure shows a toast, focuses the field and opens
		// the keyboard. Example: username "abc" fails the 6-character minimum; username "player1"
		// with password "player1" passes the length checks but fails the equality check.
		mBtSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEtUsername.length() == 0) {
					showToast(strNotificationEnterUserId);
					mEtUsername.requestFocus();
					Utils.showKeyboard(mContext, mEtUsername);

				} else {

					Consts.Log("XXXX: intUserNameLenght: " + intUserNameLenght);
					// Length checks use the raw text while the comparisons below trim it, so
					// surrounding spaces count toward the 6 to intUserNameLenght range.
					if (mEtUsername.length() < 6 || mEtUsername.length() > intUserNameLenght) {
						showToast(strNotificationLengthUserId);
						mEtUsername.requestFocus();
						Utils.showKeyboard(mContext, mEtUsername);

					} else if (mEtPassword.length() == 0) {
						showToast(strNotificationEnterPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);

					} else if (mEtPassword.length() < 6 || mEtPassword.length() > 12) {
						showToast(strNotificationLengthPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);

					} else if (mEtUsername.getText().toString().trim().equals(mEtPassword.getText().toString().trim())) {
						showToast(strNotificationUserIdDifferentPassword);
						mEtUsername.requestFocus();
						Utils.showKeyboard(mContext, mEtUsername);

					} else if (!mEtPassword.getText().toString().trim().equals(mEtConfirmPassword.getText().toString().trim())) {
						showToast(strNotificationPasswordExiteConfirmPassword);
						mEtPassword.requestFocus();
						Utils.showKeyboard(mContext, mEtPassword);

					} else if (USER_ID_FOR_VERIFIED.equals("")) {
						VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
						dismiss();

					} else {
						// An empty device id leads to a permission alert, with XXXX in the text
						// replaced by the game name, and no request is sent.
						String checkImei =  Consts.getUUID(mContext);
						if (checkImei.equals("")) {
							alertMessage(mContext.getString(R.string.alert_read_phone_state_permission).replace("XXXX", Consts.GAME_NAME));

						} else {
							// The body is built from trimmed field values and the id set by
							// setUserIdForVerified; execute passes no arguments because the task
							// keeps its body and URL from its constructor.
							callWebServerVerified = new CallWebServerVerified(genJsonVerified(mEtUsername.getText().toString().trim(), mEtPassword.getText().toString().trim(), 
									mEtConfirmPassword.getText().toString().trim(), mEtEmail.getText().toString().trim(),
									checkImei, USER_ID_FOR_VERIFIED), Consts.URL_VERIFIED);
							callWebServerVerified.execute();
						}
					}
				}
			}
		});
	}
	//================================================================================================================================================
	static void alertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	//================================================================================================================================================
	private void showToast(String strMessage) {
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}

	//================================================================================================================================================
	private void setTypeLanguage() {
		if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)){
			mEtUsername.setHint("ThaiPlay ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)){
			mEtUsername.setHint("WinnerVIP ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)){
			mEtUsername.setHint("WinnerConnect ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W3)){
			mEtUsername.setHint("Winner ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_WW)){
			mEtUsername.setHint("Win Win ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)){
			mEtUsername.setHint("Zenta ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)){
			mEtUsername.setHint("Roomz ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)){
			mEtUsername.setHint("iShow ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)){
			mEtUsername.setHint("Independent ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)){
			mEtUsername.setHint("Kingsoft Pokcer ID");

		}else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)){
			mEtUsername.setHint("Email");
			mLlEmail.setVisibility(View.GONE);
			intUserNameLenght = 50;
			mEtUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(intUserNameLenght)});

		}else {
			mEtUsername.setHint("Username");
		}
	}

	//================================================================================================================================================
	private void setLanguage(String strLanguage) {
		if (strLanguage.equals(Consts.TH)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.text_password_th));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_th));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_th);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_th);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_th);
			// XXX becomes the current limit, for example "12", or "50" for the H1 type.
			strNotificationLengthUserId = mContext.getString(R.string.id_length_th).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_th);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_th);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_th);

		} else if (strLanguage.equals(Consts.EN)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.text_password));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass);
			strNotificationLengthUserId = mContext.getString(R.string.id_length).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_en);

		} else if (strLanguage.equals(Consts.ID)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.text_password_in));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_in));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_in);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_in);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_in);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_in).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_in);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_in);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_in);

		} else if (strLanguage.equals(Consts.TC)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.text_password_tc));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_tc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_tc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_tc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_tc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_tc).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_tc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_tc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_tc);

		} else if (strLanguage.equals(Consts.SC)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.text_password_sc));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_sc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_sc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_sc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_sc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_sc).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_sc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_sc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_sc);
		}
	}

	//========================================================================================================
	private static JSONObject GenJsonVerifiedToGame(String strStatus, String strMessageCode, String strUserId, String strPassword, String strSKey, String strTimeline) {
		JSONObject json = new JSONObject();
		try {
			json.put("Status", strStatus);
			json.put("MsgCode", strMessageCode);
			json.put("UserID", strUserId);
			if(Consts.bReturnUsernamePassword){
				json.put("UserAccount", mEtUsername.getText().toString());
				json.put("Password", strPassword);
			}
			json.put("SKey", strSKey);
			if (!strTimeline.equals("")) {
				json.put("timeline", strTimeline);
			}
			Consts.Log("GenJsonVerifiedToGame: " + json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	//========================================================================================================
	private String genJsonVerified(String strUsername, String strPassword, String strConfirmPassword, String strEmail, String strImei, String strUId) {
		JSONObject json = new JSONObject();
		String strJsonResult = "";
		try {
			Consts.Log("strUsername : " + strUsername);
			Consts.Log("strUId : " + strUId);
			json.put("username", strUsername);
			json.put("uid", strUId);
			json.put("passwd", MD5.CMD5(strPassword));
			json.put("confirm_passwd", MD5.CMD5(strConfirmPassword));
			json.put("email", strEmail);
			json.put("imei", strImei);
			// skey is the MD5 of a fixed literal, so it is the same on every request.
			json.put("skey", MD5.CMD5("YOUR_SDK_SECRET"));
			Consts.Log("genJsonVerified: " + json.toString());
			strJsonResult = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strJsonResult;
	}

	//========================================================================================================
	protected static class CallWebServerVerified extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		Dialog builder;
		/**
		 * Loop guard, cleared after one full read or on an exception, so the request body runs at
		 * most once per task.
		 */
		boolean bRunning = true;
		/**
		 * Response lines are appended without line breaks.
		 */
		StringBuffer strResponseResult = null;
		/**
		 * Stays 0 when no status is read, for example on a connection error, so onPostExecute
		 * takes the cannot-connect branch.
		 */
		int intResponseCode = 0;
		String strParams;
		String strUrl;

		public CallWebServerVerified(String strParams, String strUrl) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: "+strUrl);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the outer class's static context because this nested class is static.
			LayoutInflater inflater = (LayoutInflater) VerifiedAccountDialog.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_process_dialog, null);
			((TextView) layout.findViewById(R.id.text)).setText("Loading...");
			builder = new Dialog(mContext);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);
			builder.setCancelable(true);
			// Dismissing the loading dialog, for example with back, cancels the task with
			// interruption, which leads to onCancelled rather than onPostExecute.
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
			// Stops the loop, closes the loading dialog and re-enables submit; fields are left as
			// typed.
			bRunning = false;
			if (builder.isShowing()) builder.cancel();
			mBtSubmit.setEnabled(true);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection con = null;
			try {
				// Cancellation is checked only before the request starts; a request already under
				// way runs until it returns or times out.
				while (bRunning && !isCancelled()) {
					Consts.Log(TAG + " Verify URL "+strUrl);
					URL obj = new URL(strUrl);
					con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);
					// The body is written as UTF-8 and the stream closed before getResponseCode,
					// which completes the exchange.
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.write(strParams.getBytes("UTF-8"));
					wr.flush();
					wr.close();

					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + strParams);
					Consts.Log(TAG + " Response Code : " + intResponseCode);
					// For error statuses HttpURLConnection throws here, so the catch ends the loop
					// with an empty body while intResponseCode keeps the status, and onPostExecute
					// reports the cannot-connect failure.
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
			} finally {
				// The connection is released on both success and failure.
				if (con != null) con.disconnect();
			}
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Only HTTP 200 is parsed; any other status, including 0, reports the
				// cannot-connect message.
				if (intResponseCode == HttpURLConnection.HTTP_OK) {
					Consts.Log(TAG + " RESULT: " + result);
					JSONObject jResult = new JSONObject(result);

					// Code "1101" leads to the SKey check; any other code is passed to the failure
					// listener with the server's message and code. A missing key throws and ends
					// in the catch below.
					if (jResult.getString(CODE).equals("1101")) {
						boolean bHaveTimeline = false;
						// A timeline key that is present but blank after trimming counts as
						// absent.
						Iterator itCheckTimeLine = jResult.keys();
						while (itCheckTimeLine.hasNext()) {
							String key = (String) itCheckTimeLine.next();
							Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
							if (key.trim().equals(TIME_LINE)) {
								if (!jResult.get(key).toString().trim().equals("")) {
									bHaveTimeline = true;
								}
							}
						}

						// The server's SKey must equal MD5(MD5(secret|userid[|timeline]))
						if (bHaveTimeline) {
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString())));
							// Example: secret S, userid "u1" and timeline "t" hash the input
							// "S|u1|t" twice, and the result must equal the trimmed SKey. A
							// mismatch reports RETURN_SECRET_KEY_ERROR, clears the fields and
							// returns early.
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString() + "|" + jResult.getString(TIME_LINE).toString()));
							if (!strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {
								VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());
								if (builder.isShowing()) builder.cancel();
								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");
								mBtSubmit.setEnabled(true);
								return;
							}
							// Reports success with the MD5 of the untrimmed password text, the
							// server SKey and the timeline; it runs before the fields are cleared
							// because both this hash and the payload read the field text.
							VerifiedAccountListener.mVerifiedListener.onSuccessListener(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), jResult.getString(USER_ID),
									MD5.CMD5(mEtPassword.getText().toString()), jResult.getString(S_KEY), jResult.getString(TIME_LINE)).toString());
							if (builder.isShowing()) builder.cancel();
							mEtUsername.setText("");
							mEtPassword.setText("");
							mEtConfirmPassword.setText("");
							mEtEmail.setText("");
							mBtSubmit.setEnabled(true);
							// Returning here skips the shared cleanup below, which would only
							// repeat the same steps.
							return;

						} else {
							// Without a timeline the input is "S|u1"; unlike the timeline branch,
							// the received SKey is compared untrimmed.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString()));
							Consts.Log(TAG + " strCheckIt: " + strCheckIt);
							Consts.Log(TAG + " sKEY: " + jResult.getString(S_KEY).toString());
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) {
								VerifiedAccountListener.mVerifiedListener.onSuccessListener(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), jResult.getString(USER_ID),
										MD5.CMD5(mEtPassword.getText().toString()), jResult.getString(S_KEY), "").toString());
							} else {
								VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());
							}
						}

					} else {
						VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(jResult.getString(MESSAGE), jResult.getString(CODE), "", "", "", "").toString());
					}

				} else {
					VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
				}

				// Shared cleanup for every branch that does not return early; it comes after the
				// listener calls because their payloads read the fields being cleared.
				if (builder.isShowing()) builder.cancel();
				mEtUsername.setText("");
				mEtPassword.setText("");
				mEtConfirmPassword.setText("");
				mEtEmail.setText("");
				mBtSubmit.setEnabled(true);

			} catch (Exception e) {
				// Parse errors and missing keys end here with a cannot-connect failure; the
				// loading dialog closes and submit is re-enabled, but the fields keep their text.
				e.printStackTrace();
				VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
				if (builder.isShowing()) builder.cancel();
				mBtSubmit.setEnabled(true);
			}
		}
	}
}
