/*
 * Keeps the application context in a static field when the application is created, so code without
 * a Context can fetch it.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    // Holds the application context for static access

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
