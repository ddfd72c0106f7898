package com.bridefen.ukuleleChristmas2Lite.model;

import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects.Effect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One song: its tempo, tracks, a chord label and two strums for each beat, its lyric lines and
 * strumming patterns. Beats count from 1; a bar of four beats counts in before the song.
 */
public class SongLibrary {

    private static final String JINGLE_BELLS = "Jingle Bells";

    // The chord of each of the two bars a lyric line spans, then the line
    private static final String[] JINGLE_BELLS_LINES = {
            "C C", "Dashing through the snow",
            "C F", "In a one-horse open sleigh",
            "F G7", "O'er the fields we go",
            "G7 C", "Laughing all the way",
            "C C", "Bells on bobtail ring",
            "C F", "Making spirits bright",
            "F G7", "What fun it is to ride and sing",
            "G7 G7", "A sleighing song tonight! Oh!",
            "C C", "Jingle bells, jingle bells,",
            "C C", "Jingle all the way.",
            "F C", "Oh! what fun it is to ride",
            "D7 G7", "In a one-horse open sleigh. Hey!",
            "C C", "Jingle bells, jingle bells,",
            "C C", "Jingle all the way.",
            "F C", "Oh! what fun it is to ride",
            "G7 C", "In a one-horse open sleigh.",
    };

    private static final int BEATS_PER_BAR = 4;

    private final long beatMillis;
    private final String audioFile;
    private final String mutedAudioFile;
    private final String lyricsFile;
    private final boolean repeatPattern;
    private final FretboardEffects[] strummingPatterns;

    private final List<String> labels = new ArrayList<>();
    private final List<String> lineMarkers = new ArrayList<>();
    private final List<String> textLines = new ArrayList<>();
    private final List<Effect> strums = new ArrayList<>();
    private final Map<String, Chord> chords = new LinkedHashMap<>();

    /**
     * Null for a title this edition doesn't hold.
     */
    public static SongLibrary forTitle(String title) {
        // A null title gives null too, since equals is called on the constant.
        if (JINGLE_BELLS.equals(title)) {
            // 500 ms a beat is 120 beats a minute. The 16 strokes at 4 beats a page make two
            // pages.
            return new SongLibrary(500, "jingle_bells", "jingle_bells_muted", "jingle_bells.txt",
                    JINGLE_BELLS_LINES, false,
                    new FretboardEffects(4,
                            Effect.DOWN_STROKE, Effect.GHOST_UP_STROKE, Effect.DOWN_STROKE, Effect.UP_STROKE,
                            Effect.GHOST_DOWN_STROKE, Effect.UP_STROKE, Effect.DOWN_STROKE, Effect.UP_STROKE,
                            Effect.DOWN_STROKE, Effect.UP_STROKE, Effect.DOWN_STROKE, Effect.UP_STROKE,
                            Effect.DOWN_STROKE, Effect.UP_STROKE, Effect.DOWN_STROKE, Effect.UP_STROKE));
        }
        return null;
    }

    private SongLibrary(long beatMillis, String audioFile, String mutedAudioFile, String lyricsFile,
                        String[] lines, boolean repeatPattern, FretboardEffects... strummingPatterns) {
        this.beatMillis = beatMillis;
        this.audioFile = audioFile;
        this.mutedAudioFile = mutedAudioFile;
        this.lyricsFile = lyricsFile;
        this.repeatPattern = repeatPattern;
        // The array is kept as passed and handed out by getStrummingPatterns.
        this.strummingPatterns = strummingPatterns;

        // Index 0 is no beat; then the count-in bar
        addBeats(1, "");
        addBeats(BEATS_PER_BAR, " ");
        // No chord is empty, so the first bar always shows its name.
        String lastChord = "";
        for (int i = 0; i < lines.length; i += 2) {
            // A line's first beat moves the lyrics on; a bar's first beat names its chord if it changes
            boolean lineStart = true;
            // Each space-separated name is one bar of four beats, so a line of two bars spans 8
            // beats.
            for (String chord : lines[i].split(" ")) {
                for (int beat = 0; beat < BEATS_PER_BAR; beat++) {
                    // A bar that keeps the chord before it shows only blanks. "C C" names C once,
                    // on the first bar's first beat.
                    labels.add(beat == 0 && !chord.equals(lastChord) ? chord : " ");
                    // Only the first beat of a line gets "X". The next seven beats of that line
                    // get "".
                    lineMarkers.add(lineStart ? "X" : "");
                    lineStart = false;
                }
                // The first Chord made for a name is kept. The map keeps first-seen order, which
                // for this song is C, F, G7, D7.
                chords.putIfAbsent(chord, new Chord(chord));
                lastChord = chord;
            }
            // Text line n belongs to the beats marked by the n-th "X".
            textLines.add(lines[i + 1]);
        }
        // A last beat clears the chord; an empty last text line lets the last lyric line show as the current one
        addBeats(1, "");
        // textLines ends one longer than the lyric lines, so 17 here.
        textLines.add("");

        // The song's beats strum down and up; the count-in and the last beat only swing the hand
        for (int beat = 2; beat <= labels.size(); beat++) {
            // labels.size() - 1 is 133 here, so values 5 to 132 sound and 2 to 4, 133 and 134 do
            // not.
            boolean inSong = beat > BEATS_PER_BAR && beat < labels.size() - 1;
            strums.add(inSong ? Effect.DOWN_STROKE : Effect.GHOST_DOWN_STROKE);
            strums.add(inSong ? Effect.UP_STROKE : Effect.GHOST_UP_STROKE);
        }
    }

    /**
     * Adds an empty marker for every label, which keeps labels and lineMarkers the same length.
     */
    private void addBeats(int count, String label) {
        for (int i = 0; i < count; i++) {
            labels.add(label);
            lineMarkers.add("");
        }
    }

    public long getBeatMillis() {
        return beatMillis;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public String getMutedAudioFile() {
        return mutedAudioFile;
    }

    /**
     * This is the live list, so a caller's change alters the song.
     */
    public List<String> getLabels() {
        return labels;
    }

    public List<String> getLineMarkers() {
        return lineMarkers;
    }

    public List<String> getTextLines() {
        return textLines;
    }

    public List<Effect> getStrums() {
        return strums;
    }

    public Map<String, Chord> getChords() {
        return chords;
    }

    public FretboardEffects[] getStrummingPatterns() {
        return strummingPatterns;
    }

    public boolean isRepeatPattern() {
        return repeatPattern;
    }

    public String getLyricsFile() {
        return lyricsFile;
    }
}
