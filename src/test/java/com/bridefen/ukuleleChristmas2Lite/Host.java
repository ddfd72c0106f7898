package com.bridefen.ukuleleChristmas2Lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The host's part that a phone does for the app: a device id and the app's sounds known to the
 * media player; and the ways a test starts a screen and lets time pass.
 */
final class Host {

    static final String ANDROID_ID = "abc";
    static final String SONG = "Jingle Bells";

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void prepare() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // ShadowMediaPlayer knows only sources registered here. Each sound gets a 1000 ms duration
        // and no preparation delay.
        for (String raw : new String[]{"jingle_bells", "jingle_bells_muted", "g4", "c3", "e2", "a1"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rawUri(raw)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    static String rawUri(String raw) {
        // Must match the URI the app builds, numeric id included, or the registered source is not
        // found. getIdentifier gives 0 for an unknown name.
        return "android.resource://" + app().getPackageName() + "/"
                + app().getResources().getIdentifier(raw, "raw", app().getPackageName());
    }

    /** Starts a screen with the song's title, as the playback screen and the song list do. */
    static <T extends Activity> ActivityController<T> startWithSong(Class<T> screen) {
        // "SongTitle" is the extra every screen reads its song from.
        Intent intent = new Intent(app(), screen).putExtra("SongTitle", SONG);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs the tasks the start has already posted.
        idle(0);
        return controller;
    }

    static void idle(long millis) {
        // The main looper is paused in these tests, so posted work runs only here. This also moves
        // the clock by millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses the toolbar's up button. */
    static void pressUp(Activity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Takes the first ImageButton child of the toolbar as the up button.
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no up button");
    }
}
