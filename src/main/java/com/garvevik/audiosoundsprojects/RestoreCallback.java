/*
 * Receives the customer info from a restore request made in PaywallDialog. It applies the purchase
 * path's entitlement rule: with no active entitlement both premium flags become false, with any
 * active entitlement both become true, and both are then saved through savePremiumStatus. Unlike
 * PurchaseHandler it does not dismiss the dialog, and errors are only logged.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

class RestoreCallback implements ReceiveCustomerInfoCallback {
    final PaywallDialog dialog;
    final AbstractMainActivity activity;

    RestoreCallback(
            PaywallDialog dialog,
            AbstractMainActivity activity
    ) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onError(@NonNull PurchasesError purchasesError) {
        Log.d("APP_REV", "Paywall restore onError = "+purchasesError.getMessage());
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        Log.d("APP_REV", "Paywall restore customerInfo.entitlements = "+customerInfo.getEntitlements().getAll());
        if(customerInfo.getEntitlements().getActive().isEmpty()){
            Log.d("APP_REV", "Paywall restore customerInfo.getEntitlements().getActive().isEmpty() = true");
            activity.isPremiumForever = false;
            activity.isPremiumSubscription = false;
        }
        else{
            Log.d("APP_REV", "Paywall restore customerInfo.getEntitlements().getActive().isEmpty() = false");
            activity.isPremiumForever = true;
            activity.isPremiumSubscription = true;
        }
        // Both flags are written on every successful restore, even when unchanged, so the stored
        // values always match the latest restore result.
        activity.savePremiumStatus("premiumForever", activity.isPremiumForever);
        activity.savePremiumStatus("premiumSubscription", activity.isPremiumSubscription);
    }
}
