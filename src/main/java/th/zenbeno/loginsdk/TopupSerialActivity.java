/*
 * Runs a top-up screen that loads payment channels from Consts.URL_TOPUP, lists them, and lets the
 * user pick one and enter a serial that is sent to that channel's payment URL. onCreate reads the
 * user, server and product ids from the launching Intent and starts CallWebServerGetTopUpChannel,
 * which fills listTopup for topupAdapter. Submitting starts CallWebServerGetTopUpSerial, which
 * reports the raw reply through LoginSDKListener.mTopupSerialListener and closes the screen. Both
 * tasks show a cancelable loading dialog, make one blocking GET, and build the reply in a
 * StringBuilder; on an exception they append Consts.FAILED instead.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

public class TopupSerialActivity extends Activity {
    static String TAG = TopupSerialActivity.class.getSimpleName();
    /**
     * Static, so a value set by one instance stays for later ones; onCreate fills it per language,
     * and CallWebServerGetTopUpSerial passes it to onFailed when handling the reply throws.
     */
    static String strNotificationCannotConnectInternet = "";
    private Activity mActivity;
    private Context mContext;
    private ProgressBar mPbProgress;
    private ListView mLvSelectTopup;
    private EditText mEtSerial;
    private Button mBtSubmit, mBtClose;

    private ArrayList<TopupInfo> listTopup;
    private TopupAdapter topupAdapter;

    /**
     * Stay empty until onCreate copies them from the Intent; all three are sent with the serial
     * request, and PRODUCT_ID is sent as empty when its extra is missing.
     */
    String USER_ID = "";
    String SERVER_ID = "";
    String PRODUCT_ID = "";
    private ImageView mIvClearUserIdLogin;

    Typeface typeFaceFont, typeFaceFontBold;

    /**
     * Held in fields so each task's dialog and state live on the instance; each Submit tap
     * replaces callWebServerGetTopUpSerial with a new task.
     */
    CallWebServerGetTopUpChannel callWebServerGetTopUpChannel = null;
    CallWebServerGetTopUpSerial callWebServerGetTopUpSerial = null;

    /**
     * Builds the screen, then checks the Intent: SERVER_ID and USER_ID are both required and the
     * activity finishes without them, while PRODUCT_ID is optional and only logged when absent.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so the fullscreen, untitled
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));

        mContext = this;
        mActivity = this;
        Consts.setUpSystem(this);

        // The two named themes share the same layouts, and every other theme uses the default
        // ones; each branch picks a tablet or phone variant through Consts.isTablet.
        if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
            if (Consts.isTablet(mContext)) {
                setContentView(Consts.getResId(this, "layout_topup_serial_tablet_thaiplay", "layout"));
            } else {
                setContentView(Consts.getResId(this, "layout_topup_serial_thaiplay", "layout"));
            }
        } else if(Consts.THEME.equals(Consts.THEME_MANKO)){
            if (Consts.isTablet(mContext)) {
                setContentView(Consts.getResId(this, "layout_topup_serial_tablet_thaiplay", "layout"));
            } else {
                setContentView(Consts.getResId(this, "layout_topup_serial_thaiplay", "layout"));
            }
        }
        else {
            if (Consts.isTablet(mContext)) {
                setContentView(Consts.getResId(this, "layout_topup_serial_tablet", "layout"));
            } else {
                setContentView(Consts.getResId(this, "layout_topup_serial", "layout"));
            }
        }

        // setObject looks up views, so it must follow setContentView.
        setObject();

        Intent intent = TopupSerialActivity.this.getIntent();
        if (intent.hasExtra(Params.PRODUCT_ID)) {
            PRODUCT_ID = intent.getStringExtra(Params.PRODUCT_ID);
        } else {
            Log.e(TAG, "Not have string extra " + Params.PRODUCT_ID);
        }

        // The USER_ID check is nested here, so the list, the adapter and the channel request are
        // set up only when both ids are present.
        if (intent.hasExtra(Params.SERVER_ID)) {
            SERVER_ID = intent.getStringExtra(Params.SERVER_ID);

            if (intent.hasExtra(Params.USER_ID)) {
                USER_ID = intent.getStringExtra(Params.USER_ID);

                Consts.Log("GAME NAME: " + Consts.GAME_NAME);
                // listTopup is the list given to topupAdapter; the channel task clears and refills
                // it, then calls notifyDataSetChanged.
                listTopup = new ArrayList<>();
                topupAdapter = new TopupAdapter(mContext, mActivity, listTopup);
                mLvSelectTopup.setAdapter(topupAdapter);

                if (Consts.URL_TOPUP != null && !Consts.URL_TOPUP.equals("")) {
                    callWebServerGetTopUpChannel = new CallWebServerGetTopUpChannel();
                    callWebServerGetTopUpChannel.execute();
                } else {
                    Log.e(TAG, "Not have URL_TOPUP Or URL_TOPUP is null");
                    // finish() does not return from onCreate, so the language lookup below still
                    // runs before the activity closes.
                    finish();
                }

                // Only these five language codes set the message; any other keeps the static
                // field's current value, which starts as the empty string.
                if (Consts.LANGUAGE.equals(Consts.TH)) {
                    this.strNotificationCannotConnectInternet = mContext.getString(Consts.getResId(this, "text_alert_th", "string"));
                } else if (Consts.LANGUAGE.equals(Consts.EN)) {
                    this.strNotificationCannotConnectInternet = mContext.getString(Consts.getResId(this, "text_alert_en", "string"));
                } else if (Consts.LANGUAGE.equals(Consts.ID)) {
                    this.strNotificationCannotConnectInternet = mContext.getString(Consts.getResId(this, "text_alert_in", "string"));
                } else if (Consts.LANGUAGE.equals(Consts.TC)) {
                    this.strNotificationCannotConnectInternet = mContext.getString(Consts.getResId(this, "text_alert_tc", "string"));
                } else if (Consts.LANGUAGE.equals(Consts.SC)) {
                    this.strNotificationCannotConnectInternet = mContext.getString(Consts.getResId(this, "text_alert_sc", "string"));
                }
            } else {
                Log.e(TAG, "Not have string extra " + Params.USER_ID);
                finish();
            }
        } else {
            Log.e(TAG, "Not have string extra " + Params.SERVER_ID);
            finish();
        }
    }

    /**
     * Chooses fonts by theme, applies them to the header, serial field and buttons, and wires the
     * close, clear and submit handlers.
     */
    void setObject() {
        if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
            typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-Similanya.ttf");
            typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
        } else if (Consts.THEME.equals(Consts.THEME_MANKO)) {
            typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-Similanya.ttf");
            typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
        } else {
            typeFaceFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/RSU_light.ttf");
            typeFaceFontBold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/RSU_BOLD.ttf");
        }

        TextView mTvHeader = (TextView) findViewById(Consts.getResId(this, "mTvHeader", "id"));
        mTvHeader.setText(Consts.GAME_NAME);
        mTvHeader.setTypeface(typeFaceFontBold);

        TextView mTvTopupHeader = (TextView) findViewById(Consts.getResId(this, "mTvTopupHeader", "id"));
        mTvTopupHeader.setTypeface(typeFaceFont);

        mPbProgress = (ProgressBar) findViewById(Consts.getResId(this, "mPbProgress", "id"));
        mPbProgress.setVisibility(View.GONE);

        mLvSelectTopup = (ListView) findViewById(Consts.getResId(this, "mLvSelectTopup", "id"));

        mEtSerial = (EditText) findViewById(Consts.getResId(this, "mEtSerial", "id"));

        mBtSubmit = (Button) findViewById(Consts.getResId(this, "mBtSubmit", "id"));
        mBtClose = (Button) findViewById(Consts.getResId(this, "mBtClose", "id"));

        mEtSerial.setTypeface(typeFaceFont);

        mBtSubmit.setTypeface(typeFaceFont);
        mBtClose.setTypeface(typeFaceFont);

        // Closing notifies the listener with onCancel before finishing, so the caller learns that
        // no serial was sent.
        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSDKListener.mTopupSerialListener != null) {
                    LoginSDKListener.mTopupSerialListener.onCancel();
                }
                finish();
            }
        });

        mIvClearUserIdLogin = (ImageView) findViewById(Consts.getResId(this, "mIvClearUserIdLogin", "id"));
        // Clears the serial field only; the selected channel is not changed.
        mIvClearUserIdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSerial.setText("");
            }
        });

        // Checks first that a channel is checked, then that a serial was entered, and only then
        // starts the serial task. Before the channel list loads, listTopup is empty, so the tap
        // shows the channel prompt.
        mBtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bCheckList = false;
                // Scans the whole list with no early exit; one checked row is enough.
                for (int i = 0; i < listTopup.size(); i++) {
                    if (listTopup.get(i).bCheck) {
                        bCheckList = true;
                    }
                }

                if (bCheckList) {
                    String strChannel = "";
                    String strPaymentUrl = "";
                    // The last checked channel wins
                    for (int i = 0; i < listTopup.size(); i++) {
                        if (listTopup.get(i).bCheck) {
                            strChannel = listTopup.get(i).strTopupId;
                            strPaymentUrl = listTopup.get(i).strTopupUrl;
                        }
                    }
                    // An empty serial shows a prompt and focuses the field with the keyboard, and
                    // no request is made.
                    if (mEtSerial.getText().toString().length() == 0) {
                        Toast.makeText(mContext, "Please enter your serial number.", Toast.LENGTH_SHORT).show();
                        mEtSerial.requestFocus();
                        Utils.showKeyboard(mContext, mEtSerial);
                    } else {
                        callWebServerGetTopUpSerial = new CallWebServerGetTopUpSerial();
                        // The order of arguments matters: doInBackground reads them as params[0]
                        // to params[5], in the order channel, user id, serial, payment URL, server
                        // id, product id.
                        callWebServerGetTopUpSerial.execute(strChannel, USER_ID, mEtSerial.getText().toString(), strPaymentUrl, SERVER_ID, PRODUCT_ID);
                    }
                } else {
                    Toast.makeText(mContext, "Please select topup channel.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the channel list from Consts.URL_TOPUP and loads it into listTopup.
     */
    protected class CallWebServerGetTopUpChannel extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        StringBuilder strResponseResult;
        InputStream inputStream;
        Dialog builder;
        /**
         * Loop flag for doInBackground; onCancelled and both exception paths set it false.
         */
        boolean bRunning = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strResponseResult = new StringBuilder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
            TextView textView = (TextView) layout.findViewById(Consts.getResId(mContext, "text", "id"));
            textView.setText("Loading...");
            builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(layout);
            builder.setCancelable(true);
            // Canceling the dialog, for example with back, calls cancel(true), which interrupts
            // the worker thread. AsyncTask then runs onCancelled instead of onPostExecute.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * Runs on the UI thread after cancel; it stops the loop and closes the loading dialog.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;
            if (builder.isShowing() && builder != null) {
                builder.dismiss();
            }
        }

        /**
         * Returns null on purpose; onPostExecute reads strResponseResult, not its argument.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Each pass ends with bRunning false, whether the read succeeds or throws, so at
                // most one request is made.
                while (bRunning) {
                    // Leaves early only when the task is cancelled and the URL is empty at once;
                    // onCreate starts this task only for a non-empty URL.
                    if (isCancelled() && Consts.URL_TOPUP.equals("")) {
                        break;
                    }

                    try {
                        // Create URL
                        URL url = new URL(Consts.URL_TOPUP);
                        Consts.Log("CallWebServerGetTopUpChannel URL " + url);

                        HttpURLConnection urlConnection;
                        // Create Connection
                        // Connection Setting
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
                        urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(true);

                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();

                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

                        // readLine drops line endings, so a reply split across lines is joined
                        // into one string before JSON parsing.
                        while (true) {
                            String bufStr = bufReader.readLine();

                            if (bufStr == null) {
                                break;
                            }

                            strResponseResult.append(bufStr);
                        }

                        bRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bRunning = false;
                        // A read that fails partway appends FAILED after the text it already read,
                        // so the exact match in onPostExecute fails. Parsing that text then throws
                        // and ends in the catch block.
                        strResponseResult.append(Consts.FAILED);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRunning = false;
                strResponseResult.append(Consts.FAILED);
            }

            return null;
        }

        /**
         * Closes the dialog, then finishes on FAILED, finishes when code is not "000", or loads
         * the list. For example, a reply whose code is "000" and whose payment_list holds two
         * objects adds two unchecked rows.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Consts.Log("RESULT: " + strResponseResult);

                if (builder.isShowing() && builder != null) {
                    builder.dismiss();
                }

                if (strResponseResult.toString().equals(Consts.FAILED)) {
                    finish();
                } else {
                    JSONObject jResult = new JSONObject(strResponseResult.toString());
                    if (jResult.getString("code").equals("000")) {
                        JSONArray jData = jResult.getJSONArray("payment_list");
                        listTopup.clear();
                        for (int i = 0; i < jData.length(); i++) {
                            JSONObject jDataRow = jData.getJSONObject(i);
                            // Each row needs payment_id, payment_name, payment_icon and
                            // payment_url; a missing key throws JSONException, which leaves the
                            // rows added so far and skips notifyDataSetChanged.
                            listTopup.add(new TopupInfo(jDataRow.getString("payment_id"), jDataRow.getString("payment_name"), jDataRow.getString("payment_icon"), jDataRow.getString("payment_url"), false));
                        }
                        topupAdapter.notifyDataSetChanged();
                    } else {
                        finish();
                    }
                }
            } catch (Exception e) {
                // Parse errors do not finish the activity; the dialog closes and the screen stays
                // open with whatever rows it already held.
                e.printStackTrace();

                if (builder.isShowing() && builder != null) {
                    builder.dismiss();
                }
            }
        }
    }

    /**
     * Sends the chosen channel and serial to the channel's payment URL, reports the reply to the
     * listener and closes the screen.
     */
    protected class CallWebServerGetTopUpSerial extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        StringBuilder strResponseResult;
        InputStream inputStream;
        Dialog builder;
        boolean bRunning = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strResponseResult = new StringBuilder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
            TextView textView = (TextView) layout.findViewById(Consts.getResId(mContext, "text", "id"));
            textView.setText("Loading...");
            builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(layout);
            builder.setCancelable(true);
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
            if (builder.isShowing() && builder != null) {
                builder.dismiss();
            }
        }

        /**
         * Returns the collected text, so onPostExecute works on its argument here, unlike the
         * channel task.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                while (bRunning) {
                    // This is checked once, before the single request; a cancel during the request
                    // relies on the interrupt from cancel(true).
                    if (isCancelled()) {
                        break;
                    }

                    // The query adds channel, id, serial, server, product_id and key to the
                    // payment URL; only the server id goes through URLEncoder, and key is computed
                    // by MD5.CMD5 from the user id, the serial and a fixed string.
                    try {
                        // Create URL; params: channel, user id, serial, payment url, server id, product id
                        URL url = new URL(params[3] + "?channel=" + params[0] + "&id=" + params[1] + "&serial=" + params[2] + "&server=" + URLEncoder.encode(params[4], "UTF-8") + "&product_id=" + params[5] + "&key=" + MD5.CMD5(params[1] + params[2] + "YOUR_TOPUP_SECRET_KEY"));
                        Consts.Log(TAG + " URL: " + url.toString());

                        HttpURLConnection urlConnection;
                        // Create Connection
                        // Connection Setting
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
                        urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(true);

                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();

                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

                        while (true) {
                            String bufStr = bufReader.readLine();

                            if (bufStr == null) {
                                break;
                            }

                            strResponseResult.append(bufStr);
                        }

                        bRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bRunning = false;
                        strResponseResult.append(Consts.FAILED);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                strResponseResult.append(Consts.FAILED);
                bRunning = false;
            }

            return strResponseResult.toString();
        }

        /**
         * On an exact FAILED, reports onFailed with a small JSON object; any other text, even a
         * server error body, goes to onSuccess as it is. Both cases clear the serial and finish.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Consts.Log("RESULT: " + result);

                if (builder.isShowing() && builder != null) {
                    builder.dismiss();
                }

                if(result.equals(Consts.FAILED)){
                    // The failure payload has one key, response, so a caller can parse onFailed's
                    // argument as JSON in this case.
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("response", "Error404 - Out of service");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (LoginSDKListener.mTopupSerialListener != null) {
                        LoginSDKListener.mTopupSerialListener.onFailed(jsonResult.toString());
                    }
                }else {
                    if (LoginSDKListener.mTopupSerialListener != null) {
                        LoginSDKListener.mTopupSerialListener.onSuccess(result);
                    }
                }

                mEtSerial.setText("");
                finish();
            } catch (Exception e) {
                // A throw here skips finish(), so the screen stays open, and the listener gets the
                // localized connection message instead of JSON.
                e.printStackTrace();

                if (builder.isShowing() && builder != null) {
                    builder.dismiss();
                }

                if (LoginSDKListener.mTopupSerialListener != null) {
                    LoginSDKListener.mTopupSerialListener.onFailed(strNotificationCannotConnectInternet);
                }
            }
        }
    }
}
