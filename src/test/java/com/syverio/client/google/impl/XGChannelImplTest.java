/*
 * Drives the google channel's store purchases through SYVERIO against the GameServer and
 * ChannelServer stubs, with IabHelper holding what the store stub reports. Each test starts the
 * game's Activity. It then either leaves a purchase pending before start-up or pays through pay(),
 * which answers the purchase screen with a result code. Outcomes are read from the PayCallBack,
 * from ChannelServer's notifies and orders, and from the "onEvent" lines logged under XGLog.TAG.
 * setUp resets the static stub state so one test's purchases and notifies don't reach the next.
 */
package com.syverio.client.google.impl;

import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrivel.server.ChannelServer;
import com.evrivel.server.GameServer;
import com.evrivel.ue4.GameActivity;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;


@RunWith(GameServerRunner.class)
public class XGChannelImplTest {

	/**
	 * Set by startGame; pay() starts the purchase from this Activity and reads the intents it
	 * started.
	 */
	private GameActivity activity;

	/** What the game's PayCallBack got. */
	private static class Paid implements PayCallBack {
		/**
		 * Each callback overwrites both fields, so only the last outcome is kept: success, fail,
		 * cancel or others.
		 */
		String outcome;
		PayResult result;

		public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
			outcome = "success";
			result = payResult;
		}

		public void onPayFail(PayInfo payInfo, PayResult payResult) {
			outcome = "fail";
			result = payResult;
		}

		public void onPayCancel(PayInfo payInfo, PayResult payResult) {
			outcome = "cancel";
			result = payResult;
		}

		public void onPayOthers(PayInfo payInfo, PayResult payResult) {
			outcome = "others";
			result = payResult;
		}
	}

	@Before
	public void setUp() throws Exception {
		// notifies and the pending purchase live in static fields that survive between tests, so
		// they are cleared before each one.
		GameServer.start();
		ChannelServer.notifies.clear();
		IabHelper.setPurchase(null);
	}

	private void startGame() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The game pays for gem_60; the store's purchase screen ends with resultCode. */
	private Paid pay(int resultCode) throws Exception {
		PayInfo payInfo = new PayInfo();
		// nanoTime gives each call a distinct game trade number, so the check below ties the
		// result to this payment and not an earlier one.
		payInfo.setGameTradeNo("G" + System.nanoTime());
		payInfo.setUid("1__u42");
		payInfo.setProductId("gem_60");
		payInfo.setServerId("s1");
		payInfo.setRoleId("r1");
		Paid paid = new Paid();
		SYVERIO.getInstance().pay(activity, payInfo, paid);
		// The purchase screen (request 10001); the login channel's notice page may open before it.
		final ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
		// Each getNextStartedActivityForResult call takes one started intent off the queue.
		// Intents with any request code other than 10001 are dropped, and polling goes on until
		// the purchase screen appears.
		waitFor(() -> {
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			screen[0] = next != null && next.requestCode == 10001 ? next : null;
			return screen[0] != null;
		});
		// The result Intent is empty, so the outcome depends only on resultCode and on what
		// IabHelper holds as the purchase.
		shadowOf(activity).receiveResult(screen[0].intent, resultCode, new Intent());
		assertEquals(payInfo.getGameTradeNo(), paid.result.getGameTradeNo());
		return paid;
	}

	/**
	 * Matches messages beginning "onEvent " plus start (the event code and name) that contain
	 * text, such as an order id; an empty text matches any message with that start.
	 */
	private static boolean eventLogged(String start, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(XGLog.TAG)) {
			if (item.msg.startsWith("onEvent " + start) && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same match as eventLogged, but counted, for events that may be logged more than once.
	 */
	private static long events(String start, String text) {
		return ShadowLog.getLogsForTag(XGLog.TAG).stream()
				.filter(item -> item.msg.startsWith("onEvent " + start) && item.msg.contains(text)).count();
	}

	@Test
	public void startUpNotifiesAndConsumesAPurchaseLeftUnconsumed() throws Exception {
		// developerPayload is itself a JSON string holding xgTradeNo, so its quotes are escaped
		// twice. The notify must carry this purchase data unchanged, next to the signature, as the
		// assertion on notifies shows.
		String json = "{\"orderId\":\"GPA.left\",\"productId\":\"gem_60\","
				+ "\"developerPayload\":\"{\\\"xgTradeNo\\\" : \\\"XG-left\\\"}\"}";
		IabHelper.addPurchase(new Purchase(json, "c2ln"));
		startGame();
		waitFor(() -> eventLogged("60041 google_consumeAsyncSuccess", "GPA.left"));
		assertTrue(eventLogged("60001 google_initFinish", ""));
		assertTrue(eventLogged("60032 google_payNotifySuccess", "XG-left"));
		assertEquals("[{\"INAPP_PURCHASE_DATA\":" + json + ",\"INAPP_DATA_SIGNATURE\":\"c2ln\"}]",
				ChannelServer.notifies.toString());
	}

	@Test
	public void aConsumeThatFailsIsRetriedOnce() throws Exception {
		String json = "{\"orderId\":\"GPA.twice\",\"productId\":\"gem_60\","
				+ "\"developerPayload\":\"{\\\"xgTradeNo\\\" : \\\"XG-twice\\\"}\"}";
		IabHelper.addPurchase(new Purchase(json, "c2ln"));
		// Only the first notify is refused, so the first start's notify fails and that purchase
		// waits to be sent again.
		ChannelServer.refuseNotifies.set(1);
		startGame();
		waitFor(() -> eventLogged("60033 google_payNotifyFail", "GPA.twice"));
		// Started again while the first notify waits to be sent again: this start consumes the
		// purchase, so the first one's consume finds it consumed already.
		startGame();
		// Two starts and a retry each try to consume the same purchase: exactly one consume
		// succeeds and the other two fail.
		waitFor(() -> events("60042 google_consumeAsyncFail", "GPA.twice") >= 2);
		assertEquals(1, events("60041 google_consumeAsyncSuccess", "GPA.twice"));
		assertEquals(2, events("60042 google_consumeAsyncFail", "GPA.twice"));
	}

	@Test
	public void paidPurchaseSucceedsThenIsNotifiedAndConsumed() throws Exception {
		startGame();
		// Without a purchase set, as in unpaidPurchaseFails, RESULT_OK still ends in fail with
		// code 2000 and the order stays "created".
		IabHelper.setPurchase("GPA.paid");
		Paid paid = pay(Activity.RESULT_OK);
		assertEquals("success", paid.outcome);
		assertEquals(200, paid.result.getCode());
		String tradeNo = paid.result.getXgTradeNo();
		waitFor(() -> eventLogged("60041 google_consumeAsyncSuccess", "GPA.paid"));
		assertEquals("paid", ChannelServer.orders.get(tradeNo));
		assertEquals(1, ChannelServer.notifies.size());
		assertTrue(ChannelServer.notifies.get(0).contains("\"productId\":\"gem_60\""));
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		startGame();
		Paid paid = pay(Activity.RESULT_OK);
		assertEquals("fail", paid.outcome);
		assertEquals(2000, paid.result.getCode());
		assertEquals("created", ChannelServer.orders.get(paid.result.getXgTradeNo()));
		assertTrue(eventLogged("60023 google_LaunchPurchaseFail", paid.result.getXgTradeNo()));
	}

	@Test
	public void cancelledPurchaseCancelsTheOrder() throws Exception {
		startGame();
		Paid paid = pay(Activity.RESULT_CANCELED);
		assertEquals("cancel", paid.outcome);
		assertEquals(2100, paid.result.getCode());
		String tradeNo = paid.result.getXgTradeNo();
		// The server order is cancelled after the callback has fired, so the test polls for
		// "cancelled" instead of asserting at once.
		waitFor(() -> "cancelled".equals(ChannelServer.orders.get(tradeNo)));
	}

	@Test
	public void refusedNotifyIsSentAgainAfter15sAndConsumedAfter200() throws Exception {
		startGame();
		ChannelServer.refuseNotifies.set(1);
		IabHelper.setPurchase("GPA.retry");
		Paid paid = pay(Activity.RESULT_OK);
		assertEquals("success", paid.outcome);
		waitFor(() -> eventLogged("60033 google_payNotifyFail", "GPA.retry"));
		// While the notify is refused, nothing is recorded and no consume starts. The consume
		// begins only after the resent notify is accepted, and the order is then "paid".
		assertTrue(ChannelServer.notifies.isEmpty());
		assertFalse(eventLogged("60040 google_consumeAsyncStart", "GPA.retry"));
		waitFor(() -> eventLogged("60041 google_consumeAsyncSuccess", "GPA.retry"));
		assertEquals("paid", ChannelServer.orders.get(paid.result.getXgTradeNo()));
		assertEquals(1, ChannelServer.notifies.size());
	}
}
