package com.bridefen.ukuleleChristmas2Lite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialogFragment;

public class SplashscreenActivity extends AppCompatActivity implements InfoDialogFragment.OnWebsiteRequestListener{

	private Toolbar toolbar;
	private ActionBar actionBar;
	/**
	 * Set once either text animation has started. It is written in onSaveInstanceState and read in
	 * onCreate, so a recreated activity, for example after rotation, skips the visible animation.
	 */
	private boolean hasAnimated = false;
	/**
	 * Base duration in milliseconds: the logo uses twice this (2000 ms by default) and each text
	 * uses it once. It is set to 0 after a restore with hasAnimated true, so every animation then
	 * jumps straight to its end values.
	 */
	private long animationDuration = 1000;

	private ImageView logo;
	private TextView copyrightText, thankYouText;

	/**
	 * A zero-duration animator first snaps alpha to 0, so the fade always starts from invisible
	 * even if the view was left visible by an earlier run.
	 */
	private void fadeInText(final TextView textView) {
		//reset
		ObjectAnimator.ofFloat(textView, View.ALPHA, 0,0).setDuration(0).start();

		//fade and scale
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(textView,
				PropertyValuesHolder.ofFloat(View.ALPHA, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
		animator.setDuration(animationDuration);
		animator.start();

		hasAnimated = true;
	}

	/**
	 * Runs the same fade and scale as fadeInText, but when it ends it attaches the logo tap
	 * handler again; onCreate has already attached an identical handler.
	 */
	private void animateInFinalText(final TextView textView){
		//start animating in the thank you text
		//reset
		ObjectAnimator.ofFloat(textView, View.ALPHA, 0,0).setDuration(0).start();

		//fade and scale
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(textView,
				PropertyValuesHolder.ofFloat(View.ALPHA, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
		animator.setDuration(animationDuration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showInfoDialog();
					}
				});
			}
		});
		animator.start();

		hasAnimated = true;
	}

	/**
	 * Takes the logo from the alpha 0, 1.5x state that onResume sets to alpha 1 and scale 1 over
	 * twice the base duration. Only when it ends do the two texts start, so they follow the logo
	 * rather than running with it.
	 */
	private void animateLogo(){
		//fade and scale the logo to the normal size
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
		PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
		PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(logo, alpha, scalex, scaley);
		animator.setDuration(animationDuration*2);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeInText(copyrightText);
				animateInFinalText(thankYouText);
			}
		});
		animator.start();
	}

	private void showInfoDialog(){
		//show the fragment dialog
		if (!isFinishing()){
			DialogFragment infoDialogFragment = new InfoDialogFragment();
			infoDialogFragment.show(getFragmentManager(), "");
		}
	}

	@Override
	public void onWebsiteRequested(Boolean show) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.songbook-apps.example/apps"));
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing transition uses the fade animations
		// instead of the default one.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//show on full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splashscreen);

		logo = (ImageView)findViewById(R.id.logo);

		//set up the copyright text
		copyrightText = (TextView) findViewById(R.id.textCopyright);
		Typeface rouge = Typeface.createFromAsset(getAssets(), "fonts/WalterTurncoat.ttf");
		copyrightText.setTypeface(rouge);

		thankYouText = (TextView) findViewById(R.id.textThankYou);
		thankYouText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/WalterTurncoat.ttf"));

		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setHomeButtonEnabled(true);

		// Only a restored instance can bring hasAnimated back as true; a fresh launch keeps the
		// 1000 ms duration.
		if (savedInstanceState != null) {
			hasAnimated = savedInstanceState.getBoolean("hasAnimated");
			if (hasAnimated) {
				animationDuration = 0;
			}
		}

		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInfoDialog();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow takes the same path as the back key, including the fade.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// On every resume, zero-duration animators reset the logo to alpha 0 and scale 1.5 and
		// both texts to alpha 0, then the sequence is replayed. After a restore, the zero base
		// duration makes this replay instant.
		super.onResume();


		//hide and scale to big size
		ObjectAnimator.ofFloat(logo, View.ALPHA, 0, 0).setDuration(0).start();
		ObjectAnimator.ofFloat(thankYouText, View.ALPHA, 0, 0).setDuration(0).start();
		ObjectAnimator.ofFloat(copyrightText, View.ALPHA, 0, 0).setDuration(0).start();
		ObjectAnimator.ofFloat(logo, View.SCALE_Y, 1.0f, 1.5f).setDuration(0).start();
		ObjectAnimator.ofFloat(logo, View.SCALE_X, 1.0f, 1.5f).setDuration(0).start();

		animateLogo();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hasAnimated", hasAnimated);
	}
}
