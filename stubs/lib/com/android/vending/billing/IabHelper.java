package com.android.vending.billing;

import android.content.Context;

/*
 * Stand-in for the store's in-app billing helper. It answers unpaid: the inventory it returns holds
 * no purchases.
 * */
public class IabHelper {

	/**
	 * The context is not needed, since there is no store to bind to.
	 */
	public IabHelper(Context ctx) {
	}

	/**
	 * The purchases the user holds: none.
	 */
	public Inventory queryInventory() {
		return new Inventory();
	}
}
