package com.bridefen.ukuleleChristmas2Lite.model;

/**
 * One finger of a chord on the fretboard, placed in the fretboard's 1080 x 367 design space.
 */
public class FretDot {

    /**
     * The dot's width and height in design space.
     */
    public static float size = 60f;

    // Strings G, C, E, A run across the board from top to bottom; frets count from the nut on the left
    private static final float STRING_SPACING = 367f / 4;
    private static final float NUT_X = 20f;
    private static final float FRET_SPACING = 150f;

    private final int dotNumber;
    private final int imageNumber;
    private final float x;
    private final float y;

    /**
     * @param string 1 to 4 for G, C, E, A
     * @param finger 1 to 4, which picks the dot's image
     */
    public FretDot(int dotNumber, int string, int fret, int finger) {
        this.dotNumber = dotNumber;
        // The finger alone picks the image, so two dots with the same finger share an image.
        this.imageNumber = finger;
        // The dot sits in the middle of its fret, on its string
        this.x = NUT_X + (fret - 0.5f) * FRET_SPACING;
        // Each string takes a quarter of the 367 height, 91.75. String 1 sits at 45.875 and string
        // 4 at 321.125.
        this.y = (string - 0.5f) * STRING_SPACING;
    }

    public int getDotNumber() {
        return dotNumber;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
