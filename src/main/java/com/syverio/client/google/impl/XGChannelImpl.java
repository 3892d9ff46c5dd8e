/*
 * Connects a Google Play in-app billing helper to this channel. onCreate builds the helper with
 * the public key, starts setup, and on success queries the inventory so purchases still owned are
 * reported to the server. pay queries the inventory again and creates an order through
 * OrderService only when nothing is owned; doPay then launches the purchase flow with the order's
 * prepay id as the product and the trade number in the payload. Outcomes map to PayResult codes
 * 200 for success, 2100 for cancel and 2000 for failure. pay and onActivityResult need onCreate to
 * have created the helper, which releaseResource and onDestroy dispose of and clear.
 */
package com.syverio.client.google.impl;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.google.impl.util.PayCheckedCallback;
import com.syverio.client.google.impl.util.XGEvent;
import com.syverio.client.google.impl.util.XGGoogleUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Purchase;
import com.syverio.client.inner.XGChannel;

public class XGChannelImpl extends XGChannel {

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult hands every result to the
	 * helper, which compares it with this value.
	 */
	private static final int RC_REQUEST = 10001;

	private IabHelper mHelper= null;

	public XGChannelImpl(){
		
	}
	
	@Override
	public void login(Activity activity, String channelParams) {

	}

	@Override
	public void exit(Activity activity, ExitCallBack exitCallback, String channelParams) {
		// Only a channel that XGChannelUtil counts as a login channel gets onNoChannelExiter; for
		// any other the method does nothing.
		if(XGChannelUtil.isLoginChannel(getChannelId())){
			if(exitCallback!=null){
				exitCallback.onNoChannelExiter();
			}
		}
	}

	@Override
	public void releaseResource(Activity activity, String channelParams) {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			// Clearing the field makes a later releaseResource or onDestroy skip the dispose.
			mHelper = null;
		}
	}

	@Override
	public void onCreate(final Activity activity) {
		mHelper = new IabHelper(activity, XGGoogleUtil.getGooglePublicKey());
		XGEvent.onEventNotify(XGEvent.InitStart,XGEvent.InitStartVal,null);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				XGEvent.onEventNotify(XGEvent.InitFinish,XGEvent.InitFinishVal,null);
				if (result.isFailure()) {
					XGEvent.onEventNotify(XGEvent.InitFail,XGEvent.InitFailVal,null);
					XGLog.w("Problem setting up in-app billing: " + result);
					return;
				}
				try {
					XGEvent.onEventNotify(XGEvent.QueryInventoryStart,XGEvent.QueryInventoryStartVal,null);
					// No PayCheckedCallback here, so this query only reports purchases left from
					// earlier sessions.
					mHelper.queryInventoryAsync(new QueryInventoryCallback(activity, mHelper));
				} catch (Exception e) {
					XGLog.w("QueryInventory fail. Exception is " + e.getMessage());
					XGEvent.onEventNotify(XGEvent.QueryInventoryInProgressError,XGEvent.QueryInventoryInProgressErrorVal,null);
				}
			}
		});
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

	@Override
	public String getChannelId() {
		return "google";
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		// Requires the helper from onCreate; nothing here checks the request code.
		mHelper.handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRoleLevelup(RoleInfo roleInfo) {
		XGEvent.setRoleInfo(roleInfo);
	}

	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		XGEvent.setRoleInfo(roleInfo);
	}

	/**
	 * 支付流程: 调用google接口查询用户交易信息->若有已购买未消耗的信息上报服务器补发->若无则走创单支付
	 * 
	 * @param activity
	 */
	@Override
	public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
		// Read before the async work so the success callback can use it.
		String payPlanId = XGChannelUtil.getPayPlanIdByChannelId(getChannelId());
		try {
			XGEvent.onEventNotify(XGEvent.QueryInventoryStart,XGEvent.QueryInventoryStartVal,null);
			// success is called only when the inventory holds no purchases; any owned purchase or
			// a failed query ends in fail.
			mHelper.queryInventoryAsync(new QueryInventoryCallback(activity, mHelper, new PayCheckedCallback() {
				@Override
				public void success() {
					OrderService.createOrder(getChannelId(),payPlanId,activity, XGInfo.getXGAppKey(), payInfo, new OrderCallBack(){
						@Override
						public void onOrderCreated(PayInfo payInfo, CreateOrderResponse createOrderResponse) {
							doPay(activity,payInfo,createOrderResponse,payCallBack);
						}
					}, payCallBack);
				}

				@Override
				public void fail() {
					PayResult result = new PayResult(2000, null,payInfo.getGameTradeNo());
					result.setCode(2000);
					result.setMsg("Pay failed");
					payCallBack.onPayFail(payInfo,result);
				}
			}));
		} catch (Exception e) {
			XGLog.w("QueryInventory fail. Exception is " + e.getMessage());
			XGEvent.onEventNotify(XGEvent.QueryInventoryInProgressError,XGEvent.QueryInventoryInProgressErrorVal,null);
			
			// Also reached if mHelper is null, since the NullPointerException lands in this catch.
			PayResult result = new PayResult(2000, null,payInfo.getGameTradeNo(),"","","");
			result.setCode(2000);
			result.setMsg("Pay failed");
			payCallBack.onPayFail(payInfo,result);
		}
	}

	private void doPay(final Activity activity, final PayInfo payInfo, final CreateOrderResponse createOrderResponse,final PayCallBack payCallBack){
		
		final String xgTradeNo = createOrderResponse.getTradeNo();
		// One result object shared by every branch; it starts as code 2000 and each outcome
		// overwrites code and message.
		final PayResult payResult = new PayResult(2000, null,payInfo.getGameTradeNo(),xgTradeNo,"","");
		
		try {
			XGEvent.onEventNotify(XGEvent.LaunchPurchaseStart,XGEvent.LaunchPurchaseStartVal,xgTradeNo);
			// The prepay id from the order is used as the product id, and the payload carries the
			// trade number as JSON, so trade number T1 gives {"xgTradeNo" : "T1"}.
			mHelper.launchPurchaseFlow(activity, 
					createOrderResponse.getData().getPrepayId(), 
					RC_REQUEST, 
					new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(
								IabResult result, Purchase info) {
							
							XGEvent.onEventNotify(XGEvent.LaunchPurchaseFinish,XGEvent.LaunchPurchaseFinishVal,xgTradeNo);
							if(result.isSuccess()){
								payResult.setCode(200);
								payResult.setMsg("Succes.");
								payCallBack.onPaySuccess(payInfo, payResult);
								// The game is told of success before the purchase is passed to the
								// server through the helper.
								XGGoogleUtil.payNotifyXgServer(activity,info,
										mHelper);
							}else {
								// -1005: purchase flow cancelled by the user
								if(result.getResponse()==-1005){
									payResult.setCode(2100);
									payResult.setMsg("Pay canceled");
									// The order created on the server is cancelled so it does not
									// stay open after the user backs out.
									OrderService.cancelOrder(getChannelId(),XGChannelUtil.getPayPlanIdByChannelId(getChannelId()),createOrderResponse);
									payCallBack.onPayCancel(payInfo,payResult);
									XGEvent.onEventNotify(XGEvent.LaunchPurchaseCancel,XGEvent.LaunchPurchaseCancelVal,xgTradeNo);
								}else{
									payResult.setCode(2000);
									payResult.setMsg("Pay failed");
									payCallBack.onPayFail(payInfo, payResult);
									
									// A failed flow can still return a purchase; if it does, it is
									// reported to the server like a successful one.
									if(info!=null){ 
										XGGoogleUtil.payNotifyXgServer(activity,info,
												mHelper);
									}
									
									XGEvent.onEventNotify(XGEvent.LaunchPurchaseFail,XGEvent.LaunchPurchaseFailVal,xgTradeNo);
									XGLog.e(result.toString());
								}
							}
						}
					},"{\"xgTradeNo\" : \""+xgTradeNo+"\"}");
		} catch (Exception e) {
			// Any exception while launching, such as another operation in progress, reports
			// failure with the order's trade number.
			payResult.setCode(2000);
			payResult.setMsg("Pay failed");
			payCallBack.onPayFail(payInfo, payResult);
			XGEvent.onEventNotify(XGEvent.LaunchPurchaseInProgressError,XGEvent.LaunchPurchaseInProgressErrorVal,xgTradeNo);
		}
	}


}
