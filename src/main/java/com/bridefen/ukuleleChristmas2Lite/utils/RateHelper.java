/*
 * Decides when to ask the user to rate the app and shows the prompts, keeping its state in a
 * private SharedPreferences file named after the package plus ".appirater". promptIfDue counts
 * launches, resets the counts when the installed version code changes, and once the launch, day
 * and event thresholds from resources are met shows the love dialog or, after "love" was clicked,
 * the rate dialog. The dialog buttons write dontshow, rateclicked, loveclicked or
 * date_reminder_pressed through the editor they are handed, which ends or delays later prompts.
 * rateNow skips every check and opens the store page directly.
 */
package com.bridefen.ukuleleChristmas2Lite.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;

public class RateHelper {

    /**
     * Each non-test call adds one to launch_count, so calling it more than once per launch counts
     * extra launches. In test mode no counter is written; only the dialog buttons commit.
     */
    public static void promptIfDue(final Context context) {
        Resources res = context.getResources();
        boolean testMode = res.getBoolean(R.bool.appirator_test_mode);

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater",
                Context.MODE_PRIVATE);
        // Outside test mode, dontshow or rateclicked ends prompting for good; test mode ignores
        // both flags.
        if (!testMode && (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // For debugging (test mode) purposes we always show the dialog
        if (testMode) {
            // Once the user said they love the app, ask for a rating directly
            if (prefs.getBoolean("loveclicked", false)) showRateDialog(context, editor);
            else showLoveDialog(context, editor);
        } else {

            // Missing keys read as 0, which stands for a first launch in date_firstlaunch and for
            // Later never pressed in date_reminder_pressed.
            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            long launch_count = prefs.getLong("launch_count", 0);
            long event_count = prefs.getLong("event_count", 0);
            long date_reminder_pressed = prefs.getLong("date_reminder_pressed", 0);

            // If the package lookup throws, the version check is skipped and the counts carry on
            // unchanged.
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                // Clear launch and event counts if version has changed since last time
                int lastVersionCode = prefs.getInt("versioncode", 0);
                // On the first run the stored default 0 differs from the installed code, so this
                // branch runs then too, with counts already at 0. launch_count is written after
                // the increment below, so only event_count is stored here.
                if (lastVersionCode != versionCode) {
                    event_count = 0;
                    launch_count = 0;
                    editor.putLong("event_count", 0);
                }
                editor.putInt("versioncode", versionCode);
            } catch (Exception ignored) {
            }

            ++launch_count;
            editor.putLong("launch_count", launch_count);
            if (date_firstLaunch == 0L) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Example: with launches_until_prompt 5, days_until_prompt 3 and events_until_prompt
            // 10, the fifth launch prompts only if 259,200,000 ms (3 days) have passed since the
            // first launch or event_count has reached 10.
            if (launch_count >= res.getInteger(R.integer.appirator_launches_until_prompt)) {
                long delay = res.getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L;
                if (System.currentTimeMillis() >= date_firstLaunch + delay
                        || event_count >= res.getInteger(R.integer.appirator_events_until_prompt)) {
                    // A zero reminder date shows the prompt at once; otherwise it waits
                    // days_before_reminding days after Later was pressed.
                    if (date_reminder_pressed == 0L) {
                        if (prefs.getBoolean("loveclicked", false)) showRateDialog(context, editor);
                        else showLoveDialog(context, editor);
                    } else {
                        long remindDelay = res.getInteger(R.integer.appirator_days_before_reminding) * 24
                                * 60 * 60 * 1000L;
                        if (System.currentTimeMillis() >= date_reminder_pressed + remindDelay) {
                            if (prefs.getBoolean("loveclicked", false)) showRateDialog(context, editor);
                            else showLoveDialog(context, editor);
                        }
                    }
                }
            }

            // Commits the counters and first-launch date synchronously; a dialog shown above
            // commits its own changes later through the same editor.
            editor.commit();
        }
    }

    /**
     * Records rateclicked like the Rate button, so outside test mode promptIfDue never prompts
     * again.
     */
    public static void rateNow(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        openMarket(context, editor);
    }

    private static void openMarket(Context context, SharedPreferences.Editor editor) {
        // The market URL resource is a format string whose placeholder takes the package name.
        String market_url = String.format(context.getString(R.string.appirator_market_url), context.getPackageName());
        // If nothing handles the URI, nothing opens; rateclicked is stored all the same.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));
        } catch (ActivityNotFoundException ignored) {
        }
        // When nothing handles the URI, rateclicked is still stored.
        if (editor != null) {
            editor.putBoolean("rateclicked", true);
            editor.commit();
        }
    }

    @SuppressLint("NewApi")
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        String appName = context.getString(R.string.appirator_app_title);

        final Dialog dialog = new Dialog(context);
        // getColor with a Theme exists from API 23 (M); older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(R.color.dialogBackground, context.getTheme())));
        } else {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.dialogBackground)));
        }

        // The no-title feature is requested before setContentView further down, as the window
        // requires.
        if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0")
                || Build.VERSION.RELEASE.startsWith("2.1")) {
            // Releases named 1.x, 2.0 and 2.1 get no title, whatever the screen.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW
                || context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {

            // Low density screens in landscape get no title
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                // Other rotations on low- and medium-density screens get the title, formatted with
                // the app name.
                dialog.setTitle(String.format(context.getString(R.string.rate_title), appName));
            }
        } else {
            dialog.setTitle(String.format(context.getString(R.string.rate_title), appName));
        }

        // Inflated without a parent, because setContentView below attaches it to the dialog.
        LinearLayout middle = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.appirater, null);
        TextView message = (TextView) middle.findViewById(R.id.message);
        String appMessage = context.getString(R.string.rate_message);
        message.setText(String.format(appMessage, appName));
        Button rateButton = (Button) middle.findViewById(R.id.rate);
        String rate = context.getString(R.string.rate);
        rateButton.setText(String.format(rate, appName));
        // Rate opens the store and stores rateclicked, ending later prompts outside test mode.
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMarket(context, editor);
                dialog.dismiss();
            }
        });
        Button rateLaterButton = (Button) middle.findViewById(R.id.rateLater);
        rateLaterButton.setText(context.getString(R.string.rate_later));
        // Later stores the current time, so promptIfDue waits days_before_reminding days; the
        // launch and event counts stay as they are.
        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putLong("date_reminder_pressed", System.currentTimeMillis());
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        Button rateDontButton = (Button) middle.findViewById(R.id.cancel);
        rateDontButton.setText(context.getString(R.string.rate_cancel));
        // No thanks stores dontshow, ending later prompts outside test mode.
        rateDontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshow", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(middle);
        dialog.show();
    }

    /**
     * Asks whether the user likes the app before asking for a rating: yes leads straight to the
     * rate dialog, and no stops the prompts and sends a broadcast.
     */
    private static void showLoveDialog(final Context context, final SharedPreferences.Editor editor) {
        // Setup dialog
        final Dialog dialog = new Dialog(context);
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loveapp, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(R.color.dialogBackground, context.getTheme())));
        } else {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.dialogBackground)));
        }

        // Find dialog content
        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.love_dialog_message);
        Button loveButton = (Button) dialogView.findViewById(R.id.love_dialog_yes);
        Button dontLoveButton = (Button) dialogView.findViewById(R.id.love_dialog_no);
        // Populate dialog with content
        dialogMessage.setText(String.format(context.getString(R.string.love_dialog_content)));
        // String.format with no arguments returns the resource text, only resolving escapes such
        // as %%.
        loveButton.setText(String.format(context.getString(R.string.love_dialog_yes)));
        dontLoveButton.setText(String.format(context.getString(R.string.love_dialog_no)));
        // Set button click listeners
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // With loveclicked stored, later prompts go straight to the rate dialog.
                    editor.putBoolean("loveclicked", true);
                    editor.commit();
                }
                dialog.dismiss();

                // The same editor is passed on, so the rate dialog's buttons commit to the same
                // preferences file.
                showRateDialog(context, editor);
            }
        });

        dontLoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // dontshow is committed before the broadcast below is sent.
                    editor.putBoolean("dontshow", true);
                    editor.commit();
                }
                dialog.dismiss();

                // Broadcast that the user doesn't love this app
                Intent intent = new Intent();
                // Any receiver registered for this action gets HATE_APP set to true.
                intent.setAction("com.bridefen.ukuleleChristmas2Lite.Utils.Appirater");
                intent.putExtra("HATE_APP", true);
                v.getContext().sendBroadcast(intent);
            }
        });

        // requestWindowFeature has to come before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView, dialog.getWindow().getAttributes());
        dialog.show();
    }
}
