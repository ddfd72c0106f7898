/*
 * Opens the chord screen for Jingle Bells and checks its picker buttons, the fretboard dots each
 * chord shows, that the choice survives recreation, and the hand-help dialog and up button.
 * Buttons follow the song's chord map, a LinkedHashMap filled in first-appearance order, so they
 * read C, F, G7, D7.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bridefen.ukuleleChristmas2Lite.dialogs.ChordHelpDialog;
import com.bridefen.ukuleleChristmas2Lite.fragments.ChordPickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChordsTest {

    private ActivityController<ChordsActivity> controller;
    private ChordsActivity chords;

    @Before
    public void openChords() {
        Host.prepare();
        controller = Host.startWithSong(ChordsActivity.class);
        chords = controller.get();
    }

    private ViewGroup buttons() {
        return chords.findViewById(R.id.chordPickerLayout);
    }

    private void tap(int button) {
        // Clicks the inner button of the entry at that index, then lets 500 ms of main-looper time
        // pass for the screen's delayed updates.
        buttons().getChildAt(button).findViewById(R.id.button).performClick();
        idle(500);
    }

    private int dotsShown() {
        int shown = 0;
        for (int dot : new int[]{R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4}) {
            if (chords.findViewById(dot).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }

    private String chordName() {
        return ((TextView) chords.findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void aButtonForEachChordShowsItsFingering() {
        String[] names = {"C", "F", "G7", "D7"};
        assertEquals(names.length, buttons().getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) buttons().getChildAt(i).findViewById(R.id.buttonText)).getText().toString());
        }
        // No chord is chosen at first, so no dots show; Chord's fingerings fret one string for C,
        // two for F, three for G7 and four for D7.
        assertEquals(0, dotsShown());

        tap(1);
        assertEquals(2, dotsShown());
        assertEquals("F", chordName());
        assertEquals(1f, chords.findViewById(R.id.chordNameFragment).getAlpha(), 0f);
        tap(3);
        assertEquals(4, dotsShown());
        assertEquals("D7", chordName());
    }

    @Test
    public void aChordAddedTwiceHasOneButton() {
        ((ChordPickerFragment) chords.getFragmentManager().findFragmentById(R.id.chordPickerFragment)).addChord("F");
        idle(0);
        assertEquals(4, buttons().getChildCount());
    }

    @Test
    public void theSelectedChordComesBackAfterRotation() {
        tap(2);
        // recreate destroys and rebuilds the activity, so the screen must be fetched again from
        // the controller.
        controller.recreate();
        chords = controller.get();
        idle(500);
        assertEquals(4, buttons().getChildCount());
        assertEquals(3, dotsShown());
        assertEquals("G7", chordName());
    }

    @Test
    public void handHelpClosesOnATapAndUpLeaves() {
        Toolbar toolbar = chords.findViewById(R.id.my_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_showHand, 0);
        idle(0);
        // The dialog is found by the empty tag it is shown with; it must close both from its
        // dismiss button and from a tap on its own view.
        ChordHelpDialog help = (ChordHelpDialog) chords.getFragmentManager().findFragmentByTag("");
        help.getDialog().findViewById(R.id.dismissButtonImageView).performClick();
        idle(0);
        assertNull(chords.getFragmentManager().findFragmentByTag(""));

        toolbar.getMenu().performIdentifierAction(R.id.action_showHand, 0);
        idle(0);
        help = (ChordHelpDialog) chords.getFragmentManager().findFragmentByTag("");
        help.getView().performClick();
        idle(0);
        assertNull(chords.getFragmentManager().findFragmentByTag(""));

        // Up must finish the screen with the fade-in enter animation.
        Host.pressUp(chords, R.id.my_toolbar);
        assertTrue(chords.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(chords).getPendingTransitionEnterAnimationResourceId());
    }
}
