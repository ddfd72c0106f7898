package com.bridefen.ukuleleChristmas2Lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridefen.ukuleleChristmas2Lite.model.Chord;
import com.bridefen.ukuleleChristmas2Lite.model.DisplaySizing;
import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;

/**
 * This SurfaceView renders the chord/strum scrolling animation.
 * <p>
 * The scrolling timing is synced on screen by tracking which beat we've reached. Strums/chords slide in
 * from the right and move to the left until they exceed the centering threshold, at which point we swap
 * the next slot in the queue to their place.
 * <p>
 * A game-loop style setup is used that operates on a fixed frame rate of ~20ms. The game loop is responsible
 * for calculating the number of pixel to move each slot and then the beat counter tracks when we reach a new beat.
 * The beat counter is also used to advance the lyrics and the chord label that is shown.
 */
public class BeatAnimationView extends SurfaceView implements Runnable {

    //Display properties
    private DisplaySizing[] slots; //Displayslots array
    private float pixelDensity;
    private int surfaceWidth;
    private int surfaceHeight;
    private float stepSpeed; //Tracks how many pixels the diagrams/strum page should move per frame

    //Animation rendering frequency/timing variables
    static final int FRAME_PERIOD = 20; //Frequency of rendering loop
    private long startTime;
    private double frameScale = 1; //Amount to adjust stepSpeed by when framePeriod is above desired threshold
    private double elapsedMillis;
    private double millisAway; //Millis past the last beat, for realigning the slot offset

    //Images
    private static float scaleFactor = 3;
    Bitmap jumperBitmap;

    //Thread state variables
    private volatile boolean running = false;
    private boolean paused = false;
    private Thread thread;
    private SurfaceHolder holder;

    //Tracking beats and sync
    private int centerX = 0; //Half the surface view's width
    private int beatCounter = 1; //Tracks which beat we are on
    private int startBeat = 1; //Tracks which beat the beat counter was set to before each animation start
    private long waitTime = 0; //Tracks time ahead of timed beats

    private float slotOffset = 0; //Tracks number of pixels to offset the first diagram/strum slot

    //Switching diagrams/strum view
    private boolean slotsCompressed = false; //Tracks whether the slots have been compressed for this beat
    private boolean beatReached = false; //Tracks if we've reached the next beat
    private boolean beatFired = false;

    // Timed Constants
    private float beatMillis; //Cached beat length of the song
    private String songTitle;
    private SongLibrary currentSong;
    private double stepDistance = 0; //Tracks pixel distance moved per frame

    //References
    private MainActivity activity; //In order to get access to activity's UI threads
    private Chord currentNoteLabel; //Tracks current Chord object that's displaying in the info tip

    //Timing variables
    private long accumulatedMillis = 0;
    private long pausedMillis = 0;

    //Lyrics sync
    private int currentTextLineNumber = 0;
    private String textLine1 = "";
    private String textLine2 = "";
    private Typeface typeface;
    private String currentLabelText = ""; //Tracks contents of the current label

    /*
     * Constructor */
    public BeatAnimationView(Context context, String songTitle) {
        super(context);


        //Initialize SongLibrary and activity reference
        this.songTitle = songTitle;
        currentSong = SongLibrary.forTitle(this.songTitle);
        activity = (MainActivity) context;

        //Get the font for the display
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/WalterTurncoat.ttf");

        //Compute the per-frame step speed
        computeSlotWidth();

        //Display initialization
        slots = activity.diagrams; //Gets array of diagrams lining up to the queue
        beatCounter = 1; //Reset beat counter
        slotOffset = 0;

        //Set the current noteLabel object
        currentNoteLabel = new Chord("");

        //Get display density
        pixelDensity = getResources().getDisplayMetrics().density;

        //Set jumper bitmap
        jumperBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jumper);
        jumperBitmap = Bitmap.createScaledBitmap(jumperBitmap, (int) (30 * scaleFactor), (int) (30 * scaleFactor), true);
        jumperBitmap.setHasAlpha(true);

        //Initialize surface and keep it on top
        holder = getHolder();
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);


        holder.addCallback(new SurfaceHolder.Callback() {

            /*
             * Need to know what the width and height of surface are for rendering.
             * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
             */
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
            }

            public void surfaceCreated(SurfaceHolder holder) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });

        //Get the beat time from SongLibrary
        beatMillis = (float) currentSong.getBeatMillis();

    }

    private void showLabel(final Chord chord) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.setSelectedChord(chord);
            }
        });
    }

    private void showStrum(final FretboardEffects.Effect effect, final float period) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.applyEffect(effect, period);
            }
        });
    }

    private void showTextLines(final String textLine1, final String textLine2) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showLyrics(textLine1, textLine2);
            }
        });
    }

    /**
     * Triggers the effect for the strum at the given index
     * Note that every other beat is a gap so we have to adjust by the appropriate index
     *
     * @param beat Beat
     */
    private void playStrum(int beat) {
        if (beat < currentSong.getStrums().size()) {
            if (!paused && beat >= 0) {
                showStrum(currentSong.getStrums().get(beat), beatMillis);
            }
        }
    }

    private void updateProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateProgress(percent);
            }
        });
    }

    /**
     * Switches lyrics when current row's index has an x next to it
     */
    private void advanceTextLine() {
        if (currentSong.getLineMarkers().size() > beatCounter + 1) {
            if (currentSong.getLineMarkers().get(beatCounter + 1).equals("X")) {
                Log.d("Switch TextLine", "");

                if (currentSong.getTextLines().size() > currentTextLineNumber + 1) {
                    selectTextLine(currentTextLineNumber);
                    currentTextLineNumber++; //Move to the next text line
                }
            }
        }
    }

    /**
     * Updates the label to display each beat. If at the end of the song, pauses the animation and resets
     * beatCounter. Stops showing the tooltip if paused.
     */
    private void advanceLabel() {
        Chord newChordObj = null; //Tracks incoming Chord object to switch to

        if (currentSong.getLabels().size() > beatCounter) {
            if (currentSong.getLabels().get(beatCounter).equals("")) {
                //If next label is empty
                newChordObj = new Chord("");
            } else if (!currentSong.getLabels().get(beatCounter).equals(" ")) {
                //If next label is not a space
                newChordObj = currentSong.getChords().get(currentSong.getLabels().get(beatCounter));
            }
        } else {
            //If at the end of the song
            paused = true;
            beatCounter = 1; //Reset to the first beat

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.pausePlayback();
                    activity.onReverseClicked();
                }
            });
        }

        //If a new chord object is found that needs to be displayed
        if (newChordObj != null) {
            //Set current chord object based on label
            currentNoteLabel = newChordObj;
            //Show new label object if not paused
            if (!paused) {
                showLabel(currentNoteLabel);
            }
        }
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    private void resumeIfPaused() {
        if (paused) {
            paused = false;
            pause(); //Stop the running thread
        }
    }

    /**
     * If we get off-beat, catch up by setting startBeat + the number of beats passed to beatCounter - 1
     * (e.g. if startBeat was 2, and 3 beats have passed, set beatCounter to 4).
     */
    private void resyncBeat() {
        // Integer division drops the partial beat, so this snaps to the start of the beat the
        // clock is in. With a 500 ms beat, startBeat 2 and 1600 ms elapsed: 2 + 3 - 1 = 4.
        beatCounter = startBeat + (int) (elapsedMillis / currentSong.getBeatMillis()) - 1;
    }

    /**
     * Computes the number of pixels the slot has to move per loop iteration
     */
    private void computeSlotWidth() {
        // This yields pixels per frame for one slot per beat, FRAME_PERIOD being 20 ms. With
        // unitWidth 100 and a 500 ms beat: 100 * 20 / 500 = 4 px per frame, before frameScale
        // and scaleFactor are applied.
        stepSpeed = (float) (DisplaySizing.unitWidth * FRAME_PERIOD) / (float) currentSong.getBeatMillis();
    }

    public static void setScaleFactor(float scaleFactor) {
        BeatAnimationView.scaleFactor = scaleFactor;
    }

    /*
         * Start the animation */
    public void start() {
        //Only start if we're not currently paused or running
        if (!paused && !running) {

            //Reset all timing variables
            accumulatedMillis = 0;
            pausedMillis = 0;

            /* Note to self: difference methods
             * System.currentTimeMillis() returns current system time (dependent on user)
             * System.nanoTime() returns the current value of a running Java Virtual Machine (best for timing)
             * System.uptimeMillis() returns millis since last boot (good for simply measuring difference)
             */

            //Get real-time characteristics and reset tracking variables
            startTime = System.currentTimeMillis();

            //Set tracking variable values
            waitTime = 0;
            beatReached = false;

            //Reset slots
            slotOffset = 0;

            //Set running to true and start thread
            running = true;

            thread = new Thread(this);
            thread.start();

            //Set startBeat to current value of beatCounter
            startBeat = beatCounter;

        }
    }

    /**
     * Selects text lines and updates the MainActivity's UI to show them
     */
    public void selectTextLine(int textLineNum) {
        if (currentSong.getTextLines().size() > textLineNum + 1) {
            textLine1 = currentSong.getTextLines().get(textLineNum);
            textLine2 = currentSong.getTextLines().get(textLineNum + 1);

            showTextLines(textLine1, textLine2);
        }
    }

    /**
     * Draws the the current frame to the canvas
     *
     * @param canvas Canvas to render to
     */
    @SuppressWarnings("unused")
    protected void drawFrame(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint canvasPainter = new Paint();
        float newX = 0;
        float screenX; //Tracks current X value of each slot

        canvasPainter.setColor(Color.TRANSPARENT);
        canvasPainter.setStyle(Paint.Style.FILL);
        canvas.drawPaint(canvasPainter);

        canvasPainter.setColor(Color.WHITE);
        canvasPainter.setStrokeWidth(0f);

        //Draw slots and trigger beat event
        for (int i = 0; i < slots.length; i++) {
            newX = (slots[i].getX());

            //Compress slots if needed
            if (slotOffset > DisplaySizing.slotWidth / 2) {
                // Past half a slot, each slot's x moves by twice (slotOffset - slotWidth), which
                // is negative here. Slots therefore slide left at double rate while the compressed
                // layout takes over.
                newX -= (slotOffset - DisplaySizing.slotWidth) * 2;

                //Condense the slot if it hasn't been so already
                if (!slotsCompressed) {
                    //If the slots haven't already been compressed
                    slots = DisplaySizing.compress(slots);

                    //Update flag to tell us we've already compressed the slots
                    slotsCompressed = true;
                }
            }

            canvasPainter.setAntiAlias(true);
            canvasPainter.setColor(Color.WHITE);
            canvasPainter.setStyle(Paint.Style.STROKE);
            canvasPainter.setStyle(Paint.Style.FILL);

            //Update slot labels
            currentLabelText = "";

            //Reset string that we compare to the current label so we don't get the beat behind
            int compareBeat = 0;

            //Comparison beat will be adjusted until the slots are compressed
            if (!slotsCompressed) {
                // compareBeat steps forward by one once compression has happened. That keeps the
                // label beside the slot that has taken its place, not one beat behind it.
                compareBeat = beatCounter + i - 1;
            } else {
                compareBeat = beatCounter + i;
            }

            //Minus another 3 so that we catch the compressed "up" beat
            compareBeat = compareBeat - 3;

            // Index 0 is never used for a label. Indices past the end of the labels list leave the
            // label empty.
            if (compareBeat > 0 && currentSong.getLabels().size() > compareBeat) {
                currentLabelText = currentSong.getLabels().get(compareBeat);
            }
            float labelXOffset;

            //Don't display label or change label text size if it's an empty space
            if (!currentLabelText.equals(" ") && !currentLabelText.equals("")) {
                labelXOffset = 0;
                //Get the text size the current label should be
                canvasPainter.setTextSize(currentSong.getChords().get(currentLabelText).getTextSize()); //Set the size and weight attributes for the Paint
                //Also update label text's horizontal offset
                labelXOffset = (DisplaySizing.slotWidth - currentSong.getChords().get(currentLabelText).getTextWidth()) / 2;
                //Get and apply the scale factor to fix the spacing for the current font weight
                canvasPainter.setTextScaleX(currentSong.getChords().get(currentLabelText).getTextScaleX());
            } else {
                //If it's a space, we don't want to display text or scale
                canvasPainter.setTextSize(0);
                labelXOffset = 0;
            }

            //Update labels in sync with slot offset if not paused

            screenX = newX + labelXOffset;

            if (!paused) {
                canvas.drawText(
                        currentLabelText,
                        screenX,
                        DisplaySizing.slotWidth + (50 * scaleFactor),
                        canvasPainter);
            }

            float img_y;

            // The jumper falls as slotOffset nears half a slot and rises again after. Its y is
            // halved, so over a beat it covers 0 to slotWidth/2.
            if( slotOffset > DisplaySizing.slotWidth / 2){
                img_y = slotOffset ;
            } else {
                img_y = DisplaySizing.slotWidth - slotOffset;
            }

            if (!paused) {
                canvas.drawBitmap(jumperBitmap, centerX - (jumperBitmap.getWidth() / 2), img_y / 2 , null);
            }
        }

        //Get elapsed time for rendered frame
        elapsedMillis = System.currentTimeMillis() - startTime;

        //If we just calculated the beat offset, calculate how much time we need to normalize out the error
        if (beatReached) {
            // A positive waitTime means the frames are ahead of the wall clock; a negative one
            // means they are behind. run() uses it to sleep longer or shorter. Example: beat 500
            // ms, 3 beats since start, 1450 ms elapsed gives 1500 - 1450 = 50 ms ahead.
            waitTime = ((beatCounter - startBeat) * currentSong.getBeatMillis()) - (long) elapsedMillis;

            if (elapsedMillis < (beatCounter - startBeat) * currentSong.getBeatMillis()) {
                Log.d("ANIMATION:", "TOO FAST");
                Log.d("TimeToWait", Long.toString(waitTime));
            }

            if (elapsedMillis > (beatCounter - startBeat) * currentSong.getBeatMillis()) {
                Log.d("ANIMATION:", "TOO SLOW");
                Log.d("TimeToWait", Long.toString(waitTime));
            }

            //If we're completely desynchronized, sync us back up to the nearest beat because we're
            //probably just somewhere in the middle
            if (waitTime > currentSong.getBeatMillis() || -waitTime > currentSong.getBeatMillis()) {
                resyncBeat();
            }

        } else {
            // Outside a beat boundary waitTime stays 0, so run() corrects timing only on the frame
            // where a beat was reached.
            waitTime = 0;
        }
    }

    /**
     * Unsets the running flag and pauses the thread and resets the beat timing sync
     */
    public void pause() {
        if (!paused) {
            if (running) {
                drawClear();

                Log.d("BeatCounter At Pause:", String.valueOf(beatCounter));

                //Reset time reference for recalculation at next start
                startTime = 0;
                running = false; //Escape loop
                // At the song end the loop's own thread comes here; it only escapes, as it can't
                // wait for itself.
                boolean retry = thread != Thread.currentThread();

                // join is retried after an interrupt so that no two loop threads ever draw to the
                // holder at the same time.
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
     * Suspends animation and marks us as paused.
     */
    public void suspend() {
        paused = true;
    }

    protected void updateBeat() {
        //Compute the required offset
        stepDistance = (stepSpeed) * frameScale * scaleFactor;
        slotOffset += stepDistance;

        //If we are off beat, realign
        elapsedMillis = System.currentTimeMillis() - startTime;
        // The remainder is the time since the last exact beat on the clock. Below one frame period
        // means a clock beat has just passed.
        millisAway = elapsedMillis % currentSong.getBeatMillis();// millis away from beat

        int oldBCount = beatCounter;

        //If we are off beat, reset at midpoint
        //Reset if we're at every halfway point so that we get realigned on every beat
        if (millisAway < FRAME_PERIOD) {
            // Snapping is only allowed in the second half of the slot, and only if at least one
            // more step remains. That way it never skips the downbeat strum or repeats the wrap.
            if (slotOffset > DisplaySizing.slotWidth / 2 && slotOffset <= (DisplaySizing.slotWidth - stepDistance)) {
                if (beatFired) {
                    Log.d("GLITCH/millisAway", Double.toString(millisAway));
                    Log.d("GLITCH/FRAME_PERIOD", Integer.toString(FRAME_PERIOD));
                    Log.d("GLITCH/slotoffset", Float.toString(slotOffset));
                    Log.d("GLITCH/Slotwidth", Integer.toString(DisplaySizing.slotWidth));
                    Log.d("GLITCH/BeatsTime", Integer.toString((int) (elapsedMillis / currentSong.getBeatMillis())));

                    Log.d("BeatCounter", Integer.toString(beatCounter));
                    // Setting a full slotWidth makes the wrap block below fire on this same call,
                    // aligning the visual beat with the clock.
                    slotOffset = DisplaySizing.slotWidth;
                    beatCounter = startBeat + (int) (elapsedMillis / currentSong.getBeatMillis()) - 1;
                }
            }
        }

        //Fire the between beat sound event half-way through
        if (slotOffset >= (DisplaySizing.slotWidth / 2)) {
            //If immediately after we've passed the halfway point, fire the down beat
            if (!beatFired) {
                beatFired = true;
                // Strums interleave as up, down, up, down. The downbeat of beatCounter b is at
                // index 2(b-2)+1 and the upbeat is at 2(b-1). For b = 3: downbeat 3, upbeat 4.
                // Negative results are dropped in playStrum.
                int downBeatStrum_i = (((beatCounter - 2) * 2) + 1);
                playStrum(downBeatStrum_i);
            }
        }


        //Update beat if we've overran
        if (slotOffset >= DisplaySizing.slotWidth) {
            // Subtracting rather than zeroing keeps the overshoot, so sub-pixel drift does not add
            // up beat after beat.
            slotOffset -= DisplaySizing.slotWidth;
            slotsCompressed = false;
            beatReached = true;

            //Fire event for upbeat
            int upBeatStrum_i = (((beatCounter - 1) * 2));
            playStrum(upBeatStrum_i); //i*2 = i+i

            //Advance lyrics and reset flags if necessary
            advanceTextLine();
            beatFired = false;

            //Increment Counter
            if (currentSong.getLabels().size() > beatCounter) {
                beatCounter++;
            }

            //Change labels or pause if we're at the end of the song
            advanceLabel();

            //Resume animation if necessary
            resumeIfPaused();

            //Update the progress bar
            double progress = (beatCounter / ((float) currentSong.getLabels().size()) * 100);
            updateProgress((int) progress);
        } else {
            beatReached = false;
        }
    }

    /**
     * Clears the canvas
     */
    protected void drawClear() {
        Canvas canvas = holder.lockCanvas();

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public int getBeatCounter() {
        return beatCounter;
    }

    public SongLibrary getCurrentSong() {
        return currentSong;
    }

    public int getCurrentTextLineNumber() {
        return currentTextLineNumber;
    }

    public float getPixelDensity() {
        return pixelDensity;
    }

    public boolean getRunningState() {
        return running;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Updated main thread run-loop
     */
    public void run() {
        long beginTime; //Beginning time, in milliseconds
        long timeDiff;

        long sleepTime;
        int sleepTimeInt;
        //Continue to loop until running goes false
        while (running) {

            if (holder.getSurface().isValid()) {

                beginTime = System.currentTimeMillis();

                //Update beats and screen
                updateBeat();
                Canvas canvas = holder.lockCanvas(); //Lock canvas, do calculations, unlock and draw

                if (canvas != null) {
                    drawFrame(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }

                //Calculate time
                sleepTime = FRAME_PERIOD - (System.currentTimeMillis() - beginTime);

                //Convert to int
                sleepTimeInt = (int) (sleepTime);

                //If we are behind the beat
                if (waitTime < 0) {
                    //Adjust sleep time and offset beat
                    waitTime = waitTime + sleepTimeInt;
                    if (waitTime > 0) {
                        sleepTimeInt = (int) (sleepTimeInt - waitTime);
                    } else {
                        sleepTimeInt = 0;
                    }
                    waitTime = 0; //Reset
                }

                try {
                    if (waitTime > 0) {
                        if (sleepTimeInt > 0) {
                            // When ahead, the loop sleeps the normal time plus the lead plus one
                            // extra frame. This lets the clock catch up with the frames.
                            Thread.sleep(sleepTimeInt + waitTime + FRAME_PERIOD);
                        } else {
                            Thread.sleep(waitTime + FRAME_PERIOD);
                        }
                    } else if (sleepTimeInt > 0) {
                        Thread.sleep(sleepTimeInt);
                    }
                } catch (InterruptedException e) {
                    //INVOKED IF THREAD IS INTERRUPTED
                }

                //Adjust framescale if we're behind
                if (waitTime == 0) {
                    timeDiff = System.currentTimeMillis() - beginTime;

                    frameScale = (double) (timeDiff) / FRAME_PERIOD;
                } else {
                    //Normal fps/timing
                    frameScale = 1;
                }
            } //end if surface is valid
        }
    }

    /**
     * Method used to jump to a specific beat by setting the beat counter
     */
    public void setBeatCounter(int beat) {
        beatCounter = beat;
    }

    public void setCenterOfSurfaceView(int centerOfSurfaceView) {
        // The value given is halved again here, so callers pass the full width.
        centerX = centerOfSurfaceView / 2;
    }

    public void setCurrentTextLineNumber(int line) {
        currentTextLineNumber = line;
    }

    public void setPixelDensity(float density) {
        pixelDensity = density;
    }

    public void setSongTitle(String title) {
        songTitle = title;
    }
}
