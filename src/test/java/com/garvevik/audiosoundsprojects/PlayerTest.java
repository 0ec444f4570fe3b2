/*
 * Robolectric tests for PlayerActivity and the playerService it binds to. Each test opens the
 * screen through open, which passes a pack index and a track position as intent extras. The tests
 * then drive taps, audio-focus changes, broadcasts, dialogs and the mocked media player, and check
 * what plays, which pack and position the screen shows, and what is stored. The service owns
 * playback and tells the screen when it moves on, so several checks read both the service state
 * and the screen's fields.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class PlayerTest extends AppTest {

    /**
     * Starts the player at a zero-based pack index and track position. The tests below use pack 18
     * as Psalms and pack 19 as the last pack.
     */
    private PlayerActivity open(int pack, int position) {
        return start(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra(AbstractMainActivity.packSoundNumberKey, pack)
                .putExtra(AbstractMainActivity.positionPackSoundNumberKey, position));
    }

    @Test
    public void playPauseStreamsTheTrackAndShowsItsProgress() {
        PlayerActivity player = open(18, 2);
        assertTrue(player.isServiceBound);
        assertEquals("Psalms", player.getTitle().toString());
        assertEquals(20, player.listView.getAdapter().getCount() - 3);

        // Starting track position 2 of pack 18 streams /audio/19/3.mp3, with both numbers
        // one-based. The loading bar stays visible until the player reports it is ready.
        player.shareButton.performClick();
        assertPlayed("http://localhost:8080/audio/19/3.mp3");
        assertEquals(View.VISIBLE, player.loadingBar.getVisibility());
        // Before the player is ready the service answers -1 and 0: the labels show nothing played.
        assertEquals("0:00", player.remainingLabel.getText().toString());
        idle(1600);
        assertTrue(player.playerService.isPlaying());
        assertEquals(View.VISIBLE, player.progressSeekBar.getVisibility());
        assertEquals("1:00", player.elapsedLabel.getText().toString());
        assertEquals("0:01", player.remainingLabel.getText().toString());

        // onStopTrackingTouch is called by hand because setProgress alone does not fire the
        // user-seek path. At least 30 seconds must then be played, and one idle second later the
        // bar reads 51.
        player.progressSeekBar.setProgress(50);
        shadowOf(player.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.progressSeekBar);
        idle(1000);
        assertTrue(player.playerService.getCurrentPosition() >= 30_000);
        assertEquals(51, player.progressSeekBar.getProgress());

        player.shareButton.performClick();
        assertFalse(player.playerService.isPlaying());
    }

    @Test
    public void tappedTrackPlaysAndCompletionMovesOnToTheNextPack() {
        PlayerActivity player = open(19, 0);
        ListView list = player.listView;
        // Tapping row 0 of the last pack streams /audio/20/1.mp3. Sixty-one idle seconds carry
        // playback past that track's end.
        list.performItemClick(row(list, 0), 0, 0);
        assertPlayed("http://localhost:8080/audio/20/1.mp3");

        idle(61_000);
        // Past the last track of the last pack comes the first pack; the screen follows the service.
        assertPlayed("http://localhost:8080/audio/1/1.mp3");
        assertEquals(0, player.packIndex);
        assertEquals("Genesis", player.getTitle().toString());
    }

    @Test
    public void nextAndPreviousWrapAcrossPacks() {
        PlayerActivity player = open(19, 0);
        // Next from pack 19 wraps to pack 0, position 0. Previous from there wraps back to pack
        // 19.
        player.nextSound(null);
        assertEquals(0, player.packIndex);
        assertEquals(0, player.positionInList);
        player.previousSound(null);
        assertEquals(19, player.packIndex);

        player = open(17, 0);
        player.shareButton.performClick();
        idle(100);
        // While playing, next from pack 17 lands on pack 18's first track, /audio/19/1.mp3, and
        // updates the title. Two nexts from pack 17 end at position 1 of pack 18.
        player.nextSound(null);
        assertEquals(18, player.packIndex);
        assertEquals("Psalms", player.getTitle().toString());
        assertPlayed("http://localhost:8080/audio/19/1.mp3");
        player.previousSound(null);
        assertEquals(17, player.packIndex);
        player.nextSound(null);
        player.nextSound(null);
        assertEquals(1, player.positionInList);
    }

    @Test
    public void downloadedPackPlaysFromItsFolder() throws Exception {
        // A file at Music/1/1.mp3 marks pack 0 as downloaded, so its first track plays from that
        // path instead of the server.
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "1");
        folder.mkdirs();
        new File(folder, "1.mp3").createNewFile();
        PlayerActivity player = open(0, 0);
        player.shareButton.performClick();
        assertPlayed(new File(folder, "1.mp3").getPath());
    }

    @Test
    public void focusLossAndUnpluggedHeadphonesPause() {
        PlayerActivity player = open(18, 0);
        player.shareButton.performClick();
        idle(100);
        // A transient focus loss, a permanent loss and the becoming-noisy broadcast each pause
        // playback. Playback is restarted before each check so that every pause is tested from a
        // playing state.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.playerService.isPlaying());

        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        player.shareButton.performClick();
        idle(100);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.playerService.isPlaying());

        player.shareButton.performClick();
        idle(100);
        player.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        assertFalse(player.playerService.isPlaying());
    }

    @Test
    public void textPageTogglesAndBackReturnsToTheList() {
        PlayerActivity player = open(18, 4);
        // Position 4 of pack 18 loads pack19/t5.html. The list is only made INVISIBLE under the
        // page, while back makes the page GONE.
        player.showText(null);
        assertEquals(View.VISIBLE, player.webView.getVisibility());
        assertEquals(View.INVISIBLE, player.listView.getVisibility());
        assertEquals("file:///android_asset/bible/pack19/t5.html", shadowOf(player.webView).getLastLoadedUrl());
        player.onBackPressed();
        assertEquals(View.GONE, player.webView.getVisibility());
        assertEquals(View.VISIBLE, player.listView.getVisibility());

        // The browser icon on row 1 opens that row's page, t2.html, whatever position is current.
        row(player.listView, 1).findViewById(R.id.ivBrowser).performClick();
        assertEquals("file:///android_asset/bible/pack19/t2.html", shadowOf(player.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.webView.getVisibility());
    }

    @Test
    public void shareSendsTheTrackWithTheStoreLink() {
        PlayerActivity player = open(18, 0);
        View trackRow = row(player.listView, 0);
        assertEquals("Chapter 1", ((TextView) trackRow.findViewById(R.id.lblListItem)).getText().toString());
        trackRow.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text joins the track title, ". Text", and
        // a store link built from the app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Psalms-Chapter 1. Text \n\nListen in the app: https://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoritesToggleAndTheSixthAsksForPremium() throws Exception {
        // One favorite from another pack is seeded, so the count below spans packs. Toggling row 1
        // adds pack18s1 and then removes it again.
        prefs.edit().putStringSet("favorites", new HashSet<>(Collections.singleton("pack0s0"))).apply();
        PlayerActivity player = open(18, 0);
        row(player.listView, 1).findViewById(R.id.ivFavorite).performClick();
        assertEquals(new HashSet<>(Arrays.asList("pack0s0", "pack18s1")), favoritesOnDisk());
        row(player.listView, 1).findViewById(R.id.ivFavorite).performClick();
        assertEquals(Collections.singleton("pack0s0"), favoritesOnDisk());

        for (int row : new int[] {0, 1, 2, 4}) {
            row(player.listView, row).findViewById(R.id.ivFavorite).performClick();
        }
        assertEquals(5, prefs.getStringSet("favorites", null).size());
        // Five favorites is the limit here. The sixth tap leaves the stored set at five and opens
        // a dialog whose positive button leads to the paywall.
        row(player.listView, 6).findViewById(R.id.ivFavorite).performClick();
        assertEquals(5, prefs.getStringSet("favorites", null).size());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestDialog() instanceof PaywallDialog);
    }

    @Test
    public void sleepTimerIsForPremiumCountsDownAndClosesTheScreen() throws Exception {
        PlayerActivity player = open(18, 0);
        player.showTimerDialog(null);
        assertEquals("The sleep timer comes with premium.", shadowOf(latestAlert()).getMessage().toString());

        // Feeding a premium customer to RestoreCallback stores premiumForever, which unlocks the
        // timer picker.
        new RestoreCallback(null, player).onReceived(customerWithPremium(true));
        assertTrue(prefs.getBoolean("premiumForever", false));
        player.showTimerDialog(null);
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // A one-minute timer shows 00:00:59 in the title after one second of idle time.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("Sleep timer  00:00:59", player.getTitle().toString());

        player.showTimerDialog(null);
        ((TimePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("Audio Bible", player.getTitle().toString());
        idle(61_000);
        assertFalse(player.isFinishing());

        // With a track playing, a one-minute timer both pauses playback and finishes the activity
        // when it runs out.
        player.shareButton.performClick();
        player.showTimerDialog(null);
        picker = (TimePickerDialog) latestDialog();
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(61_000);
        assertFalse(player.playerService.isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void serviceBroadcastsMoveTheSelectionAndUnknownTracksAreIgnored() {
        PlayerActivity player = open(18, 0);
        Intent update = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        // Pack 99 is outside the 20 packs and is ignored, while pack 2 switches the screen to
        // Leviticus.
        player.sendBroadcast(new Intent(update).putExtra(AbstractMainActivity.wallpaperPackKey, 99)
                .putExtra(AbstractMainActivity.wallpaperPositionKey, 0));
        idle(10);
        assertEquals(18, player.packIndex);
        player.sendBroadcast(new Intent(update).putExtra(AbstractMainActivity.wallpaperPackKey, 2)
                .putExtra(AbstractMainActivity.wallpaperPositionKey, 0));
        idle(10);
        assertEquals(2, player.packIndex);
        assertEquals("Leviticus", player.getTitle().toString());
    }

    @Test
    public void aLinkThePlayerRefusesPlaysNothingAndAnotherTrackStillPlays() throws Exception {
        // The media player throws IOException when given this URL. Playback must not start, and
        // the next tapped track must still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("http://localhost:8080/audio/19/1.mp3")),
                new IOException("refused"));
        PlayerActivity player = open(18, 0);
        player.shareButton.performClick();
        idle(100);
        assertFalse(player.playerService.isPlaying());

        player.listView.performItemClick(row(player.listView, 1), 1, 1);
        assertPlayed("http://localhost:8080/audio/19/2.mp3");
    }

    @Test
    public void afterAStreamErrorPlayLoadsTheTrackAgain() {
        // Every load is recorded, and each track is 60 seconds long with a server-died error at
        // its first second. After the error the next play must load the track again, so two
        // sources are recorded, and then it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            dataSources.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60_000, 0);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            return info;
        });
        PlayerActivity player = open(18, 0);
        player.shareButton.performClick();
        idle(2000);
        assertFalse(player.playerService.isPlaying());

        player.shareButton.performClick();
        assertEquals(2, dataSources.size());
        idle(100);
        assertTrue(player.playerService.isPlaying());
    }

    @Test
    public void withoutANetworkNothingStreamsAndTheUserIsTold() throws Exception {
        // With no active network, play loads nothing and shows the "No internet" toast.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PlayerActivity player = open(18, 0);
        player.shareButton.performClick();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertTrue(dataSources.isEmpty());

        // Favorites stream without asking first; the online check then tells the user.
        ShadowToast.reset();
        player.playerService.playTracks(0, new String[] {"pack1s0"});
        // Waits for the toast by alternating 10 ms sleeps with idle time, and gives up after 200
        // rounds.
        for (int wait = 0; wait < 200 && ShadowToast.getTextOfLatestToast() == null; wait++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }
}
