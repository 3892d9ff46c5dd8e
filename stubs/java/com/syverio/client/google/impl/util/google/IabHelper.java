// Stand-in for the Play in-app billing helper (IabHelper over Google Play's billing service).
// It answers unpaid: the inventory is empty and a purchase flow ends without a purchase, unless a
// test's own call sets one (setPurchase: the next purchase flow is paid; addPurchase: the account
// owns a purchase left from an earlier session). A purchase stays owned until it is consumed; a
// consume of one not owned fails, as Google Play answers it.
package com.syverio.client.google.impl.util.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/** The store's purchase screen, which launchPurchaseFlow starts for a result. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final List<Purchase> sOwned = new ArrayList<>();
	private static String sPaidOrderId;

	private final Context mContext;
	private int mRequestCode;
	private String mSku;
	private String mPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** Test hook: the next purchase flow ends paid, with this Google order id; null: unpaid. */
	public static void setPurchase(String orderId) {
		sPaidOrderId = orderId;
	}

	/** Test hook: the account owns this purchase, not consumed yet. */
	public static void addPurchase(Purchase purchase) {
		sOwned.add(purchase);
	}

	/**
	 * The key is ignored here; the public helper keeps it to check each purchase's signature.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// This answers before startSetup returns; the public helper answers only once the billing
		// service is bound.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(
				new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(sOwned));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		if (mPurchaseListener != null) {
			throw new IabAsyncInProgressException("Can't start launchPurchaseFlow: another purchase is in progress.");
		}
		mRequestCode = requestCode;
		mSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	/**
	 * The purchase screen's result: cancelled by the user, paid when a test set a purchase, else
	 * unpaid.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (sPaidOrderId == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Problem purchasing item."), null);
		} else {
			Purchase purchase = paidPurchase();
			sPaidOrderId = null;
			sOwned.add(purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	private Purchase paidPurchase() {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", sPaidOrderId);
			json.put("packageName", mContext.getPackageName());
			json.put("productId", mSku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", mPayload);
			json.put("purchaseToken", sPaidOrderId + "." + mSku);
			String purchaseData = json.toString();
			// The signature is a SHA-256 digest of the JSON, not the RSA signature that Google
			// Play sends.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
			return new Purchase(purchaseData, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		if (!sOwned.remove(purchase)) {
			listener.onConsumeFinished(purchase,
					new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming " + purchase.getOrderId()));
			return;
		}
		listener.onConsumeFinished(purchase,
				new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of " + purchase.getOrderId()));
	}

	public void disposeWhenFinished() {
		mPurchaseListener = null;
	}
}
