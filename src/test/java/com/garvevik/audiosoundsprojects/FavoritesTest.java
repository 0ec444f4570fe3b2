/*
 * Robolectric tests for the favorites screen: each test seeds a "favorites" string set in the
 * shared preferences, opens FavoritesActivity, and then checks the rows it lists, what playback
 * does, how the highlight follows the service, and what removal writes back. Keys such as
 * "pack18s3" pair a zero-based pack index with a zero-based track index. Row labels and audio URLs
 * turn both numbers into one-based chapters and folders.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class FavoritesTest extends AppTest {

    /**
     * Reads the label of one favorites row, so the order checks compare rendered text, not adapter
     * data.
     */
    private String text(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_items_favorites)).getText().toString();
    }

    /**
     * A row counts as current only when its background is a ColorDrawable in exactly the favorite
     * selector color. Any other background type fails the cast and so fails the test.
     */
    private boolean highlighted(ListView list, int position) {
        return ((ColorDrawable) row(list, position).getBackground()).getColor() == app.getColor(R.color.list_style_selector_favorite);
    }

    @Test
    public void favoritesAreSortedByPackThenTrackAndPlayThroughInOrder() {
        prefs.edit().putStringSet("favorites",
                new HashSet<>(Arrays.asList("pack18s12", "pack18s3", "pack2s0", "pack10s0"))).apply();
        ContentActivity books = launch();
        books.findViewById(R.id.nav_view);
        ((com.google.android.material.navigation.NavigationView) books.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        FavoritesActivity favorites = follow(FavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.listFavorites);

        // The expected order proves the sort is numeric on both indexes. A plain string sort would
        // put "pack10" before "pack2" and "s12" before "s3". Instead pack 2 (Leviticus) comes
        // before pack 10 (1 Kings), and Psalms 4 (s3) comes before Psalms 13 (s12).
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Leviticus-Chapter 1", text(list, 0));
        assertEquals("1 Kings-Chapter 1", text(list, 1));
        assertEquals("Psalms-Chapter 4", text(list, 2));
        assertEquals("Psalms-Chapter 13", text(list, 3));

        // Tapping row 2 (pack18s3) streams /audio/19/4.mp3, with pack and track both shifted up by
        // one, and makes pack 18 the screen's current pack.
        list.performItemClick(row(list, 2), 2, 2);
        assertPlayed("http://localhost:8080/audio/19/4.mp3");
        assertEquals(18, favorites.packIndex);
        idle(100);
        // The service plays on through the list and tells the screen, which moves its highlight.
        idle(60_000);
        assertPlayed("http://localhost:8080/audio/19/13.mp3");
        assertEquals(true, highlighted(list, 3));

        // Next from the last row wraps to row 0 (Leviticus, /audio/3/1.mp3). Previous from row 0
        // wraps back to the last row.
        favorites.nextSound(null);
        assertPlayed("http://localhost:8080/audio/3/1.mp3");
        idle(100);
        favorites.previousSound(null);
        assertPlayed("http://localhost:8080/audio/19/13.mp3");
    }

    @Test
    public void updatesOutsideTheListAreIgnoredAndRemovingTheLastShowsTheEmptyMessage() throws Exception {
        prefs.edit().putStringSet("favorites", new HashSet<>(Arrays.asList("pack0s0", "pack1s0"))).apply();
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class);
        FavoritesActivity favorites = started(screen);
        ListView list = favorites.findViewById(R.id.listFavorites);
        // Position 5 lies outside the two rows, so the highlight stays on row 0. Position 1 is in
        // range and moves it.
        Intent update = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        favorites.sendBroadcast(new Intent(update).putExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, 5));
        idle(10);
        assertEquals(true, highlighted(list, 0));
        favorites.sendBroadcast(new Intent(update).putExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, 1));
        idle(10);
        assertEquals(true, highlighted(list, 1));

        // The info icon for pack1s0 loads the text page pack2/t1.html, which again uses one-based
        // pack and track numbers. Back then shows the list again.
        row(list, 1).findViewById(R.id.infoTrack).performClick();
        assertEquals("file:///android_asset/bible/pack2/t1.html", shadowOf(favorites.webView).getLastLoadedUrl());
        favorites.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Removing a row before the current one keeps the current favorite current.
        row(list, 0).findViewById(R.id.komentaryImage).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Exodus-Chapter 1", text(list, 0));
        assertEquals(true, highlighted(list, 0));
        assertEquals(Collections.singleton("pack1s0"), favoritesOnDisk());
        assertEquals(View.GONE, favorites.findViewById(R.id.tv_empty_favorites).getVisibility());
        row(list, 0).findViewById(R.id.komentaryImage).performClick();
        assertEquals(Collections.emptySet(), favoritesOnDisk());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tv_empty_favorites).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.ll_favorites).getVisibility());

        // With nothing left, previous and next are still called and must not throw. Share is
        // refused with a toast instead of acting on a missing row.
        favorites.previousSound(null);
        favorites.nextSound(null);
        favorites.shareButton.performClick();
        assertEquals("Choose a favorite first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The service, asked for an empty list, still builds its notification on a pause.
        favorites.playerService.pausePlayback();

        // Closing the screen ends its progress updates.
        screen.destroy();
        assertEquals(false, favorites.progressHandler.hasCallbacks(favorites.progressRunnable));
    }
}
