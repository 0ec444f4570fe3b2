package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Runs after an online prepare: checks in the background that the device has a network and, with
 * none, tells the user on the main thread.
 */
public class OnlineTask {
    private final Context context;

    public OnlineTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void execute() {
        new Thread(() -> {
            if (!hasNetwork()) {
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private boolean hasNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
