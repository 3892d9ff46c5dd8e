/*
 * Starts an asynchronous check of a user's one-time-password status against a web endpoint and
 * reports a numeric result to a listener. Both entry points store the caller's context in a static
 * field, read the phone number, and launch a CallWebServerGetOTP task on the thread pool with the
 * URL, app version, user id and phone number. The task shows a cancelable loading dialog, sends
 * one GET request with a checksum, collects the response body, then dismisses the dialog and
 * passes 9999 or 0 to LoginSDKListener.mCheckOTPListener.
 */
package th.zenbeno.loginsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckOTP {
    /**
     * Both fields are shared by all calls: each new call replaces the stored task and the context
     * that the task's onPreExecute reads.
     */
    static CallWebServerGetOTP callWebServerGetOTP = null;
    static Context context = null;

    public static void getOTP(Context mContext, String strUserId, String strAppVersion) {
        try {
            context = mContext;
            String phone_number;
            // A null phone number becomes an empty string so the later replace and concatenation
            // do not fail.
            if (Consts.getPhoneNumber(mContext) == null) {
                phone_number = "";
            } else {
                phone_number = Consts.getPhoneNumber(mContext);
            }
            // Start to check OTP
            callWebServerGetOTP = new CallWebServerGetOTP();
            // Parameter order matters: doInBackground reads params[0] as the URL, [1] version, [2]
            // user id and [3] phone number.
            callWebServerGetOTP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    Consts.URL_GET_OTP,
                    strAppVersion,
                    strUserId,
                    phone_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as getOTP but must be called on an instance.
     */
    public void startCheckOTP(Context mContext, String strUserId, String strAppVersion) {
        try {
            context = mContext;
            String phone_number;
            if (Consts.getPhoneNumber(mContext) == null) {
                phone_number = "";
            } else {
                phone_number = Consts.getPhoneNumber(mContext);
            }
            // Start to check OTP
            callWebServerGetOTP = new CallWebServerGetOTP();
            callWebServerGetOTP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    Consts.URL_GET_OTP,
                    strAppVersion,
                    strUserId,
                    phone_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CallWebServerGetOTP extends AsyncTask<String, Void, String> {
        private final String TAG = this.getClass().getSimpleName();
        StringBuilder strResponseResult;
        InputStream inputStream;
        Dialog builder;
        boolean bRunning = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strResponseResult = new StringBuilder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The layout is found by name at run time and must contain a TextView with id text for
            // the label below.
            View progress = inflater.inflate(Consts.getResId(context, "custom_process_dialog", "layout"), null);
            ((TextView) progress.findViewById(R.id.text)).setText("Loading...");

            builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(progress);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the listener gets no result.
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
                // Both the success path and the catch set bRunning to false, so the loop body runs
                // once per task and makes a single request.
                while (bRunning && (!(isCancelled() == true && params[0].equals(""))
                        )) {
                    HttpURLConnection urlConnection = null;
                    try {
                        // The plus sign is stripped from the phone number in both the query and
                        // the checksum input so the two stay consistent, e.g. +123 becomes 123.
                        URL url = new URL(params[0] + "?cmd=check"
                                + "&version=" + params[1]
                                + "&acc_code=" + params[2]
                                + "&phone_number=" + params[3].replace("+", "")
                                + "&platform=Android"
                                + "&chksum=" + MD5.CMD5(
                                "check"
                                        + params[1]
                                        + params[2]
                                        + params[3].replace("+", "")
                                        + "Android" + "CHECKSUM_SALT_PLACEHOLDER"));
                        Consts.Log(TAG + " URL: " + url.toString());
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
                        urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null)
                            strResponseResult.append(line);
                        bufferedReader.close();
                        bRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bRunning = false;
                        // If part of the body was read before the error, FAILED is appended after
                        // it; that mixed text is not equal to FAILED, fails JSON parsing, and
                        // onPostExecute reports 0 from its catch.
                        strResponseResult.append(Consts.FAILED);
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRunning = false;
                strResponseResult.append(Consts.FAILED);
            }
            // The return value is not used; the response reaches onPostExecute through
            // strResponseResult.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (builder.isShowing())
                    builder.dismiss();
                Consts.Log("RESULT GET OTP: " + strResponseResult);

                if (LoginSDKListener.mCheckOTPListener != null) {
                    // Only a body that is exactly FAILED takes this branch; any other text is
                    // parsed as JSON.
                    if (strResponseResult.toString().equals(Consts.FAILED)) {
                        LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
                    } else {
                        JSONObject json = new JSONObject(strResponseResult.toString());
                        // Only the code 9999 is passed through; a missing code key throws and is
                        // reported as 0 below.
                        if (json.getString("code").equals("9999")) {
                            LoginSDKListener.mCheckOTPListener.onCheckOTPResult(9999);
                        } else {
                            LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LoginSDKListener.mCheckOTPListener != null)
                    LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
            }
        }
    }
}
