/*
 * Shows a brief full-screen overlay with an icon chosen by the "iconToShow" extra, animates it in
 * on resume, and finishes as soon as it is paused. Because of that, it never remains on the back
 * stack to be returned to.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

public class LoaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loader);
        // A transparent background, so only the icon shows over what lies beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent prevIntent=getIntent();
        Bundle bundle=prevIntent.getExtras();

        // Without extras, the icon keeps the layout's default image.
        if(bundle!=null){
            //set the drawable according to the desired
            String iconToShow=(String) bundle.get("iconToShow");
            ImageView loaderIcon=(ImageView)findViewById(R.id.loaderIcon);

            // "StrummingOnOff" and any unmatched value leave the default image in place.
            switch(iconToShow){
                case "Tuner":
                    loaderIcon.setImageResource(R.drawable.tuner);
                    break;

                case "Chords":
                    loaderIcon.setImageResource(R.drawable.chords);
                    break;

                case "Lyrics":
                    loaderIcon.setImageResource(R.drawable.lyrics);
                    break;

                case "Strumming":
                    loaderIcon.setImageResource(R.drawable.strumming);
                    break;

                case "StrummingOnOff":
                    break;
            }

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing on pause means that leaving the overlay closes it instead of keeping it.
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();

        final ImageView loaderIcon=(ImageView)findViewById(R.id.loaderIcon);
        // The icon shrinks from full size to 40 percent on both axes over 500 ms.
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(loaderIcon, "scaleX", 1f, 0.4f);
        scaleDown.setDuration(500);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(loaderIcon, "scaleY", 1f, 0.4f);
        scaleDownY.setDuration(500);

        ObjectAnimator rotation= ObjectAnimator.ofFloat(loaderIcon, "rotation", 0.0f, 360.0f);
        rotation.setDuration(500);

        ObjectAnimator fading= ObjectAnimator.ofFloat(loaderIcon, "alpha", 0.0f, 1.0f);
        fading.setDuration(500);

        final AnimatorSet animatorSet = new AnimatorSet();

        // with() makes the two scales and the fade start together, so the icon fades in from alpha
        // 0 while it shrinks.
        animatorSet.play(scaleDown).with(scaleDownY).with(fading);


        Handler handler=new Handler();
        // The handler posts to the main thread, and the set starts 100 ms after resume.
        handler.postDelayed(new Runnable() {
            public void run() {
                animatorSet.start();
            }
        }, 100);
    }

}
