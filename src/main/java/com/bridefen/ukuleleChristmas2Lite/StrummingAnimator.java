package com.bridefen.ukuleleChristmas2Lite;

import android.content.Context;

import com.bridefen.ukuleleChristmas2Lite.model.DisplaySizing;
import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;

import java.util.List;

/**
 * The StrummingAnimator renders the view for the strum page and needs to sync up to the beat to scroll across strums.
 * <p>
 * The scrolling timing is synced by tracking which beat we've reached. When we reach the midpoint of the screen, it will
 * trigger the next strum to display (if we're on an upstroke on the upbeat or a downstroke on the downbeat). When
 * the slot moves past the end of the screen, we display the next strum slot (if the current downstroke also lines up
 * with the beat or we're on the upbeat with the current upstroke) and increment the beat counter.
 * <p>
 * A game-loop style setup is used that operates on a fixed frame rate of ~20ms . The game loop is
 * responsible for calculating the number of pixel to move each slot and then the beat counter tracks when we reach a new beat.
 * If we are using half-time slides we then update the pixel sliding rate accordingly.
 */
public class StrummingAnimator implements Runnable {

    //Thread state variables
    private boolean halfTime;
    private boolean paused;
    private boolean repeatPattern;
    private volatile boolean running;
    private Thread thread;

    //Display properties
    private float slotOffset; //Tracks the offset that the first diagram/strum slot has
    private float slowStrumSpeed;
    private float stepSpeed; //Tracks how many pixels the diagrams/strum page should move per frame
    private float strumSpeed;
    private int slotWidth;

    //References
    private StrummingPatternActivity activity; //In order to get access to activity's UI threads
    private SongLibrary song;

    //Runtime timing variables and constants
    private double frameScale = 1; //Amount to adjust stepSpeed by if beat counter reported a time
    // that exceeds the desired threshold between loop calls
    private long startTime;

    //Tracking beats and sync
    private int patternIndex;
    private int patternLength;  //Length of the current pattern
    private int strumIndex;

    //Switching diagrams/strum view
    private List<FretboardEffects.Effect> strumList; //Actual list obj containing strums for reference
    private boolean patternCompressed = false; //Tracks whether ready to switch to the next slot
    private boolean pendingRepeat = false;
    private String label;

    private String songPath;

    //Strumming animation
    //Constructor
    public StrummingAnimator(Context context, String songPath) {
        this.paused = false;
        this.running = false;
        this.halfTime = true;
        this.repeatPattern = false;

        this.strumIndex = 0;
        this.strumSpeed = 0;
        this.slowStrumSpeed = 0;

        this.slotOffset = 0;

        this.songPath = songPath;
        this.patternCompressed = false;

        this.patternIndex = 1;
        this.stepSpeed = 0;
        this.label = "";
        this.slotWidth = DisplaySizing.unitWidth;
        this.frameScale = 1;

        song = SongLibrary.forTitle(this.songPath);
        repeatPattern = song.isRepeatPattern();

        //Set Activity
        activity = (StrummingPatternActivity) context;

        updateStepSpeed();
        updateSlotSpeeds();

        patternIndex = 1; //Reset counter
        slotOffset = 0; //Reset slots

        // Only the first pattern is played. patternIndex is 1-based into this list.
        strumList = song.getStrummingPatterns()[0].getStrokes();
        patternLength = song.getStrummingPatterns()[0].getBeatCount();
    }

    /**
     * Highlights the current strum page in the scrollview
     *
     * @param strumPos The position in the pattern, including beat gaps and empty beats
     */
    private void updateHighlight(final int strumPos) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onStepSelected(strumPos);
            }
        });
    }

    /**
     * Animates the strum marks
     *
     * @param effect Enum for the strum mark set to display
     */
    private void showStrumDirection(final FretboardEffects.Effect effect, final float period) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onStrokeUpdate(effect, period);
            }
        });
    }

    /**
     * Shows the beat number on screen
     *
     * @param beat Playback beat/bar counter. Indexes to a specific pattern record
     */
    private void showBeat(final int beat) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.selectPage(beat);
            }
        });
    }

    /**
     * Manages the call for updating the highlight in the ScrollView
     * and automatically advances to the next repetition on patterns
     * that take up two bars
     *
     * @param patternIndex Counts every strum in a strum list including empty beats
     */
    private void showPosition(int patternIndex) {
        // Positions cycle in blocks of patternLength*2. An exact multiple maps to the last
        // position, not 0, so the highlight stays 1-based.
        if (patternIndex > patternLength * 2) {
            if (patternIndex % (patternLength * 2) == 0) {
                //If we're spanning multiple repetitions and are about to switch reps
                updateHighlight(patternLength * 2);
            } else {
                updateHighlight(patternIndex % (patternLength * 2));
            }
        } else {
            updateHighlight(patternIndex);
        }
    }

    /**
     * Notifies the activity on a downstroke so it can play the click
     */
    private void playClick() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.playClickIfEnabled();
            }
        });
    }

    /**
     * Calculates the step speed based on the configuration
     */
    private void updateStepSpeed() {
        //Update step speed by switching from regular time to half time
        if (halfTime) {
            // Half time moves one slot per beat. Normal time halves the divisor, so slots move
            // twice as fast, one slot per half beat.
            stepSpeed = (float) ((slotWidth * BeatAnimationView.FRAME_PERIOD)) / (float) song.getBeatMillis();
        } else {
            stepSpeed = (float) (slotWidth * BeatAnimationView.FRAME_PERIOD) / ((float) song.getBeatMillis() / 2.0f);
        }
    }

    /**
     * Calculates the strum and slow strum speed based on the configuration
     */
    private void updateSlotSpeeds() {
        if (halfTime) {
            // The strum effect lasts twice the beat in half time and one beat otherwise. The slow
            // strum is two thirds of that.
            strumSpeed = (float) song.getBeatMillis() * 2;
            //Slow strum speed is 2/3 strumSpeed
            slowStrumSpeed = strumSpeed * 2 / 3;
        } else {
            strumSpeed = song.getBeatMillis();
            //Slow strum speed is 2/3 strumSpeed
            slowStrumSpeed = strumSpeed * 2 / 3;
        }

    }

    /**
     * Boots the thread if it's not already running and resets syncing variables
     */
    public void start() {
        //Only start if we're not currently paused or running
        if (!paused && !running) {

            /* Note to self: difference methods
             * System.currentTimeMillis() returns current system time (dependent on user)
             * System.nanoTime() returns the current value of a running Java Virtual Machine (best for timing)
             * System.uptimeMillis() returns millis since last boot (good for simply measuring difference)
             */

            //Get real-time characteristics and reset tracking variables
            patternIndex = 1; //Reset counter
            pendingRepeat = false;
            startTime = System.currentTimeMillis();
            slotOffset = 0; //Reset slots

            //Set running to true and start thread
            running = true;

            thread = new Thread(this);
            thread.start();


        }
    }

    /**
     * Halts the thread and awaits join before a new thread is allowed to spawn
     */
    public void stop() {
        if (!paused) {
            if (running) {

                //Reset time reference for recalculation at next start
                startTime = 0;
                running = false; //Escape loop
                boolean retry = true;

                while (retry) {
                    try {
                        thread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                        //Retry until the thread has finished
                    }
                }
            }
        }
    }

    /**
     * The tick method that updates the current page that's showing
     * using the same syncing method that the BeatAnimationView uses,
     * referencing the midpoint and at half the slot position to determine
     * when to switch the next page into view.
     */
    protected void tick() {
        slotOffset += (stepSpeed * frameScale);

        // The phase within the current beat. Below one frame means a clock beat has just passed,
        // and a slot past its midpoint is snapped to a wrap.
        double currentTime = (System.currentTimeMillis() - startTime) % song.getBeatMillis();

        if (currentTime < BeatAnimationView.FRAME_PERIOD) {
            if (slotOffset >= slotWidth / 2) {
                slotOffset = slotWidth; //Update pattern
            }
        }

        //If the pattern index is on an upstroke, do an entry trick
        if ((slotOffset >= slotWidth / 3) && pendingRepeat) {
            if (patternIndex == 1) { //If first strum and not on a downstroke
                showStrumDirection(strumList.get(strumList.size() - 1), slowStrumSpeed); //Show last strumslot
                showPosition(strumList.size());
            } else {
                showStrumDirection(strumList.get(patternIndex - 2), slowStrumSpeed); //Otherwise show previous strumslot
                showPosition(patternIndex - 1);
            }

            pendingRepeat = false;
        }

        if (slotOffset >= slotWidth) {
            //If the slot side-scroller has reached a multiple of patternLength
            if (((patternIndex - 1) / 2) % patternLength == 0) {
                showBeat((patternIndex / (patternLength * 2)) + 1);
            }

            slotOffset -= slotWidth;    //Reset offset

            //Repeat pattern when applicable and not on an upstroke
            if (((patternIndex % 2) == 0) && repeatPattern) {
                pendingRepeat = true;
            } else {
                showStrumDirection(strumList.get(patternIndex - 1), strumSpeed);
                if (patternIndex % 2 != 0)//Click for non-upstroke
                    playClick();//Downstroke click

                showPosition(patternIndex);
            }

            //Increment pattern index and reset to top if necessary
            if (strumList.size() > patternIndex) {
                patternIndex++;
            } else {
                patternIndex = 1;
            }
        }
    }

    public boolean isPlaying() {
        return running;
    }

    public void toggleHalfTime() {
        //Switch time
        if (halfTime) {
            halfTime = false;
        } else {
            halfTime = true;
        }

        updateStepSpeed();
        updateSlotSpeeds();
    }

    public void run() {
        long beginTime; //Beginning time, in milliseconds
        long timeDiff;

        long sleepTime;

        //Continue to loop until running goes false
        while (running) {

            beginTime = System.currentTimeMillis();

            //Update beats and screen
            tick();

            //Calculate time
            sleepTime = BeatAnimationView.FRAME_PERIOD - (System.currentTimeMillis() - beginTime);

            try {
                if (sleepTime > 0)
                    Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                //INVOKED IF THREAD IS INTERRUPTED
            }

            //Scale the next step by how long this frame took
            timeDiff = System.currentTimeMillis() - beginTime;

            // Unlike BeatAnimationView, every frame is rescaled by its real length. A 30 ms frame
            // gives a scale of 1.5.
            frameScale = (double) (timeDiff) / BeatAnimationView.FRAME_PERIOD;

        }//end while running == true
    }
}
