/*
 * Handles the outcome of a purchase started from PaywallDialog. On completion it sets both premium
 * flags on the activity from whether any entitlement is active, saves them through
 * savePremiumStatus, and then dismisses the dialog. Errors are only logged, and the dialog stays
 * open so the user can try again or close it.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

class PurchaseHandler implements PurchaseCallback {
    final PaywallDialog dialog;
    final AbstractMainActivity activity;

    PurchaseHandler(
            PaywallDialog dialog,
            AbstractMainActivity activity
    ) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
        customerInfo.getEntitlements().getActive().isEmpty();
        // This is the same rule used by the sync and restore paths, so any active entitlement,
        // whether lifetime or subscription, sets both flags together.
        if(customerInfo.getEntitlements().getActive().isEmpty()){
            activity.isPremiumForever = false;
            activity.isPremiumSubscription = false;
        }
        else{
            activity.isPremiumForever = true;
            activity.isPremiumSubscription = true;
        }
        activity.savePremiumStatus("premiumForever", activity.isPremiumForever);
        activity.savePremiumStatus("premiumSubscription", activity.isPremiumSubscription);
        Log.d("APP_REV", "purchase onCompleted");
        // Dismissal comes only after both flags are saved, so the activity already holds the new
        // status once the paywall closes.
        dialog.dismiss();
    }

    @Override
    public void onError(@NonNull PurchasesError purchasesError, boolean b) {
        Log.d("APP_REV", "purchase onError = "+purchasesError.getMessage());
    }
}
