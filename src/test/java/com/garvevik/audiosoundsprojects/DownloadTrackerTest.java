/*
 * Exercises download.DownloadTracker against Robolectric's DownloadManager shadow. The queued
 * request's id maps to the file name, and its URL joins the tracks link with the folder and file.
 * Its destination is the pack-numbered name in the music folder, which the existence and deletion
 * checks then read.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import download.DownloadTracker;

/** The quran flavour's single-track downloads, which the bible flavour's rows do not offer. */
public class DownloadTrackerTest extends AppTest {

    @Test
    public void trackDownloadIsSavedWhereThePlayerLooksAndRemoved() throws Exception {
        DownloadTracker tracker = new DownloadTracker(app);
        assertFalse(tracker.isDownloaded(2, "005.mp3"));
        tracker.startDownload(2, "Leviticus", "005.mp3");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        // The id is read from the shadow's recorded requests so it can be matched against the
        // tracker's map.
        long id = PackListTest.lastRequestId(downloads);
        assertEquals("005.mp3", tracker.activeDownloads.get(id));
        ShadowDownloadManager.ShadowRequest request = shadow(downloads.getRequest(id));
        // Only the folder name passes through Uri.encode; the file name is appended as it stands.
        assertEquals("http://localhost:8080/tracks/Leviticus/005.mp3", request.getUri().toString());

        // The host's part: the DownloadManager writes the file where it was asked to.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "pack3s005.mp3");
        // Pack index 2 becomes pack3 in the name: "pack" + (2 + 1) + "s" + "005.mp3".
        assertEquals(file.getPath(), request.getDestination().getPath());
        // The shadow writes no file, so the test creates it itself to mark the download as
        // finished.
        file.createNewFile();
        assertTrue(tracker.isDownloaded(2, "005.mp3"));
        tracker.deleteDownload(2, "005.mp3");
        assertFalse(file.exists());
    }
}
