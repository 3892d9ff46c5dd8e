/*
 * Receives a created order on the UI thread, together with the request that produced it.
 */
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {
	public void onOrderCreated(PayInfo payInfo, CreateOrderResponse createOrderResponse);
}
