/*
 * Shows a song's lyrics from a text asset in a custom font, sized so that the longest line fits
 * the screen width, with zoom buttons that the menu shows or hides. onCreate looks up the lyrics
 * file name through SongLibrary using the "SongTitle" extra, loads the text, finds the longest
 * line, scales the size, and records the result as baseTextSize. zoomIn and zoomOut then change
 * the size in 1-pixel steps, staying within 10 pixels of that base.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;
import com.bridefen.ukuleleChristmas2Lite.utils.TextSizer;

import java.io.IOException;
import java.io.InputStream;

public class LyricsActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private android.support.v7.app.ActionBar actionBar;
    private TextView lyricsView;
    private FloatingActionButton zoomOutButton;
    private FloatingActionButton zoomInButton;

    /**
     * Decides whether toggleButtons hides or shows on its next call.
     */
    private boolean buttonsVisible=false;
    /**
     * Measured in pixels, because it is read back with getTextSize after the fit.
     */
    private float baseTextSize;


    /*--------------------------------------------------------------------------------------------*/
    /*Private methods*/
    private void loadLyrics(String lyricsFile){
        AssetManager lyricsManager = getAssets();
        InputStream lyricsStream;

        byte[] buffer;
        String lyricsText;

        try {
            // File names are resolved under the lyrics folder of the assets.
            lyricsStream = lyricsManager.open("lyrics/"+lyricsFile);

            // Read the entire asset into a local byte buffer.
            buffer = new byte[lyricsStream.available()];
            lyricsStream.read(buffer);
            lyricsStream.close();

            // Convert the buffer into a string.
            lyricsText = new String(buffer);

            lyricsView.setText(lyricsText);


        } catch (IOException e) {
            // On failure the view keeps the layout's text.
            e.printStackTrace();
        }
    }

    private void zoomIn(){
        // getTextSize returns pixels, which is why COMPLEX_UNIT_PX is used for the new size. For
        // example, with a base of 40, sizes 40 to 49 each step up, reaching at most 50; at 50 the
        // difference is 10 and the size stops.
        if(lyricsView.getTextSize()-baseTextSize<10){
            float currTextSize=lyricsView.getTextSize()+1;
            lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currTextSize);
        }
    }

    private void zoomOut(){
        // This mirrors zoomIn, so a base of 40 can shrink to 30 at the least.
        if(baseTextSize-lyricsView.getTextSize()<10){
            float currTextSize=lyricsView.getTextSize()-1;
            lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,currTextSize);
        }
    }

    private void hideButtons(){

        // The zoom-in button fades and shrinks through three separate 600 ms animators.
        ObjectAnimator fadeOutIn = ObjectAnimator.ofFloat(zoomInButton, View.ALPHA, 1f, 0f)
                .setDuration(600);
        fadeOutIn.start();
        ObjectAnimator scale1 = ObjectAnimator.ofFloat(zoomInButton, View.SCALE_X, 1f, 0.8f)
                .setDuration(600);
        scale1.start();
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(zoomInButton, View.SCALE_Y, 1f, 0.8f)
                .setDuration(600);
        scale2.start();

        // Holders with a single value animate from the view's current value to that value.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f);
        PropertyValuesHolder pvhFadeOutIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);
        ObjectAnimator setAnim =ObjectAnimator.ofPropertyValuesHolder(zoomOutButton,
                pvhScaleX, pvhScaleY, pvhFadeOutIn).setDuration(600);

        //hide both buttons once the animation has finished
        setAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both buttons become GONE only after the zoom-out animation ends, roughly when
                // the zoom-in animators finish, since all of them last 600 ms.
                zoomInButton.setVisibility(View.GONE);
                zoomOutButton.setVisibility(View.GONE);
            }
        });
        setAnim.start();

    }

    private void showButtons(){
        // Made visible before animating, because GONE views would not show the fade.
        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);

        ObjectAnimator fadeOutIn = ObjectAnimator.ofFloat(zoomInButton, View.ALPHA, 0f, 1f)
                .setDuration(600);
        fadeOutIn.start();
        ObjectAnimator scale1 = ObjectAnimator.ofFloat(zoomInButton, View.SCALE_X, 0.8f, 1f)
                .setDuration(600);
        scale1.start();
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(zoomInButton, View.SCALE_Y, 0.8f, 1f)
                .setDuration(600);
        scale2.start();

        ObjectAnimator fadeOutIn2 = ObjectAnimator.ofFloat(zoomOutButton, View.ALPHA, 0f, 1f)
                .setDuration(600);
        fadeOutIn2.start();
        ObjectAnimator scale12 = ObjectAnimator.ofFloat(zoomOutButton, View.SCALE_X, 0.8f, 1f)
                .setDuration(600);
        scale12.start();
        ObjectAnimator scale22 = ObjectAnimator.ofFloat(zoomOutButton, View.SCALE_Y, 0.8f, 1f)
                .setDuration(600);
        scale22.start();

    }

    private void toggleButtons(){
        if(buttonsVisible==true){
            hideButtons();
            buttonsVisible=false;
        }else{
            showButtons();
            buttonsVisible=true;
        }

    }



    private void goBack(){
        // Calls the superclass directly so the override does not call itself.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /*--------------------------------------------------------------------------------------------*/
    /*Overrides*/
    @Override
    public void onBackPressed(){
        goBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide the title bar and stuff
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_lyrics);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        this.setSupportActionBar(this.toolbar);

        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle("");
        this.actionBar.setHomeButtonEnabled(true);

        lyricsView=(TextView)findViewById(R.id.lyricsTextView);

        //set the lyrics font
        lyricsView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/uwch.ttf"));

        //Floating action buttons
        zoomInButton=(FloatingActionButton)findViewById(R.id.zoomInButton);
        zoomOutButton=(FloatingActionButton)findViewById(R.id.zoomOutButton);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });

        Bundle songBundle=getIntent().getExtras();
        // Without extras no lyrics are loaded, and the size is fitted to whatever text the view
        // already holds.
        if(songBundle!=null){
            loadLyrics(
                    SongLibrary.forTitle(
                            (String) songBundle.get("SongTitle")
                    ).getLyricsFile()
            );
        }

        //find longest line
        String[] sourceStrArray = ((String)lyricsView.getText()).split(System.getProperty("line.separator"));
        // A strict comparison keeps the first of several equally long lines. For example, for
        // "ab", "cd" and "e", the line "ab" is chosen.
        String longestLine="";
        int longestLength=0;
        for(int i=0;i<sourceStrArray.length;i++){
            if(sourceStrArray[i].length()>longestLength){
                longestLine=sourceStrArray[i];
                longestLength=sourceStrArray[i].length();
            }
        }

        //fit the lyrics line to screen
        float screenWidth=Resources.getSystem().getDisplayMetrics().widthPixels/Resources.getSystem().getDisplayMetrics().density;


        // setTextSize with a single argument is read as scaled pixels. The fitted size is reduced
        // to 89 percent, so that the longest line keeps a margin inside the screen width, which is
        // measured in density-independent pixels.
        lyricsView.setTextSize(0.89f*TextSizer.fitTextSize(
                longestLine, screenWidth
        ));

        // Zoom limits are measured from this value, so they start from the fitted size.
        baseTextSize=lyricsView.getTextSize();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lyrics, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
            break;
            case R.id.action_settings:
            // Has no action, but is still reported as handled.
            break;

            case R.id.action_textSize:
                // Each press switches the zoom buttons between shown and hidden.
                toggleButtons();
            break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
