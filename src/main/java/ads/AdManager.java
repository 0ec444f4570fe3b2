package ads;

import android.app.Application;

/**
 * Made by the application for a user who is not premium.
 */
public class AdManager {
    private final Application application;

    public AdManager(Application application) {
        this.application = application;
    }
}
