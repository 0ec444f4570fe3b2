/*
 * Base activity for the audio screens: it sets up the toolbar and navigation drawer, binds to
 * SoundPlayerService, and mirrors playback progress into a seek bar and two labels once a second.
 * It also runs a sleep timer picked in a time dialog, loads the current chapter's HTML page into a
 * web view, maps sound indexes to list rows that have native ad rows mixed in, and prompts for a
 * rating when the launch count reaches a stored control number. onCreate must run first: it binds
 * the service and finds every view the other methods use. playerService and isServiceBound are
 * filled only by the connection callback. The timer length and control number are read from
 * SharedPreferences and written back in onDestroy.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import store.PremiumChecker;
import store.StoreLinks;
import utils.CustomTimePickerDialog;
import util.FileNames;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Set;

public abstract class AbstractMainActivity extends AdBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public static names used in this class both as SharedPreferences keys (timer, last position,
     * control launch number) and as Intent extra names (pack, position, random mode).
     */
    public static String dateOfVerseCreationKey = "DATE_OF_VERSE_CREATION";
    public static String verseUrlKey = "VERSE_URL";
    public static String verseSourceKey = "VERSE_SOURCE";
    public static String verseOfTheDayKey = "VERSE_OF_THE_DAY";
    public static String backFromPsalmsKey = "BACK_FROM_PSALMS";
    public static String packSoundNumberKey = "PACK_SOUND_NUMBER";
    public static String positionPackSoundNumberKey = "POSITION_IB_PACK_SOUND_NUMBER";
    public static String randomModeKey = "RANDOM_MODE";
    public static String launchNumberKey = "LAUNCH_NUMBER";
    public static String timerMinuteKey = "TIMER_MINUTE";
    public static String timerHourKey = "TIMER_HOUR";
    public static String wallpaperPositionKey = "WALLPAPER_POSITION";
    public static String wallpaperPackKey = "WALLPAPER_PACK";
    public static String lastPositionKey = "LAST_POSITION";
    public static String lastPackKey = "LAST_PACK";
    public static String firstLaunchDateKey = "FIRST_LAUNCH_DATE";
    public static String controlLaunchNumberKey = "CONTROL_LAUNCH_NUMBER";
    /**
     * Used by only some log calls; others pass the same literal or their own tag directly.
     */
    private static String logTag = "ZDNPLX_MAIN";

    protected TimePickerDialog timePickerDialog;
    protected AbstractMainActivity.SleepTimer sleepTimer;
    protected ImageButton shareButton;
    /**
     * hours and minutes hold the last sleep duration picked, not a clock time. onCreate restores
     * them (defaults 0 and 15), and onDestroy saves them.
     */
    protected int hours;
    protected int minutes;
    protected int seconds;
    protected SoundPlayerService playerService;
    private ImageButton playButton;
    protected WebView webView;
    protected TextView verseText;
    protected SeekBar progressSeekBar;
    protected ProgressBar loadingBar;
    protected TextView remainingLabel;
    protected TextView elapsedLabel;
    protected Set itemSet;
    // Premium
    protected boolean isPremiumForever = false;
    protected boolean isPremiumSubscription = false;
    /**
     * Read from launchNumberKey in onCreate; showRateDialog shows its dialog only when this equals
     * controlCount.
     */
    protected int launchCount = 1;
    /**
     * Captured once when the activity is built, so openPsalmOfTheDay uses the day on which the
     * screen was created, not the day the menu item is tapped.
     */
    protected Calendar calendar = Calendar.getInstance();
    /**
     * Set true only in onServiceConnected, which runs after bindService returns. It is cleared on
     * disconnect and in onDestroy.
     */
    protected boolean isServiceBound = false;

    /**
     * Created during field initialisation on the main thread, so progressRunnable runs on the UI
     * thread and may touch views.
     */
    protected Handler progressHandler = new Handler();

    /**
     * positionInList and packIndex pick the current sound. They feed getDuration, buildPageUrl,
     * refreshContent and the extras passed to other screens.
     */
    protected int positionInList = 0;
    protected int packIndex = 0;
    protected int soundsArrayId = 0;
    protected boolean repeatMode = true;
    protected boolean shuffleMode = false;
    /**
     * Launch number at which the rate dialog appears. showRateDialog reloads it from prefs
     * (default 6), the dialog answers raise it, and onDestroy stores it.
     */
    protected int controlCount = 5;


    /**
     * Receives the asynchronous result of bindService from onCreate. Other methods read
     * playerService only after this callback has run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only because SoundPlayerService returns its LocalBinder; a binder
            // from another process would not have this type.
            SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
            playerService = binder.getService();
            isServiceBound = true;
            Log.d("ZDNPLX_MAIN", "onServiceConnected isBound = " + isServiceBound);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isServiceBound = false;
        }

    };


    /**
     * Negative button of the sleep dialog. It cancels a running timer and restores the play icon
     * and app title; with no timer it does nothing.
     */
    private DialogInterface.OnClickListener stopTimerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                playButton.setBackground(getResources().getDrawable(R.drawable.bg_play));
                setTitle(getString(R.string.app_name));
            }
        }
    };


    /**
     * Called by the sleep dialog's positive button. The picked hour and minute count as a
     * duration: 1 and 30 give 90 minutes, or 5,400,000 ms.
     */
    protected TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    hours = hourOfDay;
                    minutes = minute;
                    timePickerDialog.setTitle(R.string.txtSleepRemaining);
                    long millis = toMillis(hours, minutes);

                    // Any earlier timer is cancelled first so that only one countdown drives the
                    // title and the stop.
                    if (sleepTimer != null)
                        sleepTimer.cancel();

                    // Choosing 00:00 cancels the old timer and starts none, which leaves the play
                    // button icon unchanged.
                    if (millis != 0) {
                        sleepTimer = new AbstractMainActivity.SleepTimer(millis, 1000);
                        sleepTimer.start();
                        playButton.setBackground(getResources().getDrawable(R.drawable.bg_stop));
                    }
                    // Shows the picked duration at once; while a timer runs, its next onTick
                    // overwrites this title with the remaining time.
                    updateTitleTime();
                }
            };


    /**
     * Computed in int and widened on return. The largest dialog value, 23:59, gives 1439 × 60,000
     * = 86,340,000 ms, which fits in int.
     */
    private long toMillis(int hours, int minutes) {
        return (hours * 60 + minutes) * 60 * 1000;
    }


    /**
     * Countdown with a tick every 1000 ms. Each tick writes the remaining time into the title; at
     * zero it stops playback on the connected service and closes this activity.
     */
    public class SleepTimer extends CountDownTimer {

        public SleepTimer(long millsInFuture, long countDownInterval) {
            super(millsInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            playerService.stopPlayback();
            finish();
        }

        @Override
        public void onTick(long millsRemaining) {
            setTitle(getString(R.string.txtSleepRemaining) + "  " + formatRemaining(millsRemaining));
        }
    }


    /**
     * Splits a millisecond count into hh:mm:ss and drops partial seconds. For 3,725,900 ms: 3725
     * s, 1 hour, 125 s left, 2 minutes, 5 seconds, giving "01:02:05".
     */
    private String formatRemaining(long millis) {

        int totalSeconds = (int) (millis / 1000);
        int hours = totalSeconds / 3600;
        totalSeconds -= hours * 3600;
        int minutes = totalSeconds / 60;
        totalSeconds -= minutes * 60;
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(totalSeconds);
    }


    // ----------------------------------------------------------------


    protected String buildPageUrl(int pack, int chapter) {
        // pack and chapter arrive zero-based. With pack_number_delta 0, pack 2 and chapter 4 give
        // ".../pack3/t5.html". The quran flavor ignores the pack and uses only the chapter file.
        int packNumber = pack + 1 + getResources().getInteger(R.integer.pack_number_delta);
        chapter++;
        String url = "file:///android_asset/bible/pack" + packNumber + "/t" + chapter + ".html";
        if (getString(R.string.app_flavor).equalsIgnoreCase("quran")) {
            url = "file:///android_asset/quran/t" + chapter + ".xhtml";
        }
        return url;
    }


    /**
     * Compares the new value with the stored one and reacts only to a change, then stores it. A
     * null isPremium fails on unboxing at the comparison.
     */
    protected void savePremiumStatus(String productId, Boolean isPremium) {
        Log.d(logTag, "savePremiumStatus  " + productId + " = " + isPremium);
        boolean currentStatus = prefs.getBoolean(productId, false);
        if (isPremium != currentStatus) {
            // The rate dialog here still shows only if launchCount equals controlCount.
            showRateDialog();
            refreshAdsOnResume();
        }
        prefs.edit().putBoolean(productId, isPremium).apply();
    }


    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
        }
    };


    /**
     * The runnable is posted again, a second later, at the end even when not bound. Once started,
     * it keeps rescheduling itself on progressHandler until removeCallbacks is called, at the latest
     * in onDestroy.
     */
    public void refreshProgress() {

        if (isServiceBound) {

            // Duration depends on position, pack and both play modes, so it is fetched again on
            // every tick instead of being cached.
            long totalDuration = playerService.getDuration(positionInList, packIndex, repeatMode, shuffleMode);

            long currentPosition = playerService.getCurrentPosition();

            // elapsedLabel receives the total duration and remainingLabel the current position,
            // both formatted by FileNames.millisToTimer.
            elapsedLabel.setText("" + FileNames.millisToTimer(totalDuration));
            remainingLabel.setText("" + FileNames.millisToTimer(currentPosition));

            // The seek bar range is 0 to 100, set in onCreate, so progress is written as a
            // percentage.
            int percentProgress = FileNames.progressPercentage(currentPosition, totalDuration);
            progressSeekBar.setProgress(percentProgress);
        }

        // Each call adds one more posting. A caller that starts the loop must remove pending
        // callbacks first, as onStopTrackingTouch does, or two loops run side by side.
        progressHandler.postDelayed(progressRunnable, 1000);
    }


    /**
     * Swaps the seek bar for the spinner while the service is not ready. It does nothing before
     * the first connection, because playerService is still null then.
     */
    protected void updateLoadingState() {
        if (playerService != null) {
            if (!playerService.isReady()) {
                progressSeekBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                progressSeekBar.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pauses the progress loop during a drag so the tick cannot move the thumb under the finger.
     * It then seeks the service to the released percentage and restarts the loop.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Remove handler, no updating during seek
            progressHandler.removeCallbacks(progressRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Removed again so that the refreshProgress call below starts exactly one loop, even
            // if a posting slipped in after the touch began.
            progressHandler.removeCallbacks(progressRunnable);
            if (isServiceBound) {
                int totalDuration = playerService.getDuration(positionInList, packIndex, repeatMode, shuffleMode);
                // FileNames.progressToTimer converts the 0–100 thumb value back to a time within
                // the total duration; the seek happens only while bound.
                int currentPosition = FileNames.progressToTimer(seekBar.getProgress(), totalDuration);
                playerService.seekTo(currentPosition);
            }
            refreshProgress();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();


    /**
     * Shared entry to the paywall: the ads menu item, the nav_ads item and the OK of
     * showMessageDialog all end here.
     */
    void showInfoDialog() {

        PaywallDialog paywallDialog = new PaywallDialog(this);
        paywallDialog.show();
    }


    public void showRateDialog() {

        // The stored value replaces the field each time, so a bump from a dialog answer survives
        // only after onDestroy has saved it.
        controlCount = prefs.getInt(controlLaunchNumberKey, 6);
        Log.d(logTag, "Launch number = " + launchCount + " Control number = " + controlCount);

        // Exact equality: with nothing saved, the prompt appears on launch 6 only. Answering No
        // moves the target to 36 and cancelling moves it to 26; Yes leaves it unchanged.
        if (launchCount == controlCount) {

            new AlertDialog.Builder(this, R.style.DialogTheme)
                    .setTitle(R.string.txtRateApp)
                    .setMessage(R.string.txtRateNow)
                    .setNegativeButton(android.R.string.no, this::bumpControlByThirty)
                    .setPositiveButton(android.R.string.yes, this::openRateApp)
                    .setOnCancelListener(this::bumpControlByTwenty)
                    .create().show();
        }
    }

    private void bumpControlByThirty(DialogInterface dialog, int which) {
        controlCount = controlCount + 30;
    }

    private void openRateApp(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Store page of this app: market_url followed by the package name.
        intent.setData(Uri.parse(getString(R.string.market_url) + getPackageName()));
        startActivity(intent);
    }

    private void bumpControlByTwenty(DialogInterface dialog) {
        controlCount = controlCount + 20;
    }


    /**
     * One-button message whose OK leads to the paywall through onMessageOk.
     */
    public void showMessageDialog(Context context, String message) {

        new AlertDialog.Builder(context, R.style.DialogTheme)
                .setTitle(R.string.message)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, this::onMessageOk)
                .create().show();
    }

    private void onMessageOk(DialogInterface dialog, int which) {
        showInfoDialog();
    }


    public void openAppByPackage(Context context, String packageName) {

        // FLAG_ACTIVITY_NEW_TASK makes application open in its own task

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Not installed?
        if (launchIntent == null) {
            // Falls back to the store page for the package, built the same way as in openRateApp.
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(getString(R.string.market_url) + packageName));
        }
        // Added to both the launch intent and the store intent. A context that is not an Activity
        // needs this flag to start an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Hidden when ads are off or when the configured store is not the ad provider;
        // onPrepareOptionsMenu repeats this rule.
        if (shouldHideAds() || !getString(R.string.store_name).equals(adProvider)) {
            menu.findItem(R.id.menu_ads).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ads) {
            showInfoDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs before each display of the menu, so a premium change after creation still hides the
     * item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If premium, or for another store, hide ads menu item
        menu.findItem(R.id.menu_ads).setVisible(!shouldHideAds() && getString(R.string.store_name).equals(adProvider));

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        // ID 0 is the sleep-timer picker, a 24-hour dialog that opens on the saved hours and
        // minutes. Any other ID returns null.
        switch (id) {
            case 0:
                timePickerDialog = new CustomTimePickerDialog(this, timePickerListener, hours, minutes, true);
                timePickerDialog.setTitle(R.string.txtSleepRemaining);
                // The dialog is its own positive listener, so the TimePickerDialog click handling
                // fires onTimeSet; the negative button goes to stopTimerListener instead.
                timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                        timePickerDialog);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel), stopTimerListener);
                timePickerDialog.setCanceledOnTouchOutside(true);
                return timePickerDialog;
            default:
                break;
        }
        return dialog;
    }


    /**
     * Syncs the title, verse line, list scroll, web page and list rows with packIndex and
     * positionInList; callers set those two fields first.
     */
    public void refreshContent() {

        // Resolved again each time, because packIndex may have changed since the last call.
        soundsArrayId = getSoundsArrayId(packIndex);
        // Refresh book name
        setTitle(getResources().getStringArray(R.array.mp3_books)[packIndex]);

        // Refresh verse text
        if (positionInList < getResources().getStringArray(soundsArrayId).length) {
            // Guarded by the length check above, so a position beyond the pack's array leaves the
            // old verse text shown.
            verseText.setText(getResources().getStringArray(soundsArrayId)[positionInList]);
        }

        // Refresh content list
        if (toListPosition(positionInList) >= listView.getLastVisiblePosition()
                || toListPosition(positionInList) < listView.getFirstVisiblePosition()) {

            // Current position of item in visible list without items off the screen
            int current = toListPosition(positionInList);
            // Clamped because a negative list position cannot be selected.
            if (current < 0)
                current = 0;

            listView.requestFocusFromTouch();
            listView.setSelection(current);
        }

        // Load html text for bible verses
        String url = buildPageUrl(packIndex, positionInList);
        webView.loadUrl(url);

        // Redraws every visible row so that each reflects the new position.
        listView.invalidateViews();

    }

    /**
     * Inverse of toListPosition: turns a list row back into a sound index. With first_ad_position
     * 3, delta 5 and 2 ads, the zone ends at 3 + 5 × 2 = 13. Row 9 has adCountBefore 1, so 9 − 2 =
     * 7; row 15 gives 13. An ad row maps to the sound before it: row 3 gives 2.
     */
    int adjustForAds(int position) {

        if (position >= getResources().getInteger(R.integer.first_ad_position)) {
            if (position < getResources().getInteger(R.integer.first_ad_position)
                    + getResources().getInteger(R.integer.ad_positions_delta) * nativeAds.size()) {

                position = position - (adCountBefore(position) + 1);
            } else {
                position = position - nativeAds.size();
            }
        }
        return position;
    }

    @Override
    void proceedAfterAd() {

        Log.d("ZDNPLX_ADS", "ContentActivity position = " + packIndex);
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(packSoundNumberKey, packIndex);
        startActivity(intent);
    }


    /**
     * Shows the picked duration; seconds is not set by the picker, so it is whatever the field
     * holds.
     */
    private void updateTitleTime() {
        setTitle(new StringBuilder().append(twoDigits(hours)).append(":").append(twoDigits(minutes))
                .append(":").append(twoDigits(seconds)));
    }

    /**
     * Pads 0–9 with a leading zero and leaves larger values unchanged, so 5 gives "05" and 100
     * gives "100".
     */
    private static String twoDigits(int n) {
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }


    private void openPsalmOfTheDay() {

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Log.d(logTag, "DAY_OF_YEAR = " + dayOfYear);
        // Cycles through the books by day of year, with a remainder of 0 mapped to the last book
        // so the number runs 1 to n. With 150 books: day 151 gives 1, day 300 gives 150, day 45
        // gives 45.
        int psalmNumber = dayOfYear % getResources().getStringArray(R.array.bible_books).length;
        if (psalmNumber == 0)
            psalmNumber = getResources().getStringArray(R.array.bible_books).length;
        Log.d(logTag, "psalmNumber = " + psalmNumber);
        // Stop any other players
        if (isServiceBound) {
            Log.d(logTag, "stop Player Before Psalms Activity");
            // Checks isServiceBound before calling, unlike playRandomSound, which checks only that
            // playerService is non-null.
            playerService.stopPlayback();
        }
        // To back
        Log.d(logTag, "Abstract nav menu pack = " + packIndex + ", positionInList = " + positionInList);
        // The current pack and position are saved before leaving, under lastPositionKey and
        // lastPackKey.
        prefs.edit().putInt(lastPositionKey, positionInList).putInt(lastPackKey, packIndex).apply();
        Intent intent = new Intent(this, PsalmOfTheDayActivity.class);
        // Fixed pack index 18, with the psalm number turned back into a zero-based position.
        intent.putExtra(packSoundNumberKey, 18);
        intent.putExtra(positionPackSoundNumberKey, psalmNumber - 1);
        startActivity(intent);
    }


    private void playRandomSound() {

        prefs.edit().putBoolean(backFromPsalmsKey, false).apply();
        // Stop all other players before any new activity
        if (playerService != null) {
            playerService.stopPlayback();
        }
        // Picks a pack in [0, books) and then a position in that pack's array. nextInt throws
        // IllegalArgumentException if either array is empty.
        int randomPack = new Random().nextInt(getResources().getStringArray(R.array.mp3_books).length);
        int soundArrayId = getSoundsArrayId(randomPack);
        int randomPosition = new Random().nextInt(getResources().getStringArray(soundArrayId).length);
        Log.d("ZDNPLX_MAIN", "RANDOM randomPack = " + randomPack + ", randomPosition = " + randomPosition);
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(packSoundNumberKey, randomPack);
        intent.putExtra(positionPackSoundNumberKey, randomPosition);
        intent.putExtra(randomModeKey, true);
        startActivity(intent);
    }


    /**
     * Visibility rules run in order, and later ones override earlier ones. A different store hides
     * the app links even when the booleans show them, and the Samsung check then shows more_apps
     * again.
     */
    private void updateMenuVisibility() {

        Menu navigationMenu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();

        navigationMenu.findItem(R.id.nav_ads).setVisible(!shouldHideAds());
        navigationMenu.findItem(R.id.nav_apps_2).setVisible(getResources().getBoolean(R.bool.show_other_apps_0));
        navigationMenu.findItem(R.id.nav_apps_1).setVisible(getResources().getBoolean(R.bool.show_other_apps_1));

        // Mark app links as ads during the first day after the first launch
        Calendar calendar = Calendar.getInstance();
        long milliseconds = calendar.getTimeInMillis();
        long firstLaunchDate = prefs.getLong(firstLaunchDateKey, -1);
        long diff = milliseconds - firstLaunchDate;
        // Whole days by integer division: 20 hours after first launch gives 0, so the "[ad] "
        // prefix applies; 30 hours gives 1 and the prefix is dropped. A date never stored reads as
        // −1 and also gets the prefix.
        long days = diff / (1000 * 60 * 60 * 24);

        if (firstLaunchDate == -1 || days < 1) {
            String apps2Title = navigationMenu.findItem(R.id.nav_apps_2).getTitle().toString();
            String apps1Title = navigationMenu.findItem(R.id.nav_apps_1).getTitle().toString();
            navigationMenu.findItem(R.id.nav_apps_2).setTitle("[ad] " + apps2Title);
            navigationMenu.findItem(R.id.nav_apps_1).setTitle("[ad] " + apps1Title);
        }

        // Any one of these four conditions hides both the psalm-of-the-day and the
        // verse-of-the-day items.
        if (getResources().getStringArray(R.array.mp3_books).length <= 1
                || getResources().getInteger(R.integer.pack_number_delta) > 18
                || getString(R.string.app_flavor).equalsIgnoreCase("quran")
                || getResources().getBoolean(R.bool.show_verse_of_the_day)) {
            navigationMenu.findItem(R.id.nav_psalm_of_the_day).setVisible(false);
            navigationMenu.findItem(R.id.nav_verse).setVisible(false);
        }

        String storeName = getString(R.string.store_name);

        // Other stores get a reduced menu
        if (!storeName.equals(adProvider)) {
            navigationMenu.findItem(R.id.nav_follow).setVisible(false);
            navigationMenu.findItem(R.id.nav_apps_2).setVisible(false);
            navigationMenu.findItem(R.id.nav_apps_1).setVisible(false);
            navigationMenu.findItem(R.id.nav_more_apps).setVisible(false);
            navigationMenu.findItem(R.id.nav_ads).setVisible(false);
        }
        // Samsung store
        if (storeName.equals(StoreLinks.SAMSUNG_STORE)) {
            navigationMenu.findItem(R.id.nav_more_apps).setVisible(true);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each branch handles one item. Whatever the item, the drawer closes and the selection is
        // reported as handled.
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.nav_more_beatitudes) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store URL is built from market_url, the target app's name string and
            // link_suffix; the four branches below follow the same pattern.
            intent.setData(Uri.parse(getString(R.string.market_url)
                    + getString(R.string.more_beatitudes) + getString(R.string.link_suffix)));
            startActivity(intent);
        } else if (menuItemId == R.id.nav_more_android_from_bible) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_url)
                    + getString(R.string.more_android_from_bible) + getString(R.string.link_suffix)));
            startActivity(intent);

        } else if (menuItemId == R.id.nav_more_memory_game) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_url)
                    + getString(R.string.more_memory_game) + getString(R.string.link_suffix)));
            startActivity(intent);

        } else if (menuItemId == R.id.nav_more_bible_classic) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_url)
                    + getString(R.string.more_bible_classic) + getString(R.string.link_suffix)));
            startActivity(intent);

        } else if (menuItemId == R.id.nav_more_quotes_from_book) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.market_url)
                    + getString(R.string.more_quotes_from_book) + getString(R.string.link_suffix)));
            startActivity(intent);

        } else if (menuItemId == R.id.nav_ads) {
            showInfoDialog();
        } else if (menuItemId == R.id.nav_favorites) {
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (menuItemId == R.id.nav_books) {
            showContent(null);
        } else if (menuItemId == R.id.nav_psalm_of_the_day) {
            openPsalmOfTheDay();
        } else if (menuItemId == R.id.nav_apps_2) {

            openAppByPackage(this, getString(R.string.apps2_package));
        } else if (menuItemId == R.id.nav_apps_1) {

            openAppByPackage(this, getString(R.string.apps1_package));
        } else if (menuItemId == R.id.nav_random) {
            playRandomSound();
        } else if (menuItemId == R.id.nav_more_apps) {
            StoreLinks.openMoreApps(this, getString(R.string.store_name), getPackageName());
        } else if (menuItemId == R.id.nav_verse) {
            startActivity(new Intent(this, VerseOfTheDayActivity.class));
        } else if (menuItemId == R.id.nav_web) {
            StoreLinks.openWebPage(this, getString(R.string.store_name), getPackageName());
        } else if (menuItemId == R.id.nav_follow) {
            StoreLinks.openFollowLink(this, getString(R.string.instagram_account));
        } else if (menuItemId == R.id.nav_more_samsung_apps) {
            StoreLinks.openSamsungApps(this, getString(R.string.samsung_store_name));
        } else if (menuItemId == R.id.nav_about) {

            // Builds an about box from package info: version code, version name, first install
            // time, store name, package ID and premium state.
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String packageName = getPackageName();
            String version = info.versionName;
            int buildNumber = info.versionCode;
            long installTimeStamp = info.firstInstallTime;
            boolean isPremium = shouldHideAds();
            Date date = new Date(installTimeStamp);
            String storeName = getString(R.string.store_name);

            String message = "Build number: " + buildNumber +
                    "\nVersion: " + version +
                    "\nInstall: " + date +
                    "\nStore name: " + storeName +
                    "\nPackage id: " + packageName +
                    "\nIs premium: " + isPremium;

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.yes, null);
            builder.create().show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean shouldHideAds() {

        // Ads are hidden if either stored purchase flag is set or PremiumChecker reports premium
        // for the ad_id string.
        return isPremiumForever || isPremiumSubscription
                || PremiumChecker.isPremium(getString(R.string.ad_id));
    }


    int getSoundsArrayId(int packPosition) {

        int begin = 1;
        // Bible
        int soundArrayId = getResources().getIdentifier("sounds_array" + (packPosition + begin), "array", getPackageName());
        if (getString(R.string.app_flavor).equalsIgnoreCase("quran")) {
            soundArrayId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        return soundArrayId;
    }


    int adCountBefore(int position) {
        // Counts the full delta-sized spans between first_ad_position and the row: with 3 and 5,
        // row 9 gives (9 − 3) / 5 = 1.
        int adAreaPosition = position - getResources().getInteger(R.integer.first_ad_position);
        return adAreaPosition / getResources().getInteger(R.integer.ad_positions_delta);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // While the drawer is open, the banner is made invisible so it does not overlap the
        // drawer; it shows again on close, but only when ads are enabled.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!shouldHideAds()) {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!shouldHideAds()) {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ;
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Hide main menu in single book version of the app
        Menu navigationMenu = navigationView.getMenu();
        // Hidden when there is only one book.
        navigationMenu.findItem(R.id.nav_books).setVisible(
                getResources().getStringArray(R.array.mp3_books).length == 1 ? false : true);

        isPremiumForever = prefs.getBoolean("premiumForever", false);
        isPremiumSubscription = prefs.getBoolean("premiumSubscription", false);
        minutes = prefs.getInt(timerMinuteKey, 15);
        hours = prefs.getInt(timerHourKey, 0);
        playButton = findViewById(R.id.playbtn);

        // Verse that's under the bar
        webView = findViewById(R.id.verseLine);
        // JavaScript is enabled for the chapter pages that buildPageUrl points to.
        webView.getSettings().setJavaScriptEnabled(true);

        shareButton = findViewById(R.id.share_button);
        progressSeekBar = findViewById(R.id.progressSeekBar);
        progressSeekBar.setProgress(0);
        // A range of 0–100 matches the percentage written by refreshProgress and read back in
        // onStopTrackingTouch.
        progressSeekBar.setMax(100);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Loading progressbar
        loadingBar = findViewById(R.id.loadingBar);

        elapsedLabel = findViewById(R.id.elapsedLabel);
        remainingLabel = findViewById(R.id.remainingLabel);
        verseText = findViewById(R.id.verse);

        Intent intent = new Intent(this, SoundPlayerService.class);
        // The connection arrives later through serviceConnection, so the log line below still
        // prints false.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("ZDNPLX_FAV", "AbstractActivity isBound = " + isServiceBound);

        updateMenuVisibility();

        launchCount = prefs.getInt(launchNumberKey, 1);
        Log.d("ZDNPLX_AB", "AbstractActivity launchNumber = " + launchCount);
        // Set last, after updateMenuVisibility, so this rule decides the nav_ads item: it is shown
        // only when ads are on and the store is the ad provider.
        navigationMenu.findItem(R.id.nav_ads).setVisible(!shouldHideAds() && getString(R.string.store_name).equals(adProvider));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Playback stops only if the connection was made; the binding made in onCreate is always
        // released. The flag is cleared so a later check does not call into an unbound service.
        // The progress loop and any sleep timer stop with the screen.
        super.onDestroy();
        progressHandler.removeCallbacks(progressRunnable);
        if (sleepTimer != null) sleepTimer.cancel();

        if (isServiceBound) {
            playerService.stopPlayback();
            isServiceBound = false;
        }
        unbindService(serviceConnection);

        // Save the timer setting and the control launch number
        prefs.edit().putInt(timerMinuteKey, minutes).putInt(timerHourKey, hours)
                .putInt(controlLaunchNumberKey, controlCount).apply();
    }


    /**
     * Takes a View, the shape of a layout onClick handler; nav_books calls it with null. CLEAR_TOP
     * removes the activities above an existing ContentActivity instead of stacking a new one.
     */
    public void showContent(View view) {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    // Maps a sound position to its row in the list, counting the ad rows placed before it
    int toListPosition(int position) {

        // For example, with first_ad_position 3, delta 5 and 2 ads, sound 3 maps to row 4, sound 7
        // to row 9 and sound 8 to row 10. Between two ad rows stand delta - 1 sounds. Sound 13,
        // past the ad zone, maps to row 15. Positions below first_ad_position keep their index.
        if (position >= getResources().getInteger(R.integer.first_ad_position)) {
            // With the example values, the zone ends at sound 3 + 4 × 2 = 11; from there on, every
            // ad row lies before the sound, so the full ad count is added.
            if (position < getResources().getInteger(R.integer.first_ad_position)
                    + (getResources().getInteger(R.integer.ad_positions_delta) - 1) * nativeAds.size()) {

                position = position + (position - getResources().getInteger(R.integer.first_ad_position))
                        / (getResources().getInteger(R.integer.ad_positions_delta) - 1) + 1;
            } else {
                position = position + nativeAds.size();
            }
        }
        return position;
    }
}
