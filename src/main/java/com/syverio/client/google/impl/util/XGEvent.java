/*
 * Defines named analytics events with numeric ids for each stage of Google billing and reports
 * them through the SYVERIO instance. Ids are grouped by stage: 6000x init, 6001x inventory query,
 * 6002x purchase launch, 6003x server notification and 6004x consume. A role set through
 * setRoleInfo is held statically and attached to each later event. The public notify overloads
 * funnel into one private method that builds the property object.
 */
package com.syverio.client.google.impl.util;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XGEvent {
//    初始化开始事件
    public static final String InitStart = "google_initStart";
    /**
     * Each name string is paired with the id declared after it, and callers pass the two together,
     * as in InitStart with 60000.
     */
    public static final int InitStartVal = 60000;
//    初始化失败事件
    public static final String InitFail = "google_initFail";
    /**
     * The fail id 60002 sits above the finish id 60001, although fail is declared first.
     */
    public static final int InitFailVal = 60002;
//    初始化完成事件
    public static final String InitFinish = "google_initFinish";
    public static final int InitFinishVal = 60001;

//    查询库存开始事件
    public static final String QueryInventoryStart = "google_queryInventoryStart";
    public static final int QueryInventoryStartVal = 60010;
//    查询库存完成事件
    public static final String QueryInventoryFinish = "google_queryInventoryFinish";
    public static final int QueryInventoryFinishVal = 60011;
//  查询库存失败事件
    public static final String QueryInventoryFail = "google_queryInventoryFail";
    public static final int QueryInventoryFailVal = 60012;
    /**
     * In-progress errors take the next free id in their group; in the consume flow the matching
     * one is reported when IabHelper throws IabAsyncInProgressException.
     */
    public static final String QueryInventoryInProgressError = "google_queryInventoryInProgressError";
    public static final int QueryInventoryInProgressErrorVal = 60013;

//    拉起google支付
    public static final String LaunchPurchaseStart = "google_LaunchPurchaseStart";
    public static final int LaunchPurchaseStartVal = 60020;
    public static final String LaunchPurchaseFinish = "google_LaunchPurchaseFinish";
    public static final int LaunchPurchaseFinishVal = 60021;
//  google支付取消
    public static final String LaunchPurchaseCancel = "google_LaunchPurchaseCancel";
    public static final int LaunchPurchaseCancelVal = 60022;
//  google支付失败
    public static final String LaunchPurchaseFail = "google_LaunchPurchaseFail";
    public static final int LaunchPurchaseFailVal = 60023;
    public static final String LaunchPurchaseInProgressError = "google_LaunchPurchaseInProgressError";
    public static final int LaunchPurchaseInProgressErrorVal = 60024;

    public static final String PayNotifyStart = "google_payNotifyStart";
    public static final int PayNotifyStartVal = 60030;
    public static final String PayNotifyFinish = "google_payNotifyFinish";
    public static final int PayNotifyFinishVal = 60031;
    public static final String PayNotifySuccess = "google_payNotifySuccess";
    public static final int PayNotifySuccessVal = 60032;
    public static final String PayNotifyFail = "google_payNotifyFail";
    public static final int PayNotifyFailVal = 60033;
//    consumeAsync
    public static final String ConsumeStart = "google_consumeAsyncStart";
    public static final int ConsumeStartVal = 60040;
    public static final String ConsumeSuccess = "google_consumeAsyncSuccess";
    public static final int ConsumeSuccessVal = 60041;
    public static final String ConsumeFail = "google_consumeAsyncFail";
    public static final int ConsumeFailVal = 60042;
    public static final String ConsumeInProgressError = "google_consumeAsyncInProgressError";
    public static final int ConsumeInProgressErrorVal = 60043;

    /**
     * Shared by all events; it stays null until setRoleInfo is called, and that null is passed on
     * unchanged.
     */
    private static RoleInfo roleInfo;

    public static void setRoleInfo(RoleInfo roleInfo) {
        XGEvent.roleInfo = roleInfo;
    }

    /**
     * Builds props with the event name as both key and value, plus each trade number that is not
     * null; for example onEventNotify(ConsumeStart, 60040, "T1") yields
     * {"google_consumeAsyncStart":"google_consumeAsyncStart","xgTradeNo":"T1"}.
     */
    private static void onEvent(String xgTradeNo, String eventName, int eventId, String googleTradeNo) {
        XGLog.i("googlePay onEvent: " + eventName + "  xgTradeNo:" + xgTradeNo);
        JSONObject props = new JSONObject();
        try {
            props.put(eventName, eventName);
            if (null != xgTradeNo){
                props.put("xgTradeNo", xgTradeNo);
            }
            if (null != googleTradeNo){
                props.put("googleTradeNo", googleTradeNo);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged; the event is still sent with whatever properties were
            // added before it.
            XGLog.e(e.getMessage());
        }
        // The event name fills both name arguments of the SDK call.
        SYVERIO.getInstance().onEvent(roleInfo, eventName, eventName, eventId,props);
    }

    public static void onEventNotify(String eventName, int eventId, String xgTradeNo){
        // Variant without a Google order number, so props gets no googleTradeNo key.
        onEvent(xgTradeNo, eventName, eventId, null);
    }

    public static void onEventNotify(String eventName, int eventId, String xgTradeNo, String googleTradeNo){
        onEvent(xgTradeNo, eventName, eventId, googleTradeNo);
    }
}
