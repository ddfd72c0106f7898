/*
 * Drives the song list screen under Robolectric and checks its rows, what clicking a row opens,
 * the about screen, the private song-list parser and the rate prompt from RateHelper. openApp
 * builds a fresh list activity for each test from the manifest's launcher entry, after
 * Host.prepare. Dialog fragments are looked up under the empty tag, so a dismissed dialog shows up
 * as a null lookup. The rate tests share the package's appirater preference file through rates().
 * daysAgo and dueForThePrompt move its stored dates and counts before calling promptAfterLaunch.
 */
package com.bridefen.ukuleleChristmas2Lite;

import static com.bridefen.ukuleleChristmas2Lite.Host.app;
import static com.bridefen.ukuleleChristmas2Lite.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialog;
import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialogFragment;
import com.bridefen.ukuleleChristmas2Lite.dialogs.StartupDialog;
import com.bridefen.ukuleleChristmas2Lite.utils.PrefKeys;
import com.bridefen.ukuleleChristmas2Lite.utils.RateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    /**
     * Rebuilt by openApp before each test. The cast fails with ClassCastException if the
     * manifest's launcher activity is some other class.
     */
    private ChooseSongScrollingActivity songList;

    @Before
    public void openApp() throws Exception {
        // Runs before the activity is built, so whatever it sets up is in place when the
        // activity's lifecycle runs.
        Host.prepare();
        // As a phone's launcher does: the manifest's MAIN/LAUNCHER activity
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // resolveActivity returns null when no activity handles the launcher intent, so setup
        // would then end in a NullPointerException here.
        ActivityInfo info = app().getPackageManager().resolveActivity(launch, 0).activityInfo;
        // Naming the component makes the intent explicit, so the activity receives the same intent
        // a launcher would hand it.
        launch.setComponent(new ComponentName(info.packageName, info.name));
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // get() returns it.
        songList = (ChooseSongScrollingActivity) Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        idle(0);
    }

    /**
     * getChildAt returns null for an index past the last row, so a later findViewById on it
     * throws.
     */
    private View row(int index) {
        return ((ViewGroup) songList.findViewById(R.id.songPickerContainer)).getChildAt(index);
    }

    /**
     * Throws NullPointerException when parent has no view with this id, and ClassCastException
     * when that view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Needs the fragment's Dialog to exist, so it is only valid once the show transaction has run,
     * which is why the tests idle before calling it.
     */
    private static View dialogView(DialogFragment fragment, int id) {
        return fragment.getDialog().findViewById(id);
    }

    /**
     * Six rows appear in file order. Only the first row has its stop sign gone, while row 1 shows
     * it.
     */
    @Test
    public void listsTheSongsWithOnlySongOneOpen() {
        ViewGroup rows = songList.findViewById(R.id.songPickerContainer);
        assertEquals(6, rows.getChildCount());
        assertEquals("Jingle Bells", text(row(0), R.id.title));
        assertEquals("James Lord Pierpont, 1857", text(row(0), R.id.subTitle));
        assertEquals("We Wish You a Merry Christmas", text(row(5), R.id.title));
        assertEquals(View.GONE, row(0).findViewById(R.id.stopSign).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.stopSign).getVisibility());
        assertEquals("Ukulele Christmas Lite", ((android.widget.Toolbar) songList.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Two clicks on row 0 before the 300 ms wait still queue exactly one startActivityForResult.
     * Its intent names MainActivity and carries the title under SongTitle. The first click also
     * shows a toast holding the title.
     */
    @Test
    public void songOneOpensPlaybackOnce() {
        row(0).performClick();
        assertEquals("Jingle Bells", text(ShadowToast.getLatestToast().getView(), R.id.titleText));
        row(0).performClick();
        idle(300);

        Intent playback = shadowOf(songList).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("Jingle Bells", playback.getStringExtra("SongTitle"));
        assertNull(shadowOf(songList).getNextStartedActivityForResult());
    }

    /**
     * Rows after the first open an InfoDialog. Its full-version button starts the store page and
     * the dialog goes away. The no button closes the dialog with nothing started.
     */
    @Test
    public void otherSongsOfferTheFullVersion() {
        row(1).performClick();
        idle(0);
        InfoDialog offer = (InfoDialog) songList.getFragmentManager().findFragmentByTag("");
        dialogView(offer, R.id.getFullVersionButton).performClick();
        idle(0);
        // The store page targets the package id without the Lite suffix.
        assertEquals("market://details?id=com.bridefen.ukuleleChristmas2",
                shadowOf(songList).getNextStartedActivity().getDataString());
        assertNull(songList.getFragmentManager().findFragmentByTag(""));

        row(2).performClick();
        idle(0);
        offer = (InfoDialog) songList.getFragmentManager().findFragmentByTag("");
        dialogView(offer, R.id.noButton).performClick();
        idle(0);
        assertNull(songList.getFragmentManager().findFragmentByTag(""));
        assertNull(shadowOf(songList).getNextStartedActivity());
    }

    /**
     * Resuming the list writes two preference values as decimal strings, each a PrefKeys constant
     * plus idSum. A playback screen started afterwards answers its start button with
     * StartupDialog.
     */
    @Test
    public void resumeStoresTheFailedLicenceCheckThatLocksPlayback() {
        SharedPreferences settings = songList.getSharedPreferences(String.valueOf(PrefKeys.settingsName), 0);
        // 97 + 98 + 99 = 294, added to both stored constants.
        int idSum = 'a' + 'b' + 'c';
        assertEquals(String.valueOf(PrefKeys.stateNonZeroValue + idSum),
                settings.getString(String.valueOf(PrefKeys.stateKey), null));
        assertEquals(String.valueOf(PrefKeys.checkFailedValue + idSum),
                settings.getString(String.valueOf(PrefKeys.checkKey), null));
        // Storing these values does not close the list screen.
        assertFalse(songList.isFinishing());

        MainActivity playback = Host.startWithSong(MainActivity.class).get();
        playback.findViewById(R.id.startStopButton).performClick();
        idle(0);
        assertTrue(playback.getFragmentManager().findFragmentByTag("") instanceof StartupDialog);
    }

    /**
     * The fab starts SplashscreenActivity for a result. After 3000 ms the logo and thank-you text
     * are fully opaque. A logo click opens InfoDialogFragment, and both yes and no close it. Up
     * finishes the screen with fade_in as the pending enter animation.
     */
    @Test
    public void aboutScreenShowsItsTextsAndOffersTheWebsite() {
        songList.findViewById(R.id.fab).performClick();
        Intent about = shadowOf(songList).getNextStartedActivityForResult().intent;
        assertEquals(SplashscreenActivity.class.getName(), about.getComponent().getClassName());

        // Built from the captured intent, so the splash receives exactly what the fab sent.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, about).setup().get();
        idle(3000);
        assertEquals(1f, splash.findViewById(R.id.logo).getAlpha(), 0f);
        assertEquals(1f, splash.findViewById(R.id.textThankYou).getAlpha(), 0f);

        splash.findViewById(R.id.logo).performClick();
        idle(0);
        InfoDialogFragment visit = (InfoDialogFragment) splash.getFragmentManager().findFragmentByTag("");
        dialogView(visit, R.id.yesButton).performClick();
        // Yes starts a view intent for the website.
        assertEquals("http://www.songbook-apps.example/apps", shadowOf(splash).getNextStartedActivity().getDataString());
        idle(0);
        assertNull(splash.getFragmentManager().findFragmentByTag(""));
        splash.findViewById(R.id.logo).performClick();
        idle(0);
        visit = (InfoDialogFragment) splash.getFragmentManager().findFragmentByTag("");
        dialogView(visit, R.id.noButton).performClick();
        idle(0);
        assertNull(splash.getFragmentManager().findFragmentByTag(""));

        Host.pressUp(splash, R.id.my_toolbar);
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    /**
     * parseSongList is private, so it is invoked by reflection and its result is read back from
     * the private songs field. The stray title outside any song adds no entry, because only song
     * elements become pairs.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void parserReadsEachSongsTitleAndSubTitle() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<songs><title>stray</title>"
                + "<song><title>A</title><subTitle>a</subTitle></song>"
                + "<song><title>B</title></song></songs>"));
        // getDeclaredMethod needs the exact parameter type, and setAccessible lifts the private
        // access check.
        Method parse = ChooseSongScrollingActivity.class.getDeclaredMethod("parseSongList", XmlPullParser.class);
        parse.setAccessible(true);
        parse.invoke(songList, parser);
        Field field = ChooseSongScrollingActivity.class.getDeclaredField("songs");
        field.setAccessible(true);
        List<TextLinePair> songs = (List<TextLinePair>) field.get(songList);

        assertEquals(2, songs.size());
        assertEquals("A", songs.get(0).first);
        assertEquals("a", songs.get(0).second);
        assertEquals("B", songs.get(1).first);
        // A song with no subTitle element leaves second null, not an empty string.
        assertNull(songs.get(1).second);
    }

    // Each call is one launch of the app; the song list's own launch was the first
    private SharedPreferences rates() {
        // Mode 0 is MODE_PRIVATE. The file name is the package name plus the .appirater suffix.
        return songList.getSharedPreferences(app().getPackageName() + ".appirater", 0);
    }

    private void daysAgo(String key, int days) {
        // Stores now minus the given days in epoch milliseconds. The 24L keeps the product long:
        // 25 days is 2,160,000,000 ms, already past the int maximum.
        rates().edit().putLong(key, System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
    }

    /**
     * Compares the latest dialog before and after the call by identity. It returns the new dialog,
     * or null when the call showed none, so a dialog left from earlier never counts as new.
     */
    private static Dialog promptAfterLaunch(Activity activity) {
        Dialog before = ShadowDialog.getLatestDialog();
        RateHelper.promptIfDue(activity);
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before ? latest : null;
    }

    /**
     * Launches 2 to 5 show nothing while the first launch is recent. Once the first-launch date is
     * moved 4 days back, launch 6 shows the love dialog. Setting versioncode to 0 then restarts
     * the count at 1, with no prompt.
     */
    @Test
    public void ratePromptWaitsForEnoughLaunchesAndDays() {
        for (int launch = 2; launch <= 5; launch++) {
            assertNull(promptAfterLaunch(songList));
        }
        // Counts openApp's launch plus the four calls in the loop.
        assertEquals(5, rates().getLong("launch_count", 0));
        daysAgo("date_firstlaunch", 4);
        Dialog love = promptAfterLaunch(songList);
        assertEquals("Do you love strumming along with this app?", text(love.findViewById(android.R.id.content), R.id.love_dialog_message));

        // A new version counts its launches again
        rates().edit().putInt("versioncode", 0).commit();
        assertNull(promptAfterLaunch(songList));
        assertEquals(1, rates().getLong("launch_count", 0));
    }

    /**
     * Ten launches and a first launch 4 days back exceed the 6 launches and 4 days that prompted
     * in the previous test.
     */
    private void dueForThePrompt() {
        rates().edit().putLong("launch_count", 10).commit();
        daysAgo("date_firstlaunch", 4);
    }

    /**
     * Yes on the love dialog sets loveclicked and opens the rate dialog. Later closes it, and the
     * next launch prompts nothing. With the reminder moved 3 days back the prompt returns, and
     * rate opens this package's store page and sets rateclicked. After that the next launch
     * prompts nothing.
     */
    @Test
    public void ratePromptStoresEachChoice() {
        dueForThePrompt();

        promptAfterLaunch(songList).findViewById(R.id.love_dialog_yes).performClick();
        assertTrue(rates().getBoolean("loveclicked", false));
        // The rate dialog opens from the click, not from promptIfDue, so it is taken as the latest
        // dialog shown.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate Ukulele Christmas Lite", ((Button) rate.findViewById(R.id.rate)).getText().toString());
        rate.findViewById(R.id.rateLater).performClick();
        assertFalse(rate.isShowing());
        assertNull(promptAfterLaunch(songList));

        daysAgo("date_reminder_pressed", 3);
        // With loveclicked set, the returning prompt is the rate dialog itself, so the rate button
        // is found on it directly.
        promptAfterLaunch(songList).findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.bridefen.ukuleleChristmas2Lite",
                shadowOf(songList).getNextStartedActivity().getDataString());
        assertTrue(rates().getBoolean("rateclicked", false));
        assertNull(promptAfterLaunch(songList));
    }

    /**
     * No on the love dialog sets dontshow and sends a broadcast with HATE_APP true. The next
     * launch prompts nothing.
     */
    @Test
    public void ratePromptEndsWhenTheUserSaysNo() {
        dueForThePrompt();

        promptAfterLaunch(songList).findViewById(R.id.love_dialog_no).performClick();
        assertTrue(rates().getBoolean("dontshow", false));
        // Index 0 is correct only while this is the first broadcast sent during the test.
        Intent hate = shadowOf(app()).getBroadcastIntents().get(0);
        assertTrue(hate.getBooleanExtra("HATE_APP", false));
        assertNull(promptAfterLaunch(songList));
    }
}
