package com.bridefen.ukuleleChristmas2Lite.model;

/**
 * One of the slots, side by side, in which the beat animation draws the chord labels. Each beat a
 * label moves one slot to the left.
 */
public class DisplaySizing {

    /**
     * A slot's width before scaling.
     */
    public static int unitWidth = 40;
    /**
     * A slot's width on this screen.
     */
    public static int slotWidth;
    /**
     * The animation surface is seven units wide, enough for nine slots, and two units high.
     */
    public static int unitSize;

    private int width;
    private float x;

    public static void setScaleFactor(float scaleFactor) {
        // The width is truncated to whole pixels. Scale 3 gives 120 and unitSize (1080 + 6) / 7 =
        // 155, so seven units (1085) hold nine slots (1080).
        slotWidth = (int) (unitWidth * scaleFactor);
        // Nine slots over seven units, rounded up
        unitSize = (slotWidth * 9 + 6) / 7;
    }

    /**
     * Fills every element of the given array in place and returns that same array. Width and x
     * start at 0.
     */
    public static DisplaySizing[] createDiagrams(DisplaySizing[] diagrams) {
        for (int i = 0; i < diagrams.length; i++) {
            diagrams[i] = new DisplaySizing();
        }
        return diagrams;
    }

    /**
     * Reads slotWidth as it stands, so call it after setScaleFactor.
     */
    public static DisplaySizing[] sizeDiagrams(DisplaySizing[] diagrams) {
        for (DisplaySizing diagram : diagrams) {
            diagram.width = slotWidth;
        }
        return diagrams;
    }

    /**
     * Places the slots edge to edge from the left.
     */
    public static DisplaySizing[] layoutDiagrams(DisplaySizing[] diagrams) {
        // Once sized, slot i sits at i times slotWidth. For example, the ninth slot at 120 starts
        // at 960.
        float nextX = 0;
        for (DisplaySizing diagram : diagrams) {
            diagram.x = nextX;
            nextX += diagram.width;
        }
        return diagrams;
    }

    /**
     * Packs the slots edge to edge again at the current slot width, so that the labels the
     * animation shifts one slot along land where the ones before them stood.
     */
    public static DisplaySizing[] compress(DisplaySizing[] diagrams) {
        return layoutDiagrams(sizeDiagrams(diagrams));
    }

    public float getX() {
        return x;
    }
}
