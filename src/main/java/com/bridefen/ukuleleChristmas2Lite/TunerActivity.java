/*
 * Plays a looping reference note for each of four strings, flashes the matching string on a
 * fretboard fragment and shows the string's name while it sounds. The four buttons call
 * selectString with 1 to 4 in G, C, E, A order. selectString stops any sounding note and starts
 * the chosen one, or, if that string is already selected, stops it; the pause button deselects the
 * current string. selectedString and the four played flags are the shared state: 0 means no string
 * is selected, and a flag is true only while its player has been started and not yet paused or
 * released. The players are created in onResume and released in onPause, so notes sound only while
 * the activity is in the foreground.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.fragments.FretboardFragment;

public class TunerActivity extends AppCompatActivity implements FretboardFragment.FretboardListener{
    boolean paused = false;
    /**
     * Set when playString starts a player and cleared by pausePlayers or releasePlayers. Each flag
     * guards against restarting a sounding note and against pausing a player that was never
     * started.
     */
    private boolean gPlayed = false, cPlayed = false, ePlayed = false, aPlayed = false;
    /**
     * MediaPlayer.create returns an already prepared player, or null if creation fails, which is
     * why playString and pausePlayers check for null.
     */
    private MediaPlayer gPlayer, cPlayer, ePlayer, aPlayer;
    private FloatingActionButton gButton, cButton, eButton, aButton;
    private TextView gButtonText, cButtonText, eButtonText, aButtonText, stringNameText;
    private FretboardFragment fretboard;
    /**
     * 0 when no string is selected, otherwise 1 to 4 in G, C, E, A button order.
     */
    private int selectedString = 0;
	private Toolbar toolbar;
	private ActionBar actionBar;
    private ImageButton pauseButton;
    /**
     * Works as a toggle. For a different string, it silences all players, starts the new note,
     * dims only that label, lights that string, records it, and shows its name and the pause
     * button. For the same string again, it restores the labels, stops the flashing and the audio,
     * sets the selection to 0 and fades out the name, leaving the pause button as it is.
     */
    private void selectString(int stringNumber){
        //start to play audio
        if(selectedString != stringNumber) {
            fretboard.stopFlashing();

            //stop any other audio
            pausePlayers();

            //play the current audio
            playString(stringNumber);

            //dim the text
            resetButtonAlpha();
            dimButton(stringNumber);

            //flash the correct string on the fretboard
            fretboard.lightString(stringNumber);

            selectedString = stringNumber;
            showStringName(stringNumber);
            pauseButton.setVisibility(View.VISIBLE);

        }
        else{
            resetButtonAlpha();

            //stop the fretboard
            fretboard.stopFlashing();

            //stop any other audio
            pausePlayers();

            selectedString = 0;
            hideStringName();
        }
    }

    /**
     * seekTo(0) restarts the note from its beginning each time, because pausePlayers only pauses.
     * The flag check skips a player that is already sounding, and numbers outside 1 to 4 do
     * nothing.
     */
    private void playString(int stringNumber){
        switch (stringNumber){
            case 1:
                if (gPlayer != null && !gPlayed){
                    gPlayer.seekTo(0);
                    gPlayer.start();
                    gPlayed = true;
                }
                break;
            case 2:
                if (cPlayer != null && !cPlayed){
                    cPlayer.seekTo(0);
                    cPlayer.start();
                    cPlayed = true;
                }
                break;
            case 3:
                if (ePlayer != null && !ePlayed){
                    ePlayer.seekTo(0);
                    ePlayer.start();
                    ePlayed = true;
                }
                break;
            case 4:
                if (aPlayer != null && !aPlayed){
                    aPlayer.seekTo(0);
                    aPlayer.start();
                    aPlayed = true;
                }
                break;
        }
    }

    /**
     * Half alpha marks the selected label; selectString runs resetButtonAlpha first, so only one
     * label is dimmed at a time.
     */
    private void dimButton(int stringNumber){
        switch (stringNumber){
            case 1:
                gButtonText.setAlpha(0.5f);
                break;
            case 2:
                cButtonText.setAlpha(0.5f);
                break;
            case 3:
                eButtonText.setAlpha(0.5f);
                break;
            case 4:
                aButtonText.setAlpha(0.5f);
                break;
        }
    }

    /**
     * Reuses selectString's same-string branch to stop the note, then hides the pause button; with
     * nothing selected it does nothing.
     */
    private void deselectString(){

        if (selectedString != 0){
            //pause audio of currently selected note
            selectString(selectedString);
            pauseButton.setVisibility(View.GONE);
        }
    }
    /**
     * Each raw resource becomes a prepared, looping player, so a note keeps sounding until it is
     * paused. Nothing starts here; playString starts the players.
     */
    private void createPlayers(){
        gPlayer = MediaPlayer.create(this, R.raw.g4);
        gPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        gPlayer.setLooping(true);
        cPlayer = MediaPlayer.create(this, R.raw.c3);
        cPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        cPlayer.setLooping(true);
        ePlayer = MediaPlayer.create(this, R.raw.e2);
        ePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        ePlayer.setLooping(true);
        aPlayer = MediaPlayer.create(this, R.raw.a1);
        aPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        aPlayer.setLooping(true);
    }

    /**
     * Pauses only players whose flag is set, since a MediaPlayer that was never started may not be
     * paused. It clears every flag, so the next playString seeks and starts again.
     */
    private void pausePlayers(){

        if(gPlayer != null){
            if (gPlayed)gPlayer.pause();
            gPlayed = false;
        }
        if(cPlayer != null){
            if (cPlayed)cPlayer.pause();
            cPlayed = false;
        }
        if(ePlayer != null){
            if (ePlayed)ePlayer.pause();
            ePlayed = false;
        }
        if(aPlayer != null){
            if (aPlayed)aPlayer.pause();
            aPlayed = false;
        }
    }

    private void resetButtonAlpha() {
        gButtonText.setAlpha(1.0f);
        cButtonText.setAlpha(1.0f);
        eButtonText.setAlpha(1.0f);
        aButtonText.setAlpha(1.0f);
    }

    @Override
    public void onSoundUriReady(Uri soundUri) {

    }
    /**
     * Alpha is set to 0 before the text changes so the old name is not seen. The name then fades
     * in over 400 ms while shrinking from 1.5x to normal size; a number outside 1 to 4 keeps the
     * previous text.
     */
    void showStringName(int stringNumber) {

        stringNameText.setAlpha(0.0f);

        switch (stringNumber){
            case 1:
                stringNameText.setText("g");
                break;
            case 2:
                stringNameText.setText("C");
                break;
            case 3:
                stringNameText.setText("E");
                break;
            case 4:
                stringNameText.setText("A");
        }
        //start animating
        ObjectAnimator.ofFloat(stringNameText, View.ALPHA, 0, 1).setDuration(400).start();
        ObjectAnimator.ofFloat(stringNameText, View.SCALE_X, 1.5f, 1.0f).setDuration(400).start();
        ObjectAnimator.ofFloat(stringNameText, View.SCALE_Y, 1.5f, 1.0f).setDuration(400).start();

    }

    /**
     * The fields keep the released players, so createPlayers must replace them before any other
     * use; the played flags are cleared, as the new players have not started.
     */
    public void releasePlayers(){
        gPlayed = cPlayed = ePlayed = aPlayed = false;
        if (gPlayer != null){
            gPlayer.reset();
            gPlayer.release();
        }
        if(cPlayer != null){
            cPlayer.reset();
            cPlayer.release();
        }
        if(ePlayer != null){
            ePlayer.reset();
            ePlayer.release();
        }
        if(aPlayer != null){
            aPlayer.reset();
            aPlayer.release();
        }

    }
    /**
     * Mirror of showStringName: fades out while growing to 1.5x over 400 ms, and keeps the text
     * itself.
     */
    void hideStringName() {
        ObjectAnimator.ofFloat(stringNameText, View.ALPHA, 1, 0).setDuration(400).start();
        ObjectAnimator.ofFloat(stringNameText, View.SCALE_X, 1.0f, 1.5f).setDuration(400).start();
        ObjectAnimator.ofFloat(stringNameText, View.SCALE_Y, 1.0f, 1.5f).setDuration(400).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so leaving uses the fade animations instead of the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tuner);

        stringNameText = (TextView)findViewById(R.id.stringName);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setHomeButtonEnabled(true);


        gButton = (FloatingActionButton)findViewById(R.id.tunerButtonG);
        cButton = (FloatingActionButton)findViewById(R.id.tunerButtonC);
        eButton = (FloatingActionButton)findViewById(R.id.tunerButtonE);
        aButton = (FloatingActionButton)findViewById(R.id.tunerButtonA);
        pauseButton = (ImageButton)findViewById(R.id.pauseButton);

        gButtonText = (TextView)findViewById(R.id.tunerButtonGText);
        cButtonText = (TextView)findViewById(R.id.tunerButtonCText);
        eButtonText = (TextView)findViewById(R.id.tunerButtonEText);
        aButtonText = (TextView)findViewById(R.id.tunerButtonAText);


        // Each button passes its fixed string number, the same 1 to 4 that playString, dimButton
        // and showStringName switch on.
        gButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectString(1);
            }
        });
        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectString(2);
            }
        });
        eButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectString(3);
            }
        });
        aButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectString(4);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectString();
            }
        });

        fretboard = (FretboardFragment)getSupportFragmentManager().findFragmentById(R.id.fretBoardFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tuner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
            	onBackPressed();
            	break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here also clears the played flags, and onResume creates fresh players that
        // stay silent until playString starts one.
        releasePlayers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createPlayers();
    }
}
