/*
 * Checks StrummingAnimator's calls against song 1's first strumming pattern. NotedStrumming
 * records each callback the animator makes on the screen into one string, in order. play moves
 * Robolectric's system clock by one frame period and then calls tick, so no thread or real time is
 * involved. expected rebuilds the same record from the pattern's strokes. The tests therefore
 * compare the full call order: page turns, stroke with its millis, clicks and selected steps.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;
import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The animator stepping through song 1's pattern, driven frame by frame as its thread drives it,
 * on the host's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bridefen.ukuleleChristmas2Lite")
public class StrummingAnimatorTest {

    /** The strumming screen, noting what the animator asks of it. */
    public static class NotedStrumming extends StrummingPatternActivity {
        /**
         * Each entry ends with a comma and a space, matching the format expected writes. It is
         * cleared after setup so that only the animator's calls remain.
         */
        final StringBuilder notes = new StringBuilder();

        @Override
        public void selectPage(int page) {
            notes.append("page ").append(page).append(", ");
            super.selectPage(page);
        }

        @Override
        public void onStrokeUpdate(FretboardEffects.Effect stroke, float millis) {
            // millis is truncated to int, so 1000.0 is noted as 1000.
            notes.append(stroke).append(' ').append((int) millis).append(", ");
            super.onStrokeUpdate(stroke, millis);
        }

        @Override
        public void playClickIfEnabled() {
            notes.append("click, ");
            super.playClickIfEnabled();
        }

        @Override
        public void onStepSelected(int step) {
            notes.append("step ").append(step).append(", ");
            super.onStepSelected(step);
        }
    }

    private NotedStrumming screen;
    private StrummingAnimator animator;
    /**
     * Strokes of the song's first pattern, which expected walks through and wraps around.
     */
    private final List<FretboardEffects.Effect> strokes =
            SongLibrary.forTitle(Host.SONG).getStrummingPatterns()[0].getStrokes();

    @Before
    public void openStrumming() {
        Host.prepare();
        Intent intent = new Intent(Host.app(), NotedStrumming.class).putExtra("SongTitle", Host.SONG);
        screen = Robolectric.buildActivity(NotedStrumming.class, intent).setup().get();
        // Built after setup, and the notes are cleared next, so calls made while the screen was
        // created are left out.
        animator = new StrummingAnimator(screen, Host.SONG);
        screen.notes.setLength(0);
    }

    /**
     * Twenty-five frames per beat. Each frame advances the clock by exactly FRAME_PERIOD before
     * tick reads it.
     */
    private void play(int beats) {
        for (int frame = 0; frame < beats * 25; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(BeatAnimationView.FRAME_PERIOD));
            animator.tick();
        }
    }

    // What each step of the pattern shows, from its first step; pages turn on the first two steps of a page
    private String expected(int steps, int strokeMillis) {
        // For a pattern of 16 strokes, step i = 9 is position 9. It notes page 2 (9 / 8 + 1)
        // because 9 % 8 is 1, gives no click since 9 is odd, and ends with step 2 (9 % 8 + 1).
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            int position = i % strokes.size();
            if (position % 8 < 2) {
                notes.append("page ").append(position / 8 + 1).append(", ");
            }
            notes.append(strokes.get(position)).append(' ').append(strokeMillis).append(", ");
            // Even positions, the first of each pair of steps, add a click.
            if (position % 2 == 0) {
                notes.append("click, ");
            }
            notes.append("step ").append(position % 8 + 1).append(", ");
        }
        return notes.toString();
    }

    @Test
    public void halfTempoTakesAStepABeatAndRepeatsThePattern() {
        play(18);
        assertEquals(expected(18, 1000), screen.notes.toString());
    }

    /**
     * Toggling before any tick gives full tempo, where 9 beats cover at least 16 steps of 500 ms.
     * Only those 16 are compared, leaving whatever the last frames add unchecked.
     */
    @Test
    public void fullTempoTakesTwoStepsABeat() {
        animator.toggleHalfTime();
        play(9);
        assertTrue(screen.notes.toString().startsWith(expected(16, 500)));
    }
}
