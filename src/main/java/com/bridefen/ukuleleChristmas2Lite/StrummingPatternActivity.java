/*
 * Plays back the first strumming pattern of the song named in the launching intent. It shows the
 * pattern's strokes on an eight-slot pattern display split into pages, animates a hand and strokes
 * on a fretboard, and plays stroke and click sounds. The start and pause buttons drive
 * startPlayback and stopPlayback, which swap the two buttons, slide the toolbar out or back, keep
 * the screen on while playing, and start or stop the StrummingAnimator built from this activity
 * and the song title. The public methods onStrokeUpdate, selectPage, onStepSelected and
 * playClickIfEnabled are the entry points that move the display, fretboard and sounds along. The
 * SoundPool exists only between onResume, which loads it, and onPause, which stops playback and
 * then releases it.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridefen.ukuleleChristmas2Lite.model.Chord;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;
import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;
import com.bridefen.ukuleleChristmas2Lite.fragments.FretboardFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.PageDotsFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.StrummingPatternDisplay;
import com.bridefen.ukuleleChristmas2Lite.fragments.StrummingPatternDisplayStep;

public class StrummingPatternActivity extends AppCompatActivity implements
        FretboardFragment.FretboardListener,
		PageDotsFragment.PageDotsListener,
		StrummingPatternDisplay.InteractionListener,
		StrummingPatternDisplayStep.StepListener{

	/**
	 * The song's first pattern; it stays null when the intent has no extras.
	 */
	private FretboardEffects strummingPattern;
	private StrummingAnimator player;
	private StrummingPatternDisplay patternDisplay;
	private FretboardFragment fretboard;
    private ImageButton startButton, pauseButton;
	private SongLibrary songData;
	private String songTitle;
	/**
	 * Number of pattern pages, 0 without extras; it is passed to the page dots on every resume.
	 */
	private int pageCount;
	private SoundPool soundPool;
	/**
	 * Ids returned by SoundPool.load. Loading is asynchronous, so playing an id before its load
	 * completes can produce no sound.
	 */
	private int downStrokeSoundId, upStrokeSoundId, clickSoundId;
	private PageDotsFragment pageDots;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private Chord chord;
	/**
	 * Flipped together with the animator's half-time mode; starts true, and both the tempo toast
	 * and the menu icon are chosen from it.
	 */
	private boolean clickEnabled = true;

	/**
	 * Plays the matching sample at full volume on both channels, with priority 1, no loop and
	 * normal rate; any effect other than a down or up stroke is silent.
	 */
	private void playStrokeSound(FretboardEffects.Effect aStroke){
		switch (aStroke) {
		case DOWN_STROKE:
            soundPool.play(downStrokeSoundId, 1, 1, 1, 0, 1);
			break;
		case UP_STROKE:
            soundPool.play(upStrokeSoundId, 1, 1, 1, 0, 1);
			break;
		}

	}

	/**
	 * Builds a toast from the custom layout that shows only the given image and fills the screen.
	 * The toast is cancelled after 1000 ms, shorter than LENGTH_SHORT, through a Handler bound to
	 * the calling thread's looper.
	 */
	private void showToast(int imageRes) {
		// Set the toast and duration
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
		ImageView image = (ImageView) layout.findViewById(R.id.toastImage);
		image.setImageResource(imageRes);

		final Toast mToastToShow = new Toast(getApplicationContext());
		mToastToShow.setGravity(Gravity.FILL,0, 0);
		mToastToShow.setDuration(Toast.LENGTH_SHORT);
		mToastToShow.setView(layout);
		mToastToShow.show();

		// switch the toast off after one second
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mToastToShow.cancel();
			}
		}, 1000);
	}

    /**
     * Reverse of hideStartButton: makes the button visible, then over 300 ms takes it from
     * transparent and 1.5x to opaque and normal size.
     */
    private void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(startButton, View.ALPHA, 0, 1).setDuration(300).start();
        ObjectAnimator.ofFloat(startButton, View.SCALE_X, 1.5f, 1).setDuration(300).start();
        ObjectAnimator.ofFloat(startButton, View.SCALE_Y, 1.5f, 1).setDuration(300).start();
    }

	/**
	 * Calls the superclass back handling directly, because this class's onBackPressed routes to
	 * stopPlayback while the pause button is visible.
	 */
	private void finishWithFade() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Pause-button visibility serves as this class's playing flag: GONE means stopped, so a second
	 * start tap during playback does nothing.
	 */
	private void startPlayback() {
		//check if the pause button is currently hidden
		if (pauseButton.getVisibility() == View.GONE) {

			//prevent screen timeout
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			pauseButton.setVisibility(View.VISIBLE);
			// Moves the toolbar up by its bottom coordinate so it slides fully above the screen;
			// stopPlayback moves it back to 0.
			toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
			player.start();
			fretboard.showChord(chord);
			fretboard.showHand();
            hideStartButton();
		}
	}

	/**
	 * The display holds 4 beats of 2 steps each, 8 slots numbered from 1, and the slots beyond the
	 * pattern's steps are hidden from the top down. For example, a 3-beat pattern gives vacancy 8
	 * - 6 = 2, which hides steps 8 and 7; a pattern of 4 or more beats hides none.
	 */
	private void hideUnusedSteps() {
		//clear the steps the pattern does not use
		int vacancy = (2 * 4) - ((strummingPattern.getBeatCount() * 2));
		if (vacancy > 0) {
			for (int i = 0; i < vacancy; i++){
				patternDisplay.hideStep(4 * 2 - i);
			}
		}

	}

	/**
	 * On Lollipop and later the builder allows 3 simultaneous streams; older versions use the
	 * legacy constructor with 2 streams on the music stream. This runs on each resume and is
	 * paired with releaseSounds on pause.
	 */
	private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool.Builder().setMaxStreams(3).build();
		} else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
		}
        downStrokeSoundId = soundPool.load(this, R.raw.downstroke, 1);
        upStrokeSoundId = soundPool.load(this, R.raw.upstroke, 1);
        clickSoundId = soundPool.load(this, R.raw.click, 1);
	}

	/**
	 * Frees the pool's native resources; the field then stays null until the next loadSounds.
	 */
	private void releaseSounds() {
		soundPool.release();
		soundPool = null;
	}

	/**
	 * Acts only while stopped. Each call flips the animator's half-time mode and the click flag
	 * together. The toast shows the full-tempo image after clicks are turned off and the
	 * half-tempo image after they are turned back on.
	 */
	private void toggleTempo() {

		//check if playback has stopped
		if (!player.isPlaying()) {
			player.toggleHalfTime();
			if (clickEnabled) {
				clickEnabled = false;
				showToast(R.drawable.fulltempo);
			} else {
				clickEnabled = true;
				showToast(R.drawable.halftempo);
			}
		}

	}

	/**
	 * Grows the button to 1.5x while fading it out over 600 ms, and sets it to GONE only when the
	 * animation ends, so it stays laid out while animating.
	 */
	private void hideStartButton() {
		PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f);
		PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(startButton, scalex, scaley, alpha);
		animator.setDuration(600);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
                startButton.setVisibility(View.GONE);
			}
		});
		animator.start();
	}

	/**
	 * Requires both that the animator reports playing and that the pause button is shown, so calls
	 * from onPause or repeated taps while stopped do nothing. It reverses each startPlayback step
	 * and returns the display to page 1.
	 */
	private void stopPlayback() {
		//check if playing and the pause button is currently shown
		if (player.isPlaying() && pauseButton.getVisibility() == View.VISIBLE) {

			//allow screen timeout
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			pauseButton.setVisibility(View.GONE);
			player.stop();
			selectPage(1);
			fretboard.hideChord(chord);
            showStartButton();
			fretboard.hideHand();
			//animate the toolbar back into view
			toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		}
	}

	@Override
	public void onSoundUriReady(Uri soundUri) {
		// do nothing

	}

	/**
	 * For one stroke, it passes the same effect and period to the fretboard's hand and stroke
	 * animations, then plays the stroke sound.
	 */
	public void onStrokeUpdate(FretboardEffects.Effect aStroke, float period) {

		//instruct the fretboard to show the correct dot animation
		fretboard.animateHand(aStroke, period);
		fretboard.showStroke(aStroke, period);
		
		//play the strum sound
		playStrokeSound(aStroke);

	}

	/**
	 * Pages are numbered from 1. Page i covers pattern steps (i-1)*beats*2 through i*beats*2 - 1,
	 * written into display slots 1 to beats*2. For example, with 3 beats, page 2 copies steps 6 to
	 * 11 into slots 1 to 6. With no pattern, only the page dot is highlighted.
	 */
	public void selectPage(int i) {
		if (strummingPattern != null){
			for (int j = 0; j < (strummingPattern.getBeatCount() * 2); j++) {
				int step = j + (((i-1)*strummingPattern.getBeatCount())*2);
				patternDisplay.setStroke(j+1, strummingPattern.getStrokes().get(step));
			}
		}
		pageDots.highlightDot(i);
	}

	public void onStepSelected(int stepNumber) {
		patternDisplay.animateStep(stepNumber);
	}

	public void playClickIfEnabled() {

		//play a click sound if enabled
		if (clickEnabled) {
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
		}

	}

	/**
	 * While playing, back only stops playback; a second back, with the pause button now gone,
	 * leaves with a fade.
	 */
	@Override
	public void onBackPressed() {
        if (pauseButton.getVisibility() == View.VISIBLE) {
            stopPlayback();
        } else {
            finishWithFade();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_strumming_pattern);

		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setHomeButtonEnabled(true);

		chord = new Chord("C");

		// Without extras there is no song, pattern or page count; selectPage checks for the
		// missing pattern, and songTitle stays null and is passed to the animator as it is.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			songTitle = (String) extras.get("SongTitle");
			songData = SongLibrary.forTitle(songTitle);
			strummingPattern = songData.getStrummingPatterns()[0];
			pageCount = strummingPattern.getPageCount();
		}
		else {
			songData = null;
		}

		// set up gui
        startButton = (ImageButton) findViewById(R.id.startStopButton);
		patternDisplay = (StrummingPatternDisplay)getSupportFragmentManager().findFragmentById(R.id.strummingPatternDisplay);
		fretboard = (FretboardFragment)getSupportFragmentManager().findFragmentById(R.id.fretBoardFragment);
		pageDots = (PageDotsFragment)getSupportFragmentManager().findFragmentById(R.id.pageDots);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);

        startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPlayback();
			}
		});

        pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopPlayback();
			}
		});

		// The animator is built once here, while the sound pool is rebuilt on every resume.
		player = new StrummingAnimator(this, songTitle);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_strumming, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:
			break;
		// The icon follows clickEnabled after the toggle, so while playing, when toggleTempo does
		// nothing, the same icon is simply set again.
		case R.id.action_tempo:
			toggleTempo();
			if (clickEnabled) {
				item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.halftempo, null));
			} else {
				item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.fulltempo, null));
			}
			break;
		case android.R.id.home:
			onBackPressed();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

		return true;
	}

	/**
	 * Playback is stopped before the pool is released, so strokes and clicks stop before the pool
	 * they play through is gone.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopPlayback();
		releaseSounds();
	}

	/**
	 * Rebuilds the display state on every resume: unused slots are hidden, page 1 is filled,
	 * sounds are reloaded, and the dots get the page count and animate in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideUnusedSteps();
		selectPage(1);
		loadSounds();
		pageDots.setDotCount(pageCount);
		pageDots.animateIn();
	}
}
