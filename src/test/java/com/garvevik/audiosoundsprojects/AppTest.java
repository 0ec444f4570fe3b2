package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.OwnershipType;
import com.revenuecat.purchases.PeriodType;
import com.revenuecat.purchases.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** What every test of the app shares: the host's part, and ways to reach the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SharedPreferences prefs;
    /** The media that the players were given, in order. */
    protected final List<DataSource> dataSources = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The host's part: media info for every data source a player is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            dataSources.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
    }

    /** Whether the last player was given this link or file. */
    protected void assertPlayed(String link) {
        org.junit.Assert.assertEquals(DataSource.toDataSource(app, android.net.Uri.parse(link)),
                dataSources.get(dataSources.size() - 1));
    }

    /** The favorites that a restarted app would read: the preferences file, once pending writes are done. */
    @SuppressWarnings("unchecked")
    protected Set<String> favoritesOnDisk() throws Exception {
        android.app.QueuedWork.waitToFinish();
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        try (FileInputStream in = new FileInputStream(file)) {
            return (Set<String>) com.android.internal.util.XmlUtils.readMapXml(in).get("favorites");
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return started(controller);
    }

    /** Runs an activity as the system does: created, started, resumed, and its service bound. */
    protected <T extends Activity> T started(ActivityController<T> controller) {
        controller.setup();
        idle(1500);
        return controller.get();
    }

    protected ContentActivity launch() {
        return start(ContentActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity that the last started intent names, started as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks a button of the latest alert; the alert hands the click on through its handler. */
    protected void clickAlert(int button) {
        latestAlert().getButton(button).performClick();
        idle(10);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected android.app.AlertDialog latestAlert() {
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The customer info that RevenueCat hands over after a purchase of the premium entitlement. */
    protected static CustomerInfo customerWithPremium(boolean active) throws Exception {
        Date now = new Date();
        EntitlementInfo premium = new EntitlementInfo("premium", active, active, PeriodType.NORMAL, now, now,
                null, Store.PLAY_STORE, "remove_ads", null, false, null, null, OwnershipType.PURCHASED,
                new JSONObject());
        return new CustomerInfo(new EntitlementInfos(Collections.singletonMap("premium", premium)),
                Collections.emptyMap(), Collections.emptyMap(), now, 3, now, "user", null, now,
                new JSONObject("{\"subscriber\":{\"subscriptions\":{},\"non_subscriptions\":{}}}"));
    }

    protected static <T> T shadow(Object instance) {
        return Shadow.extract(instance);
    }
}
