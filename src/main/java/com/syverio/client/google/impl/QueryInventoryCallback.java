/*
 * Handles the end of a Play inventory query and decides whether a new payment may go ahead. It
 * first fires a finished event; a failed query or a missing helper fires a failure event and
 * reports fail. With no owned purchases it reports success; otherwise it reports fail and passes
 * each owned purchase to XGGoogleUtil.payNotifyXgServer.
 */
package com.syverio.client.google.impl;

import android.app.Activity;

import com.syverio.client.google.impl.util.PayCheckedCallback;
import com.syverio.client.google.impl.util.XGEvent;
import com.syverio.client.google.impl.util.XGGoogleUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Inventory;
import com.syverio.client.google.impl.util.google.Purchase;

import java.util.List;

public class QueryInventoryCallback implements IabHelper.QueryInventoryFinishedListener {

	private IabHelper mHelper;
	private Activity activity;
	private PayCheckedCallback payCheckedCallback;

	/**
	 * Used with no PayCheckedCallback, so the handler only reports owned purchases.
	 */
	public QueryInventoryCallback(Activity activity, IabHelper mHelper) {
		this.activity = activity;
		this.mHelper = mHelper;
	}

	public QueryInventoryCallback(Activity activity, IabHelper mHelper,
			PayCheckedCallback payCheckedCallback) {
		this.activity = activity;
		this.mHelper = mHelper;
		this.payCheckedCallback = payCheckedCallback;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		XGEvent.onEventNotify(XGEvent.QueryInventoryFinish, XGEvent.QueryInventoryFinishVal, null, null);
		if (mHelper == null || result.isFailure()) {
			XGEvent.onEventNotify(XGEvent.QueryInventoryFail, XGEvent.QueryInventoryFailVal, null, null);
			if (payCheckedCallback != null) {
				payCheckedCallback.fail();
			}
			return;
		}
		List<Purchase> allPurchases = inventory.getAllPurchases();
		// With no callback this test fails even for an empty list, and the loop below then does
		// nothing.
		if (allPurchases.isEmpty() && payCheckedCallback != null) {
			payCheckedCallback.success();
			return;
		} else {
			if (payCheckedCallback != null) {
				// Any owned purchase blocks a new payment; the caller is told to fail before the
				// purchases are reported.
				payCheckedCallback.fail();
			}

			for (Purchase pPurchase : allPurchases) {
				XGGoogleUtil.payNotifyXgServer(activity, pPurchase, mHelper);
			}
		}
	}

}
