package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt. It answers unpaid: every
 * product asked for exists with a price, is not owned, and a purchase never completes (the
 * listener is told "not completed"). Nothing in the main code or here makes a product owned.
 * The owned state is the one private static field {@code owned}; a test may set it to true by
 * reflection from test code alone.
 */
public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean completed);
    }

    private static final String PRICE = "$2.99";

    private static boolean owned = false;

    private StoreBilling() {
    }

    /** The product's price as the store shows it, or null for an empty product id. */
    public static String getPrice(String productId) {
        return productId == null || productId.length() == 0 ? null : PRICE;
    }

    public static boolean isOwned(String productId) {
        return owned;
    }

    /** Reports at once, on the caller's thread; completed only if the product is owned already. */
    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        if (listener != null) {
            listener.onPurchaseFinished(productId, owned);
        }
    }
}
