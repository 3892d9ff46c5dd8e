/*
 * Reports a Google Play purchase to the recharge server and, only after an HTTP 200 reply,
 * consumes it through IabHelper. payNotifyXgServer posts the purchase JSON and signature; on any
 * other code it sleeps 15 seconds and posts again, with no attempt limit. consumeAsync then runs
 * on the UI thread with one retry on failure. Each stage emits XGEvent events carrying the trade
 * number from the developer payload and Google's order id, and a separate lazy getter decrypts and
 * caches the billing public key.
 */
package com.syverio.client.google.impl.util;

import android.app.Activity;

import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.google.impl.entity.ConsumeInfo;
import com.syverio.client.google.impl.util.decode.DESUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class XGGoogleUtil {
    /**
     * Reports start, then consumes on the UI thread. A failed result reports a failure and starts
     * one more consume with the same listener; a purchase still owned after that is notified and
     * consumed again by the next inventory query.
     */
    public static void consumeAsync(final Activity activity, final IabHelper mHelper,
                                    final Purchase purchase) {
        // Consume the purchase
        final String xgTradeNo = getXgTradeNo(purchase);
        // Both trade numbers are read once and captured by the listener, so every consume event
        // carries the same pair; xgTradeNo is null when the payload can't be parsed.
        final String googleTradeNo = purchase.getOrderId();
        XGEvent.onEventNotify(XGEvent.ConsumeStart, XGEvent.ConsumeStartVal, xgTradeNo, googleTradeNo);
        // The IabHelper call is posted to the activity's UI thread, so this method returns before
        // consumption starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        // The flag lives on this one listener instance, which is reused for the
                        // retry, so at most two consume attempts run per call.
                        private boolean retried = false;

                        public void onConsumeFinished(final Purchase purchase,
                                                      IabResult result) {
                            if (result.isSuccess()) {
                                XGEvent.onEventNotify(XGEvent.ConsumeSuccess, XGEvent.ConsumeSuccessVal,
                                        xgTradeNo, googleTradeNo);
                            } else {
                                XGEvent.onEventNotify(XGEvent.ConsumeFail, XGEvent.ConsumeFailVal,
                                        xgTradeNo, googleTradeNo);
                                // retry the consume once
                                if (retried) {
                                    // Second failure: stop here, with only the fail event
                                    // reported.
                                    return;
                                }
                                retried = true;
                                try {
                                    // Passing this keeps the same retried flag, so the next
                                    // failure ends at the return above.
                                    mHelper.consumeAsync(purchase, this);
                                } catch (IabHelper.IabAsyncInProgressException e1) {
                                    XGEvent.onEventNotify(XGEvent.ConsumeInProgressError,
                                            XGEvent.ConsumeInProgressErrorVal, xgTradeNo, googleTradeNo);
                                }
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // The helper is already busy; the purchase is left unconsumed and no retry is
                    // scheduled.
                    XGLog.w("consumeAsync failed "
                            + "Exception is " + e.getMessage());
                    XGEvent.onEventNotify(XGEvent.ConsumeInProgressError,
                            XGEvent.ConsumeInProgressErrorVal, xgTradeNo, googleTradeNo);
                }
            }
        });
    }

    private static final  String KEY_EncodedPublicKey = "google_EncodedPublicKey";
    /**
     * Cached after the first call; a failed decryption caches the raw encoded value, so later
     * calls return it without trying again.
     */
    private static String googlePublicKey = null;
    public static String getGooglePublicKey() {
        if (null == googlePublicKey){
            String encoded = XGInfo.getValue(KEY_EncodedPublicKey);
            try {
                // The DES key is characters 4 through 19 of the app key, 16 in all; an app key
                // shorter than 20 throws inside the try and takes the fallback.
                googlePublicKey = DESUtil.decrypt(encoded,
                        XGInfo.getXGAppKey().substring(4, 20));
            } catch (Exception e) {
                googlePublicKey = encoded;
                XGLog.e("decrypt GooglePublicKey failed.");
            }
        }
        return googlePublicKey;
    }

    public static String getXgTradeNo(Purchase purchase){
        String xgTradeNo = null;
        try {
            // The payload must be a JSON object with a string field xgTradeNo; invalid JSON or a
            // missing key is logged and yields null.
            JSONObject developerPayload = new JSONObject(purchase.getDeveloperPayload());
            xgTradeNo = developerPayload.getString("xgTradeNo");
        } catch (JSONException e) {
            XGLog.e("get xgTradeNo failed. "
                    + "Exception is " + e.getMessage());
        }
        return xgTradeNo;
    }

    public static void payNotifyXgServer(final Activity activity, final Purchase purchase,
                                   final IabHelper mHelper) {
        String purchaseData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // For example a recharge base B and app id 42 give B/pay-notify/google/42/v1.
        String url = XGInfo.getXGRechargeUrl() + "/pay-notify/google/" + XGInfo.getXGAppId() + "/v1";
        final ConsumeInfo consumeInfo = new ConsumeInfo(purchaseData, signature);
        final String xgTradeNo = getXgTradeNo(purchase);
        final String googleTradeNo = purchase.getOrderId();
        XGEvent.onEventNotify(XGEvent.PayNotifyStart, XGEvent.PayNotifyStartVal, xgTradeNo,
                googleTradeNo);
        HttpUtils.executeHttpPost(url, consumeInfo.toJsonStr(), true, new IHttpExecuteCallback() {
            public void callback(int code, String data) {
                // Finish is reported for every reply before the code is checked.
                XGEvent.onEventNotify(XGEvent.PayNotifyFinish, XGEvent.PayNotifyFinishVal, xgTradeNo,
                        googleTradeNo);
                if (code == 200) {
                    XGEvent.onEventNotify(XGEvent.PayNotifySuccess, XGEvent.PayNotifySuccessVal,
                            xgTradeNo, googleTradeNo);
                    // Consumption happens only after the server accepts the notification with 200.
                    consumeAsync(activity, mHelper, purchase);
                } else {
                    XGEvent.onEventNotify(XGEvent.PayNotifyFail, XGEvent.PayNotifyFailVal,
                            xgTradeNo, googleTradeNo);
                    // Any other code retries, and each retry re-emits Start, Finish and Fail, so
                    // the loop runs until a 200 arrives.
                    payNotifyXgServerAgain(activity, purchase, mHelper);
                }
            }
        });
    }

    protected static void payNotifyXgServerAgain(final Activity activity, final Purchase purchase,
                                                 final IabHelper helper){
        try {
            // Blocks the thread running this call for 15 seconds before posting again; an
            // interrupt ends the retry loop silently with no event.
            Thread.sleep(15000);
            payNotifyXgServer(activity, purchase, helper);
        } catch (InterruptedException e) {
        }
    }
}
