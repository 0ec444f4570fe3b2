/*
 * Full-screen paywall dialog that loads subscription offers, lets the user choose monthly, annual
 * or lifetime, and starts a purchase or restore through the Purchases shared instance. onCreate
 * wires the views, then fires two asynchronous calls: a purchase sync that writes premium flags
 * onto the owner activity, and an offerings fetch that fills the three package fields and the
 * radio labels. The purchase button reads those fields when clicked, so it does nothing until
 * offerings have arrived. PurchaseHandler and RestoreCallback handle the results, and like the
 * sync they set both flags true whenever any entitlement is active.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback;
import com.revenuecat.purchases.models.StoreProduct;


public class PaywallDialog extends Dialog {
    /**
     * These three are assigned only in the offerings callback; they stay null until it succeeds or
     * if there is no current offering, and a purchase click on a null package does nothing.
     */
    private Package monthlyPackage = null;
    private Package annualPackage = null;
    private Package lifetimePackage = null;
    /**
     * The owner activity is set only for an Activity context; onCreate later casts it to
     * AbstractMainActivity, so an Activity of any other type would throw ClassCastException there,
     * while a non-Activity context leaves it null.
     */
    public PaywallDialog(@NonNull Context context) {
        super(context);

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paywall_dialog2);
        // Setting the layout after the content view makes the dialog fill the screen instead of
        // wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RadioGroup radio_group_subscription = findViewById(R.id.radio_group_subscription);
        RadioButton radio_monthly = findViewById(R.id.radio_monthly);
        RadioButton radio_annual = findViewById(R.id.radio_annual);
        RadioButton radio_forever = findViewById(R.id.radio_forever);
        Button btn_purchase = findViewById(R.id.btn_purchase);
        ImageView btn_close = findViewById(R.id.btn_close);
        TextView txt_premium_description = findViewById(R.id.txt_premium_description);
        TextView btn_restore = findViewById(R.id.btn_restore);

        // Builds four lines, each starting with the premium_feature string followed by one benefit
        // string, joined by newlines with none after the last.
        txt_premium_description.setText(getContext().getString(R.string.premium_feature)+getContext().getString(R.string.no_limit)+"\n"+
                                            getContext().getString(R.string.premium_feature)+getContext().getString(R.string.no_waiting)+"\n"+
                                            getContext().getString(R.string.premium_feature)+getContext().getString(R.string.no_advertisement)+"\n"+
                                            getContext().getString(R.string.premium_feature)+getContext().getString(R.string.no_char_restrict));

        // Annual is preselected before the listener is attached, so this initial check does not
        // trigger updateRadioBackgrounds.
        radio_annual.setChecked(true);

        radio_group_subscription.setOnCheckedChangeListener((radioGroup, i) -> {
            updateRadioBackgrounds(radio_monthly, radio_annual, radio_forever,
                                   radioGroup, i);
        });

        // This is null when the dialog was built with a non-Activity context; the restore and
        // purchase click handlers check for that before using it.
        AbstractMainActivity activity = (AbstractMainActivity) getOwnerActivity();

        // Runs every time the dialog is created; on success an empty set of active entitlements
        // clears both flags, any active entitlement sets both, and both are saved under the keys
        // "premiumForever" and "premiumSubscription".
        Purchases.getSharedInstance().syncPurchases(new SyncPurchasesCallback() {
            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                Log.d("APP_REV", "Paywall syncPurchases onError = "+purchasesError.getMessage());
            }

            @Override
            public void onSuccess(@NonNull CustomerInfo customerInfo) {
                Log.d("APP_REV", "Paywall syncPurchases customerInfo.entitlements = "+customerInfo.getEntitlements().getAll());
                // Any active entitlement grants both premium flags
                if(customerInfo.getEntitlements().getActive().isEmpty()){
                    Log.d("APP_REV", "Paywall syncPurchases customerInfo.getEntitlements().getActive().isEmpty() = true");
                    activity.isPremiumForever = false;
                    activity.isPremiumSubscription = false;
                }
                else{
                    Log.d("APP_REV", "Paywall syncPurchases customerInfo.getEntitlements().getActive().isEmpty() = false");
                    activity.isPremiumForever = true;
                    activity.isPremiumSubscription = true;
                }
                activity.savePremiumStatus("premiumForever", activity.isPremiumForever);
                activity.savePremiumStatus("premiumSubscription", activity.isPremiumSubscription);
            }
        });

        // Each subscription label is built as the period name, ": ", the store's formatted price,
        // "/", the unit name and "*", then a newline and a second string; the lifetime label has
        // no unit and uses the one_time_payment line instead. With no current offering, fields and
        // labels stay unchanged.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    monthlyPackage = offerings.getCurrent().getMonthly();
                    StoreProduct product = offerings.getCurrent().getMonthly().getProduct();
                    radio_monthly.setText(getContext().getString(R.string.monthly)+": "+product.getPrice().getFormatted()+
                            "/"+getContext().getString(R.string.month)+"*\n"+getContext().getString(R.string.readersproviderapi21));
                    annualPackage = offerings.getCurrent().getAnnual();
                    StoreProduct product_annual = offerings.getCurrent().getAnnual().getProduct();
                    radio_annual.setText(getContext().getString(R.string.annual)+": "+product_annual.getPrice().getFormatted()+
                            "/"+getContext().getString(R.string.year)+"*\n"+getContext().getString(R.string.readersproviderapi21));

                    lifetimePackage = offerings.getCurrent().getLifetime();
                    StoreProduct product_forever = offerings.getCurrent().getLifetime().getProduct();
                    radio_forever.setText(getContext().getString(R.string.forever)+": "+product_forever.getPrice().getFormatted()+
                            "\n"+getContext().getString(R.string.one_time_payment));
                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                Log.d("APP_REV", "getOfferings error = "+purchasesError.getMessage());
            }
        });

        // The restore request goes out only when an activity exists, but the information dialog is
        // shown either way and immediately, before the restore result comes back.
        btn_restore.setOnClickListener(view -> {
            if (activity != null) {
                Purchases.getSharedInstance().restorePurchases(new RestoreCallback(this, activity));
            }
            new AlertDialog.Builder(getContext(), R.style.Theme_AppTheme_AlertDialog)
                    .setTitle(getContext().getString(R.string.restore_purchase))
                    .setMessage(getContext().getString(R.string.restore_purchase_message))
                    .setPositiveButton(android.R.string.yes, null)
                    .create()
                    .show();

        });

        btn_purchase.setOnClickListener(view -> {

            // With nothing checked this is -1, so none of the branches match and whichPackage
            // stays null.
            int checkedId = radio_group_subscription.getCheckedRadioButtonId();

            Package whichPackage = null;
            if(checkedId == R.id.radio_monthly){
                whichPackage = monthlyPackage;
                Log.d("APP_REV", "monthly selected");
            }
            else if(checkedId == R.id.radio_annual){
                whichPackage = annualPackage;
                Log.d("APP_REV", "annual selected");
            }
            else if(checkedId == R.id.radio_forever) {
                whichPackage = lifetimePackage;
                Log.d("APP_REV", "forever selected");
            }

            // The purchase needs both the activity, for the store's purchase flow, and a loaded
            // package; PurchaseHandler then updates the flags and dismisses this dialog on
            // success.
            if (activity != null && whichPackage != null) {
                // purchase logic and handling
                Purchases.getSharedInstance().purchase(
                        new PurchaseParams.Builder(activity, whichPackage).build(),
                        new PurchaseHandler(this, activity));
            }
        });

        btn_close.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Every check change gives all three buttons the same backgroundrect drawable, so after any
     * change they all share one background.
     */
    private void updateRadioBackgrounds(
            RadioButton radio_monthly,
            RadioButton radio_annual,
            RadioButton radio_forever,
            RadioGroup radioGroup,
            int checkedId
    ) {
        radio_monthly.setBackground(androidx.core.content.ContextCompat.getDrawable(
                getContext(),
                R.drawable.backgroundrect
        ));
        radio_annual.setBackground(androidx.core.content.ContextCompat.getDrawable(
                getContext(),
                R.drawable.backgroundrect
        ));
        radio_forever.setBackground(androidx.core.content.ContextCompat.getDrawable(
                getContext(),
                R.drawable.backgroundrect
        ));

        RadioButton radioButton = findViewById(checkedId);
    }

    /**
     * Closing only dismisses; the premium flags stay as the last sync, purchase or restore left
     * them.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

}
