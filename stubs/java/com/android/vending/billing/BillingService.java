// Stand-in for the store's in-app billing service (a purchase through Google Play or by SMS): no store can be reached here, so every purchase answers unpaid; only test code can switch it to paid (setPaid, package-private).
package com.android.vending.billing;

/**
 * A purchase is asked for with purchase(); the answer reaches the listener at once. It is "not
 * paid" (a null purchase) unless setPaid has been called, which only code in this package can do,
 * i.e. a test placed in it; then every purchase hands back that payload until setPaid(null, null).
 */
public final class BillingService {

	/**
	 * A paid purchase as the store hands it back: the purchase data (JSON) and the store's
	 * signature over it. The app has its server verify the pair.
	 */
	public static final class Purchase {
		private final String json;
		private final String signature;

		Purchase(String json, String signature) {
			this.json = json;
			this.signature = signature;
		}

		public String getJson() {
			return json;
		}

		public String getSignature() {
			return signature;
		}
	}

	public interface OnPurchaseFinishedListener {
		/**
		 * purchase is null when nothing was paid.
		 */
		void onPurchaseFinished(int requestCode, Purchase purchase);
	}

	/**
	 * Null: unpaid, the only answer unless a test sets it.
	 */
	private static Purchase paid;

	private BillingService() {
	}

	/**
	 * Test hook: later purchases answer paid with this payload; a null json makes them answer
	 * unpaid again.
	 */
	static synchronized void setPaid(String json, String signature) {
		paid = json == null ? null : new Purchase(json, signature);
	}

	/**
	 * Asks the store to sell sku; requestCode tells the caller's payment ways apart and comes back
	 * with the answer.
	 */
	public static void purchase(String sku, int requestCode, OnPurchaseFinishedListener listener) {
		Purchase answer;
		synchronized (BillingService.class) {
			answer = paid;
		}
		listener.onPurchaseFinished(requestCode, answer);
	}
}
