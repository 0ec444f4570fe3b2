/*
 * Robolectric tests for ContentActivity, the pack list screen. They cover the rows the list shows
 * with and without native ad rows, and the mapping between list positions and pack indexes. They
 * also cover the rate and remove-ads dialogs, which depend on launch counters and the first-launch
 * date in preferences. The remaining tests follow the tap-to-player path through the interstitial,
 * and the download, unzip and delete cycle of a pack under the app's Music folder.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackListTest extends AppTest {

    @Test
    public void startShowsThePackListWithAdRowsAndPicksTheDailyVerse() {
        ContentActivity activity = launch();

        assertEquals("Audio Bible", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.paragraphs);
        // 20 packs plus 3 ad rows, with the first ad at row 3.
        assertEquals(20 + 3, list.getAdapter().getCount());
        assertEquals("Genesis", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Test Ad 1", ((TextView) row(list, 3).findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_container_linear_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.bannerView.getVisibility());

        // The verse of the day is chosen by day of month: on day N the stored verse is "Verse N."
        // and its source ends in ":N".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals("Verse " + day + ".", prefs.getString(AbstractMainActivity.verseOfTheDayKey, ""));
        assertTrue(prefs.getString(AbstractMainActivity.verseSourceKey, "").endsWith(":" + day));
    }

    @Test
    public void adRowsMapToPacksBeforeAndAfterTheAdsLoad() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        ContentActivity activity = controller.get();
        PackListActivity.PackAdapter adapter = (PackListActivity.PackAdapter) activity.adapter;
        // No ads loaded yet: rows are packs.
        assertEquals(20, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(5, activity.adjustForAds(5));
        assertEquals(5, activity.toListPosition(5));

        // Once ads have loaded, rows 3, 8 and 13 are ads, giving 23 rows. adjustForAds subtracts
        // the ads above a row. Row 4 has one ad above it and maps to pack 3. Row 14 has three ads
        // above it and maps to pack 11. Row 22 maps to pack 19, the last pack.
        idle(1500);
        assertEquals(23, adapter.getCount());
        for (int position = 0; position < adapter.getCount(); position++) {
            boolean ad = position == 3 || position == 8 || position == 13;
            assertEquals("row " + position, ad ? 1 : 0, adapter.getItemViewType(position));
        }
        assertEquals(3, activity.adjustForAds(4));
        assertEquals(11, activity.adjustForAds(14));
        assertEquals(19, activity.adjustForAds(22));
        // The round trip must return every pack index 0 to 19 unchanged, so the two mappings stay
        // inverse to each other.
        for (int pack = 0; pack < 20; pack++) {
            assertEquals(pack, activity.adjustForAds(activity.toListPosition(pack)));
        }
    }

    @Test
    public void rateDialogOnTheControlLaunchAndNoPutsItOffThirtyLaunches() {
        // Launch number 6 is the one that shows the rate dialog. Answering no moves the next
        // control launch to 36, thirty past 6, while the launch counter itself only rises to 7.
        prefs.edit().putInt(AbstractMainActivity.launchNumberKey, 6).apply();
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();

        assertTrue(latestAlert().isShowing());
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        controller.pause().stop().destroy();
        assertEquals(36, prefs.getInt(AbstractMainActivity.controlLaunchNumberKey, 0));
        assertEquals(7, prefs.getInt(AbstractMainActivity.launchNumberKey, 0));
    }

    @Test
    public void removeAdsSuggestionOnlyAfterMoreThanTheSetDays() {
        long day = 24 * 60 * 60 * 1000L;
        // A first launch 3 days and one second ago shows no dialog, but 4 days and one second ago
        // does. The suggestion appears only past a threshold between those two spans.
        prefs.edit().putLong(AbstractMainActivity.firstLaunchDateKey, System.currentTimeMillis() - 3 * day - 1000).apply();
        Robolectric.buildActivity(ContentActivity.class).setup();
        assertEquals(null, latestDialog());

        prefs.edit().putLong(AbstractMainActivity.firstLaunchDateKey, System.currentTimeMillis() - 4 * day - 1000).apply();
        Robolectric.buildActivity(ContentActivity.class).setup();
        assertTrue(latestAlert().isShowing());
        // Accepting the suggestion opens the paywall and stores a positive last-suggestion date.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestDialog() instanceof PaywallDialog);
        assertTrue(prefs.getLong(PackListActivity.lastSuggestionDateKey, -1) > 0);
    }

    @Test
    public void tapOnAPackShowsTheInterstitialThenOpensThePlayer() {
        ContentActivity activity = launch();
        ListView list = activity.findViewById(R.id.paragraphs);

        // Row 4 is pack 3 because of the ad at row 3. No activity is started at the tap itself.
        // The player opens only after idle time has passed, once the interstitial step is done.
        list.performItemClick(row(list, 4), 4, 4);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        idle(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra(AbstractMainActivity.packSoundNumberKey, -1));

        PlayerActivity player = start(PlayerActivity.class, intent);
        // Pack 3 shows as Numbers, and its first text page is pack4/t1.html, one-based.
        assertEquals("Numbers", player.getTitle().toString());
        assertEquals("Numbers-Chapter 1", ((TextView) player.findViewById(R.id.verse)).getText().toString());
        assertEquals("file:///android_asset/bible/pack4/t1.html", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensThePlayer() throws Exception {
        ContentActivity activity = launch();
        // packIndex is set directly because no row is tapped here. It is the pack the player must
        // open with once the ad fails.
        activity.packIndex = 3;
        // The host's part: the ads SDK reports that the loaded interstitial could not be shown.
        Field callback = InterstitialAd.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((FullScreenContentCallback) callback.get(activity.interstitialAd))
                .onAdFailedToShowFullScreenContent(new AdError("not shown"));

        // A failure to show clears interstitialAd and still starts the player for pack 3.
        assertEquals(null, activity.interstitialAd);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra(AbstractMainActivity.packSoundNumberKey, -1));
    }

    @Test
    public void packDownloadUnzipsIntoTheMusicFolderAndDeleteRemovesIt() throws Exception {
        ContentActivity activity = launch();
        ListView list = activity.findViewById(R.id.paragraphs);
        View genesis = row(list, 0);
        ImageView icon = genesis.findViewById(R.id.download_icon);
        // A pack with no downloaded folder shows the download icon. After a completed download the
        // same view shows the delete icon.
        assertEquals(R.drawable.ic_file_download_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        assertEquals(View.VISIBLE, genesis.findViewById(R.id.pb).getVisibility());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        long id = lastRequestId(downloads);
        ShadowDownloadManager.ShadowRequest request = shadow(downloads.getRequest(id));
        // Pack 0 is fetched as /packs/1.zip. The file name and the unzipped folder "1" both use
        // the one-based pack number.
        assertEquals("http://localhost:8080/packs/1.zip", request.getUri().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pb).getVisibility());

        // The host's part: the DownloadManager writes the zip, then tells of it.
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(music, "1.zip")))) {
            zip.putNextEntry(new ZipEntry("1/1.mp3"));
            zip.write(new byte[] {1, 2, 3});
        }
        // A completion for another download id (99) is ignored, so the zip stays untouched.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        idle(10);
        assertTrue(new File(music, "1.zip").exists());

        // The matching id unzips 1/1.mp3 (all 3 bytes) into the Music folder and then deletes the
        // zip.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(10);
        assertEquals(3, new File(music, "1/1.mp3").length());
        assertFalse(new File(music, "1.zip").exists());
        ImageView delete = row(list, 0).findViewById(R.id.download_icon);
        assertEquals(R.drawable.ic_delete_black_24dp, shadowOf(delete.getDrawable()).getCreatedFromResId());

        delete.performClick();
        // The delete needs confirmation in a dialog. Only after the positive button does the pack
        // folder go away.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(music, "1").exists());
    }

    /**
     * Returns the highest id below 10 that has a request, or -1 if there is none, because the test
     * cannot read the id handed out for the enqueued request directly.
     */
    static long lastRequestId(ShadowDownloadManager downloads) {
        long id = -1;
        for (long candidate = 0; candidate < 10; candidate++) {
            if (downloads.getRequest(candidate) != null) id = candidate;
        }
        return id;
    }
}
