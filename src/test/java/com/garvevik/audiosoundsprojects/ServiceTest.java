/*
 * Tests that SoundPlayerService plays, pauses, skips and stops on media buttons, using app, prefs,
 * idle and assertPlayed from AppTest. Each press follows the path a device takes:
 * MediaButtonReceiver starts the service, onStartCommand passes the intent on, and reflection
 * delivers it to the framework session's callback. Later presses must be given the service that
 * the first press built, so that every press acts on the same session.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class ServiceTest extends AppTest {

    /**
     * Presses a media button: the receiver hands it to the service, which the host starts; the
     * service passes it to its session, and the host, as the system's session service does, hands
     * it to the callback that the session registered.
     */
    private SoundPlayerService press(SoundPlayerService service, int keyCode) throws Exception {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new MediaButtonReceiver().onReceive(app, button);
        // The receiver does not handle the key itself. It starts a service, and the start intent,
        // which carries the key event, is what the rest of the helper delivers.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SoundPlayerService.class.getName(), start.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(SoundPlayerService.class, start).create().get();
        }
        service.onStartCommand(start, 0, 1);
        Field sessionField = SoundPlayerService.class.getDeclaredField("mediaSession");
        sessionField.setAccessible(true);
        // mediaSession is a private MediaSessionCompat. Its framework MediaSession keeps a wrapper
        // in mCallback, and that wrapper's own mCallback field holds the Callback that receives
        // button events.
        MediaSession session = (MediaSession) ((MediaSessionCompat) sessionField.get(service)).getMediaSession();
        Field handlerField = MediaSession.class.getDeclaredField("mCallback");
        handlerField.setAccessible(true);
        Object handler = handlerField.get(session);
        Field callbackField = handler.getClass().getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ((MediaSession.Callback) callbackField.get(handler)).onMediaButtonEvent(start);
        // Runs the work the callback posted, so that playback state and played URLs are settled
        // before the test asserts.
        idle(100);
        return service;
    }

    @Test
    public void mediaButtonsPlayPauseSkipAndStop() throws Exception {
        // Playing with pack 18 and position 6 stored gives audio/19/7.mp3, so each number in the
        // URL is one higher than the stored value.
        prefs.edit().putInt(AbstractMainActivity.lastPackKey, 18).putInt(AbstractMainActivity.lastPositionKey, 6).apply();
        SoundPlayerService service = press(null, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlayed("http://localhost:8080/audio/19/7.mp3");
        assertTrue(service.isPlaying());
        assertEquals("Psalms-Chapter 7", shadowOf(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(1)).getContentTitle().toString());

        press(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        press(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlayed("http://localhost:8080/audio/19/8.mp3");
        press(service, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlayed("http://localhost:8080/audio/19/7.mp3");
        press(service, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(service.isPlaying());
    }

    @Test
    public void skippingWrapsAroundTheFavoritesAndThePacks() throws Exception {
        // This STOP press only builds and starts the service; the tracks are then set directly.
        SoundPlayerService service = press(null, KeyEvent.KEYCODE_MEDIA_STOP);
        // Playback starts at index 1, pack19s0, which is audio/20/1.mp3. NEXT then wraps to index
        // 0 (audio/1/1.mp3), and PREVIOUS wraps back.
        service.playTracks(1, new String[] {"pack0s0", "pack19s0"});
        assertPlayed("http://localhost:8080/audio/20/1.mp3");
        press(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlayed("http://localhost:8080/audio/1/1.mp3");
        press(service, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlayed("http://localhost:8080/audio/20/1.mp3");

        service.stopPlayback();
        service.playTrack(0, 0, true);
        // From pack 0, track 0, PREVIOUS wraps back to audio/20/1.mp3, and NEXT returns to
        // audio/1/1.mp3.
        press(service, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlayed("http://localhost:8080/audio/20/1.mp3");
        press(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlayed("http://localhost:8080/audio/1/1.mp3");
    }
}
