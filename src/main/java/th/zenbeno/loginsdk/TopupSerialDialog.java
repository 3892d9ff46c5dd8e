/*
 * Shows a full-screen dialog where a user enters a top-up serial, picks a payment channel from a
 * list loaded from the server, and submits both. On creation the layout and fonts are picked from
 * Consts.THEME and tablet size, then CallWebServerGetTopUpChannel fetches the channel list from
 * Consts.URL_TOPUP into listTopup, which TopupAdapter displays. Submit takes the checked channel
 * and runs CallWebServerGetTopUpSerial, which sends the serial to that channel's URL and reports
 * back through the static TopupSerialListener. The user id, server and product id sent with a
 * serial are static state, set through setUserIdForTopup.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.invitefb.Utils;

public class TopupSerialDialog extends Dialog {

	private Context mContext;
	private Activity mActivity;
	public interface TopupSerialListener{
		public void onTopupSerialSuccessListener(String response);
		public void onTopupSerialFailedListener(String response);
	}
	
	/**
	 * Static and assigned only by the constructor, so the static setUserIdForTopup overloads rely
	 * on a dialog having been built first.
	 */
	private static AppPreferences appPrefs;
	/**
	 * Stays empty unless Consts.LANGUAGE matches one of the five languages checked in onCreate.
	 */
	static String strNotificationCannotConnectInternet = "";
	/**
	 * The constructor resets this to Consts.GAME_SERVER, so a server passed to setUserIdForTopup
	 * before the dialog is built is overwritten.
	 */
	static String strServer = "";
	static String strProductId = "";
	
	/**
	 * Only the user id is stored; strServer and strProductId keep whatever values they already
	 * hold.
	 */
	public static void setUserIdForTopup(String strUserId){
		appPrefs.saveUserIdForTopup(strUserId);
	}
	
	public static void setUserIdForTopup(String strUserId, String server){
		appPrefs.saveUserIdForTopup(strUserId);
		strServer = server;
	}
	
	public static void setUserIdForTopup(String strUserId, String server, String product_id){
		appPrefs.saveUserIdForTopup(strUserId);
		strServer = server;
		strProductId = product_id;
	}
	
	/**
	 * Static, so setting a listener on one dialog replaces it for every instance; serial results
	 * are delivered only through it.
	 */
	private static TopupSerialListener mTopupSerialListener = null;
	
	private EditText mEtSerial;
	private ProgressBar mPbProgress;
	private Button mBtSubmit, mBtClose;
	private ImageView mIvClearUserIdLogin;
	private ListView mLvSelectTopup;
	Typeface typeFaceFont;
	Typeface typeFaceFontBold;
	private TopupAdapter topupAdapter;
	CallWebServerGetTopUpChannel callWebServerGetTopUpChannel = null;
	CallWebServerGetTopUpSerial callWebServerGetTopUpSerial = null;
	/**
	 * Filled by CallWebServerGetTopUpChannel; each TopupInfo's bCheck flag records whether the
	 * user has selected that channel.
	 */
	private ArrayList<TopupInfo> listTopup;
	
	/**
	 * Sets up Consts and the shared preferences before anything else, because onCreate and the
	 * static setters both depend on them.
	 */
	public TopupSerialDialog(Context context, Activity activity) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.mContext = context;
		this.mActivity = activity;
		Consts.setUpSystem(mContext);
		appPrefs = new AppPreferences(mContext);
		strServer = Consts.GAME_SERVER;
		Consts.Log("START TOPUP SERIAL");
	}

	public void setTopupSerialListener(TopupSerialListener listener){
		mTopupSerialListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.FilpDialogAnimation;
		getWindow().setBackgroundDrawableResource(R.color.black_trin);
		
		// THAIPLAY and MANKO use the same layouts, and every other theme falls back to the default
		// pair.
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			if (Consts.isTablet(mContext)) {
				setContentView(R.layout.layout_topup_serial_tablet_thaiplay);
			} else {
				setContentView(R.layout.layout_topup_serial_thaiplay);
			}
		}else if(Consts.THEME.equals(Consts.THEME_MANKO)){
			if (Consts.isTablet(mContext)) {
				setContentView(R.layout.layout_topup_serial_tablet_thaiplay);
			} else {
				setContentView(R.layout.layout_topup_serial_thaiplay);
			}
		}else{
			if (Consts.isTablet(mContext)) {
				setContentView(R.layout.layout_topup_serial_tablet);
			} else {
				setContentView(R.layout.layout_topup_serial);
			}
		}
		
		// Must run before the adapter is attached, because setObject is what assigns
		// mLvSelectTopup and the other views.
		setObject();
		Consts.Log("GAME NAME: " + Consts.GAME_NAME);
		
		listTopup = new ArrayList<TopupInfo>();
		topupAdapter = new TopupAdapter(mContext,mActivity,listTopup);
		
		mLvSelectTopup.setAdapter(topupAdapter);
		
		// If Consts.URL_TOPUP is empty, the dialog closes right away instead of loading channels.
		if(Consts.URL_TOPUP.equals("") && Consts.URL_TOPUP != null){
			cancel();
		}else{
			callWebServerGetTopUpChannel = new CallWebServerGetTopUpChannel();
			callWebServerGetTopUpChannel.execute();
		}
		
		
		if(Consts.LANGUAGE.equals(Consts.TH)){
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_th);
		}else if(Consts.LANGUAGE.equals(Consts.EN)){
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_en);
		}else if(Consts.LANGUAGE.equals(Consts.ID)){
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_in);
		}else if(Consts.LANGUAGE.equals(Consts.TC)){
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_tc);
		}else if(Consts.LANGUAGE.equals(Consts.SC)){
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_sc);
		}
	}
	
	/**
	 * Picks the fonts by theme, looks up the views in the layout set by onCreate, and wires the
	 * close, clear and submit buttons.
	 */
	private void setObject(){
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-Similanya.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}else if(Consts.THEME.equals(Consts.THEME_MANKO)){
			typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-Similanya.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}else{
			typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/RSU_light.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/RSU_BOLD.ttf");
		}
		
		TextView mTvHeader = (TextView) findViewById(R.id.mTvHeader);
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFontBold);
		
		TextView mTvTopupHeader = (TextView) findViewById(R.id.mTvTopupHeader);
		mTvTopupHeader.setTypeface(typeFaceFont);
		
		mPbProgress = (ProgressBar)findViewById(R.id.mPbProgress);
		mLvSelectTopup = (ListView)findViewById(R.id.mLvSelectTopup);
		mEtSerial = (EditText)findViewById(R.id.mEtSerial);
		mBtSubmit = (Button)findViewById(R.id.mBtSubmit);
		mBtClose = (Button)findViewById(R.id.mBtClose);
		
		mEtSerial.setTypeface(typeFaceFont);
		mBtSubmit.setTypeface(typeFaceFont);
		mBtClose.setTypeface(typeFaceFont);
		
		
		mBtClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		mIvClearUserIdLogin = (ImageView)findViewById(R.id.mIvClearUserIdLogin);
		mIvClearUserIdLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtSerial.setText("");
			}
		});
		
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission needs at least one channel with bCheck set; otherwise a toast asks
				// the user to pick one.
				boolean bCheckList = false;
				for(int i = 0; i < listTopup.size(); i++){
					if(listTopup.get(i).bCheck != false){
						bCheckList = true;
					}
				}
				if(bCheckList){
					String strChannel = "";
					String strPaymentUrl = "";
					// The loop keeps overwriting, so the last checked entry wins: if entries 1 and
					// 3 are checked, entry 3's id and URL are sent.
					for(int i = 0; i < listTopup.size(); i++){
						if(listTopup.get(i).bCheck != false){
							strChannel = listTopup.get(i).strTopupId;
							strPaymentUrl = listTopup.get(i).strTopupUrl;
						}
					}
					if(mEtSerial.getText().toString().length() == 0){
						Toast.makeText(mContext, "Please enter your serial number.", Toast.LENGTH_SHORT).show();
						mEtSerial.requestFocus();
						Utils.showKeyboard(mContext, mEtSerial);
					}else{
						callWebServerGetTopUpSerial = new CallWebServerGetTopUpSerial();
						// The argument order must match the params indices used in
						// CallWebServerGetTopUpSerial: channel, user id, serial, payment URL,
						// server, product id.
						callWebServerGetTopUpSerial.execute(strChannel, appPrefs.getUserIdForTopup(), mEtSerial.getText().toString(), strPaymentUrl, strServer, strProductId);
					}
				}else{
					Toast.makeText(mContext, "Please select topup channel.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * Loads the channel list with one GET to Consts.URL_TOPUP and fills listTopup on the UI
	 * thread.
	 */
	protected class CallWebServerGetTopUpChannel extends AsyncTask<String, Void, String>{

		private final String TAG = getClass().getSimpleName();
		InputStream inputStream;
		StringBuilder strResponseResult;
		/**
		 * Both the success path and the failure path set this to false, so the loop in
		 * doInBackground runs its body at most once.
		 */
		boolean bRunning = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPbProgress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() {
			bRunning = false;
			mPbProgress.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				while (bRunning && (!isCancelled() || !Consts.URL_TOPUP.equals(""))) {
					try {
						URL urlSet = new URL(Consts.URL_TOPUP);
						Consts.Log("CallWebServerGetTopUpChannel URL " + urlSet);
						HttpURLConnection urlConnection = (HttpURLConnection) urlSet.openConnection();
						urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
			            urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			            urlConnection.setRequestMethod("GET");
			            urlConnection.setDoOutput(true);
			            urlConnection.connect();
			            
			            inputStream = urlConnection.getInputStream();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						strResponseResult = new StringBuilder();
						String line = "";

						while ((line = bufferedReader.readLine()) != null) {
							strResponseResult.append(line);
						}
						// The whole body is kept in strResponseResult with line breaks dropped,
						// and onPostExecute parses it as one JSON object.
						bRunning = false;
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the response becomes exactly Consts.FAILED, which
						// onPostExecute checks for to close the dialog.
						bRunning = false;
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
			// Returns null; onPostExecute reads the strResponseResult field instead of its result
			// argument.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				Consts.Log("RESULT: " + strResponseResult);
				mPbProgress.setVisibility(View.GONE);
				// The dialog is dismissed both on a network failure and when the server's code is
				// not "000"; the user gets no message in either case.
				if(strResponseResult.toString().equals(Consts.FAILED)){
					dismiss();
				}else{
					JSONObject jResult = new JSONObject(strResponseResult.toString());
					String code = jResult.getString("code");
					if(code.equals("000")){
						JSONArray jData = jResult.getJSONArray("payment_list");
						// The list is cleared before refilling, so a repeated load replaces the
						// entries instead of adding duplicates. Each new entry starts unchecked.
						listTopup.clear();
						for(int i = 0;i < jData.length();i++){
							JSONObject jDataRow = jData.getJSONObject(i);
							listTopup.add(new TopupInfo(jDataRow.getString("payment_id"), jDataRow.getString("payment_name"), jDataRow.getString("payment_icon"), jDataRow.getString("payment_url"), false));
						}
						topupAdapter.notifyDataSetChanged();
					}else{
						dismiss();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				mPbProgress.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Sends the serial to the selected channel's payment URL and passes the raw reply to the
	 * listener.
	 */
	protected class CallWebServerGetTopUpSerial extends AsyncTask<String, Void, String>{

		private final String TAG = getClass().getSimpleName();
		InputStream inputStream;
		StringBuilder strResponseResult;
		boolean bRunning = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPbProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onCancelled() {
			bRunning = false;
			mPbProgress.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				while (bRunning && !isCancelled()) {
					try {
						// key signs user id and serial with the shared secret
						URL urlSet = new URL(params[3] + "?channel=" + params[0] + "&id=" + params[1] + "&serial=" + params[2] + "&server=" + URLEncoder.encode(params[4], "UTF-8") + "&product_id=" + params[5] + "&key=" + MD5.CMD5(params[1] + params[2] + "YOUR_TOPUP_SECRET_KEY"));
						// Only the server value is URL-encoded; the channel, user id, serial and
						// product id are appended as given.
						Consts.Log(TAG + " URL: " + urlSet.toString());
						HttpURLConnection urlConnection = (HttpURLConnection) urlSet.openConnection();
						urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
			            urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			            urlConnection.setRequestMethod("GET");
			            urlConnection.setDoOutput(true);
			            urlConnection.connect();
			            
			            inputStream = urlConnection.getInputStream();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						strResponseResult = new StringBuilder();
						String line = "";

						while ((line = bufferedReader.readLine()) != null) {
							strResponseResult.append(line);
						}
						// As in the channel task, the body runs at most once, because both
						// branches clear bRunning.
						bRunning = false;
					} catch (Exception e) {
						e.printStackTrace();
						bRunning = false;
						strResponseResult = new StringBuilder();
						strResponseResult.append(Consts.FAILED);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strResponseResult = new StringBuilder();
				strResponseResult.append(Consts.FAILED);
				bRunning = false;
			}
			// Returns either the concatenated response body or Consts.FAILED.
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				Consts.Log("RESULT: " + result);
				mPbProgress.setVisibility(View.GONE);
				// On failure, the listener gets a JSON object whose "response" field holds a fixed
				// out-of-service text, not the raw marker.
				if(result.equals(Consts.FAILED)){
					JSONObject jsonResult = new JSONObject();
					try {
						jsonResult.put("response", "Error404 - Out of service");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mTopupSerialListener.onTopupSerialFailedListener(jsonResult.toString());
				}else{
					// Any body other than Consts.FAILED counts as success and is passed on without
					// being inspected, even if it reports an error.
					mTopupSerialListener.onTopupSerialSuccessListener(result);
				}
				// The serial field is cleared only after the listener call returns normally.
				mEtSerial.setText("");
			}catch(Exception e){
				e.printStackTrace();
				// This path sends the plain localized text, not JSON, so a listener should handle
				// both formats.
				mTopupSerialListener.onTopupSerialFailedListener(strNotificationCannotConnectInternet);
				mPbProgress.setVisibility(View.GONE);
			}
		}
		
	}

}
