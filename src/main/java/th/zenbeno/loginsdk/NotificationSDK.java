/*
 * Registers the device for Google Cloud Messaging push, reports the device ID and token to a web
 * server, switches the server-side push setting on or off, and schedules or cancels local alarm
 * notifications from a list the server sends; it also shows a dialog of notification ringtones.
 * Public methods start AsyncTask subclasses: doInBackground does the blocking GCM or HTTP POST
 * work, and onPostExecute parses the JSON reply, writes results into AppPreferences and calls the
 * static listeners. Registration has to succeed first, because it saves the registered flag and
 * token that the setting and local-push calls check and send. A successful registration goes on to
 * fetch local pushes, and on each start the constructor applies the saved setting again by
 * scheduling or cancelling those alarms.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSDK {

	final String TAG = "NotificationSDK";
	/**
	 * Static, so the context from the most recent constructor call is used by every instance and
	 * by the static alertMessage, including by tasks that finish after a newer instance was built.
	 */
	static Context mContext = null;
	AppPreferences appPrefs;
	public static int intTestFlags = 0;

	/* NOTIFICATION */
	GoogleCloudMessaging gcm;
	CallGetRegisNotificationId callGetRegisNotificationId = null;
	CallWebServerRegisPush callWebServerRegisPush = null;
	/**
	 * The listeners are static: setting one on any instance replaces it for all instances, and
	 * every task result goes to whichever listener was set last; while it is null, results are
	 * dropped.
	 */
	private static RegisNotificationListener mRegisNotificationListener = null;
	/**
	 * These values are sent as the active field and saved in preferences; the constructor compares
	 * the saved setting with "1" to choose between scheduling and cancelling local alarms.
	 */
	final String ACTIVE_PUSH_NOTIFICATION = "1";
	final String DEACTIVE_PUSH_NOTIFICATION = "0";
	CallWebServerSettingPush callWebServerSettingPush = null;
	private static SettingNotificationListener mSettingNotificationListener = null;
	CallWebServerGetLocalPush callWebServerGetLocalPush = null;

	/* SETTING NOTIFICATION SOUND */
	Activity mActivity;
	SettingNotificationAdapter settingNotificationAdapter;
	ArrayList<NotificationSoundInfo> listNotification;

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException; the Activity
	 * is kept for the sound settings adapter.
	 */
	public NotificationSDK(Context context, String strGetPackage) {

		mContext = context;
		mActivity = (Activity) context;
		appPrefs = new AppPreferences(mContext);

		/* SETTING IMAGE CATCH */
		if (Consts.clearDirImage(new File(Consts.CATCH_DIR_IMAGE))) {
			// The image cache directory is created again only when clearing it reported success.
			Consts.createDir(new File(Consts.CATCH_DIR_IMAGE));
		}

		Consts.setUpSystem(mContext);

		Consts.Log("ACTIVITY : " + strGetPackage + ".NotificationActivity");
		appPrefs.saveNotificationPackage(strGetPackage);
		appPrefs.saveNotificationName(Consts.GAME_NAME);

		// Alarms are touched here only for a registered device. With setting "1" the list is
		// fetched again and rescheduled; any other saved value, including "0", takes the cancel
		// path.
		if (appPrefs.getNotificationRegisStatus()) {
			if (appPrefs.getSettingNotification().equals(ACTIVE_PUSH_NOTIFICATION)) {
				activeLocalPush();
			} else {
				deactiveLocalPush();
			}

		}
	}

	public static void setIntent(int flags) {
		intTestFlags = flags;
	}
	
	/**
	 * One-argument Log calls in this class resolve to this method rather than android.util.Log,
	 * and its body is empty, so those messages are not written anywhere.
	 */
	public void Log(String strMessage){
	}

	/**
	 * Result given to RegisNotificationListener: true with the GCM token once the server accepted
	 * the registration, or false with an empty token on any failure.
	 */
	public class RegisNotificationResult {
		boolean bStatus;
		String strNotificationToken;

		public RegisNotificationResult(boolean bStatus, String strNotificationToken) {
			this.bStatus = bStatus;
			this.strNotificationToken = strNotificationToken;
		}

		public boolean getStatus() {
			return bStatus;
		}

		public String getNotificationToken() {
			return strNotificationToken;
		}
	}

	public interface RegisNotificationListener {
		void onResult(RegisNotificationResult result);
	}

	/**
	 * Replaces the static listener for every instance; passing null stops result delivery.
	 */
	public void setRegisNotificationListener(RegisNotificationListener listener) {
		mRegisNotificationListener = listener;
	}

	/**
	 * Reads the flag that is saved only after the server accepted the registration, not when a GCM
	 * token is merely received.
	 */
	public boolean getRegisNotificationStatus() {
		return appPrefs.getNotificationRegisStatus();
	}

	public String getNotificationId() {
		return appPrefs.getNotificationTokenId();
	}

	public String getSettingNotification() {
		return appPrefs.getSettingNotification();
	}

	/* NOTIFICATION */
	public void regisNotification() {
		try {
			// Registration is skipped only when both the URL and the sender ID are empty; if just
			// one is empty the task still starts. Otherwise a GCM token is fetched in the
			// background and then posted, and the outcome comes only through the listener.
			if (Consts.URL_REGIS_PUSH_NOTIFICATION.equals("") && Consts.PUSH_NOTIFICATION_ID.equals("")) {

				Log.e(TAG, "URL REGIS PUSH NOTIFICAION = '' || PUSH NOTIFICATION ID = ''");

			} else {
				callGetRegisNotificationId = new CallGetRegisNotificationId();
				callGetRegisNotificationId.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button dialog on the shared static context; it must run on the UI thread, as it
	 * does when called from onPostExecute.
	 */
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

	/**
	 * Fetches the GCM token off the UI thread. The while loop runs its body at most once:
	 * isCancelled is checked before the blocking call, and bRunning is cleared right after it.
	 */
	protected class CallGetRegisNotificationId extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean bRunning = true;
		String strRegisId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			try {
				bRunning = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning) {

					if (isCancelled()) {

						// After cancellation AsyncTask calls onCancelled instead of onPostExecute,
						// so this empty result never reaches the listener.
						return "";

					} else {

						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(mContext);
						}

						// register blocks until it returns a token or throws IOException; on
						// either path bRunning is cleared, so only one attempt is made.
						strRegisId = gcm.register(Consts.PUSH_NOTIFICATION_ID);

						bRunning = false;
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				strRegisId = "";
				bRunning = false;
			}
			return strRegisId;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				Log(TAG + " RESULT : " + result);

				// An empty string is how doInBackground reports an IOException, so it is passed on
				// as a failed registration.
				if (result.equals("")) {

					Consts.Log(TAG + " GET RESIG NOTIFICATION ID FAILED");

					if (mRegisNotificationListener != null) {
						mRegisNotificationListener.onResult(new RegisNotificationResult(false, ""));
					}

				} else {
					Consts.Log(TAG + " GET RESIG NOTIFICATION ID SUCCESS: " + result);

					// The server request needs a device ID. When it is empty, a permission alert
					// is shown with XXXX replaced by the game name, and the listener gets no
					// result on this path.
					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals("")) {
						alertMessage(mContext.getString(R.string.alert_read_phone_state_permission).replace("XXXX", Consts.GAME_NAME));
					} else {
						// The token goes both inside the JSON body and as its own argument, so the
						// task can save and report exactly the token it sent.
						callWebServerRegisPush = new CallWebServerRegisPush(genJsonRegisPush(checkImei, result), Consts.URL_REGIS_PUSH_NOTIFICATION, result);
						callWebServerRegisPush.execute();
					}

				}

			} catch (Exception e) {
				
				// Any exception while handling the result, for example a null result, still sends
				// a failure result to the listener.
				if (mRegisNotificationListener != null) {
					mRegisNotificationListener.onResult(new RegisNotificationResult(false, ""));
				}
				
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the registration JSON and, when the reply accepts it, records the device as registered
	 * and starts the local push fetch.
	 */
	protected class CallWebServerRegisPush extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean bRunning = true;
		int intResCode = 0;
		StringBuffer strResponseResult = null;
		String strParams, strUrl;
		String strNotificationId = "";

		public CallWebServerRegisPush(String strParams, String strUrl, String strNotificationId) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			this.strNotificationId = strNotificationId;
			this.strResponseResult = new StringBuffer();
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

				while (bRunning) {

					if (isCancelled()) {

						return "";

					} else {
						
						Log(TAG + " REGIS PUSH: " + strUrl);

						URL obj = new URL(strUrl);
						HttpURLConnection con = (HttpURLConnection) obj.openConnection();

						// setDoOutput(true) must come before getOutputStream so a body can be
						// written; writeBytes sends only the low byte of each char, so the body
						// comes out intact only for ASCII content.
						con.setRequestMethod("POST");
						con.setReadTimeout(Consts.READ_TIME_OUT);
						con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						con.setRequestProperty("Content-Type", "application/json");
						con.setDoOutput(true);

						// Get the output stream
						DataOutputStream wr = new DataOutputStream(con.getOutputStream());
						wr.writeBytes(strParams);
						wr.flush();
						wr.close();

						// The status is read before the body, so intResCode holds the real code
						// even when getInputStream below throws for a status of 400 or higher and
						// the catch leaves the body empty.
						this.intResCode = con.getResponseCode();

						Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
						Consts.Log(TAG + " Post parameters : " + strParams);
						Consts.Log(TAG + " Response Code : " + intResCode);

						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String output;

						while ((output = in.readLine()) != null) {
							strResponseResult.append(output);
						}
						
						in.close();

						bRunning = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			// Returns whatever was read; after an exception this is usually empty, and
			// onPostExecute decides by intResCode.
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				Log(TAG + " RESULT: " + result);

				// Only HTTP 200 is parsed; any other status, including other 2xx codes, counts as
				// a failure.
				if (intResCode == 200) {

					JSONObject jObject = new JSONObject(result);

					// Server codes "101" and "203" both count as success; getString throws when
					// code is missing, and the catch turns that into a failure result.
					if (jObject.getString("code").equals("101") || jObject.getString("code").equals("203")) {
						Log(TAG + ":  REGIS SUCCESS");
						// The flag and token are saved before activeLocalPush runs, because it
						// checks the flag and would otherwise refuse to fetch.
						appPrefs.saveNotificationRegisStatus(true);
						appPrefs.saveNotificationTokenId(strNotificationId);
						if (mRegisNotificationListener != null) {
							mRegisNotificationListener.onResult(new RegisNotificationResult(true, strNotificationId));
						}
						
						/* GET LOCAL NOTIFICAION */
						activeLocalPush();
						
					} else {
						if (mRegisNotificationListener != null) {
							mRegisNotificationListener.onResult(new RegisNotificationResult(false, ""));
						}
					}

				} else {
					if (mRegisNotificationListener != null) {
						mRegisNotificationListener.onResult(new RegisNotificationResult(false, ""));
					}
				}

			} catch (Exception e) {
				if (mRegisNotificationListener != null) {
					mRegisNotificationListener.onResult(new RegisNotificationResult(false, ""));
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * For device ID A and token T, the body holds imei, token, game_id, os "android" and the MD5
	 * of A followed by T and the secret, so the order of the joined parts must match what the
	 * server recomputes. Returns an empty string if building the JSON throws.
	 */
	private String genJsonRegisPush(String strImei, String strToken) {

		String strFinal = "";
		JSONObject msgObj = null;

		try {
			msgObj = new JSONObject();

			msgObj.put("imei", strImei);
			msgObj.put("token", strToken);
			msgObj.put("game_id", Consts.GAME_ID);
			msgObj.put("os", "android");
			/* ADD CHKSUM = MD5 ( imei + token + SECRET_KEY_PUSH ) */
			msgObj.put("chksum", MD5.CMD5(strImei + strToken + Consts.SECRET_KEY_PUSH));

			Log("genJsonRegisPush: " + msgObj.toString());

			strFinal = msgObj.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFinal;
	}

	/* SETTING PUSH NOTIFICATION  */
	
	public void setActiveNotification() {
		// Asks the server to enable pushes for the saved token. It needs a saved registration and
		// a non-empty setting URL and otherwise only logs; the stored setting changes only after
		// the server replies with code 101.
		try {
			if (appPrefs.getNotificationRegisStatus()) {
				if (!Consts.URL_SETTING_PUSH_NOTIFICATION.equals("")) {

					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals("")) {
						alertMessage(mContext.getString(R.string.alert_read_phone_state_permission).replace("XXXX", Consts.GAME_NAME));
					} else {
						callWebServerSettingPush = new CallWebServerSettingPush(genJsonSettingPush(checkImei, appPrefs.getNotificationTokenId(), ACTIVE_PUSH_NOTIFICATION), Consts.URL_SETTING_PUSH_NOTIFICATION, ACTIVE_PUSH_NOTIFICATION);
						callWebServerSettingPush.execute();
					}

				} else {
					Log.e(TAG, "URL SETTING PUSH NOTIFICAION = ''");
				}
			} else {
				Log.e(TAG, "URL SETTING PUSH NOTIFICAION = ''");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow with "0"; on success the task also cancels the local alarms that were scheduled.
	 */
	public void setDeactiveNotification() {
		try {
			if (appPrefs.getNotificationRegisStatus()) {
				if (!Consts.URL_SETTING_PUSH_NOTIFICATION.equals("")) {

					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals("")) {
						alertMessage(mContext.getString(R.string.alert_read_phone_state_permission).replace("XXXX", Consts.GAME_NAME));
					} else {

						callWebServerSettingPush = new CallWebServerSettingPush(genJsonSettingPush(checkImei, appPrefs.getNotificationTokenId(), DEACTIVE_PUSH_NOTIFICATION), Consts.URL_SETTING_PUSH_NOTIFICATION, DEACTIVE_PUSH_NOTIFICATION);
						callWebServerSettingPush.execute();

					}

				} else {
					Log.e(TAG, "URL SETTING PUSH NOTIFICAION = ''");
				}
			} else {
				Log.e(TAG, "URL SETTING PUSH NOTIFICAION = ''");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a setting change behind a modal loading dialog and saves the new setting only when the
	 * server accepts it.
	 */
	protected class CallWebServerSettingPush extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean bRunning = true;
		int intResCode = 0;
		StringBuffer strResponseResult = null;
		String strParams, strUrl;
		String strNotificationSetting = "";
		Dialog builder;

		public CallWebServerSettingPush(String strParams, String strUrl, String strNotificationSetting) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			this.strNotificationSetting = strNotificationSetting;
			this.strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request. The dialog cannot be cancelled by the
			// user, so it stays until onPostExecute or onCancelled closes it.
			try {

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout1 = inflater.inflate(R.layout.custom_process_dialog, null);
				TextView loadingTextView = (TextView) layout1.findViewById(R.id.text);
				loadingTextView.setText("Loading...");

				builder = new Dialog(mContext);
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout1);
				builder.setCancelable(false);
				builder.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			if (builder.isShowing()) {
				builder.cancel();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning) {

					if (isCancelled()) {

						return "";

					} else {

						Log(TAG + " SETTING PUSH: " + strUrl);

						URL obj = new URL(strUrl);
						HttpURLConnection con = (HttpURLConnection) obj.openConnection();

						con.setRequestMethod("POST");
						con.setReadTimeout(Consts.READ_TIME_OUT);
						con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						con.setRequestProperty("Content-Type", "application/json");
						con.setDoOutput(true);

						// Get the output stream
						DataOutputStream wr = new DataOutputStream(con.getOutputStream());
						wr.writeBytes(strParams);
						wr.flush();
						wr.close();

						this.intResCode = con.getResponseCode();

						Log(TAG + " Sending 'POST' request to URL : " + strUrl);
						Log(TAG + " Post parameters : " + strParams);
						Log(TAG + " Response Code : " + intResCode);

						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String output;

						while ((output = in.readLine()) != null) {
							strResponseResult.append(output);
						}
						
						in.close();

						Consts.Log(strResponseResult.toString());
						bRunning = false;
					}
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

				Log("CallWebServerSettingPush: " + result);
				
				
				// The dialog is closed before the reply is parsed, so it also goes away when
				// parsing then throws.
				if(builder.isShowing()){
					builder.cancel();
				}

				if (intResCode == 200) {

					JSONObject jObject = new JSONObject(result);

					// Unlike registration, only code 101 counts as success here.
					if (jObject.getString("code").equals("101")) {
						
						// The constructor reads this saved value on later starts to decide between
						// scheduling and cancelling alarms.
						appPrefs.saveSettingNotification(strNotificationSetting);
						
						if(mSettingNotificationListener != null){
							mSettingNotificationListener.onResult(new SettingNotificationResult(true, jObject.getString("code"), jObject.getString("msg"), strNotificationSetting));
						}
						// Turning pushes off cancels the alarms at once. Turning them on schedules
						// nothing here; alarms for "1" are set by activeLocalPush, which runs from
						// the constructor or after registration.
						if (strNotificationSetting.equals(DEACTIVE_PUSH_NOTIFICATION)) {
							deactiveLocalPush();
						}
					} else {
						if(mSettingNotificationListener != null){
							mSettingNotificationListener.onResult(new SettingNotificationResult(false, jObject.getString("code"), jObject.getString("msg"), strNotificationSetting));
						}						
					}
				} else {
					// A non-200 status or an exception reports empty code, message and setting, so
					// the listener cannot tell from this result which setting was requested.
					if(mSettingNotificationListener != null){
						mSettingNotificationListener.onResult(new SettingNotificationResult(false, "", "", ""));
					}
				}
			} catch (Exception e) {
				if(mSettingNotificationListener != null){
					mSettingNotificationListener.onResult(new SettingNotificationResult(false, "", "", ""));
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Because the active value is hashed between the token and the secret, the same device ID and
	 * token give different checksums for "1" and "0".
	 */
	private String genJsonSettingPush(String strImei, String strToken, String strNotificationSetting) {

		String strFinal = "";
		JSONObject msgObj = null;

		try {
			msgObj = new JSONObject();

			Consts.Log("genJsonSettingPush imei: " + strImei);
			Consts.Log("genJsonSettingPush token: " + strToken);
			Consts.Log("genJsonSettingPush active: " + strNotificationSetting);
			Consts.Log("genJsonSettingPush chksum: " + MD5.CMD5(strImei + strToken + strNotificationSetting + Consts.SECRET_KEY_PUSH));

			msgObj.put("imei", strImei);
			msgObj.put("token", strToken);
			msgObj.put("game_id", Consts.GAME_ID);
			msgObj.put("active", strNotificationSetting);
			/* ADD CHKSUM = MD5 ( imei + token + active + SECRET_KEY_PUSH ) */
			msgObj.put("chksum", MD5.CMD5(strImei + strToken + strNotificationSetting + Consts.SECRET_KEY_PUSH));

			Consts.Log("genJsonSettingPush: " + msgObj.toString());

			strFinal = msgObj.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFinal;
	}

	/**
	 * Server code and message are filled in only when the reply was parsed; after an HTTP or parse
	 * failure they are empty strings.
	 */
	public class SettingNotificationResult {
		boolean bStatus;
		String strNotificationSetting, strServerCode, strServerMessage;

		public SettingNotificationResult(boolean bStatus, String strServerCode, String strServerMessage, String strNotificationSetting) {
			this.bStatus = bStatus;
			this.strServerCode = strServerCode;
			this.strServerMessage = strServerMessage;
			this.strNotificationSetting = strNotificationSetting;
		}

		public boolean getStatus() {
			return bStatus;
		}

		public String getSettingNotification() {
			return strNotificationSetting;
		}

		public String getServerCode() {
			return strServerCode;
		}

		public String getServerMessage() {
			return strServerMessage;
		}
	}

	public interface SettingNotificationListener {
		void onResult(SettingNotificationResult result);
	}

	public void setSettingNotificationListener(SettingNotificationListener listener) {
		mSettingNotificationListener = listener;
	}

	/* LOCAL NOTIFICATION */

	public void activeLocalPush() {
		// Fetches the local push list and schedules alarms, but only for a registered device with
		// a non-empty URL; it is called from the constructor and after a successful registration.
		try {
			if (appPrefs.getNotificationRegisStatus()) {
				if (!Consts.URL_LOCAL_PUSH_NOTIFICATION.equals("")) {

					callWebServerGetLocalPush = new CallWebServerGetLocalPush(genJsonGetLocalPush(), Consts.URL_LOCAL_PUSH_NOTIFICATION);
					callWebServerGetLocalPush.execute();

				} else {
					Log.e(TAG, "URL GET LOCAL PUSH NOTIFICAION = ''");
				}
			} else {
				Log.e(TAG, "DEVICE IS NOT REGIS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the local push list, cancels the alarms from the previous fetch and schedules one
	 * alarm for each row.
	 */
	protected class CallWebServerGetLocalPush extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean bRunning = true;
		int intResCode = 0;
		StringBuffer strResponseResult = null;
		String strParams, strUrl;

		public CallWebServerGetLocalPush(String strParams, String strUrl) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			this.strResponseResult = new StringBuffer();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning) {

					if (isCancelled()) {

						return "";

					} else {
						Consts.Log("LOCAL PUSH: " + strUrl);

						URL obj = new URL(strUrl);
						HttpURLConnection con = (HttpURLConnection) obj.openConnection();

						con.setRequestMethod("POST");
						con.setReadTimeout(Consts.READ_TIME_OUT);
						con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						con.setRequestProperty("Content-Type", "application/json");
						con.setDoOutput(true);

						// Get the output stream
						DataOutputStream wr = new DataOutputStream(con.getOutputStream());
						wr.writeBytes(strParams);
						wr.flush();
						wr.close();

						this.intResCode = con.getResponseCode();

						Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
						Consts.Log(TAG + " Post parameters : " + strParams);
						Consts.Log(TAG + " Response Code : " + intResCode);

						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String output;

						while ((output = in.readLine()) != null) {
							strResponseResult.append(output);
						}
						
						in.close();

						Consts.Log(strResponseResult.toString());
						bRunning = false;
					}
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

				if (intResCode == 200) {

					if (result.equals("")) {
						Consts.Log(TAG + " : FAILED");
					} else {

						Log.e(TAG, "RESULT REGIS PUSH : " + result);
						Consts.Log(TAG + " RESULT : " + result);
						ArrayList<LocalPushInfo> listLocalPush = new ArrayList<LocalPushInfo>();

						JSONObject mJsonObject = new JSONObject(result);

						if (mJsonObject.getString("code").equals("101") || mJsonObject.getString("code").equals("203")) {

							Consts.Log(TAG + " GET LOCAL PUSH SUCCESS");

							/* IF NOTIFICATION EXISE - FOR EACH > CANCEL NOTIFICATION */
							if (appPrefs.getSetupLocalNotificationStatus()) {
								// Old alarms are cancelled using the IDs and count saved by the
								// previous fetch, before those preferences are overwritten below;
								// doing it after would lose the IDs of alarms still pending.
								for (int i = 0; i < appPrefs.getLocalNotificationSize(); i++) {
									cancelLocalPush(appPrefs.getLocalNotificationItem(String.valueOf(i)));
								}
							}

							/* CURRENT TIME */
							String strServerDate = mJsonObject.getString("datetime").substring(0, 10);
							// The first ten characters of datetime, a year-month-day with dashes,
							// become yyyy/MM/dd so dateFormat can parse them; hour and minute are
							// read later from characters 11–12 and 14–15 of the same string.
							strServerDate = strServerDate.replace("-", "/");

							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

							Calendar calendar = Calendar.getInstance();

							/* ARRAY NOTIFICATION */
							JSONArray jArrayDataRow = mJsonObject.getJSONArray("datarow");

							// Status, raw reply, row count and server datetime are saved before
							// any row is scheduled; the cancel loops use the count together with
							// the per-index IDs.
							appPrefs.saveSetupLocalNotificationStatus(true);
							appPrefs.saveLocalNotification(result);
							appPrefs.saveLocalNotificationSize(jArrayDataRow.length());
							appPrefs.saveSetupLocalNotificationDate(mJsonObject.getString("datetime"));

							// time_wait is the gap in days between one row's notification and the
							// next.
							int intTimeWait = Integer.parseInt(mJsonObject.getString("time_wait").toString());

							for (int i = 0; i < jArrayDataRow.length(); i++) {
								JSONObject jRowObject = jArrayDataRow.getJSONObject(i);

								listLocalPush.add(new LocalPushInfo(jRowObject.getString("title"), jRowObject.getString("message")));

								/* GENERATE ID */
								String strNotificationId = Consts.getRandomString(8, Consts.RANDOM_CODE);
								// The ID is stored under the row index so cancelLocalPush can
								// rebuild the same PendingIntent; it is later parsed as an int
								// request code, so it must be numeric and fit in an int.
								appPrefs.saveLocalNotificationItem(String.valueOf(i), strNotificationId);

								/*
								 * GET DATE FROM SERVER AND CALCULATE TO NEW
								 * DATE
								 */
								try {
									// The calendar is reset to the server date for each row, so
									// each offset is counted from that date instead of adding up.
									calendar.setTime(dateFormat.parse(strServerDate));
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// Row i fires time_wait*(i+1) days after the server date. With
								// time_wait 3, rows 0, 1 and 2 land at +3, +6 and +9 days, all at
								// the server's hour and minute.
								int intTime = intTimeWait * (i + 1);
								Consts.Log(TAG + " time wait --> " + intTime);

								// Calendar.add carries over month and year ends, so the formatted
								// output is a valid yyyy/MM/dd date.
								calendar.add(Calendar.DATE, intTime);
								String strOutputDate = dateFormat.format(calendar.getTime());
								Consts.Log(TAG + " out put date --> " + strOutputDate);

								Consts.Log(TAG + " substring day   --> " + strOutputDate.substring(8, 10));
								Consts.Log(TAG + " substring month --> " + strOutputDate.substring(5, 7));
								Consts.Log(TAG + " substring year  --> " + strOutputDate.substring(0, 4));

								// Day, month and year are cut from fixed positions of the
								// yyyy/MM/dd string; the month is passed one-based, and
								// setLocalNotification converts it.
								setLocalNotification(mContext, jRowObject.getString("title"), jRowObject.getString("message"), strNotificationId, Integer.parseInt(strOutputDate.substring(8, 10)),
										Integer.parseInt(strOutputDate.substring(5, 7)), Integer.parseInt(strOutputDate.substring(0, 4)), Integer.parseInt(mJsonObject.getString("datetime").substring(11, 13)),
										Integer.parseInt(mJsonObject.getString("datetime").substring(14, 16)));
							}

							Consts.Log("LOCAL PUSH SIZE: " + listLocalPush.size());
							
						} else {
							
							// A non-success code or a non-200 status records zero notifications,
							// so later cancel loops go over nothing.
							appPrefs.saveSetupLocalNotificationStatus(false);
							appPrefs.saveLocalNotification(result);
							appPrefs.saveLocalNotificationSize(0);
							
						}

					}
				} else {
					appPrefs.saveSetupLocalNotificationStatus(false);
					appPrefs.saveLocalNotification(result);
					appPrefs.saveLocalNotificationSize(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The body does not depend on the device: os, game_id and a checksum over "android", the game
	 * ID and the secret.
	 */
	private String genJsonGetLocalPush() {

		String strFinal = "";
		JSONObject msgObj = null;

		try {
			msgObj = new JSONObject();

			msgObj.put("os", "android");
			msgObj.put("game_id", Consts.GAME_ID);
			/* ADD CHKSUM = MD5 ( os + game_id + SECRET_KEY_PUSH ) */
			msgObj.put("chksum", MD5.CMD5("android" + Consts.GAME_ID + Consts.SECRET_KEY_PUSH));

			Consts.Log("genJsonGetLocalPush: " + msgObj.toString());
			strFinal = msgObj.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFinal;
	}

	/**
	 * Schedules one broadcast to LocalPushReceiver that carries the title and message, at the
	 * given local wall-clock time; intMonth is one-based.
	 */
	public void setLocalNotification(Context context, String strTitle, String strMessage, String strId, int intDay, int intMonth, int intYear, int intHour, int intMinute) {

		try {

			Consts.Log("NotificationSDK title \t --> " + strTitle);
			Consts.Log("NotificationSDK message --> " + strMessage);
			Consts.Log("NotificationSDK id \t --> " + strId);
			Consts.Log("NotificationSDK day     --> " + intDay);
			Consts.Log("NotificationSDK month \t --> " + (intMonth - 1));
			Consts.Log("NotificationSDK year \t --> " + intYear);
			Consts.Log("NotificationSDK hour \t --> " + intHour);
			Consts.Log("NotificationSDK minute  --> " + intMinute);

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, intDay);
			// Calendar.MONTH is zero-based, hence the minus one: month 12 becomes 11 for December.
			calendar.set(Calendar.MONTH, intMonth - 1);
			calendar.set(Calendar.YEAR, intYear);
			calendar.set(Calendar.HOUR_OF_DAY, intHour);
			calendar.set(Calendar.MINUTE, intMinute);
			calendar.set(Calendar.SECOND, 0);

			Consts.Log("NotificationSDK CALENDAR DAY: " + calendar.get(Calendar.DAY_OF_MONTH));
			Consts.Log("NotificationSDK CALENDAR MONTH: " + calendar.get(Calendar.MONTH));
			Consts.Log("NotificationSDK CALENDAR YEAR: " + calendar.get(Calendar.YEAR));
			Consts.Log("NotificationSDK CALENDAR HOUR_OF_DAY: " + calendar.get(Calendar.HOUR_OF_DAY));
			Consts.Log("NotificationSDK CALENDAR MINUTE: " + calendar.get(Calendar.MINUTE));
			Consts.Log("NotificationSDK CALENDAR SECOND: " + calendar.get(Calendar.SECOND));

			Intent intent = new Intent(context, LocalPushReceiver.class);
			intent.putExtra("title", strTitle);
			intent.putExtra("message", strMessage);

			// The request code is what tells these alarms apart: PendingIntent matching ignores
			// extras, so cancelLocalPush can find this alarm with a bare intent and the same ID.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(strId), intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake a sleeping device; a due alarm is
			// delivered when the device next wakes.
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Cancels every alarm recorded by the last successful fetch. The saved IDs and count are kept,
	 * so calling it again cancels the same alarms once more, which has no further effect.
	 */
	public void deactiveLocalPush() {

		if (appPrefs.getSetupLocalNotificationStatus()) {

			for (int i = 0; i < appPrefs.getLocalNotificationSize(); i++) {
				cancelLocalPush(appPrefs.getLocalNotificationItem(String.valueOf(i)));
			}

		}
	}

	/**
	 * strId must be a numeric string; otherwise parseInt throws NumberFormatException, which this
	 * method does not catch.
	 */
	public void cancelLocalPush(String strId) {

		Consts.Log("NotificationSDK cancelLocalPush id --> " + strId);

		Intent intent = new Intent(mContext, LocalPushReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, Integer.parseInt(strId), intent, 0);

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// Cancel alarms
		am.cancel(sender);

	}

	/* SETTING NOTIFICATION SOUND */
	public void settingNotificationSound(Context context) {

		// Lists the device's notification ringtones in a dialog backed by
		// SettingNotificationAdapter; the Done button only closes the dialog.
		RingtoneManager ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor c = ringtoneManager.getCursor();
		listNotification = new ArrayList<NotificationSoundInfo>();

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				Log.e(TAG, "ID: " + c.getString(0));
				Log.e(TAG, "TITLE: " + c.getString(1));
				Log.e(TAG, "URI: " + c.getString(2));
				// Columns 0, 1 and 2 are RingtoneManager's ID, title and URI column indices; each
				// entry is created with false as its last argument.
				listNotification.add(new NotificationSoundInfo(c.getString(0), c.getString(1), c.getString(2), false));
			}
		}

		// The adapter receives both the passed context and the Activity kept by the constructor.
		settingNotificationAdapter = new SettingNotificationAdapter(context, mActivity, listNotification);

		Consts.Log("NotificationSDK settingNotificationSound: " + listNotification.size());

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View mView = layoutInflater.inflate(R.layout.custom_setting_notification_dialog, null);

		final ListView mListView = (ListView) mView.findViewById(R.id.mListView);
		mListView.setAdapter(settingNotificationAdapter);

		// The Holo Light dialog theme is applied through a ContextThemeWrapper, unlike the custom
		// theme passed to the builder in alertMessage.
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));

		dialog.setView(mView);

		// Add the buttons
		dialog.setNegativeButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Create the AlertDialog
		AlertDialog alertDialog = dialog.create();

		alertDialog.show();
	}
}
