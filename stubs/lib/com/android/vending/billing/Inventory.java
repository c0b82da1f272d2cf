package com.android.vending.billing;

/*
 * Stand-in for the store's in-app billing: the purchases a user holds. It answers unpaid: nothing
 * is bought, and app code has no way to mark something bought.
 * */
public class Inventory {

	/**
	 * Whether the product with this id was bought; always false here.
	 */
	public boolean hasPurchase(String sku) {
		return false;
	}
}
