/*
 * Fetches the reward items of six gift tiers (JSON keys gift_5 to gift_200) from a web server when
 * the activity is created, and lists them on screen. onCreate inflates the layout, binds and
 * styles the views in setObject, stores an AppPreferences in the static appPrefs field, and
 * relaxes the main thread's StrictMode policy. It then starts CallWebServerGetGiftReward with a
 * body built by getJsonGetGiftReward, which reads appPrefs, so that field must be set first. The
 * task shows a loading dialog, POSTs the body and collects the reply. onPostExecute then either
 * adds one text-and-image row per item to that tier's LinearLayout or shows an alert. Back and
 * both buttons set ConstsInvite.bIntent to true and finish the activity.
 */
package th.zenbeno.invitefb;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.R;

@SuppressLint({ "NewApi", "InflateParams" })
public class ShowGiftActivity extends Activity implements View.OnClickListener{
	
	
	private final String TAG = "WebActivity";
	ActionBar			mActionBar;
	// Tier labels and the check-rewards caption; setObject binds them and gives each the custom
	// font, but no text is set on them here.
	TextView			mTvGift5, mTvGift20, mTvGift50, mTvGift100, mTvGift150, mTvGift200, mTvCheckRewards;
	// One container per tier; onPostExecute appends a new row to these for every item in the
	// matching gift_N array, so a tier with an empty array stays empty.
	LinearLayout		mLlGift5, mLlGift20, mLlGift50, mLlGift100, mLlGift150, mLlGift200;
	
	Button				mBtClose, mBtCheckReward;
	// Set to this in onCreate before the task starts, because onPreExecute inflates and builds the
	// loading dialog from it.
	Context				mContext;
	Typeface			typeFaceFont;
	// Static so the static getJsonGetGiftReward can read the invite user id; it is reassigned on
	// each onCreate, and anything reading it before the first onCreate sees null.
	static AppPreferences		appPrefs;
	
	private ArrayList<GiftRewardInfo>	listDataGift5;
	private ArrayList<GiftRewardInfo>	listDataGift20;
	private ArrayList<GiftRewardInfo>	listDataGift50;
	private ArrayList<GiftRewardInfo>	listDataGift100;
	private ArrayList<GiftRewardInfo>	listDataGift150;
	private ArrayList<GiftRewardInfo>	listDataGift200;
	
	// image loader
	ImageLoaderReward						imageLoader = new ImageLoaderReward(this);
	
	// Shared helper used by onPostExecute for both the server-message alert and the
	// connection-failure alert.
	CustomAlertDialog customAlertDialog = new CustomAlertDialog();
	
	// Holds the one task started per onCreate; nothing else in this class reads it after execute.
	CallWebServerGetGiftReward callWebServerGetGiftReward = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setObject, since every findViewById there looks up views
		// in this layout and would return null otherwise.
		setContentView(R.layout.show_gift_activity);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// mContext is assigned before setObject and before the task is built, so the dialog in
		// onPreExecute always has a context.
		mContext = this;
		setObject();

		// Must run before getJsonGetGiftReward below, which reads appPrefs.getInviteUserId()
		// through this static field.
		appPrefs = new AppPreferences(ShowGiftActivity.this);
		
		// allow network calls on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
        	// permitAll lifts every thread-policy check for the calling thread, not only the
        	// network check.
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }
		
        // get gift rewards from web server
        callWebServerGetGiftReward = new CallWebServerGetGiftReward(ShowGiftActivity.getJsonGetGiftReward(appPrefs.getGameId(), appPrefs.getCountry()));
        // Runs onPreExecute at once on the UI thread, then doInBackground off it, then
        // onPostExecute back on the UI thread; the AsyncTask params are unused because the body
        // was passed to the constructor.
        callWebServerGetGiftReward.execute();
        
	}

	
	private void setLanguage() {
		if(ConstsInvite.strSetLanguage.equals(ConstsInvite.TH)) {
			// change language and load language setting to front
			Locale locale = new Locale("th");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else if(ConstsInvite.strSetLanguage.equals(ConstsInvite.SC)) {
			// change language and load language setting to front
			Locale locale = new Locale("it");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else if(ConstsInvite.strSetLanguage.equals(ConstsInvite.TC)) {
			// change language and load language setting to front
			Locale locale = new Locale("zh_TW");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			// change language and load language setting to front
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	private void setObject() {
		
		// Typeface.createFromAsset throws if this asset is missing, which would make onCreate fail
		// before any view is bound.
		typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_light.ttf");

		// The header is held only in a local because nothing else touches it after the font is
		// applied.
		TextView mTvHeader = (TextView) findViewById(R.id.mTvHeader);
		mTvHeader.setTypeface(typeFaceFont);
		
		// Both buttons route to onClick through this activity, which is why the class implements
		// View.OnClickListener.
		mBtClose = (Button) findViewById(R.id.mBtClose);
		mBtCheckReward = (Button) findViewById(R.id.mBtCheckReward);
		mBtClose.setOnClickListener(this);
		mBtCheckReward.setOnClickListener(this);
		
		// These IDs must exist in show_gift_activity; a missing one leaves the field null and the
		// setTypeface calls below throw.
		mTvGift5		= (TextView) findViewById(R.id.mTvGift5);
		mTvGift20		= (TextView) findViewById(R.id.mTvGift20);
		mTvGift50		= (TextView) findViewById(R.id.mTvGift50);
		mTvGift100		= (TextView) findViewById(R.id.mTvGift100);
		mTvGift150		= (TextView) findViewById(R.id.mTvGift150);
		mTvGift200		= (TextView) findViewById(R.id.mTvGift200);
		mTvCheckRewards	= (TextView) findViewById(R.id.mTvCheckRewards);
		

		mBtClose.setTypeface(typeFaceFont);
		mBtCheckReward.setTypeface(typeFaceFont);
		mTvGift5.setTypeface(typeFaceFont);
		mTvGift50.setTypeface(typeFaceFont);
		mTvGift20.setTypeface(typeFaceFont);
		mTvGift100.setTypeface(typeFaceFont);
		mTvGift150.setTypeface(typeFaceFont);
		mTvGift200.setTypeface(typeFaceFont);
		mTvCheckRewards.setTypeface(typeFaceFont);

		// The tier containers are only bound here; rows are added later, once the server reply
		// arrives.
		mLlGift5	= (LinearLayout) findViewById(R.id.mLlGift5);
		mLlGift20	= (LinearLayout) findViewById(R.id.mLlGift20);
		mLlGift50	= (LinearLayout) findViewById(R.id.mLlGift50);
		mLlGift100	= (LinearLayout) findViewById(R.id.mLlGift100);
		mLlGift150	= (LinearLayout) findViewById(R.id.mLlGift150);
		mLlGift200	= (LinearLayout) findViewById(R.id.mLlGift200);
		
	}
	
	@Override
	public void onBackPressed() {
		// The flag is raised before finish so that code reading ConstsInvite.bIntent after this
		// screen closes sees it set.
		ConstsInvite.bIntent = true;
		
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Close and check-reward take the same path: both set ConstsInvite.bIntent and finish, so
		// neither opens another screen from here.
		if(v.getId() == R.id.mBtClose) {
			ConstsInvite.bIntent = true;
			finish();
		} else if(v.getId() == R.id.mBtCheckReward) {
			ConstsInvite.bIntent = true;
			
			finish();
		}
		
	}	
	
	// Builds the request body from the game id, the invite user id in appPrefs and the country;
	// for example app_id "A", user "U" and country "TH" give
	// {"app_id":"A","user_id":"U","country":"TH"}.
	public static JSONObject getJsonGetGiftReward(String strAppId, String strCountry) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("app_id", strAppId);
			// Reads the static appPrefs, so this method throws a NullPointerException inside the
			// try if called before onCreate assigns it, and the body then lacks user_id and
			// country.
			json.put("user_id", appPrefs.getInviteUserId());
			json.put("country", strCountry);
			
		} catch(Exception e) {
			// Any failure is only printed, so the caller gets whatever keys were put before the
			// exception.
			e.printStackTrace();
		}
		
		// A null value passed to JSONObject.put removes that key, so a missing preference is left
		// out of the body rather than sent as null.
		return json;
	}
	
/* ########################################## AsyncTask get Gift reward from web server ########################################## */
	public class CallWebServerGetGiftReward extends AsyncTask<String, Void, String> {
		private final String	TAG = getClass().getSimpleName();
		
		/**
		 * Created in onPreExecute and hidden and dismissed in onPostExecute, so those two must run
		 * in that order on the same task.
		 */
		Dialog 								builder;
		/**
		 * The background loop keeps running while this is true. It becomes false after a read,
		 * on a failure or when the task is cancelled.
		 */
		boolean 							bRunning = true;
		
		/**
		 * Collects every line of the reply with no separators; onPostExecute treats it as empty,
		 * meaning failure, when nothing was appended.
		 */
		StringBuffer strResponseResult	= null;
		/**
		 * Set from getResponseCode and used only in the log line; success is judged by the reply
		 * body, not by this code.
		 */
		int intResponseCode				= 0;
		/**
		 * The request body, fixed when the task is built; each pass of the loop sends the same
		 * JSON.
		 */
		JSONObject json_data 			= null;
		
		/**
		 * The buffer is created here rather than in doInBackground so that onPostExecute can read
		 * it even when the request threw before anything was appended.
		 */
		public CallWebServerGetGiftReward(JSONObject json_data) {
			this.json_data 			= json_data;
			strResponseResult 		= new StringBuffer();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Inflated with a null parent because the layout becomes the whole content of the
			// Dialog below.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.custom_process_dialog,
					null);
			((TextView) layout.findViewById(R.id.text)).setText("Loading...");
			// The dialog is tied to the activity through mContext, so it is shown over this screen
			// while the request runs.
			builder = new Dialog(mContext);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);
			// Back presses and outside touches do not close this dialog, so the cancel listener
			// below runs only when cancel is called on the dialog in code.
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the task also makes the loop in doInBackground stop through
					// isCancelled().
					CallWebServerGetGiftReward.this.cancel(true);
					dialog.cancel();
				}
			});
			// Shown before doInBackground starts, since onPreExecute runs first on the UI thread.
			builder.show();
		}

		@Override
		protected void onCancelled() {
			// Clearing the flag ends the loop even if isCancelled() were not checked.
			bRunning 	= false;
		
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception during connect, write or read, such as a response code for which
			// getInputStream throws, ends the loop, and onPostExecute shows the failure.
			while (bRunning && (!isCancelled())) {
				// Both this block and the catch clear bRunning, so the loop body runs at most once
				// per task: one request, then exit.
				try {
					// A new connection is opened per pass, using the fixed URL and the two
					// timeouts from Consts.
					URL obj					= new URL(ConstsInvite.URL_GET_GIFT_REWARD);
					HttpURLConnection con	= (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					// Marks the body as JSON; the server reply is also parsed as JSON in
					// onPostExecute.
					con.setRequestProperty("Content-Type", "application/json");
					
					con.setDoOutput(true); // Triggers POST.
					// Getting the output stream sends the request line and headers, so all
					// setRequestProperty calls must come before it.
					DataOutputStream wr 	= new DataOutputStream(con.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();
					
					// Asking for the code waits for the server to reply, after the whole body has
					// been written and the stream closed.
					intResponseCode = con.getResponseCode();

					Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
					Consts.Log(TAG +" Post parameters : " + json_data.toString());
					Consts.Log(TAG +" Response Code : " + intResponseCode);
					
					// The reply is decoded with the platform's default charset, since no charset
					// is given to InputStreamReader.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String response;

					// readLine drops line breaks, so a reply sent as "{\"code\":" then "\"000\"}"
					// on two lines is joined into one JSON text.
					while ((response = in.readLine()) != null) {
						strResponseResult.append(response);
					}

					in.close();
					
					Consts.Log(strResponseResult.toString());
					// Clearing the flag after a full read ends the outer loop; without it the same
					// request would be sent again.
					bRunning = false;
				} catch (Exception e) {
					e.printStackTrace();
					// After a failure the buffer may hold part of the reply or nothing; an empty
					// buffer becomes the connection-failure alert.
					bRunning = false;
				}
			}

			// The return value is passed to onPostExecute as result, but that method reads
			// strResponseResult directly instead.
			return (strResponseResult.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Hiding first takes the loading dialog off screen before any rows are built; it
				// is dismissed once the reply is handled, or in the catch.
				builder.hide();
				
				// An empty reply means no text was read, for example when the request failed, and it
				// is reported as a connection failure.
				if (!strResponseResult.toString().equals("")) {
					// Text that is not valid JSON throws here and lands in the catch, which shows
					// the connection-failure alert.
					JSONObject json = new JSONObject(strResponseResult.toString());
					
					// json.get returns the stored value's own type, so only the string "000"
					// matches; a numeric 0 or "0" falls to the else branch and its message alert.
					if (json.get("code").equals("000")) {
						
						// A missing item_detail or missing tier key throws a JSONException; rows
						// already added for earlier tiers stay on screen and the catch shows the
						// failure alert.
						JSONObject jsonRow = json.getJSONObject("item_detail");
						
						/* ########################################## 5 ########################################## */
						JSONArray jsonGift5 = jsonRow.getJSONArray("gift_5");
						// Tier 5 items are copied into this local list, which exists only inside
						// this branch.
						ArrayList<GiftRewardInfo> listDataGift5 = new ArrayList<GiftRewardInfo>();
						// One row per array element: a vertical LinearLayout holding the item's
						// name text above its picture.
						for (int i = 0; i < jsonGift5.length(); i++) {
							JSONObject jsonRowData = jsonGift5.getJSONObject(i);

							listDataGift5.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							// Weight 1 with MATCH_PARENT lets the rows share the tier container's
							// space; setMargins takes pixels: left 10, top 5, right 5, bottom 5.
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							// Rows are numbered from 1, so i = 0 with item_name "Potion" and
							// item_qty "3" shows "1.Potion 3".
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							// A marquee scrolls only on a single-line TextView that is selected or
							// focused, which is why the single-line, focusable and setSelected
							// calls follow; it repeats 5 times.
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setFocusable(true);
							mTvGift.setFocusableInTouchMode(true);
							// Selecting the view starts the marquee without the user touching it.
							mTvGift.setSelected(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							// The picture view has no fixed size; it wraps whatever the image
							// loader later puts into it.
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							// The image loader is handed the path and the view, and sets the
							// picture on that view itself.
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							// Text is added before the image, so the name sits above the picture
							// in the vertical row.
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Rows are appended, never replaced, so running the task twice on one
							// activity would list each item twice.
							mLlGift5.addView(root);
						}
						
						/* ########################################## 20 ########################################## */
						JSONArray jsonGift20 = jsonRow.getJSONArray("gift_20");
						// Tier 20 repeats the tier 5 steps with its own array, list and container;
						// a change to the row layout must be made in all six copies.
						ArrayList<GiftRewardInfo> listDataGift20 = new ArrayList<GiftRewardInfo>();
						// Builds a name-over-picture row per gift_20 item, numbered from 1 within
						// this tier.
						for (int i = 0; i < jsonGift20.length(); i++) {
							JSONObject jsonRowData = jsonGift20.getJSONObject(i);

							listDataGift20.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setFocusable(true);
							mTvGift.setSelected(true);
							mTvGift.setFocusableInTouchMode(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Tier 20 rows go into mLlGift20 only.
							mLlGift20.addView(root);
						}
						
						/* ########################################## 50 ########################################## */
						JSONArray jsonGift50 = jsonRow.getJSONArray("gift_50");
						// Tier 50 follows the same row recipe as the tiers above, reading the
						// gift_50 array.
						ArrayList<GiftRewardInfo> listDataGift50 = new ArrayList<GiftRewardInfo>();
						for (int i = 0; i < jsonGift50.length(); i++) {
							JSONObject jsonRowData = jsonGift50.getJSONObject(i);

							listDataGift50.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setSelected(true);
							mTvGift.setFocusable(true);
							mTvGift.setFocusableInTouchMode(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Tier 50 rows go into mLlGift50 only.
							mLlGift50.addView(root);
						}
						
						/* ########################################## 100 ########################################## */
						JSONArray jsonGift100 = jsonRow.getJSONArray("gift_100");
						// Tier 100 follows the same row recipe, reading the gift_100 array.
						ArrayList<GiftRewardInfo> listDataGift100 = new ArrayList<GiftRewardInfo>();
						for (int i = 0; i < jsonGift100.length(); i++) {
							JSONObject jsonRowData = jsonGift100.getJSONObject(i);

							listDataGift100.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setFocusable(true);
							mTvGift.setFocusableInTouchMode(true);
							mTvGift.setSelected(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Tier 100 rows go into mLlGift100 only.
							mLlGift100.addView(root);
						}
						
						/* ########################################## 150 ########################################## */
						JSONArray jsonGift150 = jsonRow.getJSONArray("gift_150");
						// Tier 150 follows the same row recipe, reading the gift_150 array.
						ArrayList<GiftRewardInfo> listDataGift150 = new ArrayList<GiftRewardInfo>();
						for (int i = 0; i < jsonGift150.length(); i++) {
							JSONObject jsonRowData = jsonGift150.getJSONObject(i);

							listDataGift150.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setFocusable(true);
							mTvGift.setSelected(true);
							mTvGift.setFocusableInTouchMode(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Tier 150 rows go into mLlGift150 only.
							mLlGift150.addView(root);
						}
						
						/* ########################################## 200 ########################################## */
						JSONArray jsonGift200 = jsonRow.getJSONArray("gift_200");
						// Tier 200 is the last tier read; an exception here leaves tiers 5 to 150
						// already filled on screen.
						ArrayList<GiftRewardInfo> listDataGift200 = new ArrayList<GiftRewardInfo>();
						for (int i = 0; i < jsonGift200.length(); i++) {
							JSONObject jsonRowData = jsonGift200.getJSONObject(i);

							listDataGift200.add(new GiftRewardInfo(jsonRowData
									.getString("item_id"), jsonRowData
									.getString("item_name"), jsonRowData
									.getString("item_qty"), jsonRowData
									.getString("item_picture_path")));
							
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							LinearLayout root = new LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							root.setLayoutParams(paramsRoot);
							
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsText.setMargins(0, 0, 10, 0);
							TextView mTvGift = new TextView(ShowGiftActivity.this);
							mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name") + " " + jsonRowData.getString("item_qty"));
							mTvGift.setLayoutParams(paramsText);
							mTvGift.setTextSize(20f);
							mTvGift.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							mTvGift.setSingleLine();
							mTvGift.setMaxLines(1);
							mTvGift.setMarqueeRepeatLimit(5);
							mTvGift.setFocusable(true);
							mTvGift.setSelected(true);
							mTvGift.setFocusableInTouchMode(true);
							mTvGift.setTypeface(typeFaceFont);
							
							LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
							paramsImage.setMargins(0, 0, 0, 0);
							ImageView mIvGift = new ImageView(ShowGiftActivity.this);
							mIvGift.setLayoutParams(paramsImage);
							imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
							
							root.addView(mTvGift);
							root.addView(mIvGift);
							
							// Tier 200 rows go into mLlGift200 only.
							mLlGift200.addView(root);
						}
					
					} else {
						// A reply whose code is not "000" must still carry a message key, or the
						// lookup throws and the catch shows the connection-failure alert in its
						// place.
						customAlertDialog.customAlertDialog(ShowGiftActivity.this,
								json.get("message").toString(), "OK");
					}
				} else {
					// Reached when doInBackground read no text at all, for example after a timeout
					// or an error status.
					customAlertDialog.customAlertDialog(ShowGiftActivity.this, "Connection  to server failed.", "OK");
				}
				
				// Dismissed on every path out of the try, including the alert branches, so the
				// dialog does not stay attached to the window.
				builder.dismiss();
				
			} catch (Exception e) {
				// The dialog is dismissed before the alert so that only the failure alert remains
				// over the screen.
				builder.dismiss();
				e.printStackTrace();
				// Parsing errors and missing keys share this message with network failures, so the
				// alert text alone does not tell them apart.
				customAlertDialog.customAlertDialog(ShowGiftActivity.this, "Connection  to server failed.", "OK");
			}
		}
	}
/* ########################################## end: AsyncTask get Gift reward from web server ########################################## */
	
}
