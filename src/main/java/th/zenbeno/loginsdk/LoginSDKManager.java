/*
 * Keeps login state in AppPreferences, tears down the Facebook session, and runs a background GET
 * against Consts.CHECK_OPEN_LOGIN_URL whose JSON reply can open NoticesActivity. The constructor
 * builds the preferences helper and starts the Facebook SDK if needed; the getters and logout read
 * and clear the stored status, user id and password. openNoticePage replaces mContext with the
 * caller's context before starting CallCheckSetupNotice, and that task uses mContext for its
 * dialog and for launching the notice page, so the most recently passed context is the one it
 * uses. The check's results go into static fields on Consts.
 */
package th.zenbeno.loginsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginSDKManager {

    final String TAG = "LoginSDKManager";
    Context mContext;
    AppPreferences appPrefs;
    /**
     * Holds the most recently started notice check; each openNoticePage call replaces it without
     * cancelling a task that is already running.
     */
    CallCheckSetupNotice callCheckSetupNotice = null;

    public LoginSDKManager(Context mContext){

        this.mContext = mContext;
        appPrefs = new AppPreferences(mContext);

        // Initializes the Facebook SDK with the application context only when it is not yet
        // initialized, so building several managers does not repeat setup.
        if(!FacebookSdk.isInitialized()){ FacebookSdk.sdkInitialize(mContext.getApplicationContext());}
    }

    public boolean getLoginStatus()
    {
        return appPrefs.getLoginStatus();
    }

    public String getLoginUserId()
    {
        return appPrefs.getUserID();
    }
    public String getLoginUserPassword()
    {
        return  appPrefs.getUserPassword();
    }
    public String getLoginUserType(String strUserId)
    {
        return appPrefs.getUserType(strUserId);
    }

    /**
     * Clears only the locally stored login; any Facebook session is left as is and is handled by
     * logoutFacebook.
     */
    public void logout()
    {
        appPrefs.saveLoginStatus(false);
        appPrefs.saveUserID("");
        appPrefs.saveUserPassword("");
    }

    /**
     * Revokes the app's Facebook permissions with a DELETE on /me/permissions/ using the current
     * token. The local Facebook login is cleared only inside the callback, after the request
     * completes, whatever the response. Nothing happens without a current token, and exceptions
     * are printed and swallowed.
     */
    public void logoutFacebook() {
        try {
            if (AccessToken.getCurrentAccessToken() != null)
            {
                GraphRequest.Callback callback = new GraphRequest.Callback() {

                public void onCompleted(GraphResponse graphResponse) {

                    LoginManager.getInstance().logOut();
                    }
                };

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/permissions/", null, HttpMethod.DELETE, callback);
                request.executeAsync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request with the same callback as logoutFacebook.
     */
    public void disconnectFromFacebook() {
        try {
            if (AccessToken.getCurrentAccessToken() != null)
            {
                GraphRequest.Callback callback = new GraphRequest.Callback() {

                    public void onCompleted(GraphResponse graphResponse) {

                        LoginManager.getInstance().logOut();
                    }
                };

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/permissions/", null, HttpMethod.DELETE, callback);
                request.executeAsync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consts.setUpSystem runs first so that CHECK_OPEN_LOGIN_URL is read afterward; a null or
     * empty URL skips the check, and no dialog is shown.
     */
    public void openNoticePage(Context context) {

        try {
            this.mContext = context;
            Consts.setUpSystem(mContext);

            if (Consts.CHECK_OPEN_LOGIN_URL != null && !Consts.CHECK_OPEN_LOGIN_URL.equals("")) {

                callCheckSetupNotice = new CallCheckSetupNotice();
                callCheckSetupNotice.execute(Consts.CHECK_OPEN_LOGIN_URL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable loading dialog, fetches the URL in params[0] as text off the UI thread,
     * then parses the reply as JSON on the UI thread. Cancelling the dialog also cancels the task.
     */
    public class CallCheckSetupNotice extends AsyncTask<String, Void, String> {

        Dialog builder;
        StringBuilder strResponseResult;
        InputStream inputStream;

        private final String TAG = this.getClass().getSimpleName();
        /**
         * Every path through the fetch body sets this to false, as does onCancelled, so the loop
         * body runs at most once.
         */
        boolean bRunning = true;

        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout, view id and style are resolved by name at runtime, so resources with
            // exactly these names must exist in the host app.
            View layout = inflater.inflate(Consts.getResId(mContext,"custom_process_dialog","layout"), null);

            TextView text = (TextView) layout.findViewById(Consts.getResId(mContext,"text","id"));
            text.setText("Loading...");

            builder = new Dialog(mContext,Consts.getResId(mContext,"CustomTheme","style"));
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
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // For example, a normal run enters with bRunning true, reads the body, sets
                // bRunning false, and leaves on the next check.
                while (bRunning && (!isCancelled() || !params[0].equals(""))) {

                    HttpURLConnection urlConnection = null;
                    try {

                        URL url = new URL(params[0]);
                        Consts.Log(TAG + " URL: " + url.toString());

                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
                        urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

                        urlConnection.setRequestMethod("GET");

                        urlConnection.connect();
                        // An HTTP error status makes getInputStream throw, which lands in the
                        // catch below and yields Consts.FAILED.
                        inputStream = urlConnection.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                        strResponseResult = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without their line breaks, which still leaves a
                            // JSON body parseable.
                            strResponseResult.append(line);
                        }
                        reader.close();
                        bRunning = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        bRunning = false;
                        strResponseResult = new StringBuilder();
                        // Replaces any partly read body with the Consts.FAILED marker, so
                        // onPostExecute never sees half a response.
                        strResponseResult.append(Consts.FAILED);
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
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

        /**
         * A result that is not a JSON object makes the constructor throw; the exception is caught
         * and printed, and nothing opens.
         */
        protected void onPostExecute(String result) {

            try {
                if (builder.isShowing()) {
                    builder.dismiss();
                }

                Consts.Log("RESULT CHECK OPEN LOGIN : " + strResponseResult);

                if (result != null) {
                    JSONObject jResult = new JSONObject(result);

                    // Only code "101" is acted on; a reply without "code" makes getString throw,
                    // which ends handling without any visible error.
                    if (jResult.getString("code").equals("101")) {

                        // The two static fields change only when their keys are present, so
                        // otherwise earlier values stay in effect for the check below.
                        if (jResult.has("enable_notice")) {
                            if (jResult.getBoolean("enable_notice")) {
                                Consts.NOTICES_STATUS = "true";
                            } else {
                                Consts.NOTICES_STATUS = "false";
                            }
                        }

                        if (jResult.has("notice_url")) {
                            Consts.URL_NOTICES = jResult.getString("notice_url");
                        }

                        // For example, code "101" with enable_notice true and a non-empty
                        // notice_url starts NoticesActivity with that URL as its "url" extra;
                        // enable_notice false or an empty URL opens nothing.
                        if (Consts.NOTICES_STATUS.equals("true") && !Consts.URL_NOTICES.equals("")) {
                            //Open Notices
                            Intent goNotices = new Intent(mContext, NoticesActivity.class);
                            goNotices.putExtra("url", Consts.URL_NOTICES);
                            mContext.startActivity(goNotices);
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
