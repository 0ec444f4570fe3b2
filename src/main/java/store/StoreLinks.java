package store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The stores the app is published in, and their links.
 */
public class StoreLinks {
    public static final String SAMSUNG_STORE = "samsung";
    private static final String HUAWEI_STORE = "huawei";
    /** Values of app_version. */
    public static final String huaweiVersion = HUAWEI_STORE;
    public static final String samsungVersion = SAMSUNG_STORE;

    /** The developer's other apps in the store that the app comes from. */
    public static void openMoreApps(Context context, String storeName, String packageName) {
        if (SAMSUNG_STORE.equals(storeName)) {
            open(context, "samsungapps://SellerDetail/" + packageName);
        } else if (HUAWEI_STORE.equals(storeName)) {
            open(context, "appmarket://search?q=" + packageName);
        } else {
            open(context, "market://search?q=pub:" + context.getString(common.R.string.developer_name));
        }
    }

    /** The app's page in its store, in the browser. */
    public static void openWebPage(Context context, String storeName, String packageName) {
        if (SAMSUNG_STORE.equals(storeName)) {
            open(context, "https://galaxystore.samsung.com/detail/" + packageName);
        } else if (HUAWEI_STORE.equals(storeName)) {
            open(context, "https://appgallery.huawei.com/app/" + packageName);
        } else {
            open(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openFollowLink(Context context, String account) {
        open(context, "https://www.instagram.com/" + account);
    }

    /** The seller's page in the Samsung store. */
    public static void openSamsungApps(Context context, String sellerName) {
        open(context, "samsungapps://SellerDetail/" + sellerName);
    }

    private static void open(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
