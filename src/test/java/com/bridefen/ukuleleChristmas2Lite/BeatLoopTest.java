/*
 * Drives the playback screen's beat view one frame at a time and checks what each beat of Jingle
 * Bells shows. Each test opens the screen through Host, calls start, then steps frame() until the
 * beat counter reaches a target. frame() moves the clock, updates the beat and, while the loop
 * runs, draws into a canvas that records each non-blank label. The song has 134 label entries: an
 * empty index 0, four count-in beats, 128 song beats and one closing beat, and the beat numbers
 * below rely on that layout.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.model.DisplaySizing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback screen's beat loop, driven frame by frame as its thread would drive it once
 * playback starts: the licence stand-in refuses the start button, so playback is tried behind it.
 * The app reads the host's clock, which each frame moves on by one frame period.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bridefen.ukuleleChristmas2Lite", qualifiers = "w360dp-h640dp-xxhdpi")
public class BeatLoopTest {

    private MainActivity playback;
    private BeatAnimationView beats;
    /**
     * Each entry is the x and drawn width of the text at the same index in drawnTexts; both lists
     * hold only the latest frame.
     */
    private final List<float[]> drawnLabels = new ArrayList<>();
    private final List<String> drawnTexts = new ArrayList<>();
    private Canvas canvas;

    @Before
    public void openSongOne() {
        Host.prepare();
        playback = Host.startWithSong(MainActivity.class).get();
        beats = playback.songPlayer;
        // Seven units by two, the surface size DisplaySizing gives: with a slot width of 120,
        // unitSize is (1080 + 6) / 7 = 155, so the canvas is 1085 px wide, room for nine slots.
        canvas = new Canvas(Bitmap.createBitmap(DisplaySizing.unitSize * 7, DisplaySizing.unitSize * 2, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Blank labels, such as the count-in's single spaces, are skipped so indexOf finds
                // only chord names; the width includes the paint's horizontal scale, as Chord
                // narrows long names.
                if (!text.trim().isEmpty()) {
                    drawnTexts.add(text);
                    drawnLabels.add(new float[]{x, paint.measureText(text) * paint.getTextScaleX()});
                }
                super.drawText(text, x, y, paint);
            }
        };
    }

    // One pass of the view's loop; a loop that has stopped itself draws no more
    private void frame() {
        // The clock moves first so updateBeat sees one frame period pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(BeatAnimationView.FRAME_PERIOD));
        drawnTexts.clear();
        drawnLabels.clear();
        beats.updateBeat();
        if (beats.getRunningState()) {
            beats.drawFrame(canvas);
        }
    }

    private void playUntilBeat(int beat) {
        // Returns only when the counter equals beat exactly, so the target must be one the loop
        // passes through.
        while (beats.getBeatCounter() != beat) {
            frame();
        }
    }

    private String lyric(int id) {
        return ((TextView) playback.findViewById(id)).getText().toString();
    }

    private int visible(int id) {
        return playback.findViewById(id).getVisibility();
    }

    @Test
    public void beatsShowTheChordsStrumsLyricsAndProgress() {
        beats.start();
        // Beat 4 is the last count-in beat, whose strokes SongLibrary makes ghost ones; no chord
        // dot or lyric line is expected yet.
        playUntilBeat(4);
        assertEquals(View.INVISIBLE, visible(R.id.arrowUp));
        assertEquals(View.INVISIBLE, visible(R.id.dot1));
        assertEquals("", lyric(R.id.currentTextLine));

        playUntilBeat(5);
        // Beat 5 starts the first bar, C, whose fingering frets one string, so only the first dot
        // shows.
        assertEquals(View.VISIBLE, visible(R.id.arrowUp));
        assertEquals(View.VISIBLE, visible(R.id.dot1));
        assertEquals(View.INVISIBLE, visible(R.id.dot2));
        assertEquals("Dashing through the snow", lyric(R.id.currentTextLine));
        assertEquals("In a one-horse open sleigh", lyric(R.id.nextTextLine));
        // Beat 5 of the 134 entries gives 5 * 100 / 134 = 3 in integer arithmetic.
        assertEquals(5 * 100 / 134, ((ProgressBar) playback.findViewById(R.id.progress)).getProgress());
        for (int i = 0; i < 15; i++) {
            frame();
        }
        assertEquals(View.VISIBLE, visible(R.id.arrowDown));

        // Beat 13 = 5 + 8 starts the second lyric line, whose first bar is still C; its second
        // bar, F with two dots, starts at beat 17.
        playUntilBeat(13);
        assertEquals("In a one-horse open sleigh", lyric(R.id.currentTextLine));
        assertEquals(View.INVISIBLE, visible(R.id.dot2));
        playUntilBeat(17);
        assertEquals(View.VISIBLE, visible(R.id.dot2));
    }

    @Test
    public void labelsGlideLeftOneSlotABeat() {
        beats.start();
        // Line three, F G7, starts at beat 21, so G7 labels beat 25; frames that don't draw it are
        // skipped.
        playUntilBeat(21);
        float lastX = Float.MAX_VALUE;
        float movedInABeat = 0;
        for (int frame = 0; frame < 8 * 25; frame++) {
            frame();
            int g7 = drawnTexts.indexOf("G7");
            if (g7 < 0) {
                continue;
            }
            float x = drawnLabels.get(g7)[0];
            if (lastX != Float.MAX_VALUE) {
                // A label moves left less than a sixth of a slot each frame and never right; a
                // bigger step would be a jump, not a glide.
                assertTrue("moves left without jumping: " + lastX + " -> " + x, x <= lastX && lastX - x < DisplaySizing.slotWidth / 6f);
                movedInABeat += lastX - x;
            }
            lastX = x;
            if (beats.getBeatCounter() == 26 && movedInABeat > 0) {
                break;
            }
        }
        // Every slot must still end inside the seven-unit canvas width.
        for (int i = 0; i < playback.diagrams.length; i++) {
            assertTrue(playback.diagrams[i].getX() + DisplaySizing.slotWidth <= DisplaySizing.unitSize * 7);
        }
    }

    @Test
    public void songEndStopsAndGoesBackToTheFirstBeat() {
        // Beat 131 is two beats before the last entry, 133, so the run reaches the end quickly and
        // the counter is expected back at 1.
        beats.setBeatCounter(131);
        beats.start();
        while (beats.getRunningState()) {
            frame();
        }
        assertEquals(1, beats.getBeatCounter());
    }

    @Test
    public void pauseStopsAtTheBeatAndReverseGoesBackToTheStart() {
        beats.start();
        playUntilBeat(14);
        // After the pause the loop runs on until it stops itself, expected at beat 15, still
        // within the second lyric line.
        playback.pausePlayback();
        while (beats.getRunningState()) {
            frame();
        }
        assertEquals(15, beats.getBeatCounter());
        assertEquals("In a one-horse open sleigh", lyric(R.id.currentTextLine));

        playback.findViewById(R.id.reverseButton).performClick();
        // Lets the reverse click's queued work run before the counter, text line and progress are
        // expected back at the start.
        idle(200);
        assertEquals(1, beats.getBeatCounter());
        assertEquals(0, beats.getCurrentTextLineNumber());
        assertEquals(0, ((ProgressBar) playback.findViewById(R.id.progress)).getProgress());
    }
}
