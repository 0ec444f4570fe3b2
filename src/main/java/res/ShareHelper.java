package res;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevik.audiosoundsprojects.AbstractMainActivity;

import common.R;
import preferences.PreferencesHelper;
import store.StoreLinks;

/**
 * The text sent with the verse picture.
 */
public class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /** The stored verse of the day with its source, then the app's share message and store link. */
    public String getShareText() {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        String message = context.getString(R.string.share_app_message);
        String appVersion = context.getString(R.string.app_version);
        if (appVersion.equals(StoreLinks.huaweiVersion)) {
            message = context.getString(R.string.huawei_app_message);
        } else if (appVersion.equals(StoreLinks.samsungVersion)) {
            message = context.getString(R.string.samsung_app_message);
        }
        return preferences.getString(AbstractMainActivity.verseOfTheDayKey, "") + " ("
                + preferences.getString(AbstractMainActivity.verseSourceKey, "") + ")\n\n"
                + message + context.getPackageName();
    }
}
