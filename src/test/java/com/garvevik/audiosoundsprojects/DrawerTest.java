/*
 * Drives the launcher screen's navigation drawer under Robolectric and follows each item to what
 * it starts. The items lead to the psalm and verse of the day screens, a random track in the
 * player, store and social links, the about alert and the paywall. Premium state is fed in through
 * the purchase and restore callbacks and through the billing listener. Dates are fixed by setting
 * the activity's calendar before setup, so the day-based picks are predictable. Started intents
 * are read from a queue, so each assertion takes the next one in order.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import store.PremiumChecker;

public class DrawerTest extends AppTest {

    /**
     * The menu lives in the NavigationView, so items can be triggered without opening the drawer.
     */
    private Menu drawer(AbstractMainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void choose(AbstractMainActivity activity, int item) {
        // performIdentifierAction runs the item's action as a tap would; flags 0 asks for no extra
        // behaviour.
        drawer(activity).performIdentifierAction(item, 0);
    }

    /**
     * Chooses an item that must open a view link and returns that link, failing if the started
     * intent is not ACTION_VIEW.
     */
    private Uri opened(AbstractMainActivity activity, int item) {
        choose(activity, item);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void psalmOfTheDayPlaysSharesAndShowsItsText() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class);
        // The calendar is set on the not yet created activity, so the date is in place before
        // setup runs the day's pick.
        controller.get().calendar.set(2026, Calendar.FEBRUARY, 14);
        ContentActivity books = started(controller);
        choose(books, R.id.nav_psalm_of_the_day);
        // Day 45 of the year over 20 books: psalm 5, sent as index 4 of pack 19.
        PsalmOfTheDayActivity psalm = follow(PsalmOfTheDayActivity.class);
        assertEquals("Chapter 5", ((TextView) psalm.findViewById(R.id.duaName)).getText().toString());

        psalm.findViewById(R.id.pl).performClick();
        // assertPlayed compares this remote link with the last data source the media shadow
        // recorded.
        assertPlayed("http://localhost:8080/audio/19/5.mp3");
        // Idling the main looper lets pending player callbacks run before isPlaying is read.
        idle(100);
        assertTrue(psalm.playerService.isPlaying());
        // A second click on the same button toggles playback off.
        psalm.findViewById(R.id.pl).performClick();
        assertFalse(psalm.playerService.isPlaying());

        psalm.shareToFriend(null);
        // The share goes through a chooser, so the send Intent with the text sits under
        // EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chapter 5. Psalms 5 1 Verse 1. 2 Verse 2."));

        psalm.showText(null);
        assertEquals(View.VISIBLE, psalm.webView.getVisibility());
        // The page follows the same pack and chapter numbering as the audio link: pack19 and t5.
        assertEquals("file:///android_asset/bible/pack19/t5.html", shadowOf(psalm.webView).getLastLoadedUrl());
        // The first back press only hides the text and brings back the main content; the second
        // one finishes the screen.
        psalm.onBackPressed();
        assertEquals(View.GONE, psalm.webView.getVisibility());
        assertEquals(View.VISIBLE, psalm.findViewById(R.id.mainContent).getVisibility());
        psalm.onBackPressed();
        assertTrue(psalm.isFinishing());
    }

    @Test
    public void lastDayOfTheCycleOpensTheLastPsalm() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class);
        // Day 20 divides evenly by the 20 books, where a plain remainder would give 0; the last
        // psalm, position 19, is expected instead.
        controller.get().calendar.set(2026, Calendar.JANUARY, 20);
        choose(started(controller), R.id.nav_psalm_of_the_day);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(19, intent.getIntExtra(AbstractMainActivity.positionPackSoundNumberKey, -1));
        assertEquals(18, intent.getIntExtra(AbstractMainActivity.packSoundNumberKey, -1));
    }

    @Test
    public void verseOfTheDayShowsTheVersePickedAtStartAndSharesItsPicture() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class);
        controller.get().calendar.set(2026, Calendar.MARCH, 3);
        choose(started(controller), R.id.nav_verse);
        VerseOfTheDayActivity verse = follow(VerseOfTheDayActivity.class);
        // Day 3: the verse with id 3, not 30 or 31, whose ids begin alike.
        assertEquals("Verse 3.", ((TextView) verse.findViewById(R.id.verse_text)).getText().toString());
        String source = ((TextView) verse.findViewById(R.id.verse_title_text)).getText().toString();
        assertTrue(source, source.endsWith(":3"));

        // The host's part: the media store takes the pictures.
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        // Inserted rows get ids 1 and then 2, so the saved picture goes to media/1 and the shared
        // one to media/2, where the registered streams catch the bytes.
        media.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        media.registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
        media.registerOutputStream(Uri.parse("content://media/external/images/media/2"), shared);
        verse.savePicture(null);
        // Saving asks for confirmation first; only the positive button triggers the write.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved.size() > 0);
        verse.shareToFriend(null);
        assertTrue(shared.size() > 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/external/images/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The expected text is the stored verse, its source in parentheses, then the default
        // store's message and the package name.
        assertEquals("Verse 3. (" + source + ")\n\nListen in the app: https://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        verse.showText(null);
        // The chapter is random: the page is the one stored with the verse.
        String page = shadowOf(verse.webView).getLastLoadedUrl();
        assertTrue(page, page.matches("file:///android_asset/bible/pack\\d+/t\\d+.html"));
        // verseUrlKey holds the page stored with the verse at startup, and showText must load
        // exactly that page.
        assertEquals(prefs.getString(AbstractMainActivity.verseUrlKey, ""), page);
        verse.onBackPressed();
        // On this screen back leaves the text INVISIBLE, unlike GONE on the psalm screen.
        assertEquals(View.INVISIBLE, verse.webView.getVisibility());
    }

    @Test
    public void verseIsPickedOncePerDay() {
        Calendar today = Calendar.getInstance();
        // The stored date is year-dayOfYear; matching today's value makes startup keep the stored
        // verse instead of picking a new one.
        prefs.edit().putString(AbstractMainActivity.dateOfVerseCreationKey,
                today.get(Calendar.YEAR) + "-" + today.get(Calendar.DAY_OF_YEAR))
                .putString(AbstractMainActivity.verseOfTheDayKey, "kept").apply();
        launch();
        assertEquals("kept", prefs.getString(AbstractMainActivity.verseOfTheDayKey, ""));
    }

    @Test
    public void randomSoundOpensAndPlaysAPackTrack() {
        // The random item opens the player, which is expected to be playing and showing its text
        // page at once.
        choose(launch(), R.id.nav_random);
        PlayerActivity player = follow(PlayerActivity.class);
        assertTrue(player.playerService.isPlaying());
        assertEquals(View.VISIBLE, player.webView.getVisibility());
        // The title must be the book name at the pack index the player chose.
        assertEquals(app.getResources().getStringArray(R.array.mp3_books)[player.packIndex], player.getTitle().toString());
    }

    @Test
    public void linksAndItemsOpenTheirPages() {
        ContentActivity books = launch();
        // The first day marks the other apps as ads.
        assertTrue(drawer(books).findItem(R.id.nav_apps_1).getTitle().toString().startsWith("[ad] "));
        // Each store link takes the default branch, since this build's store name is google, as
        // the about test shows.
        assertEquals(Uri.parse("market://details?id=com.garvevik.beatitudes"), opened(books, R.id.nav_more_beatitudes));
        assertEquals(Uri.parse("market://details?id=com.garvevik.bibleclassic"), opened(books, R.id.nav_more_bible_classic));
        assertEquals(Uri.parse("market://details?id=com.garvevik.memorygame"), opened(books, R.id.nav_apps_2));
        assertEquals(Uri.parse("market://search?q=pub:Garvevik"), opened(books, R.id.nav_more_apps));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                opened(books, R.id.nav_web));
        assertEquals(Uri.parse("https://www.instagram.com/garvevik"), opened(books, R.id.nav_follow));
        assertEquals(Uri.parse("samsungapps://SellerDetail/audiosoundsprojects"), opened(books, R.id.nav_more_samsung_apps));

        choose(books, R.id.nav_books);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        // The books item restarts the launcher with CLEAR_TOP, so screens above it are dropped
        // rather than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Moving the first launch two days back ends the first-day ad marking, so a fresh launch
        // shows the plain title.
        prefs.edit().putLong(AbstractMainActivity.firstLaunchDateKey, System.currentTimeMillis() - 2 * 86_400_000L).apply();
        assertEquals("Beatitudes", drawer(launch()).findItem(R.id.nav_apps_1).getTitle().toString());
    }

    @Test
    public void aboutTellsTheBuildAndTheStore() {
        choose(launch(), R.id.nav_about);
        String message = shadowOf(latestAlert()).getMessage().toString();
        assertTrue(message, message.contains("Version: 1.0\n"));
        // The about message reports the store name, the package id and the premium state, in that
        // order.
        assertTrue(message, message.contains("Store name: google\nPackage id: " + app.getPackageName() + "\nIs premium: false"));
    }

    @Test
    public void paywallOffersThePlansRestoresAndCloses() {
        ContentActivity books = launch();
        choose(books, R.id.nav_ads);
        PaywallDialog paywall = (PaywallDialog) latestDialog();
        assertTrue(paywall.isShowing());
        assertTrue(((RadioButton) paywall.findViewById(R.id.radio_annual)).isChecked());
        String[] features = ((TextView) paywall.findViewById(R.id.txt_premium_description)).getText().toString().split("\n");
        // One line per feature, each starting with a check mark.
        assertEquals(4, features.length);
        assertEquals("✓ No favorites limit", features[0]);
        // Offline, the store has no offerings: a purchase click does nothing.
        paywall.findViewById(R.id.btn_purchase).performClick();
        assertTrue(paywall.isShowing());

        paywall.findViewById(R.id.btn_restore).performClick();
        assertEquals("Your purchases are being restored.", shadowOf(latestAlert()).getMessage().toString());
        latestAlert().dismiss();
        paywall.findViewById(R.id.btn_close).performClick();
        assertFalse(paywall.isShowing());

        // The toolbar's ads item opens the same paywall as the drawer item.
        shadowOf(books).clickMenuItem(R.id.menu_ads);
        assertTrue(latestDialog() instanceof PaywallDialog);
    }

    @Test
    public void premiumFromAPurchaseIsSavedAndHidesTheAds() throws Exception {
        ContentActivity books = launch();
        choose(books, R.id.nav_ads);
        PaywallDialog paywall = (PaywallDialog) latestDialog();
        // The purchase callback is driven by hand with an active premium entitlement; it must
        // close the paywall and set both premium flags.
        new PurchaseHandler(paywall, books).onCompleted(null, customerWithPremium(true));
        assertFalse(paywall.isShowing());
        assertTrue(prefs.getBoolean("premiumForever", false));
        assertTrue(prefs.getBoolean("premiumSubscription", false));
        // A banner already on screen is hidden, while a launch with premium never creates one,
        // hence null below.
        assertEquals(View.INVISIBLE, books.bannerView.getVisibility());

        ContentActivity again = launch();
        assertEquals(20, again.listView.getAdapter().getCount());
        assertEquals(null, again.bannerView);
        // With premium the drawer's ads item is hidden, so the paywall cannot be reached from
        // there.
        assertFalse(drawer(again).findItem(R.id.nav_ads).isVisible());

        // A lapsed entitlement clears both flags.
        new RestoreCallback(null, again).onReceived(customerWithPremium(false));
        assertFalse(prefs.getBoolean("premiumForever", true));
        assertFalse(prefs.getBoolean("premiumSubscription", true));
    }

    @Test
    public void premiumIsWhatTheBillingLibraryLastReported() throws Exception {
        ContentActivity books = launch();
        // No customer info has arrived yet, so PremiumChecker reports nothing owned.
        assertFalse(PremiumChecker.isPurchased("premium"));
        // The first isPurchased call registered PremiumChecker as the shared instance's listener,
        // so info delivered through that listener replaces its cached state.
        Purchases.getSharedInstance().getUpdatedCustomerInfoListener().onReceived(customerWithPremium(true));
        assertTrue(PremiumChecker.isPurchased("premium"));
        choose(books, R.id.nav_about);
        assertTrue(shadowOf(latestAlert()).getMessage().toString().endsWith("Is premium: true"));
        Purchases.getSharedInstance().getUpdatedCustomerInfoListener().onReceived(customerWithPremium(false));
        // remove_ads is the entitlement's product id; with the entitlement inactive it is not
        // among the active ones, and the check fails.
        assertFalse(PremiumChecker.isPremium("remove_ads"));
    }
}
