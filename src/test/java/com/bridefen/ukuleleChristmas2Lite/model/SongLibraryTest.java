/*
 * Checks that the song data looked up by title fits together: beat timing and lyrics file, labels
 * against strums and chords, lyric lines against markers, chord fret dots against their fingering,
 * and strumming pattern pages against strokes.
 */
package com.bridefen.ukuleleChristmas2Lite.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongLibraryTest {

    private final SongLibrary song = SongLibrary.forTitle("Jingle Bells");

    @Test
    public void knowsSongOneByItsTitleOnly() {
        assertEquals(500, song.getBeatMillis());
        assertEquals("jingle_bells.txt", song.getLyricsFile());
        assertNull(SongLibrary.forTitle("Silent Night"));
    }

    @Test
    public void eachBeatHasTwoStrumsAndALabelNamingOneOfTheSongsChords() {
        List<String> labels = song.getLabels();
        // Labels end with one empty label (checked below), so there is one beat per label but the
        // last, with two strums each; 33 labels would need 64 strums.
        assertEquals(2 * (labels.size() - 1), song.getStrums().size());
        List<String> named = new ArrayList<>();
        for (String label : labels) {
            if (!label.trim().isEmpty() && !named.contains(label)) {
                named.add(label);
            }
        }
        // Chord keys must follow the order in which chords first appear in the labels, with blanks
        // skipped.
        assertEquals(named, new ArrayList<>(song.getChords().keySet()));
        assertEquals("", labels.get(labels.size() - 1));
    }

    @Test
    public void eachLyricLineStartsAtAMarker() {
        assertEquals(song.getLabels().size(), song.getLineMarkers().size());
        List<String> lines = song.getTextLines();
        // Each "X" marker starts a lyric line; the final text line is empty and has no marker.
        assertEquals(lines.size() - 1, Collections.frequency(song.getLineMarkers(), "X"));
        assertEquals("Dashing through the snow", lines.get(0));
        assertEquals("", lines.get(lines.size() - 1));
    }

    @Test
    public void aChordsDotsSitOnItsFingering() {
        List<FretDot> dots = new Chord("G7").getDots();
        assertEquals(3, dots.size());
        // C string fret 2, E string fret 1, A string fret 2; fingers 2, 1, 3
        int[] strings = {2, 3, 4};
        int[] fingers = {2, 1, 3};
        for (int i = 0; i < dots.size(); i++) {
            FretDot dot = dots.get(i);
            assertEquals(i + 1, dot.getDotNumber());
            assertEquals(fingers[i], dot.getImageNumber());
            // Y is the middle of the string's band, with 367 split over four strings; string 2
            // gives 1.5 * 367 / 4 = 137.625.
            assertEquals((strings[i] - 0.5f) * 367 / 4, dot.getY(), 0.01f);
        }
        assertEquals(dots.get(0).getX(), dots.get(2).getX(), 0f);
        assertTrue(dots.get(1).getX() < dots.get(0).getX());
        assertTrue(new Chord("").getDots().isEmpty());
        assertEquals(1, new Chord("C").getDots().size());
    }

    @Test
    public void aPatternsPagesAndBeatsCoverItsStrokes() {
        FretboardEffects pattern = song.getStrummingPatterns()[0];
        assertEquals(2, pattern.getPageCount());
        // Two strokes per beat on every page; 2 pages of 4 beats need 16 strokes.
        assertEquals(pattern.getStrokes().size(), pattern.getPageCount() * pattern.getBeatCount() * 2);
    }
}
