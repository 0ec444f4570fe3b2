/*
 * Plays the tracks of one pack at a time through the bound player service and shows them in a list
 * where native ad rows are mixed in among the tracks. The shared state is positionInList (the
 * current track), packIndex and soundsArrayId (the current pack and its title array); clicks,
 * launch and new intents, the pack-update broadcast and saved preferences all change it, and
 * onPause writes it back. Play, next, previous, list taps, focus loss and headphone events drive
 * the service and keep the play button's icon in step. onCreate registers four broadcast receivers
 * and takes audio focus, and onDestroy undoes both. Favorites are kept as a string set in
 * preferences, one "pack<N>s<M>" key per track.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import store.StoreLinks;
import download.DownloadTracker;
import util.FileNames;

import java.util.HashSet;

public class PlayerActivity extends AbstractMainActivity implements AudioManager.OnAudioFocusChangeListener {

    private static String logTag = "ZDNPLX_MAIN";
    /**
     * True while the web view covers the list; showText, the back button and onResume read or
     * reset it.
     */
    private boolean showingText = false;
    /**
     * Set only from the launching intent; updatePlayButtonState reads it, and startRandomMode
     * clears it so it acts once per intent.
     */
    private boolean randomMode = false;
    /**
     * Stops a run of loss events from toggling the play button more than once; any focus gain
     * clears it.
     */
    private boolean pausedByFocusLoss = false;
    /**
     * Its activeDownloads map goes from a DownloadManager id to the target file name; rows and the
     * completion receiver both read it.
     */
    private DownloadTracker downloadTracker;
    private AudioManager audioManager;
    private BroadcastReceiver noisyReceiver;

    /**
     * Runs for every DownloadManager completion. It drops the id from activeDownloads when it is
     * one of ours, so that row stops counting as in progress.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onCompleteDownloadPlayer download ");
            // When the extra is missing the id is -1.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d(logTag, "onCompleteDownloadPlayer id = " + downloadId);

            String destFileName = downloadTracker.activeDownloads.get(downloadId);
            if (destFileName != null) {
                Log.d(logTag, "onComplete destFileName = " + destFileName);
                downloadTracker.activeDownloads.remove(downloadId);
            }
            // Redraws even for ids that are not ours, so a finished row swaps its spinner for the
            // download button.
            refreshContent();
            refreshProgress();

        }
    };

    /**
     * Only shows a toast; it does not open anything.
     */
    BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onNotificationClick download ");
            Toast.makeText(context, "Audio bible!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * List positions count ad rows as well, so adjustForAds turns the tapped row into a track
     * index before it is compared with positionInList. A new track stops playback and starts the
     * chosen one. Tapping the current track only resumes it when it is not playing, so a tap on a
     * playing track leaves it playing.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long l) {
            Log.d(logTag, "listListener position = " + position
                    + " positionInList=" + positionInList);
            if (positionInList != adjustForAds(position)) {
                if (playerService != null) {
                    positionInList = adjustForAds(position);

                    playerService.stopPlayback();
                    playerService.playTrack(positionInList, packIndex, true);
                    shareButton.setBackgroundResource(R.drawable.img_btn_pause);
                    updateLoadingState();
                }
            } else {
                if (playerService != null && !playerService.isPlaying()) {
                    playerService.playTrack(positionInList, packIndex, true);
                    shareButton.setBackgroundResource(R.drawable.img_btn_pause);
                    updateLoadingState();
                }
            }
            // Redraws every row so the highlight follows the new positionInList, even when
            // playerService is null and nothing played.
            listView.invalidateViews();
        }
    };

    /**
     * shareButton serves as the play/pause toggle, and onAudioFocusChange also uses this handler
     * through performClick. It does nothing until the service is bound.
     */
    private View.OnClickListener playButtonListener = (v) -> {

        if (isServiceBound) {
            if (playerService.isPlaying()) {
                shareButton.setBackgroundResource(R.drawable.img_btn_play);

                playerService.pauseAndHideNotification();
            } else {
                shareButton.setBackgroundResource(R.drawable.img_btn_pause);
                Log.d(logTag, "playButtonListener positionInList = " + positionInList);
                // positionInList can point past the end of the current pack's array. nextSound
                // then moves on: with 10 tracks and position 12 it steps to 13, wraps to track 0
                // of the next pack, and refreshPlayback plays that only if the service is playing.
                if (positionInList < getResources().getStringArray(soundsArrayId).length )
                    playerService.playTrack(positionInList, packIndex, true);
                else nextSound(null);
                updateLoadingState();
            }
        }
    };

    /**
     * Called 500 ms after onResume. A pending randomMode starts playback of the current track;
     * otherwise the icon is set to match the service. It does nothing while playerService is null.
     */
    private void updatePlayButtonState() {
        if (playerService != null) {
            if (randomMode) {
                startRandomMode();
            } else if (playerService.isPlaying()) {
                Log.d(logTag, "onResume Main isMediaPlayerPlaying = true");
                shareButton.setBackgroundResource(R.drawable.img_btn_pause);
            } else {
                Log.d(logTag, "onResume Main isMediaPlayerPlaying = false");
                shareButton.setBackgroundResource(R.drawable.img_btn_play);
            }
        }
    }

    /**
     * Accepts the custom WALLPAPER_UPDATE_EVENT broadcast, which carries a pack and a position. An
     * out-of-range pair is logged and dropped so it can never index past a title array. A valid
     * pair moves the selection and redraws without starting playback.
     */
    private BroadcastReceiver packUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =  intent.getAction();
            if (action.equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int newPosition = bundle.getInt(AbstractMainActivity.wallpaperPositionKey);
                    int newPack = bundle.getInt(AbstractMainActivity.wallpaperPackKey);
                    if (!isValidTrack(newPack, newPosition)) {
                        Log.d(logTag, "packUpdateReceiver ignored pack = " + newPack
                                + ", position = " + newPosition);
                        return;
                    }
                    positionInList = newPosition;
                    packIndex = newPack;
                    updateLoadingState();
                    refreshContent();
                }
            }
        }
    };

    /**
     * The pack must fall in [0, pack_titles length) and the position in [0, that pack's track
     * count). Example: with 3 packs, pack 3 fails; with 20 tracks in pack 1, position 20 fails and
     * 19 passes.
     */
    private boolean isValidTrack(int pack, int position) {
        if (pack < 0 || pack >= getResources().getStringArray(R.array.pack_titles).length) {
            return false;
        }
        return position >= 0
                && position < getResources().getStringArray(getSoundsArrayId(pack)).length;
    }

    /**
     * Runs after next or previous has moved the selection. If something was playing it restarts at
     * the new position; if not, it stops and shows the play icon, so the new track is only
     * highlighted.
     */
    private void refreshPlayback() {
        if (isServiceBound) {
            if (playerService.isPlaying()) {
                playerService.stopPlayback();
                shareButton.setBackgroundResource(R.drawable.img_btn_pause);
                Log.d(logTag, "positionInList = " + positionInList
                    + " getResources().getStringArray(soundsArrayId).length = "
                    + getResources().getStringArray(soundsArrayId).length);
                // Same bound check as the play button, so a position past the end moves on through
                // nextSound.
                if (positionInList < getResources().getStringArray(soundsArrayId).length)
                    playerService.playTrack(positionInList, packIndex, true);
                else nextSound(null);
                updateLoadingState();
            } else {
                playerService.stopPlayback();
                shareButton.setBackgroundResource(R.drawable.img_btn_play);
            }
        }
        refreshContent();
    }

    /**
     * Clears randomMode first so a later resume does not run it again. Playback always restarts at
     * the current position.
     */
    private void startRandomMode(){
        randomMode = false;
        if (getResources().getBoolean(R.bool.showWebview)) {
            // Forcing showingText to false sends showText into its showing branch, so the text
            // page for the current track is loaded rather than hidden.
            showingText = false;
            showText(null);
        }
        Log.d(logTag, "startRandomMode packNumber = " + packIndex
                + ", positionInList = " + positionInList);
        if (playerService != null) {
            if (playerService.isPlaying()) {
                Log.d(logTag, "startRandomMode nSoundService != null isMediaPlayerPlaying packNumber = "
                        + packIndex
                        + ", positionInList = " + positionInList);
               playerService.stopPlayback();
            }

            Log.d(logTag, "startRandomMode nSoundService != null packNumber = "
                    + packIndex
                    + ", positionInList = " + positionInList);

            playerService.playTrack(positionInList, packIndex, true);
            shareButton.setBackgroundResource(R.drawable.img_btn_pause);
        }
    }

    @Override
    public void initLayout(){
        setContentView(R.layout.activity_main_player);
    }

    /**
     * Steps forward one track. Past the last track it wraps to track 0 of the next pack, and past
     * the last pack it wraps to pack 0. Example: with 3 packs, the last track of pack 2 goes to
     * pack 0, track 0.
     */
    public void nextSound(View view) {

        positionInList++;

        if (positionInList >= getResources().getStringArray(soundsArrayId).length) {

            positionInList = 0; // start at the BEGINNING Sound!
            packIndex++;
            if (packIndex >= getResources().getStringArray(R.array.pack_titles).length)
                packIndex = 0;
        }
        // Recomputed every time because the pack may have changed above; the adapter and the bound
        // checks read soundsArrayId.
        soundsArrayId = getSoundsArrayId(packIndex);

        refreshPlayback();
    }

    /**
     * Steps back one track. Before track 0 it goes to the last track of the previous pack, and
     * before pack 0 it goes to the last pack. Example: track 0 of pack 0 with 3 packs goes to pack
     * 2's last track.
     */
    public void previousSound(View view) {

        positionInList--;

        if (positionInList < 0) {
            packIndex--;
            if (packIndex < 0)
                packIndex = getResources().getStringArray(R.array.pack_titles).length - 1;

            soundsArrayId = getSoundsArrayId(packIndex);
            positionInList = getResources().getStringArray(soundsArrayId).length - 1;
            // An empty pack gives a length of 0 and so -1; this clamps it to 0.
            if (positionInList < 0) positionInList = 0;
        }
        refreshPlayback();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss codes are negative (loss, transient loss, transient loss that may duck) and
        // gain codes are positive, so this catches every kind of loss.
        if (focusChange <= 0) { // any loss of audio focus
            if (playerService != null && playerService.isPlaying() && !pausedByFocusLoss) {
                Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
                pausedByFocusLoss = true;
                // Goes through playButtonListener's pause branch, which also swaps the icon. That
                // handler still needs isServiceBound, so pausedByFocusLoss may be set without a
                // pause.
                shareButton.performClick(); // goes through the play button's handler
            }
        } else {
            // Regaining focus does not resume playback; it only allows the next loss to pause
            // again.
            pausedByFocusLoss = false;
        }
    }

    /**
     * Back closes layers in order: first the drawer, then the text view, and only then the screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(logTag, "lifecycle onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (showingText) {
            showingText = false;
            listView.setVisibility (View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {

            // A single-pack app leaves the whole task here. It first counts this launch in
            // preferences and may request ads.
            if (getResources().getStringArray(R.array.pack_titles).length == 1) {
                if (isAdAllowed()) {
                    canRequestAds();
                }
                launchCount++;
                prefs.edit().putInt(AbstractMainActivity.launchNumberKey, launchCount).apply();
                finishAffinity();
            } else
                super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "lifecycle onCreate");
        int position = 0;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            packIndex = extras.getInt(AbstractMainActivity.packSoundNumberKey, 0);
            position = extras.getInt(AbstractMainActivity.positionPackSoundNumberKey, 0);
            randomMode = extras.getBoolean(AbstractMainActivity.randomModeKey, false);
        }

        // The saved position is used only when the launch pack equals the last saved pack.
        // Otherwise the intent's position is used, 0 when it is missing. Example: saved pack 2 at
        // position 7 and a launch for pack 2 give 7, whatever the intent's position is.
        if (packIndex == prefs.getInt(AbstractMainActivity.lastPackKey, 0)) {
            positionInList = prefs.getInt(AbstractMainActivity.lastPositionKey, 0);
        } else if (position != 0) {
            positionInList = position;
        }else {
            positionInList = 0;
        }

        Log.d(logTag, "onCreate packNumber=" + packIndex + " positionInList=" + positionInList);

        // Must be set before the adapter is attached, because getCount and getView read
        // soundsArrayId.
        soundsArrayId = getSoundsArrayId(packIndex);

        adapter = new SoundListAdapter(this);

        listView = findViewById(R.id.mainListView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listItemClickListener);
        listView.setSelection(positionInList);


        itemSet = new HashSet<>(100);
        // The set from SharedPreferences is copied, because a set returned by getStringSet must
        // not be changed in place; toggleFavorite edits this copy.
        itemSet = new HashSet<>(prefs.getStringSet("favorites", itemSet));

        ImageButton moreButton = findViewById(R.id.imgbtnOptionsMenu);
        int numberOfBooks = getResources().getStringArray(R.array.pack_titles).length;
        // The options button has nothing to offer with a single pack, so it is hidden but keeps
        // its space.
        moreButton.setVisibility(numberOfBooks == 1 ? View.INVISIBLE : View.VISIBLE);
        shareButton.setOnClickListener(playButtonListener);
        refreshContent();

        downloadTracker = new DownloadTracker(this);
        IntentFilter filter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        filter.setPriority(5);

        // The filter includes PHONE_STATE, but BecomingNoisyReceiver ignores every action other
        // than AUDIO_BECOMING_NOISY.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        noisyReceiver = new BecomingNoisyReceiver();

        // From API 33 registerReceiver takes an explicit export flag; all four receivers are
        // registered as exported. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
            registerReceiver(notificationClickReceiver,
                    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED), RECEIVER_EXPORTED);
            registerReceiver(packUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
            registerReceiver(noisyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registerReceiver(notificationClickReceiver,
                    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
            registerReceiver(packUpdateReceiver, filter);
            registerReceiver(noisyReceiver, intentFilter);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is held for the life of the activity and given up in onDestroy; losses reach
        // onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        refreshProgress();

        Log.d("ZDNPLX_FAV", "PlayerActivity isBound = " + isServiceBound);

    }

    /**
     * Undoes onCreate: it stops pending progress updates, gives up focus and unregisters each of
     * the four receivers once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Player lifecycle onDestroy LAST_PACK = " + packIndex
                + ", LAST_POSITION = " + positionInList);
        progressHandler.removeCallbacks(progressRunnable);
        Log.d(logTag, "onDestroy packNumber=" + packIndex + " positionInList=" + positionInList);
        audioManager.abandonAudioFocus(this);

        unregisterReceiver(packUpdateReceiver);
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(notificationClickReceiver);
    }

    /**
     * Takes the pack and position straight from the new intent, without onCreate's saved-position
     * rule, and stops any playback. A randomMode flag set here is acted on by the delayed
     * updatePlayButtonState in onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent intent = " + intent.getExtras()
                + " isBound = " + isServiceBound);
        // Without setIntent, getIntent would still return the intent that first created the
        // activity.
        setIntent(intent);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            packIndex = extras.getInt(AbstractMainActivity.packSoundNumberKey, 0);
            positionInList = extras.getInt(AbstractMainActivity.positionPackSoundNumberKey, 0);
            randomMode = extras.getBoolean(AbstractMainActivity.randomModeKey, false);


            if (playerService != null) {
                Log.d(logTag, "onNewIntent nSoundService != null");
                playerService.stopPlayback();
            }
        }
        refreshContent();
    }

    /**
     * Saves the current pack and position, which onCreate and onResume read back.
     */
    @Override
    public void onPause(){
        super.onPause();
        Log.d(logTag, "lifecycle onPause LAST_PACK = " + packIndex + " LAST_POSITION = " + positionInList);
        progressHandler.removeCallbacks(progressRunnable);
        prefs.edit()
                .putInt(AbstractMainActivity.lastPositionKey, positionInList)
                .putInt(AbstractMainActivity.lastPackKey, packIndex)
                .apply();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared as soon as it is read, so the restore below runs once per flag. It
        // puts back the saved pack and position and brings the list back in front of the web view.
        boolean isBackFromPsalms = prefs.getBoolean(AbstractMainActivity.backFromPsalmsKey, false);
        if (isBackFromPsalms){
            prefs.edit().putBoolean(AbstractMainActivity.backFromPsalmsKey, false).apply();
            positionInList = prefs.getInt(AbstractMainActivity.lastPositionKey, 0);
            packIndex = prefs.getInt(AbstractMainActivity.lastPackKey, 0);
            Log.d(logTag, "lifecycle onResume after PSALM pack = " + packIndex + " positionInList = " + positionInList);
            showingText= false;
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            refreshContent();
        } else Log.d(logTag, "lifecycle onResume pack = " + packIndex + " positionInList = " + positionInList
                + ", isBackFromPsalms = " + isBackFromPsalms);

        refreshProgress();

        // Re-read on each resume so favorites stored while the screen was away show up here.
        itemSet = new HashSet<>(100);
        itemSet = new HashSet<>(prefs.getStringSet("favorites", itemSet));

        // Delayed by 500 ms rather than run at once; updatePlayButtonState does nothing while
        // playerService is still null.
        new Handler().postDelayed(() -> updatePlayButtonState(), 500);
    }

    /**
     * Opens ContentActivity for the current pack; CLEAR_TOP reuses an existing instance in the
     * task instead of stacking another one.
     */
    @Override
    public void showContent(View v){
        Intent contentIntent = new Intent(this, ContentActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("packNumber", packIndex);
        startActivity(contentIntent);
    }

    /**
     * Toggles between the track list and the web page for the current track. The list is made
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public void showText(View v){
        if (showingText) {
            showingText = false;
            listView.setVisibility (View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            showingText = true;
            listView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            String url = buildPageUrl(packIndex, positionInList);
            webView.loadUrl(url);
        }
    }

    /**
     * Under the ad conditions (ads not hidden and app_version equal to adProvider) a message
     * dialog is shown instead of timer dialog 0.
     */
    public void showTimerDialog(View v){
        if (!shouldHideAds() && getString(R.string.app_version).equals(AdBaseActivity.adProvider) ) {
            showMessageDialog(this, getString(R.string.timer_message));
        } else {
            showDialog(0);
        }
    }

    /**
     * AUDIO_BECOMING_NOISY is sent when output is about to move to the speaker, for example when
     * headphones are unplugged. Playback is paused and the icon set to play; nothing happens while
     * the service is null.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "MyMusicIntentReceiver onReceive");
            if (!intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) || playerService == null)
                return;

            shareButton.setBackgroundResource(R.drawable.img_btn_play);
            playerService.pausePlayback();
        }
    }

    public class SoundListAdapter extends BaseAdapter {

        Context context;

        /**
         * View types must run from 0 to getViewTypeCount() - 1, so these two fit the count of 2.
         */
        final int itemType = 0;
        final int adType = 1;

        public SoundListAdapter(Context context) {

            this.context = context;

        }

        /**
         * With P = position_for_ad and F = ad_frequency, a row is an ad when position - P is a
         * non-negative multiple of F and fewer than nativeAds.size() ad slots come before it.
         * Example: P = 3, F = 10 and 2 ads make rows 3 and 13 ads; row 23 is a track because 23 is
         * not below 3 + 20. The >= 0 test is needed because Java's % also gives 0 for negative
         * multiples such as -10.
         */
        @Override
        public int getItemViewType(int position) {

            if ((position - getResources().getInteger(R.integer.position_for_ad)) % getResources().getInteger(R.integer.ad_frequency) == 0
                    && position - getResources().getInteger(R.integer.position_for_ad) >= 0
                    && position < (getResources().getInteger(R.integer.position_for_ad)
                    + getResources().getInteger(R.integer.ad_frequency) * nativeAds.size()))
                return adType;
            return itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Count of different layouts
            return 2;
        }

        @Override

        public int getCount() {
            return getItemCount();
        }

        /**
         * With N tracks: if N < P there are no ads. If the slots that fit, (N - P) / F + 1, are
         * fewer than the ads loaded, each slot gets an ad. Otherwise every loaded ad is added.
         * Example: P = 3, F = 10, N = 25 gives 28 rows with 5 ads (slots 3, 13, 23) and 27 rows
         * with 2 ads.
         */
        public int getItemCount() {
            if (getResources().getStringArray(soundsArrayId).length < getResources().getInteger(R.integer.position_for_ad)){
                return getResources().getStringArray(soundsArrayId).length; // no ads if less ones items
            } else if ((getResources().getStringArray(soundsArrayId).length
                    - getResources().getInteger(R.integer.position_for_ad))
                    / getResources().getInteger(R.integer.ad_frequency) < nativeAds.size()) {
                return getResources().getStringArray(soundsArrayId).length
                        + (getResources().getStringArray(soundsArrayId).length
                        - getResources().getInteger(R.integer.position_for_ad))
                        / getResources().getInteger(R.integer.ad_frequency) + 1;
            } else {
                return getResources().getStringArray(soundsArrayId).length
                        + nativeAds.size();
            }

        }

        @Override

        public Object getItem(int position) {

            return position;

        }

        @Override

        public long getItemId(int position) {

            return position;

        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Build the view based on its type (viewtype)
            return buildView(position, convertView, parent);
        }

        /**
         * Rows are recycled by view type, so every per-row field (background, icons, listeners) is
         * set again on each call.
         */
        public View buildView(final int position, View convertView, ViewGroup parent) {

            View row = null;

            int type = getItemViewType(position);

            switch (type) {

                case itemType:

                    if (convertView == null) {

                        row = getLayoutInflater().inflate(R.layout.row, null);

                    } else {

                        row = convertView;
                    }

                    TextView lblListItem = row.findViewById(R.id.lblListItem);
                    String title = getResources().getStringArray(soundsArrayId)[adjustForAds(position)];
                    String pageUrl = buildPageUrl(packIndex, adjustForAds(position));
                    String browserTitle = getString(R.string.view_browser);

                    switch (getString(R.string.content_type)) {
                        case "bible":
                            // Only the part after the last '-' is shown: "a-b-c" shows "c", and a
                            // title without '-' shows whole.
                            String[] bibleNameParts = title.split("-");
                            lblListItem.setText(bibleNameParts[bibleNameParts.length - 1]);
                            break;
                        case "quran":
                            lblListItem.setText(title);
                            browserTitle = getString(R.string.view_quran);
                            break;

                        default:

                            break;
                    }

                    final String finalBrowserTitle = browserTitle;
                    ImageView ivShare = row.findViewById(R.id.ivShare);

                    ImageView ivBrowser = row.findViewById(R.id.ivBrowser);
                    ivBrowser.setVisibility(getResources().getBoolean(R.bool.showWebview) ? View.VISIBLE : View.GONE);
                    ImageView ivFavorite = row.findViewById(R.id.ivFavorite);

                    // The current track gets the selected background; every other row is reset,
                    // because a recycled view may still carry the highlight.
                    if (positionInList == adjustForAds(position))
                        row.setBackgroundResource(R.color.list_item_row_item_selected);
                    else row.setBackgroundResource(R.color.list_item_row_item_background);

                    // Favorite keys join the pack and the track index: pack 2, track 5 gives
                    // "pack2s5". toggleFavorite uses the same form.
                    if (itemSet.contains("pack" + packIndex + "s" + adjustForAds(position)))
                        ivFavorite.setBackgroundResource(R.drawable.img_btn_fav_marked);
                    else ivFavorite.setBackgroundResource(R.drawable.img_btn_fav);

                    // The share text has the track title, the browser label, a store-specific app
                    // message picked by app_version, and the package name.
                    ivShare.setOnClickListener(v -> {
                        String shareText = title + ". " + finalBrowserTitle +
                                " \n\n" +
                                getString(R.string.share_app_message) +
                                getPackageName();

                        if (getString(R.string.app_version).equals(StoreLinks.huaweiVersion)) {
                            shareText = title + ". " + finalBrowserTitle +
                                    " \n\n" +
                                    getString(R.string.huawei_app_message) +
                                    getPackageName();
                        } else if (getString(R.string.app_version).equals(StoreLinks.samsungVersion)) {
                            shareText = title + ". " + finalBrowserTitle +
                                    " \n\n" +
                                    getString(R.string.samsung_app_message) +
                                    getPackageName();
                        }

                        Intent shareSound = new Intent();
                        shareSound.setAction(Intent.ACTION_SEND);
                        shareSound.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareSound.setType("text/plain");

                        Intent intent = Intent.createChooser(shareSound, getString(R.string.share_dialog_message));
                        startActivity(intent);
                    });

                    ivBrowser.setOnClickListener(v -> {
                        // From pack 40 up, under the ad conditions and outside quran content, a
                        // message dialog is shown instead of the page.
                        if (packIndex >= 40 && !shouldHideAds()
                                && !getString(R.string.content_type).equalsIgnoreCase(("quran") )
                                && getString(R.string.app_version).equals(AdBaseActivity.adProvider)) {
                            showMessageDialog(PlayerActivity.this,
                                    getString(R.string.content_message));
                        } else {
                            showingText = true;
                            listView.setVisibility(View.INVISIBLE);
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(pageUrl);
                        }
                    });

                    // Only quran content has download controls. The file name comes from
                    // FileNames.format applied to the track index plus the last_nativeAd integer.
                    if (getString(R.string.content_type).equalsIgnoreCase("quran")) {
                        ImageView ivDownloadQuran = row.findViewById(R.id.ivDownloadQuran);
                        ProgressBar quranDownloadProgress = row.findViewById(R.id.quranDownloadProgress);
                        String fileName = FileNames.format(adjustForAds(position)
                                + getResources().getInteger(R.integer.last_nativeAd)) + ".mp3";
                        // A name still in activeDownloads means a download is in progress, so the
                        // spinner replaces the button until the completion receiver redraws.
                        if (downloadTracker.activeDownloads.containsValue(fileName)) {
                            ivDownloadQuran.setVisibility(View.GONE);
                            quranDownloadProgress.setVisibility(View.VISIBLE);

                        } else {
                            ivDownloadQuran.setVisibility(View.VISIBLE);
                            quranDownloadProgress.setVisibility(View.GONE);
                            if (downloadTracker.isDownloaded(packIndex, fileName)) {
                                ivDownloadQuran.setImageResource(R.drawable.img_btn_downloadedtofiles);
                            } else {
                                ivDownloadQuran.setImageResource(R.drawable.img_btn_download);
                            }
                        }

                        ivDownloadQuran.setOnClickListener(v -> onDownloadClick(fileName,
                                ivDownloadQuran,
                                quranDownloadProgress,
                                v));
                    }

                    ivFavorite.setOnClickListener(v -> toggleFavorite(position,
                            ivFavorite,
                            v)
                    );


                    break;

                case adType:
                    row = buildAdView(position, convertView);
                    break;
            }

            return row;

        }

        /**
         * A downloaded file asks before it is removed. Otherwise a download starts and the spinner
         * shows at once, without waiting for a redraw.
         */
        private void onDownloadClick(String fileName, ImageView downloadBtn, ProgressBar progressBar, View v) {
            Log.d(logTag, "ivDownload onClick");

            if (downloadTracker.isDownloaded(packIndex, fileName)) {
                new AlertDialog.Builder(PlayerActivity.this, R.style.AlertDialog)
                        .setTitle(getResources().getStringArray(R.array.pack_titles)[packIndex])
                        .setMessage(R.string.remove_download)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> removeDownload(fileName, dialog, which)).create().show();
            } else {
                // With one pack the title_quran string is used; with several packs the pack_names
                // entry for the current pack is used.
                String fileNameFromPackTitles = getString(R.string.title_quran);
                if (getResources().getStringArray(R.array.pack_titles).length > 1 ) {
                    fileNameFromPackTitles = getResources().getStringArray(R.array.pack_names)[packIndex];
                }
                downloadTracker.startDownload(packIndex,
                        fileNameFromPackTitles,
                        fileName);

                downloadBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Redraws all rows so this row's icon shows the file as no longer downloaded.
         */
        private void removeDownload(String fileName, DialogInterface dialog, int which) {
            downloadTracker.deleteDownload(packIndex, fileName);
            listView.invalidateViews();
        }

        /**
         * Adds or removes the track's key. Under the ad conditions, adding a sixth favorite is
         * refused with a message dialog.
         */
        private void toggleFavorite(int position, ImageView favBtn, View v) {
            if (itemSet.contains("pack" + packIndex + "s" + adjustForAds(position))) {
                itemSet.remove("pack" + packIndex + "s" + adjustForAds(position));
                favBtn.setBackgroundResource(R.drawable.img_btn_fav);
                Toast.makeText(PlayerActivity.this.getApplicationContext(),
                        getString(R.string.remove_song_favorites),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (itemSet.size() >= 5 && !shouldHideAds()
                        && getString(R.string.app_version).equals(AdBaseActivity.adProvider)) {
                    showMessageDialog(PlayerActivity.this, getString(R.string.favorites_message));
                } else {
                    itemSet.add("pack" + packIndex + "s" + adjustForAds(position));
                    favBtn.setBackgroundResource(R.drawable.img_btn_fav_marked);
                    Toast.makeText(PlayerActivity.this.getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                }
            }

            // Writes the set back on every call, including when an add was refused.
            prefs.edit().putStringSet("favorites", itemSet).apply();
        }

        /**
         * Fills the recycled or new ad row only when ads are loaded; adCountBefore picks which ad
         * goes into this row.
         */
        public View buildAdView(final int position, View convertView) {
            View row = null;
            if (convertView == null) {
                row = getLayoutInflater().inflate(R.layout.list_ad_item, null);

            } else {

                row = convertView;
            }

            if (nativeAds.size() > 0) {
                NativeAd nativeAd = nativeAds.get(adCountBefore(position));
                NativeAdView adView = row.findViewById(R.id.ad_view);
                ImageView adIcon = adView.findViewById(R.id.ad_icon);
                NativeAd.Image adImageIcon = nativeAd.getIcon();
                if (adImageIcon != null) {
                    adIcon.setImageDrawable(adImageIcon.getDrawable());
                    adIcon.setVisibility(View.VISIBLE);
                } else{
                    adIcon.setVisibility(View.GONE);
                }
                adView.setIconView(adIcon);

                TextView adHeadline = adView.findViewById(R.id.ad_headline);
                adHeadline.setText(nativeAd.getHeadline());
                adView.setHeadlineView(adHeadline);

                TextView adBody = adView.findViewById(R.id.ad_body);
                adBody.setText(nativeAd.getBody());
                adView.setBodyView(adBody);

                TextView adCallToAction = adView.findViewById(R.id.ad_call_to_action);
                adCallToAction.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(adCallToAction);

                // setNativeAd comes after the icon, headline, body and call-to-action views are
                // registered with the ad view.
                adView.setNativeAd(nativeAd);
            }

            return row;
        }
    }
}
