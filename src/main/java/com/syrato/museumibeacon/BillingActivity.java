package com.syrato.museumibeacon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.StoreBilling;
import com.syrato.museumibeacon.config.AppConst;
import com.syrato.museumibeacon.dialogs.MemberPurchaseDialog;

/**
 * Talks to the store's billing: reads the full-version product and its price into MuseumApp on
 * create, buys it on request, and offers membership or purchase on entering the museum.
 */
public class BillingActivity extends BaseActivity {
    private static final String TAG = "BillingActivity";
    private static final String PRODUCT_ID = "full_version";

    private MemberPurchaseDialog member_purchase_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String price = StoreBilling.getPrice(PRODUCT_ID);
        MuseumApp.setInAppProduct(price != null);
        MuseumApp.setInAppProductPrice(price);
        if (StoreBilling.isOwned(PRODUCT_ID)) {
            MuseumApp.setProductBought(true);
        }
    }

    /**
     * Shows the member / purchase dialog unless the full version is on or the dialog is already
     * showing.
     */
    public void showMemberPurchaseDialog() {
        if (MuseumApp.isFullVersion() || isFinishing()) return;
        if (member_purchase_dialog != null && member_purchase_dialog.isShowing()) return;
        member_purchase_dialog = new MemberPurchaseDialog(this);
        member_purchase_dialog.show();
    }

    public void purchasingAnItem() {
        StoreBilling.purchase(this, PRODUCT_ID, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String productId, boolean completed) {
                Log.i(TAG, "purchase " + productId + " completed: " + completed);
                if (completed) {
                    MuseumApp.setProductBought(true);
                    sendBroadcast(new Intent(AppConst.SignalProductBought));
                }
            }
        });
    }
}
