/*
 * Reports the outcome of one pay attempt back to the game. Each method receives the original
 * request and a PayResult, and the result's code tells which case fired.
 */
package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

/**
 * The game's pay callback: codes 200 success, 2000 fail, 2100 cancel, 2090 unknown.
 */
public interface PayCallBack {
	public void onPaySuccess(PayInfo payInfo, PayResult payResult);
	public void onPayFail(PayInfo payInfo, PayResult payResult);
	public void onPayCancel(PayInfo payInfo, PayResult payResult);
	public void onPayOthers(PayInfo payInfo, PayResult payResult);
}
