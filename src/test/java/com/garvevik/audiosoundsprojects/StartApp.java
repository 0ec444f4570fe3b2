/*
 * Launches the manifest's launcher activity under Robolectric, then prints its class name, its
 * title and each row of its R.id.paragraphs list, marking ad rows. It resolves the launch intent,
 * builds and sets up that activity, runs queued main-looper work, and only then reads the list.
 */
package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its host does: MyApplication, then the manifest's launcher activity, and
 * prints what the screen shows. Run it with the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during the next two seconds, such as the stub ads' load callbacks,
        // so that it has finished before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Screen: " + launcher.getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        ListView list = activity.findViewById(R.id.paragraphs);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Passing a null convertView makes the adapter build a fresh row each time.
            android.view.View view = list.getAdapter().getView(row, null, list);
            TextView title = view.findViewById(R.id.title);
            TextView headline = view.findViewById(R.id.ad_headline);
            // A row without R.id.title is printed as an ad, using its R.id.ad_headline. A row that
            // has neither view throws a NullPointerException.
            System.out.println("  " + row + ": " + (title != null ? title.getText() : "[ad] " + headline.getText()));
        }
    }
}
