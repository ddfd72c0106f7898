package com.bridefen.ukuleleChristmas2Lite.model;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chord by name, with its ukulele fingering and the size its name is drawn at in a beat slot.
 */
public class Chord {

    // The fret on each string G, C, E, A (0 is open), then the finger on each
    private static final Map<String, String> FINGERINGS = new HashMap<>();

    static {
        // Eight digits per chord: the first four are the frets on G, C, E, A, and the last four
        // are the fingers on the same strings. Each is a single digit, so frets stop at 9.
        FINGERINGS.put("C", "0003" + "0003");
        FINGERINGS.put("F", "2010" + "2010");
        FINGERINGS.put("G7", "0212" + "0213");
        FINGERINGS.put("D7", "2223" + "1112");
    }

    private final String name;
    private final List<FretDot> dots = new ArrayList<>();

    // The name's metrics, measured for this slot width
    private int measuredSlotWidth = -1;
    private float textSize;
    private float textWidth;
    private float textScaleX;

    /**
     * A name with no fingering, such as the empty one, has no dots.
     */
    public Chord(String name) {
        this.name = name;
        String fingering = FINGERINGS.get(name);
        if (fingering != null) {
            for (int string = 1; string <= 4; string++) {
                // For "G7", "0212" + "0213" gives no dot on G, then dots at frets 2, 1, 2 with
                // fingers 2, 1, 3.
                int fret = fingering.charAt(string - 1) - '0';
                if (fret > 0) {
                    // Dots are numbered from 1 in string order, and open strings are skipped. The
                    // finger is read from the same string's place in the second half.
                    dots.add(new FretDot(dots.size() + 1, string, fret, fingering.charAt(string + 3) - '0'));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The name is what a chord picker reports and what a song's chord map is keyed by.
     */
    public String getUriString() {
        return name;
    }

    public List<FretDot> getDots() {
        return dots;
    }

    public float getTextSize() {
        measure();
        return textSize;
    }

    public float getTextWidth() {
        measure();
        return textWidth;
    }

    public float getTextScaleX() {
        measure();
        return textScaleX;
    }

    // Half a slot high, and narrowed where needed to fit nine tenths of the slot's width
    private void measure() {
        // The -1 start never equals a slot width, so the first call always measures. After that,
        // it measures again only when the slot width changes.
        if (measuredSlotWidth != DisplaySizing.slotWidth) {
            measuredSlotWidth = DisplaySizing.slotWidth;
            Paint paint = new Paint();
            textSize = measuredSlotWidth / 2f;
            paint.setTextSize(textSize);
            float naturalWidth = paint.measureText(name);
            float maxWidth = measuredSlotWidth * 0.9f;
            // For a slot of 120, the size is 60 and the room is 108. A name 135 wide gets a scale
            // of 0.8 and ends 108 wide.
            textScaleX = naturalWidth > maxWidth ? maxWidth / naturalWidth : 1f;
            textWidth = naturalWidth * textScaleX;
        }
    }
}
