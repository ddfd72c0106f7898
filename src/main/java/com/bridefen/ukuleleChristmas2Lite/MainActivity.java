/*
 * Runs the song playback screen, where a BeatAnimationView steps through the song's beats and
 * lyric lines while a MediaPlayer plays the matching strumming track, and the fretboard and lyrics
 * fragments show the current chord and text. Pressing start first passes the startup check, then
 * seeks the track to the view's beat and starts both only once the seek completes; pause reverses
 * the UI and offers a reverse button that rewinds to beat 1. The player is released in onPause and
 * rebuilt by restartMusic in onResume or when strumming is muted or unmuted. The transitioning and
 * resetting flags stop start and rewind from overlapping, and the saved beat and line are held in
 * fields until the next start hands them to the view. Menu items open the tool screens through a
 * short loader screen.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bridefen.ukuleleChristmas2Lite.utils.PrefKeys;
import com.bridefen.ukuleleChristmas2Lite.utils.RateHelper;
import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialogFragment;
import com.bridefen.ukuleleChristmas2Lite.dialogs.StartupDialog;
import com.bridefen.ukuleleChristmas2Lite.model.Chord;
import com.bridefen.ukuleleChristmas2Lite.model.DisplaySizing;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;
import com.bridefen.ukuleleChristmas2Lite.fragments.FretboardFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.LyricsFragment;

public class MainActivity extends AppCompatActivity implements StartupDialog.StartupDialogListener, InfoDialogFragment.OnWebsiteRequestListener,
        FretboardFragment.FretboardListener, LyricsFragment.LyricsListener {

    /**
     * Source of truth for the playback position: its beat counter and text line number are saved
     * in onSaveInstanceState and drive the seek in startPlayback.
     */
    protected BeatAnimationView songPlayer;
    private ImageButton startButton, reverseButton, pauseButton;
    private Chord selectedChord;
    private FretboardFragment fretboardFragment;
    private LyricsFragment lyricsFragment;
    private MediaPlayer mediaPlayer;
    /**
     * Position restored from saved state, waiting to be copied into songPlayer on the next start;
     * 0 means nothing is pending, and startPlayback zeroes both after using them.
     */
    private int beatCounter;
    private int textLineNumber;

    private android.support.v7.app.ActionBar actionBar;
    private Toolbar toolbar;
    private FrameLayout middleFrame;
    private ProgressBar progressBar;
    private StartupDialog startupDialog;
    private SharedPreferences prefs;
    private boolean strummingMuted = false;
    /**
     * Set when startPlayback begins and cleared only when the start button's hide animation ends
     * (or in onResume), so a second start or a rewind cannot run during that 600 ms.
     */
    private boolean transitioning = false;
    private boolean resetting = false;

    private String songTitle = "Amazing Grace"; // Default when no song title is passed in.

    private String currentTool;

    /**
     * Nine chord diagram slots, created, sized and laid out by DisplaySizing in onCreate once the
     * scale factor is known.
     */
    public DisplaySizing [] diagrams = new DisplaySizing[9];

    // Sum of the characters of the device's Android ID
    private int androidIdChecksum() {
        String androidIdStr = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // Adds up the UTF-16 code values of the ID's characters, so for "ab" the result is 97 + 98
        // = 195; the order of characters does not change the sum.
        char[] theIds = androidIdStr.toCharArray();
        int checksum = 0;
        for (char anId : theIds) {
            checksum += anId;
        }
        return checksum;
    }

    private void rateApp() {
        RateHelper.rateNow(this);
    }

    private void openMarketPage() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=com.bridefen.ukuleleChristmas2"));
        // ActivityNotFoundException is swallowed, so on a device with no handler for the store
        // link the menu item does nothing.
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException ignored) {
            // Without a store app nothing opens.
        }
    }

    private void launchWithToast(final Intent theIntent) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();

        View toastLayout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        ImageView image = (ImageView) toastLayout.findViewById(R.id.toastImage);

        // A string switch calls equals on currentTool, so onSoundUriReady must set it before
        // calling here; the branches only pick the toast image.
        switch (currentTool) {
            case "Strumming":
                image.setImageResource(R.drawable.strumming);
                break;
            case "Chords":
                image.setImageResource(R.drawable.chords);
                break;
            case "Tuner":
                image.setImageResource(R.drawable.tuner);
                break;
            case "Lyrics":
                image.setImageResource(R.drawable.lyrics);
                break;
            case "StrummingOnOff":
                break;
        }

        // Only show the toast for StrummingOnOff.
        if (currentTool.equals("StrummingOnOff")) {

            // Create the Toast
            final Toast toast = new Toast(getApplicationContext());
            // FILL gravity stretches the custom toast view over the whole screen.
            toast.setGravity(Gravity.FILL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);
            toast.show();

            // Show the toast for half a second, then dismiss it.
            final Handler handler = new Handler();
            // Cancelling after 500 ms cuts the toast shorter than LENGTH_SHORT would.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 500);

        }

        // The loader screen is shown first and told which tool icon to display through the
        // "iconToShow" extra.
        Intent showToast = new Intent(this, LoaderActivity.class);
        showToast.putExtra("iconToShow", currentTool);
        // The transition override comes right after startActivity, here and in the delayed
        // runnable.
        startActivity(showToast);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        final Handler handler = new Handler();
        // After 800 ms the requested tool is started on top with request code 0, so the loader is
        // visible briefly in between.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shortly after, open the requested tool
                startActivityForResult(theIntent, 0x000000);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 800);
    }

    private void startPlayback() {
        if (!transitioning && !resetting) {
            // checkLicense returns true when the app should be locked and has then already shown
            // the startup dialog, so playback is not started.
            if (!checkLicense()) {
                transitioning = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Slides the toolbar up by its bottom edge, moving it fully off the top of the
                // screen.
                toolbar.animate().translationY(-(toolbar.getBottom())).setInterpolator(new AccelerateInterpolator()).start();
                // A nonzero value means a position was restored from saved state; it is moved into
                // songPlayer once and cleared so later starts use the view's own counter.
                if (beatCounter != 0) {
                    songPlayer.setBeatCounter(beatCounter);
                    songPlayer.setCurrentTextLineNumber(textLineNumber);
                    beatCounter = textLineNumber = 0; // clear the values restored from the saved instance state.
                }

                // The reverse button is only at full opacity while shown, so the hide animation
                // runs only when it is visible.
                if (reverseButton.getAlpha() == 1.0f) {
                    hideReverseButton();
                }

                if (mediaPlayer != null) {
                    if (selectedChord != null) {
                        fretboardFragment.showChord(selectedChord);
                    }
                    lyricsFragment.showLyrics();
                    hideStartButton();
                    // Get the appropriate position in the track.
                    int nextPosition = (songPlayer.getBeatCounter() - 1) * (int) songPlayer.getCurrentSong().getBeatMillis();
                    Log.d("SeekMillSec", Integer.toString(nextPosition));
                    mediaPlayer.seekTo(nextPosition);
                    // Select the previous text line
                    if (songPlayer.getCurrentTextLineNumber() > 0) {
                        songPlayer.selectTextLine(songPlayer.getCurrentTextLineNumber() - 1);
                    }

                    // Both the animation and the audio start only after the seek lands, so they
                    // begin in step; the listener is set again on every start.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            songPlayer.start();
                            mediaPlayer.start();
                        }
                    });
                }
            }
        }
    }

    /**
     * Releases the current player and builds one for the current song, using the muted or unmuted
     * track. When a track finishes, the player releases itself and a fresh one is built, so a
     * prepared player is always waiting for the next start.
     */
    private void restartMusic() {
        if (mediaPlayer != null) mediaPlayer.release();
        // Get the appropriate raw resource.
        final int theStrumming;
        if (strummingMuted) {
            // Looks up the raw resource by the song's file name; muting switches to the song's
            // muted file instead of the normal one.
            theStrumming = this.getResources().getIdentifier(songPlayer.getCurrentSong().getMutedAudioFile(), "raw", this.getPackageName());
        } else {
            theStrumming = this.getResources().getIdentifier(songPlayer.getCurrentSong().getAudioFile(), "raw", this.getPackageName());
        }
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and the
            // following listener call then throws; the catch only prints the trace, leaving no
            // usable player, and startPlayback then skips playback.
            mediaPlayer = MediaPlayer.create(this, theStrumming);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    restartMusic();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
        // Fade in while shrinking from 1.5x to normal size over 300 ms, the reverse of
        // hideStartButton.
        ObjectAnimator.ofFloat(startButton, View.ALPHA, 0f, 1f).setDuration(300).
                start();
        ObjectAnimator.ofFloat(startButton, View.SCALE_X, 1.5f, 1f).setDuration(300).
                start();
        ObjectAnimator.ofFloat(startButton, View.SCALE_Y, 1.5f, 1f).setDuration(300).
                start();
    }

    private void hideStartButton() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

        final ObjectAnimator hidingButton = ObjectAnimator.ofPropertyValuesHolder(
                startButton, scaleX, scaleY, alpha);
        hidingButton.setDuration(600);
        // Swapping to the pause button and clearing transitioning happen only at the end of the
        // animation, which is what keeps start and rewind blocked meanwhile.
        hidingButton.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                transitioning = false;
            }
        });
        hidingButton.start();
    }

    /**
     * Fades in and grows from 0.8x to normal size over 600 ms.
     */
    private void showReverseButton() {
        reverseButton.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(reverseButton, View.ALPHA, 0f, 1f).setDuration(600).
                start();
        ObjectAnimator.ofFloat(reverseButton, View.SCALE_X, .8f, 1f).setDuration(600).
                start();
        ObjectAnimator.ofFloat(reverseButton, View.SCALE_Y, .8f, 1f).setDuration(600).
                start();
    }

    private void hideReverseButton() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, .8f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, .8f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

        final ObjectAnimator hidingButton = ObjectAnimator.ofPropertyValuesHolder(
                reverseButton, scaleX, scaleY, alpha);
        hidingButton.setDuration(600);
        hidingButton.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the fade, so the button stays tappable until the
                // animation ends.
                reverseButton.setVisibility(View.GONE);
            }
        });
        hidingButton.start();
    }

    private void showStrummingToast() {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();

        View toastLayout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        ImageView image = (ImageView) toastLayout.findViewById(R.id.toastImage);

        // Called after strummingMuted has been toggled, so the icon shows the new state.
        if (strummingMuted) image.setImageResource(R.drawable.strummingonoffmute);
        else image.setImageResource(R.drawable.strummingonoff);

        // Create the Toast
        final Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();

        // Show the toast for a second, then dismiss it.
        final Handler handler = new Handler();
        // Cancelled after one second so the full-screen toast does not linger.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);
    }

    /**
     * Opens the system chooser to send a plain-text message with the store link for the app.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,"Ukulele Gospels for Android : https://" +
                "play.google.com/store/apps/details?id=com.bridefen.ukuleleChristmas2Lite");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Title of the dialog the system will open"));
    }

    /**
     * Width is cut into 13 units in landscape or 9 in portrait, and the scale factor is unit / 120
     * * 3; a 1080 px wide portrait screen gives 120 / 120 * 3 = 3.0, and a 1920 px wide landscape
     * screen gives about 147.7 / 120 * 3 = 3.69.
     */
    private float computeScaleFactor() {
        float scaleFactor; // Scale to required size

        // Compute screenWidth and screenHeight
        float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        float dpi = getResources().getDisplayMetrics().density;

        // Landscape divides the width into 13 units, portrait into 9
        float widthUnit;
        if (screenWidth > screenHeight) {
            widthUnit = screenWidth / 13f;
        } else {
            widthUnit = screenWidth / 9f;
        }

        // Calculate the scaleFactor
        scaleFactor = (widthUnit / 120f) * (3.0f);
        Log.d("SCREENWIDTH:", Float.toString(screenWidth));
        return scaleFactor;
    }

    private void showMoreDialog() {
        InfoDialogFragment moreDialog = new InfoDialogFragment();
        moreDialog.show(getFragmentManager(), "");
    }

    private void showStartupDialog() {
        startupDialog = new StartupDialog();
        startupDialog.show(getFragmentManager(), "");
    }

    private boolean checkLicense() {
        Boolean claimsItShouldBeLocked = false;
        // Load prefs
        prefs = getSharedPreferences(Integer.valueOf(PrefKeys.settingsName).toString(), Context.MODE_PRIVATE);
        // Locked when the key is absent, or when the stored string equals checkFailedValue plus
        // this device's ID checksum written as a decimal number; any other stored value unlocks.
        if (!prefs.contains(Integer.valueOf(PrefKeys.checkKey).toString())) {
            claimsItShouldBeLocked = true;
        } else {
            if (prefs.getString(Integer.valueOf(PrefKeys.checkKey).toString(), "").
                    equals(Integer.valueOf(PrefKeys.checkFailedValue + androidIdChecksum()).toString())) {
                claimsItShouldBeLocked = true;
            } else {
                claimsItShouldBeLocked = false;
            }
        }
        // show or don't show popup dialog, pass back true or false
        if (claimsItShouldBeLocked) showStartupDialog();
        return claimsItShouldBeLocked;
    }

    /**
     * The startup dialog's result is ignored, so the lock is evaluated again on every start.
     */
    @Override
    public void onResult(Boolean isFullVersion) {
        // No-op
    }

    // Open the website
    @Override
    public void onWebsiteRequested(Boolean justOpenTheWebsite) {
        Intent portalIntent = new Intent(Intent.ACTION_VIEW);
        portalIntent.setData(Uri.parse("http://www.songbook.example/apps"));
        startActivity(portalIntent);
    }

    /**
     * Called from onPause; the field keeps pointing at the released player until restartMusic
     * replaces it in onResume.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    public void setSelectedChord(Chord theChord) {
        this.selectedChord = theChord;
        // Stores the chord so pause, resume and the next start can hide or show it again.
        fretboardFragment.showChord(selectedChord);
    }

    public void applyEffect(FretboardEffects.Effect theAnimation, float theDuration) {
        fretboardFragment.showStroke(theAnimation, theDuration);
    }

    public void showLyrics(String text, String font) {
        lyricsFragment.setLyrics(text, font);
    }

    /**
     * Values of 100 or more are ignored, so the bar keeps its last value below 100, for example
     * 99.
     */
    public void updateProgress(int leftRightProgress) {
        if (leftRightProgress < 100) {
            progressBar.setProgress(leftRightProgress);
        }
    }

    // When the reverse button is pressed
    public void onReverseClicked() {
        // Rewinding is allowed only while the beat loop is stopped and no start is in progress.
        if (!songPlayer.getRunningState() && !transitioning && !resetting) {
            resetting = true;
            // Clearing the pending restored position stops the next startPlayback from restoring
            // an old beat over the rewind.
            beatCounter = 0;
            // The beat counter is 1 based, not 0 based so we need to init it to a 1.
            songPlayer.setBeatCounter(1);
            songPlayer.setCurrentTextLineNumber(0);
            // Animates the bar back to 0 over 200 ms rather than jumping.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), 0);
            progressAnimator.setDuration(200);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
            // Forgets the chord so the next start does not re-show a chord from the old position.
            selectedChord = null;
            songPlayer.selectTextLine(0);
            hideReverseButton();
        }
        resetting = false;
    }

    public void pausePlayback() {
        // The UI work below runs only if the pause button is visible, which happens only after a
        // start has fully finished its animation.
        if (songPlayer.getRunningState()) songPlayer.suspend();
        if (pauseButton.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pauseButton.setVisibility(View.GONE);
            lyricsFragment.hideLyrics();
            if (selectedChord != null) {
                fretboardFragment.hideChord(selectedChord);
            }
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            // The rewind button appears only once playback has moved past the first beat.
            if (songPlayer.getBeatCounter() > 1) showReverseButton();
            // Slides the toolbar back to its resting position, undoing the slide in startPlayback.
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            showStartButton();
        }
    }

    // Override for custom exit animations
    @Override
    public void onBackPressed() {
        /*  Pause if playback is active, otherwise leave with a fade.
         */
        if (songPlayer.getRunningState()) {
            pausePlayback();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //************ Screen sizing and layout section
        // Keep a global for the app defining the scaling.
        BeatAnimationView.setScaleFactor(computeScaleFactor());
        DisplaySizing.setScaleFactor(BeatAnimationView.getScaleFactor());
        // Build the chord diagram size set.
        diagrams = DisplaySizing.createDiagrams(diagrams);
        diagrams = DisplaySizing.sizeDiagrams(diagrams);
        diagrams = DisplaySizing.layoutDiagrams(diagrams);

        // Go full screen without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The extra is read without a default, so a bundle without "SongTitle" leaves the
            // title null instead of the initial default.
            songTitle = (String) extras.get("SongTitle");
        }

        //************ Toolbar Action Bar Setup //************
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setHomeButtonEnabled(true);

        // ********** Beat Animation view
        songPlayer = new BeatAnimationView(this, songTitle);

        // ********** Fragments
        fretboardFragment = (FretboardFragment)getSupportFragmentManager().findFragmentById(R.id.fretBoardFragment);
        lyricsFragment = (LyricsFragment)getSupportFragmentManager().findFragmentById(R.id.lyricsFragment);

        // ********** Playback controls
        startButton = (ImageButton) findViewById(R.id.startStopButton);
        reverseButton = (ImageButton) findViewById(R.id.reverseButton);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayback();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // ********** Center Surface View
        middleFrame = (FrameLayout) findViewById(R.id.middleSurface);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayback();
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReverseClicked();
            }
        });

        // Set up the display
        ViewGroup.LayoutParams layoutParams = middleFrame.getLayoutParams();
        // The middle surface is 7 units wide and 2 high; when narrower than the screen it is
        // shifted right by half the spare width, so with a unit of 150 px on a 1080 px screen,
        // xOffset = 1050 - 1080 = -30 and the frame moves to x = 15.
        layoutParams.height = DisplaySizing.unitSize * 2;
        layoutParams.width = DisplaySizing.unitSize * 7;
        float xOffset = (DisplaySizing.unitSize * 7 - Resources.getSystem().getDisplayMetrics().widthPixels);
        if (xOffset > 0) {
            // When the frame is wider than the screen, the view centres itself on the screen width
            // instead.
            songPlayer.setCenterOfSurfaceView(Resources.getSystem().getDisplayMetrics().widthPixels);
        } else {
            songPlayer.setCenterOfSurfaceView(layoutParams.width);
            middleFrame.setX(-xOffset / 2);
        }

        middleFrame.addView(songPlayer);

        if (savedInstanceState != null) {
            // restore saved state
            beatCounter = savedInstanceState.getInt("BEATCOUNTER");
            textLineNumber = savedInstanceState.getInt("TEXTLINE");

            // Show reverse button or not?
            if (beatCounter > 1) {
                showReverseButton();
            }
        } else {
            // Initial start, clear beatCounter
            beatCounter = 0;
        }
    }

    // ************ Menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The tool items pass plain names through Uri.parse so they reach the same
            // onSoundUriReady path used by the listener callbacks.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_tuner:
                onSoundUriReady(Uri.parse("Tuner"));
                return true;
            case R.id.action_lyrics:
                onSoundUriReady(Uri.parse("Lyrics"));
                return true;
            case R.id.action_strumming:
                onSoundUriReady(Uri.parse("Strumming Pattern"));
                return true;
            case R.id.action_chords:
                onSoundUriReady(Uri.parse("Chords"));
                return true;
            case R.id.menu_set_strumming_On_Off:
                // The toggle changes which raw track restartMusic loads; the next startPlayback
                // seeks the new player to the current beat.
                if (!strummingMuted) {
                    strummingMuted = true;

                    item.setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.strummingonoffmute, null));
                    // at this point we need to change the playback to be muted state
                    restartMusic();
                    showStrummingToast();
                } else {
                    strummingMuted = false;
                    item.setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.strummingonoff, null));
                    // at this point we need to change the playback to be unmuted state
                    restartMusic();
                    showStrummingToast();
                }
                return true;
            case R.id.action_share:
                shareApp();
                return true;
            case R.id.action_more:
                showMoreDialog();
                return true;
            case R.id.action_rate:
                rateApp();
                return true;
            case R.id.action_getFull:
                openMarketPage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The player is released here and rebuilt in onResume, and a running beat loop stops. Any
        // pause UI is restored so the screen comes back ready to start.
        releaseMediaPlayer();
        super.onPause();
        // Mirrors pausePlayback's UI reset, but the media player has already been released above,
        // so it is not paused here.
        if (songPlayer.getRunningState()) songPlayer.pause();
        if (pauseButton.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pauseButton.setVisibility(View.GONE);
            lyricsFragment.hideLyrics();
            if (selectedChord != null) {
                fretboardFragment.hideChord(selectedChord);
            }
            if (songPlayer.getBeatCounter() > 1) showReverseButton();
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            showStartButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing both flags means a start or rewind cut off by leaving the screen cannot keep
        // the controls blocked.
        resetting = false;
        transitioning = false;
        lyricsFragment.resetLyrics();
        // Builds a prepared player for the current song and mute state, replacing the one released
        // in onPause.
        restartMusic();
        songPlayer.start();
        if (selectedChord != null) {
            fretboardFragment.hideChord(selectedChord);
        }
        // The beat loop is started and, if it then reports running, paused at once, so the screen
        // comes back waiting for the start button.
        if (songPlayer.getRunningState())
            songPlayer.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Add persistent variables to the bundle
        outState.putInt("BEATCOUNTER", songPlayer.getBeatCounter());
        outState.putInt("TEXTLINE", songPlayer.getCurrentTextLineNumber());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }

    @Override
    public void onSoundUriReady(final Uri theSelection) {
        String uriString = theSelection.toString();
        Intent launchIntent = null;

        // Each known name sets currentTool and picks the tool activity; any other name, including
        // "StrummingOnOff", leaves launchIntent null and nothing opens.
        if (uriString.equals("Strumming Pattern")) {
            Log.d("CLICK", "Pattern");
            currentTool = "Strumming";
            launchIntent = new Intent(this, StrummingPatternActivity.class);
        }
        if (uriString.equals("Tuner")) {
            Log.d("CLICK", "TUNER");
            currentTool = "Tuner";
            launchIntent = new Intent(this, TunerActivity.class);
        }
        if (uriString.equals("Lyrics")) {
            Log.d("CLICK", "Lyrics");
            currentTool = "Lyrics";
            launchIntent = new Intent(this, LyricsActivity.class);
        }
        if (uriString.equals("Chords")) {
            Log.d("CLICK", "Chords");
            currentTool = "Chords";
            launchIntent = new Intent(this, ChordsActivity.class);
        }
        if (uriString.equals("StrummingOnOff")) {
            Log.d("CLICK", "StrummingOnOff");
        }

        if (launchIntent != null) {
            // The default window animation is turned off here because launchWithToast supplies its
            // own fade transitions.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The tool screen receives the same song title this screen was opened with.
            launchIntent.putExtra("SongTitle", songTitle);
            launchWithToast(launchIntent);
        }
    }
}
