/*
 * Opens the playback screen for the song and checks its fragments, media track, refused start
 * button, menu items and the beat loop's thread. A create listener collects every MediaPlayer the
 * app makes, so the last one is the player in use, and Host.prepare registers each raw sound with
 * the media shadow so those players can be prepared. The last two tests swap in a surface that
 * reports itself valid and records the thread that asks for it, so the real loop thread can be
 * joined and checked.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialogFragment;
import com.bridefen.ukuleleChristmas2Lite.dialogs.StartupDialog;
import com.bridefen.ukuleleChristmas2Lite.fragments.FretboardFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.LyricsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity playback;

    @Before
    public void openSongOne() {
        Host.prepare();
        // Set before the screen starts, so players made during startup are caught too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Host.startWithSong(MainActivity.class);
        playback = controller.get();
    }

    private ShadowMediaPlayer lastPlayer() {
        return shadowOf(players.get(players.size() - 1));
    }

    private Menu menu() {
        return ((Toolbar) playback.findViewById(R.id.my_toolbar)).getMenu();
    }

    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void screenIsReadyAndStartIsRefusedWithoutALicence() {
        assertTrue(playback.getFragmentManager().findFragmentById(R.id.fretBoardFragment) instanceof FretboardFragment);
        assertTrue(playback.getFragmentManager().findFragmentById(R.id.lyricsFragment) instanceof LyricsFragment);
        assertTrue(menu().findItem(R.id.action_tuner).isVisible());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.startStopButton).getVisibility());
        assertEquals(0, ((android.widget.ProgressBar) playback.findViewById(R.id.progress)).getProgress());
        FrameLayout middle = playback.findViewById(R.id.middleSurface);
        // The beat view is expected as the middle frame's first child.
        assertEquals(playback.songPlayer, middle.getChildAt(0));
        assertEquals(Host.SONG, playback.songPlayer.getSongTitle());
        assertEquals(DataSource.toDataSource(Host.rawUri("jingle_bells")), lastPlayer().getDataSource());
        // The full track is loaded and prepared on open, not yet playing.
        assertEquals(ShadowMediaPlayer.State.PREPARED, lastPlayer().getState());

        playback.findViewById(R.id.startStopButton).performClick();
        idle(0);
        // The refusal is found by its empty tag; after OK it is gone, the loop has not started and
        // the track is still only prepared.
        StartupDialog refusal = (StartupDialog) playback.getFragmentManager().findFragmentByTag("");
        assertEquals("App Corrupted", shadowOf(refusal.getDialog()).getTitle());
        refusal.getDialog().findViewById(R.id.okButton).performClick();
        idle(0);
        assertNull(playback.getFragmentManager().findFragmentByTag(""));
        assertFalse(playback.songPlayer.getRunningState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, lastPlayer().getState());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.startStopButton).getVisibility());
    }

    @Test
    public void toolItemsShowTheLoaderThenOpenTheToolWithTheSong() {
        int[] items = {R.id.action_tuner, R.id.action_lyrics, R.id.action_strumming, R.id.action_chords};
        int[] icons = {R.drawable.tuner, R.drawable.lyrics, R.drawable.strumming, R.drawable.chords};
        Class<?>[] tools = {TunerActivity.class, LyricsActivity.class, StrummingPatternActivity.class, ChordsActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu().performIdentifierAction(items[i], 0);
            // Each tool item first starts the loader, which must show that tool's icon;
            // getNextStartedActivity removes what it returns, so null means the tool itself has
            // not started yet.
            Intent loader = shadowOf(playback).getNextStartedActivity();
            Activity loaderScreen = Robolectric.buildActivity(LoaderActivity.class, loader).setup().get();
            assertEquals(icons[i], resourceOf(((ImageView) loaderScreen.findViewById(R.id.loaderIcon)).getDrawable()));
            assertNull(shadowOf(playback).getNextStartedActivity());

            // After 800 ms of looper time the tool starts, with the song title under SongTitle.
            idle(800);
            Intent tool = shadowOf(playback).getNextStartedActivity();
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            assertEquals(Host.SONG, tool.getStringExtra("SongTitle"));
        }
    }

    @Test
    public void strummingItemSwitchesBetweenTheMutedAndTheFullTrack() {
        // The item swaps the player's source to the muted track and its icon and the toast's image
        // to the mute picture; a second press restores both.
        menu().performIdentifierAction(R.id.menu_set_strumming_On_Off, 0);
        assertEquals(DataSource.toDataSource(Host.rawUri("jingle_bells_muted")), lastPlayer().getDataSource());
        assertEquals(R.drawable.strummingonoffmute, resourceOf(menu().findItem(R.id.menu_set_strumming_On_Off).getIcon()));
        ImageView toastImage = ShadowToast.getLatestToast().getView().findViewById(R.id.toastImage);
        assertEquals(R.drawable.strummingonoffmute, resourceOf(toastImage.getDrawable()));

        menu().performIdentifierAction(R.id.menu_set_strumming_On_Off, 0);
        assertEquals(DataSource.toDataSource(Host.rawUri("jingle_bells")), lastPlayer().getDataSource());
        assertEquals(R.drawable.strummingonoff, resourceOf(menu().findItem(R.id.menu_set_strumming_On_Off).getIcon()));
    }

    @Test
    public void otherItemsShareRateAndOfferMore() {
        menu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(playback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the app's store details id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bridefen.ukuleleChristmas2Lite"));

        menu().performIdentifierAction(R.id.action_more, 0);
        idle(0);
        InfoDialogFragment more = (InfoDialogFragment) playback.getFragmentManager().findFragmentByTag("");
        // Yes in the more dialog must open the apps page.
        more.getDialog().findViewById(R.id.yesButton).performClick();
        assertEquals("http://www.songbook.example/apps", shadowOf(playback).getNextStartedActivity().getDataString());

        menu().performIdentifierAction(R.id.action_rate, 0);
        assertEquals("market://details?id=com.bridefen.ukuleleChristmas2Lite", shadowOf(playback).getNextStartedActivity().getDataString());
        // Rating must record rateclicked in the app's .appirater preferences.
        assertTrue(playback.getSharedPreferences(playback.getPackageName() + ".appirater", 0).getBoolean("rateclicked", false));

        menu().performIdentifierAction(R.id.action_getFull, 0);
        assertEquals("market://details?id=com.bridefen.ukuleleChristmas2", shadowOf(playback).getNextStartedActivity().getDataString());

        // Up must finish the screen.
        Host.pressUp(playback, R.id.my_toolbar);
        assertTrue(playback.isFinishing());
    }

    @Test
    public void withoutAStoreTheStoreLinksOpenNothingAndRaiseNothing() {
        // Starting an intent that no app handles throws, as on a phone without a store
        shadowOf(Host.app()).checkActivities(true);
        // With no store to handle them, rate must still record rateclicked and get-full must start
        // nothing, and neither may let the thrown exception escape the menu action.
        menu().performIdentifierAction(R.id.action_rate, 0);
        assertTrue(playback.getSharedPreferences(playback.getPackageName() + ".appirater", 0).getBoolean("rateclicked", false));
        menu().performIdentifierAction(R.id.action_getFull, 0);
        assertNull(shadowOf(playback).getNextStartedActivity());
    }

    /** A phone's surface: valid, and it notes the thread that draws on it. */
    @Implements(SurfaceView.class)
    public static class ShadowLiveSurfaceView extends ShadowSurfaceView {
        /**
         * Static so the test can read it after start; whichever thread asks for the surface is
         * taken as the drawing thread.
         */
        static Thread drawingThread;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A surface over a fresh SurfaceTexture that always reports itself valid, so the loop
            // goes on to draw.
            private final Surface surface = new Surface(new SurfaceTexture(false)) {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Surface getSurface() {
                drawingThread = Thread.currentThread();
                return surface;
            }
        };

        /**
         * Each shadowed SurfaceView hands out its own fake holder in place of the host's.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    // Starts the beat loop behind the licence check; its thread runs on the host's own clock
    private Thread startBeatLoop(int beat) throws InterruptedException {
        // Cleared first so a thread noted by an earlier start is not returned.
        ShadowLiveSurfaceView.drawingThread = null;
        playback.songPlayer.setBeatCounter(beat);
        playback.songPlayer.start();
        // Polls for up to 500 × 10 ms = 5 s; null comes back if nothing asks for the surface in
        // that time.
        for (int wait = 0; wait < 500 && ShadowLiveSurfaceView.drawingThread == null; wait++) {
            Thread.sleep(10);
        }
        return ShadowLiveSurfaceView.drawingThread;
    }

    @Test
    @Config(shadows = ShadowLiveSurfaceView.class)
    public void theBeatLoopEndsItsThreadAtTheSongEnd() throws Exception {
        // 133 is the last label entry, so the loop thread should reach the song's end, reset the
        // counter to 1 and finish within the 5 s join.
        Thread loop = startBeatLoop(133);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertEquals(1, playback.songPlayer.getBeatCounter());
    }

    @Test
    @Config(shadows = ShadowLiveSurfaceView.class)
    public void leavingTheScreenStopsTheBeatLoop() throws Exception {
        Thread loop = startBeatLoop(5);
        // There is no join: the loop thread must already be dead when pause returns, and the view
        // no longer running.
        controller.pause();
        assertFalse(loop.isAlive());
        assertFalse(playback.songPlayer.getRunningState());
    }
}
