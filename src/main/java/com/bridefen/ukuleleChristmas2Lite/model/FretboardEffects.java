package com.bridefen.ukuleleChristmas2Lite.model;

import java.util.Arrays;
import java.util.List;

/**
 * A strumming pattern: its strokes, two a beat, page after page.
 */
public class FretboardEffects {

    /**
     * A ghost stroke swings the hand without sounding the strings.
     */
    public enum Effect {
        DOWN_STROKE,
        UP_STROKE,
        GHOST_DOWN_STROKE,
        GHOST_UP_STROKE
    }

    private final int beatCount;
    private final List<Effect> strokes;

    public FretboardEffects(int beatCount, Effect... strokes) {
        this.beatCount = beatCount;
        // The list is fixed-size and backed by the varargs array, so add or remove throws.
        this.strokes = Arrays.asList(strokes);
    }

    public List<Effect> getStrokes() {
        return strokes;
    }

    /**
     * Beats on one page.
     */
    public int getBeatCount() {
        return beatCount;
    }

    public int getPageCount() {
        // Integer division drops strokes short of a full page, and a beatCount of 0 throws. For
        // example, 16 strokes at 4 beats give 2 pages.
        return strokes.size() / (beatCount * 2);
    }
}
