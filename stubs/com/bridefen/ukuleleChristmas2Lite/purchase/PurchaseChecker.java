/*
 * Stand-in for the app's link to the store's licence service, which can't be reached here.
 * It always refuses: a non-zero state, a failed check, and no request to exit or close.
 */
package com.bridefen.ukuleleChristmas2Lite.purchase;

import android.content.Context;

public class PurchaseChecker {

    /** 0 would mean licensed. */
    public static int getState(Context context) {
        return 1;
    }

    public static boolean passesCheck(Context context) {
        return false;
    }

    public static boolean shouldExit() {
        return false;
    }

    public static boolean shouldClose(Context context) {
        return false;
    }
}
