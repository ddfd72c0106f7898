/*
 * Opens the lyrics screen for the song and checks that it shows the whole lyrics asset at a size
 * fitted to the screen's width, that the zoom buttons step that size within bounds, and that
 * fitting an empty line returns.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bridefen.ukuleleChristmas2Lite.utils.TextSizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    private LyricsActivity lyrics;
    private TextView text;

    @Before
    public void openLyrics() {
        Host.prepare();
        lyrics = Host.startWithSong(LyricsActivity.class).get();
        text = lyrics.findViewById(R.id.lyricsTextView);
    }

    @Test
    public void showsTheWholeLyricsFittedToTheScreen() throws Exception {
        try (InputStream file = lyrics.getAssets().open("lyrics/jingle_bells.txt")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token.
            assertEquals(new Scanner(file).useDelimiter("\\A").next(), text.getText().toString());
        }
        float longestLine = text.getPaint().measureText("In a one-horse open sleigh. Hey!");
        float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The longest lyric line must fit the screen width yet fill more than four fifths of it.
        assertTrue(longestLine + " of " + screenWidth, longestLine < screenWidth && longestLine > 0.8f * screenWidth);
    }

    @Test
    public void zoomButtonsChangeTheSizeByAPixelUpToTenEitherWay() {
        float fitted = text.getTextSize();
        Toolbar toolbar = lyrics.findViewById(R.id.my_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_textSize, 0);
        // Lets the toolbar item's show and hide of the zoom buttons finish.
        idle(600);
        assertEquals(View.VISIBLE, lyrics.findViewById(R.id.zoomInButton).getVisibility());

        lyrics.findViewById(R.id.zoomInButton).performClick();
        assertEquals(fitted + 1, text.getTextSize(), 0.01f);
        // Without a limit these taps would reach 21 px above the fitted size; it is expected to
        // stop at 10 above, within a pixel, and forty taps down to stop at 10 below.
        for (int tap = 0; tap < 20; tap++) {
            lyrics.findViewById(R.id.zoomInButton).performClick();
        }
        assertEquals(fitted + 10, text.getTextSize(), 1f);
        for (int tap = 0; tap < 40; tap++) {
            lyrics.findViewById(R.id.zoomOutButton).performClick();
        }
        assertEquals(fitted - 10, text.getTextSize(), 1f);

        toolbar.getMenu().performIdentifierAction(R.id.action_textSize, 0);
        idle(600);
        assertEquals(View.GONE, lyrics.findViewById(R.id.zoomOutButton).getVisibility());
    }

    @Test
    public void anEmptyLineIsFittedAtTheSmallestSize() throws Exception {
        float[] size = new float[1];
        // The daemon thread and ten-second join make a fit that never returns fail here instead of
        // hanging the run; the expected result is 0.1.
        Thread fit = new Thread(() -> size[0] = TextSizer.fitTextSize("", 100));
        fit.setDaemon(true);
        fit.start();
        fit.join(10000);
        assertFalse(fit.isAlive());
        assertEquals(0.1f, size[0], 0.001f);
    }
}
