/*
 * Exercises the strumming pattern screen opened through Host.startWithSong. It checks the first
 * page's arrows and page dots, playback with its sounds, the tempo menu item, and leaving with
 * back and up. STEPS maps a page position to its step view. arrowOf identifies an arrow by the
 * drawable resource it was made from. sounds() reads the screen's private SoundPool through its
 * Robolectric shadow to tell which resources were played.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StrummingTest {

    private StrummingPatternActivity strumming;

    @Before
    public void openStrumming() {
        Host.prepare();
        strumming = Host.startWithSong(StrummingPatternActivity.class).get();
    }

    /**
     * Eight step views in page order, each beat followed by its 'and', so index i is position i of
     * a page.
     */
    private static final int[] STEPS = {R.id.step1, R.id.step1And, R.id.step2, R.id.step2And,
            R.id.step3, R.id.step3And, R.id.step4, R.id.step4And};

    private View step(int index) {
        return strumming.findViewById(STEPS[index]);
    }

    /**
     * Null means the step has no arrow. Otherwise this is the resource id the drawable was created
     * from, to be compared with arrowdownsmall or arrowupsmall.
     */
    private static Integer arrowOf(View step) {
        Drawable arrow = ((ImageView) step.findViewById(R.id.strum)).getDrawable();
        return arrow == null ? null : shadowOf(arrow).getCreatedFromResId();
    }

    private float dotAlpha(int dot) {
        return strumming.findViewById(R.id.pageDots).findViewById(dot).getAlpha();
    }

    /**
     * Reflection is needed because soundPool is private. A renamed field fails with
     * NoSuchFieldException.
     */
    private ShadowSoundPool sounds() throws Exception {
        Field pool = StrummingPatternActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(strumming));
    }

    /**
     * Fires the tempo item's action directly, as if it were chosen from the toolbar menu.
     */
    private void tempoItem() {
        ((Toolbar) strumming.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_tempo, 0);
    }

    /**
     * The first page reads down, none, down, up, none, up, down, up. Dot 2 is visible and dot 3
     * gone. Start plays the downstroke and click sounds, shows arrowUp and half-dims the hand.
     * Choosing tempo while playing shows no toast. After pause the start button returns, dot 1 is
     * opaque and step 0 shows down again.
     */
    @Test
    public void showsTheFirstPageAndPlaysThePatternUntilPaused() throws Exception {
        Integer down = R.drawable.arrowdownsmall;
        Integer up = R.drawable.arrowupsmall;
        Integer[] firstPage = {down, null, down, up, null, up, down, up};
        for (int i = 0; i < 8; i++) {
            assertEquals(firstPage[i], arrowOf(step(i)));
        }
        assertEquals(View.VISIBLE, strumming.findViewById(R.id.pageDots).findViewById(R.id.dot2).getVisibility());
        assertEquals(View.GONE, strumming.findViewById(R.id.pageDots).findViewById(R.id.dot3).getVisibility());
        assertEquals(1f, dotAlpha(R.id.dot1), 0f);

        strumming.findViewById(R.id.startStopButton).performClick();
        long started = System.currentTimeMillis();
        // Sounds come from outside the main thread, so the loop sleeps in real time and idles the
        // main looper between checks. It stops once downstroke was played or 5000 ms have passed.
        while (!sounds().wasResourcePlayed(R.raw.downstroke) && System.currentTimeMillis() - started < 5000) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sounds().wasResourcePlayed(R.raw.downstroke));
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
        assertEquals(View.VISIBLE, strumming.findViewById(R.id.arrowUp).getVisibility());
        assertEquals(0.5f, strumming.findViewById(R.id.hand).getAlpha(), 0f);
        assertEquals(View.VISIBLE, strumming.findViewById(R.id.dot1).getVisibility());

        // The tempo stays while playing
        int toasts = ShadowToast.shownToastCount();
        tempoItem();
        assertEquals(toasts, ShadowToast.shownToastCount());

        strumming.findViewById(R.id.pauseButton).performClick();
        idle(600);
        assertEquals(View.GONE, strumming.findViewById(R.id.pauseButton).getVisibility());
        assertEquals(View.VISIBLE, strumming.findViewById(R.id.startStopButton).getVisibility());
        assertEquals(1f, dotAlpha(R.id.dot1), 0f);
        assertEquals(down, arrowOf(step(0)));
    }

    /**
     * Choosing tempo while stopped switches to full, shown both in the toast image and as the
     * item's icon. Choosing again sets the icon back to half.
     */
    @Test
    public void tempoSwitchesBetweenHalfAndFullWhileStopped() {
        tempoItem();
        ImageView toastImage = ShadowToast.getLatestToast().getView().findViewById(R.id.toastImage);
        assertEquals(R.drawable.fulltempo, shadowOf(toastImage.getDrawable()).getCreatedFromResId());
        Toolbar toolbar = strumming.findViewById(R.id.my_toolbar);
        assertEquals(R.drawable.fulltempo, shadowOf(toolbar.getMenu().findItem(R.id.action_tempo).getIcon()).getCreatedFromResId());
        tempoItem();
        assertEquals(R.drawable.halftempo, shadowOf(toolbar.getMenu().findItem(R.id.action_tempo).getIcon()).getCreatedFromResId());
    }

    /**
     * Back while playing only stops playback: the screen stays and pause is hidden. Up afterwards
     * finishes the screen.
     */
    @Test
    public void backStopsPlayingBeforeItLeaves() {
        strumming.findViewById(R.id.startStopButton).performClick();
        strumming.onBackPressed();
        assertFalse(strumming.isFinishing());
        assertEquals(View.GONE, strumming.findViewById(R.id.pauseButton).getVisibility());
        Host.pressUp(strumming, R.id.my_toolbar);
        assertTrue(strumming.isFinishing());
    }
}
