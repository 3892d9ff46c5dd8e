// Stand-in for the Play in-app billing helper's inventory: the purchases the account owns and has
// not consumed.
package com.syverio.client.google.impl.util.google;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(purchases);
	}
}
