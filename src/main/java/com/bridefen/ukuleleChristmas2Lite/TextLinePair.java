package com.bridefen.ukuleleChristmas2Lite;

/**
 * Holds a pair of text lines
 */
class TextLinePair {
    /**
     * A public pair of lyric lines with no checks on content.
     */
    public String first;
    public String second;
}
