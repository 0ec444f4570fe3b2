package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The host's part: a device grants the INTERNET permission at install, before the application
 * starts; Robolectric grants none.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
