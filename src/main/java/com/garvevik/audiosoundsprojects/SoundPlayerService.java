/*
 * Plays one audio item at a time and exposes it through a media session, a media-style foreground
 * notification and a local binder. An item is chosen either by group and item index or by an entry
 * in a favorites list. Session callbacks, which also receive the notification buttons, call the
 * play, pause, stop and skip methods. These go through startPlayback or playTracks, which pick a
 * source: packaged assets, a downloaded file under the app's music folder, or an online link.
 * onPrepared marks the player ready and starts it, and completion listeners move on to the next
 * item. onCreate must run first, because it builds the session, preferences and notification
 * actions that the other methods rely on.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import util.FileNames;
import util.OnlineTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The service itself is set as the error and prepared listener on every player it creates, so
 * onError and onPrepared always act on the shared mediaPlayer state.
 */
public class SoundPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static String TAG = "ZDNPLX_MEDIA";
    /**
     * Returned by onBind, so clients in the same process reach this instance through getService.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null whenever no player exists. The prepare paths only build a player while it is null, and
     * stop, completion and error release it and set it back to null.
     */
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;

    protected SharedPreferences preferences;
    /**
     * Resource id of the title array for the current group. It stays 0 until first set, and
     * buildNotification checks for 0 before reading titles from it.
     */
    private int arrayResId = 0;
    /**
     * Zero-based item and group after the wrapping done in startPlayback; the same pair is saved
     * to preferences.
     */
    private int itemIndex = 0;
    private int groupIndex = 0;
    /**
     * Becomes true only in onPrepared and is cleared wherever the player is released. It guards
     * position, duration, seek and isPlaying.
     */
    private boolean isReady = false;
    private Handler mainHandler;
    /**
     * Chooses which state the session callbacks and notification use: currentTrackIndex and tracks
     * when true, itemIndex and groupIndex when false. playTracks sets it and startPlayback clears
     * it.
     */
    private boolean fromFavorites = false;
    private int currentTrackIndex;
    private String[] tracks;
    /**
     * Activity opened by tapping the notification; buildNotification replaces it with
     * FavoritesActivity in favorites mode.
     */
    private Class targetActivity = PlayerActivity.class;



    /**
     * Maps a zero-based group to the array named "sounds_array" plus g+1, so group 2 gives
     * sounds_array3. In quran mode every group resolves to sounds_array1.
     */
    int getArrayResId(int g){
        int id = getResources().getIdentifier("sounds_array" + (g + 1), "array", getPackageName());
        if (getString(R.string.mode).equalsIgnoreCase("quran")) {
            id = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        return id;
    }

    /**
     * Uses channel id CHANNEL_1, which must match the id in buildNotification. onCreate calls it
     * before any notification is posted.
     */
    public void createNotificationChannel() {
        CharSequence name = getResources().getString(R.string.category_name) + " Notification Chanel";
        String description = "Chanel for Playback notifications";
        String CHANNEL_ID = "CHANNEL_1";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
        Log.d(TAG, "createNotificationChannel");
    }

    /**
     * Milliseconds from a prepared player, or -1 so callers can tell that no position exists.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && isReady)  {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }


    /**
     * Only the prepared player decides the result; the four parameters are not read. Returns 0
     * when no prepared player exists.
     */
    public int getDuration(int item, int group, boolean repeatMode, boolean shuffleMode) {
        if (mediaPlayer != null && isReady)  {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * buildNotification also calls this to decide between the Pause and Play buttons.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            Log.d("ZDNPLX_FAV", "playButtonListener mMediaPlayer = null ");
            return false;
        }
        if (!isReady) {
            Log.d("ZDNPLX_FAV", "playButtonListener isMediaPlayerReady = false ");
            return false;
        }
        return mediaPlayer.isPlaying();
    }


    public boolean isReady() {
        return isReady;
    }


    /**
     * Receives transport controls from the media session. Notification buttons arrive here too,
     * because their PendingIntents come from MediaButtonReceiver and onStartCommand passes them to
     * handleIntent.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            Log.d(TAG, "MediaSessionCallback onPause");
            pausePlayback();
            broadcastWallpaperUpdate(itemIndex, groupIndex);
        }
        @Override
        public void onPlay() {
            Log.d(TAG, "MediaSessionCallback onPlay");
            if (fromFavorites) {
                playTracks(currentTrackIndex, tracks);
                broadcastFavoriteUpdate(currentTrackIndex, tracks);
            } else {
                // Both indexes at 0 is read as a fresh start, so the last saved position is
                // restored from preferences before playing.
                if (itemIndex == 0 && groupIndex == 0) {
                    itemIndex = preferences.getInt(AbstractMainActivity.lastPositionKey, 0);
                    groupIndex = preferences.getInt(AbstractMainActivity.lastPackKey, 0);
                }
                playTrack(itemIndex, groupIndex, true);
                broadcastWallpaperUpdate(itemIndex, groupIndex);
            }
        }

        @Override
        public void onStop() {
            Log.d(TAG, "MediaSessionCallback onStop");
            stopPlayback();
            broadcastWallpaperUpdate(itemIndex, groupIndex);
        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "MediaSessionCallback onSkipToNext");
            stopPlayback();
            if (fromFavorites) {
                playTracks(currentTrackIndex + 1, tracks);
                broadcastFavoriteUpdate(currentTrackIndex, tracks);
            } else {
                playTrack(itemIndex + 1, groupIndex, true);
                broadcastWallpaperUpdate(itemIndex, groupIndex);
            }
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "MediaSessionCallback onSkipToPrevious");
            stopPlayback();
            if (fromFavorites) {
                playTracks(currentTrackIndex - 1, tracks);
                broadcastFavoriteUpdate(currentTrackIndex, tracks);
            } else {
                playTrack(itemIndex - 1, groupIndex, true);
                broadcastWallpaperUpdate(itemIndex, groupIndex);
            }
        }
    }

    /**
     * pausePlayback posts notification 1 first, and stopForeground(true) then removes it along
     * with the foreground state.
     */
    public void pauseAndHideNotification() {
        pausePlayback();
        stopForeground(true);
    }

    /**
     * The notification is reposted even when nothing was playing, so its button reflects the
     * current isPlaying result and shows Play after a pause.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.d(TAG, "Pause MediaPlayer");
            mediaPlayer.pause();
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(1, buildNotification());

    }

    /**
     * A stopped player cannot be restarted, so it is released and nulled and the next play
     * prepares a fresh one. The foreground state is dropped even when no player exists.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            Log.d(TAG, "Stop MediaPlayer");
            mediaPlayer.stop();
            isReady = false;
            mediaPlayer.release();
            mediaPlayer = null;
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
        stopForeground(true);
    }

    /**
     * Resets the tap target to PlayerActivity and reports STATE_PLAYING right away, even while an
     * online source may still be preparing.
     */
    public void playTrack(int itemIndex, int groupIndex, boolean playback) {
        targetActivity = PlayerActivity.class;
        startPlayback(itemIndex, groupIndex, playback);
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }
    /**
     * Unlike playTrack, this keeps the caller's tap target and does not update the session's
     * playback state.
     */
    public void playTrackFromActivity(int itemIndex, int groupIndex, boolean playback, Class targetActivity) {
        this.targetActivity = targetActivity;
        startPlayback(itemIndex, groupIndex, playback);
    }

    /**
     * Example: with 10 items in group 2 and 3 groups, i=10 becomes group 0 (3 wraps to 0) with
     * item 0. Likewise i=-1 in group 0 becomes the last item of group 2. Each direction is
     * adjusted once.
     */
    private void startPlayback(final int itemIndex, final int groupIndex, final boolean playback) {
        fromFavorites = false;
        int i = itemIndex;
        int g = groupIndex;
        arrayResId = getArrayResId(g);
        // past the end of a group: move to the start of the next group
        if (i >= getResources().getStringArray(arrayResId).length) {
            g++;
            if (g >= getResources().getStringArray(R.array.groups_array).length) {
                g = 0;
            }
            i = 0;
        }

        // before the start of a group: move to the end of the previous group
        if (i < 0) {
            g--;
            if (g < 0) {
                g = getResources().getStringArray(R.array.groups_array).length - 1;
            }
            arrayResId = getArrayResId(g);
            i = getResources().getStringArray(arrayResId).length - 1;
        }
        this.itemIndex = i;
        this.groupIndex = g;
        // Saves the wrapped position; onPlay reads these keys back when both indexes are 0.
        preferences.edit().putInt(AbstractMainActivity.lastPositionKey, i).putInt(AbstractMainActivity.lastPackKey, g).apply();
        // A player that already exists is kept, so a paused track resumes here instead of being
        // reloaded.
        prepareMediaPlayer(this.itemIndex, this.groupIndex, playback);
        if (mediaPlayer!=null) {
            // isReady is true only for a player that has already been prepared, such as one
            // resumed after a pause. A newly created player is started in onPrepared instead.
            if (isReady) {
                mediaPlayer.start();
            }
            // The three-argument startForeground that declares the media playback type is used
            // from Android Q on. The notification is only shown when a player exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, buildNotification());
            }
        }
    }

    public void playTracks(final int trackIndex, String[] tracks) {
        fromFavorites = tracks.length > 0;
        int index = trackIndex;
        // Wraps in both directions: past the end goes to 0, below 0 to the last entry. An empty
        // list leaves index at 0 and only shows the toast below, but tracks is still replaced and
        // favorites mode ends, since there is no entry to name.
        if (index >= tracks.length) {
            index = 0;
        }
        if (index < 0) {
            index = tracks.length - 1;
        }

        currentTrackIndex = index;
        this.tracks = tracks;
        // With an empty list nothing is prepared, and only the toast is shown.
        if (tracks.length > 0) {
            // a favorite entry holds the group and the item number
            String[]  numbers = tracks[index].replaceAll("\\D+"," ").trim().split(" ");
            int g = Integer.valueOf(numbers[0]);
            int i = Integer.valueOf(numbers[1]);

            File dirFile = getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC);
            File folderDownloaded = null;
            if (dirFile != null) {
                // The folder is named after g+1+group_offset, so g=0 with offset 0 gives "1". In
                // quran mode the path instead points straight at one file, "pack"+(g+1) followed
                // by the formatted file name.
                folderDownloaded = new File(dirFile, "" + ((g + 1) + getResources().getInteger(R.integer.group_offset)));
                if (getString(R.string.mode).equalsIgnoreCase("quran")) {
                    String fileName = "s" + FileNames.format(getResources().getInteger(R.integer.group_offset) + i) + ".mp3";
                    folderDownloaded = new File(dirFile, "pack" + (g + 1) + fileName);
                    Log.d(TAG, "+++++++ folderDownloaded: " + folderDownloaded);
                }
            }
            // A player is only built when none exists, so repeating the current index resumes the
            // existing player. Unlike prepareMediaPlayer, this path checks no network and does not
            // activate the session.
            if (mediaPlayer == null) {
                if (getResources().getBoolean(R.bool.zip_works)) {
                    Log.d(TAG, "initMediaPlayer assets");
                    prepareFromAssets(i, g);
                } else  if (folderDownloaded != null && folderDownloaded.exists()) {
                    prepareFromFolder(i, g, folderDownloaded);
                } else {
                    prepareOnline(i, g);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    mediaPlayer.setOnErrorListener(this);
                    // On completion the list moves to the next entry through onTrackFinished.
                    mediaPlayer.setOnCompletionListener(mp -> onTrackFinished(tracks, mp));
                }
            }

            if (mediaPlayer!=null) {
                if (isReady) {
                    mediaPlayer.start();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, buildNotification());
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.choose_list), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Broadcasts the next index first, which broadcastFavoriteUpdate wraps to 0 past the end. It
     * then releases the finished player so playTracks builds a new one for the next entry.
     */
    private void onTrackFinished(String[] tracks, MediaPlayer mp) {
        broadcastFavoriteUpdate(currentTrackIndex + 1, tracks);
        mediaPlayer.stop();
        isReady = false;
        mediaPlayer.release();
        mediaPlayer = null;
        playTracks(currentTrackIndex + 1, tracks);
    }

    /**
     * Source order: assets when zip_works is set; otherwise a downloaded file if it exists;
     * otherwise online if a network is up. Each local path that fails falls back to prepareOnline.
     */
    private void prepareMediaPlayer(int item, int group, boolean autoPlay) {
        int i = item;
        int g = group;
        File dirFile = getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC);
        File folderDownloaded = null;
        if (dirFile != null) {
            folderDownloaded = new File(dirFile, "" + ((g + 1) + getResources().getInteger(R.integer.group_offset)));
            if (getString(R.string.mode).equalsIgnoreCase("quran")) {
                String fileName = "s" + FileNames.format(getResources().getInteger(R.integer.group_offset) + i) + ".mp3";
                folderDownloaded = new File(dirFile, "pack" + (g + 1) + fileName);
            }
        }
        // The session is marked active before any player work so controllers see it even when
        // preparation fails.
        mediaSession.setActive(true);
        if (mediaPlayer == null) {
            if (getResources().getBoolean(R.bool.zip_works)) {
                Log.d(TAG, "initMediaPlayer assets");
                prepareFromAssets(i, g);
            } else  if (folderDownloaded != null && folderDownloaded.exists()) {
                Log.d(TAG, "initMediaPlayer initFolderOrFile");
                prepareFromFolder(i, g, folderDownloaded);
            } else {
                Log.d(TAG, "initMediaPlayer initOnline");
                if (isNetworkAvailable()) {
                    prepareOnline(i, g);
                } else {
                    Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnErrorListener(this);
                // When autoPlay is false the finished player is kept. When true, it plays the
                // captured item+1 in the captured group, and playTrack wraps it into the next
                // group if needed.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(TAG, "onCompletion");
                        if (autoPlay) {
                            broadcastWallpaperUpdate(item + 1, group);
                            mediaPlayer.stop();
                            isReady = false;
                            mediaPlayer.release();
                            mediaPlayer = null;
                            playTrack(item + 1, group, autoPlay);
                        }

                    }
                });

            }
        }
    }

    /**
     * Opens audio/(g+1+offset)/(i+1).mp3 from the app's own assets; g=1, i=4 with offset 0 gives
     * audio/2/5.mp3. Any IO or package error releases the player and tries the online source.
     */
    private void prepareFromAssets(int i, int g) {
        try {
            AssetFileDescriptor afd = createPackageContext(getPackageName(), 0).getAssets().openFd("audio/" + (g + 1 + getResources().getInteger(R.integer.group_offset)) + "/" + (i + 1) + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Log.d(TAG, "initObb mMediaPlayer.setDataSource " + e.getMessage());
            if (mediaPlayer != null) mediaPlayer.release();
            prepareOnline(i, g);
        }
    }

    /**
     * Plays the file (i+1) plus the extension inside the folder. In quran mode the folder argument
     * is already the file, so its own path is used.
     */
    private void prepareFromFolder(int i, int g, File folderDownloaded) {
        Uri parsedUri;
        mediaPlayer = new MediaPlayer();
        String link = "";
        try {
            link = new File(folderDownloaded, (i + 1) + getString(R.string.extension)).toString();
            parsedUri = Uri.parse(link);
            if (getString(R.string.mode).equalsIgnoreCase("quran")) {
                parsedUri = Uri.parse(folderDownloaded.toString());
            }
            mediaPlayer.setDataSource(getApplicationContext(), parsedUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            Log.d(TAG, "initZip mMediaPlayer.setDataSource " + e.getMessage());
            mediaPlayer.release();
            prepareOnline(i, g);
        }

    }

    /**
     * The link is built according to the mode string. Preparation is asynchronous, and onPrepared
     * later sets isReady and starts playback.
     */
    private void prepareOnline(int i, int g) {
        Log.d(TAG, "initOnline");
        String onlineLink = "";
        switch (getString(R.string.mode)) {
            case "quran":
                onlineLink = buildQuranLink(i, g);
                break;
            case "bible":
                onlineLink = buildBibleLink(i, g);
                break;
        }
        Uri uriLink;
        Log.d(TAG, "onlineLink = " + onlineLink);
        uriLink = Uri.parse(onlineLink);
        Log.d(TAG, "uriLink = " + uriLink + " getEncodedPath=" + uriLink.getEncodedPath() + " getAuthority=" + uriLink.getAuthority() + " path=" + uriLink.getPath());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(getApplicationContext(), uriLink);
        } catch (IOException e) {
            Log.d(TAG, "initMediaPlayer " + "mMediaPlayer.setDataSource" + e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
        new OnlineTask(this).execute();
    }

    /**
     * The base is online_link, or the group's entry in servers_urls when more than one group
     * exists. The file number comes from item i plus group_offset, without the +1 used elsewhere.
     */
    private String buildQuranLink(int i, int g) {
        String onlineLink;
        String link;
        String fileNumber = FileNames.format(i + getResources().getInteger(R.integer.group_offset));
        link = getString(R.string.online_link);
        if (getResources().getStringArray(R.array.groups_array).length > 1) {
            link = getResources().getStringArray(R.array.servers_urls)[g];
        }
        onlineLink = link + fileNumber + getString(R.string.extension);
        return onlineLink;
    }

    /**
     * For example g=0, i=2 with offset 0 gives online_link + "/1/3" + extension.
     */
    private String buildBibleLink(int i, int g) {
        return getString(R.string.online_link)
                + "/" + (g + 1 + getResources().getInteger(R.integer.group_offset))
                + "/" + (i + 1)
                + getString(R.string.extension);
    }

    /**
     * Also pushes the title and artist to the session metadata. In the compact view, actions 0, 1
     * and 2 are previous, play or pause, and next, so the stop action is shown only when the
     * notification is expanded.
     */
    private Notification buildNotification() {
        if (fromFavorites) {
            targetActivity = FavoritesActivity.class;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), targetActivity),
                PendingIntent.FLAG_IMMUTABLE);
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        String title = getString(R.string.category_name);
        // The current group's title is used when the index is in range; otherwise the category
        // name is shown.
        if (arrayResId != 0 && (itemIndex >= 0 && itemIndex < getResources().getStringArray(arrayResId).length)) {
            title = getResources().getStringArray(arrayResId)[itemIndex];
        }
        // The default "0","0" lets the parse below run outside favorites mode. Its result is only
        // used when fromFavorites is true.
        String[]  numbers = {"0", "0"};
        if (fromFavorites) {
            numbers = tracks[currentTrackIndex].replaceAll("\\D+"," ").trim().split(" ");
        }
        int group = Integer.valueOf(numbers[0]);
        int track = Integer.valueOf(numbers[1]);

        int id = getResources().getIdentifier("sounds_array" + (group + 1), "array", getPackageName());
        if (getString(R.string.mode).equalsIgnoreCase("quran")) {
            id = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, fromFavorites ? getResources().getStringArray(id)[track] : title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.category_name))
                .build();
        mediaSession.setMetadata(metadata);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1")
                .setStyle(style)
                .setContentTitle(fromFavorites ? getResources().getStringArray(id)[track] : title)
                .setContentText(fromFavorites ? getString(R.string.appname) : "")
                .setSmallIcon(R.drawable.ic_transparent)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(previousAction);
        if (isPlaying()) {
            builder.addAction(pauseAction);
        } else {
            builder.addAction(playAction);
        }
        builder.addAction(nextAction)
                .addAction(stopAction);
        return builder.build();
    }

    /**
     * Created once in onCreate; buildNotification reads them, so it must not run before onCreate.
     */
    private NotificationCompat.Action playAction;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action stopAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;


    /**
     * Position is always reported as 0 at normal speed. All five actions are always enabled, so
     * controllers keep offering every button.
     */
    private void updatePlaybackState(int state) {
        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        playbackState.setState(state, 0L, 1.0f);
        playbackState.setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        );

        mediaSession.setPlaybackState(playbackState.build());
    }

    /**
     * Recomputes the title array for the current group by the same rule as getArrayResId. It then
     * goes foreground before handling the intent, and handleIntent dispatches any media button
     * event to SessionCallback. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
         arrayResId = getResources().getIdentifier("sounds_array" + (groupIndex + 1), "array", getPackageName());
        if (getString(R.string.mode).equalsIgnoreCase("quran")) {
            arrayResId = getResources().getIdentifier("sounds_array1", "array", getPackageName());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, buildNotification());
        }
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }

    /**
     * Every client gets the same root, and onLoadChildren returns an empty list, so browsing shows
     * no items.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    /**
     * Every bind receives the local binder, whatever the intent action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    /**
     * Order matters here: the channel before any notification, the session before its token and
     * the actions, and finally an initial paused state and the preferences used by onPlay and
     * startPlayback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        createNotificationChannel();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(new SessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
        );

        setSessionToken(mediaSession.getSessionToken());
        playAction = new NotificationCompat.Action(R.drawable.ic_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_PLAY
                ));
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_PAUSE
                ));
        stopAction = new NotificationCompat.Action(R.drawable.ic_stop, "Stop",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_STOP
                ));
        nextAction = new NotificationCompat.Action(R.drawable.ic_next, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                ));
        previousAction = new NotificationCompat.Action(R.drawable.ic_previous, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                ));

        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        playbackState.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f);
        playbackState.setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        );
        mediaSession.setPlaybackState(playbackState.build());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public void onDestroy() {
        // The player and the media session are released.
        if (mediaPlayer !=null) {
            isReady = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "MediaPlayer onError" + " what=" + what + " extra=" + extra);
        // The failed player is released and dropped, so the next play builds a new one. Returning
        // true marks the error handled, so the completion listener is not called for it.
        mp.release();
        isReady = false;
        mediaPlayer = null;
        return true;
    }

    /**
     * Starts the player only if it is not already running. It then sends both the group and the
     * favorite broadcasts and reposts the notification, so the button switches to Pause.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "MediaPlayer onPrepared");
        isReady = true;
        if (!mp.isPlaying()) {
            mp.start();
            broadcastWallpaperUpdate(itemIndex,groupIndex);
            broadcastFavoriteUpdate( currentTrackIndex, tracks);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(1, buildNotification());
        }
    }

    /**
     * Wraps an index one past the end into the next group, like startPlayback; for example the
     * completion handler passes item+1. Negative indexes are not wrapped. It also overwrites
     * arrayResId with group g's array.
     */
    private void broadcastWallpaperUpdate(int item, int group) {
        int i = item;
        int g = group;
        arrayResId = getArrayResId(g);
        if (i >= getResources().getStringArray(arrayResId).length) {
            g++;
            if (g >= getResources().getStringArray(R.array.groups_array).length) {
                g = 0;
            }
            i = 0;
        }
        Intent broadcast = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        broadcast.putExtra(AbstractMainActivity.wallpaperPositionKey, i);
        broadcast.putExtra(AbstractMainActivity.wallpaperPackKey, g);
        sendOrderedBroadcast(broadcast, null);
    }

    /**
     * Wraps only past the end. In group mode tracks may be null, and then the index is sent
     * unchanged.
     */
    private void broadcastFavoriteUpdate(int index, String[] tracks) {
        int i = index;
        if (tracks!= null && i >= tracks.length) {
            i = 0;
        }
        Intent broadcast = new Intent("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        broadcast.putExtra(FavoritesActivity.EXTRA_FAVORITE_POSITION, i);
        sendOrderedBroadcast(broadcast, null);
    }

    /**
     * Posted to the main looper so it runs on the main thread whatever thread calls it. Readiness
     * is checked when the task runs, not when it is posted.
     */
    public void seekTo(int position) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null && isReady) {
                    mediaPlayer.seekTo(position);
                }
            }
        });
    }

    /**
     * True only for an active network using Wi-Fi, cellular, Ethernet or Bluetooth transport. Any
     * other transport, or no active network, gives false.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connMgr.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

}
