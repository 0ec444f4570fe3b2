package store;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.Transaction;

/**
 * Says whether the user owns a product or entitlement, from the latest customer info that
 * RevenueCat reports. Until one arrives, nothing is owned.
 */
public class PremiumChecker {
    private static CustomerInfo latestCustomerInfo;
    private static Purchases listenedTo;

    public static boolean isPremium(String id) {
        return isPurchased(id);
    }

    public static synchronized boolean isPurchased(String id) {
        // Purchases is configured by MyApplication before its first premium check.
        if (Purchases.isConfigured() && Purchases.getSharedInstance() != listenedTo) {
            listenedTo = Purchases.getSharedInstance();
            latestCustomerInfo = null;
            listenedTo.setUpdatedCustomerInfoListener(PremiumChecker::onCustomerInfo);
        }
        CustomerInfo info = latestCustomerInfo;
        if (info == null) {
            return false;
        }
        for (EntitlementInfo entitlement : info.getEntitlements().getActive().values()) {
            if (id.equals(entitlement.getIdentifier()) || id.equals(entitlement.getProductIdentifier())) {
                return true;
            }
        }
        if (info.getActiveSubscriptions().contains(id)) {
            return true;
        }
        for (Transaction transaction : info.getNonSubscriptionTransactions()) {
            if (id.equals(transaction.getProductIdentifier())) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void onCustomerInfo(CustomerInfo info) {
        latestCustomerInfo = info;
    }
}
