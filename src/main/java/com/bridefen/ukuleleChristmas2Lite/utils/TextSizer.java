package com.bridefen.ukuleleChristmas2Lite.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bridefen.ukuleleChristmas2Lite.MyApplication;

public class TextSizer {

    // Grows the text size in 0.1 steps until the text is at least maxWidth wide
    public static float fitTextSize(String text, float maxWidth) {
        Paint p = new Paint();
        Rect bounds = new Rect();
        float s = 0;
        AssetManager assMan = MyApplication.getContext().getAssets();
        Typeface tf = Typeface.createFromAsset(assMan, "fonts/uwch.ttf");
        p.setTypeface(tf);
        // Float steps accumulate rounding, so the result may sit slightly off a multiple of 0.1. A
        // maxWidth of zero or less, or an empty text, which has no width to grow, returns 0.1.
        do {
            s += 0.1f;
            p.setTextSize(s);
            p.getTextBounds(text, 0, text.length(), bounds);
        } while (!text.isEmpty() && p.measureText(text) < maxWidth);
        return (s);
    }
}
