/*
 * Tests the tuner screen, where each of four string buttons plays its note on a looping
 * MediaPlayer. A create listener collects every player the screen makes. player() picks one of the
 * last four created, those of the latest resume, in G C E A order. tap clicks and then idles 400
 * ms before the checks. Pausing releases the players, and resuming creates a new set of four.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {

    /**
     * Every player created during the test, in creation order and across resumes.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<TunerActivity> controller;
    private TunerActivity tuner;

    @Before
    public void openTuner() {
        Host.prepare();
        // Set before the activity starts, so the first resume's players are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Host.startWithSong(TunerActivity.class);
        tuner = controller.get();
    }

    private void tap(int button) {
        tuner.findViewById(button).performClick();
        idle(400);
    }

    // The players of the last resume, G C E A
    private MediaPlayer player(int string) {
        // With eight players collected, string 1 maps to index 8 - 4 + 1 - 1 = 4, the first player
        // of the second set.
        return players.get(players.size() - 4 + string - 1);
    }

    private float alpha(int id) {
        return tuner.findViewById(id).getAlpha();
    }

    /**
     * Tapping G plays g4 looping, lights string1, dims the button text to 0.5, names the string
     * and shows pause. Tapping G again stops the note and resets those views.
     */
    @Test
    public void aStringPlaysItsNoteAndLightsUpUntilTappedAgain() {
        assertEquals(DataSource.toDataSource(Host.rawUri("g4")), shadowOf(player(1)).getDataSource());
        tap(R.id.tunerButtonG);
        assertTrue(player(1).isPlaying());
        assertTrue(player(1).isLooping());
        assertEquals(1f, alpha(R.id.string1), 0f);
        assertEquals(0.5f, alpha(R.id.tunerButtonGText), 0f);
        assertEquals("g", ((TextView) tuner.findViewById(R.id.stringName)).getText().toString());
        assertEquals(View.VISIBLE, tuner.findViewById(R.id.pauseButton).getVisibility());

        tap(R.id.tunerButtonG);
        assertFalse(player(1).isPlaying());
        assertEquals(0f, alpha(R.id.string1), 0f);
        assertEquals(1f, alpha(R.id.tunerButtonGText), 0f);
        assertEquals(0f, alpha(R.id.stringName), 0f);
    }

    /**
     * Tapping E while G plays stops G's player, starts E's and moves the light to string3. Pause
     * then stops E and hides itself.
     */
    @Test
    public void anotherStringSwitchesNoteAndPauseStopsIt() {
        tap(R.id.tunerButtonG);
        tap(R.id.tunerButtonE);
        assertFalse(player(1).isPlaying());
        assertTrue(player(3).isPlaying());
        assertEquals(0f, alpha(R.id.string1), 0f);
        assertEquals(1f, alpha(R.id.string3), 0f);
        assertEquals(1f, alpha(R.id.tunerButtonGText), 0f);
        assertEquals("E", ((TextView) tuner.findViewById(R.id.stringName)).getText().toString());

        tap(R.id.pauseButton);
        assertFalse(player(3).isPlaying());
        assertEquals(0f, alpha(R.id.string3), 0f);
        assertEquals(View.GONE, tuner.findViewById(R.id.pauseButton).getVisibility());
    }

    @Test
    public void playersLiveOnlyWhileTheScreenIsInFront() {
        // a is a player from the first resume, so its END state shows that pause released it.
        // player(4) after resume is a new player.
        MediaPlayer a = player(4);
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a).getState());
        controller.resume();
        tap(R.id.tunerButtonA);
        assertTrue(player(4).isPlaying());
        Host.pressUp(tuner, R.id.my_toolbar);
        assertTrue(tuner.isFinishing());
    }

    @Test
    public void aNotePlayingWhenTheScreenLeftPlaysAgainAfterItsReturn() {
        tap(R.id.tunerButtonG);
        controller.pause();
        controller.resume();
        // As a phone's player: a call in the wrong state puts it in its error state
        shadowOf(player(1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(R.id.tunerButtonE);
        assertTrue(player(3).isPlaying());
        tap(R.id.tunerButtonG);
        assertTrue(player(1).isPlaying());
    }
}
