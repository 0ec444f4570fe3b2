package util;

import android.content.Context;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public class DeviceChecker {

    /** Whether the device is a test-lab device, which sets the system setting "firebase.test.lab". */
    public static boolean isTestDevice(WeakReference<? extends Context> context) {
        Context c = context.get();
        return c != null
                && "true".equals(Settings.System.getString(c.getContentResolver(), "firebase.test.lab"));
    }
}
