/*
 * Shows a scrolling list of songs read from the songs.xml asset, with one picker row fragment per
 * song, and opens the chosen song in another activity. onCreate calls loadSongs, which hands a
 * pull parser to parseSongList to fill the songs list with title and subtitle pairs.
 * addSongFragments then turns that list into rows, and the songsAdded flag is saved across
 * recreation so rows are not built a second time. A tapped row reports back through onSongChosen:
 * a non-empty URI starts the song screen, and an empty one opens the info dialog, whose result
 * opens a store page. Each onResume writes the purchase-check results to preferences, may finish
 * the activity, and clears the navigating guard that blocks double starts.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridefen.ukuleleChristmas2Lite.dialogs.InfoDialog;
import com.bridefen.ukuleleChristmas2Lite.fragments.SongPickerItemFragment;
import com.bridefen.ukuleleChristmas2Lite.purchase.PurchaseChecker;
import com.bridefen.ukuleleChristmas2Lite.utils.PrefKeys;
import com.bridefen.ukuleleChristmas2Lite.utils.RateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as the listener for both the song rows it hosts and the info dialog it opens.
 */
public class ChooseSongScrollingActivity extends AppCompatActivity implements
        InfoDialog.InfoDialogListener,
        SongPickerItemFragment.SongPickerListener{

    //Replace with the app's own salt bytes
    public static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private Toolbar
        toolbar;
    private LinearLayout
        songPickerContainer;

    /**
     * songsAdded becomes true once the rows have been built and is carried through
     * onSaveInstanceState. navigating is true from the moment a song is started until the next
     * onResume.
     */
    private boolean
        songsAdded=false,
        navigating=false;

    /**
     * Cleared in onResume together with navigating.
     */
    public boolean
        splashPending=false;

    /**
     * Stays null until the parser reports START_DOCUMENT, so it remains null if the asset cannot
     * be opened; addSongFragments then adds no rows.
     */
    private ArrayList<TextLinePair>
        songs = null;

    /*--------------------------------------------------------------------------------------------*/
    /*Private methods*/
    private void openSong(String songUri){
        //Prevent double-starting
        if(!navigating){
            Intent songOpenerIntent=new Intent(getApplication(),MainActivity.class);
            // The row's URI string is passed as the song identifier under the "SongTitle" extra.
            songOpenerIntent.putExtra("SongTitle", songUri);
            // Started with request code 0.
            startActivityForResult(songOpenerIntent,0);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Set only after the start, so a second tap arriving before onResume is ignored rather
            // than opening the song twice.
            navigating=true;
        }
    }


    /**
     * Expects song elements that each hold a title and a subTitle child. For example, a song
     * element with title A and subTitle B becomes a pair whose first is A and whose second is B. A
     * missing child leaves that field null.
     */
    private void parseSongList(XmlPullParser parser)
            throws IOException, XmlPullParserException{

        int eventType = parser.getEventType();
        // Stays null until the first song tag, so title or subTitle tags that appear before any
        // song are skipped.
        TextLinePair currLinePair=null;

        // Loop through pull events until we reach END_DOCUMENT
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                // Create the song list when the document starts
                case XmlPullParser.START_DOCUMENT:
                    // getEventType right after setInput reports START_DOCUMENT, so the list exists
                    // even when the file holds no songs.
                    songs = new ArrayList<TextLinePair>();
                    break;

                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // The start-tag test is case-sensitive, while the end-tag test below ignores
                    // case.
                    if(name.equals("song")){
                        currLinePair=new TextLinePair();
                    }else if (currLinePair != null){
                        if (name.equals("title")){
                            // nextText reads the element's text and leaves the parser on that
                            // element's END_TAG. parser.next() then steps past it, so the switch
                            // never sees a title end tag.
                            currLinePair.first = parser.nextText();
                        } else if (name.equals("subTitle")){
                            currLinePair.second = parser.nextText();
                        }
                    }
                    break;

                //if a song was ended then add the data to the songs array
                case XmlPullParser.END_TAG:
                    if(parser.getName().equalsIgnoreCase("song")){
                        if(currLinePair!=null){
                            // A pair is added only when its closing song tag is reached. If
                            // parsing fails partway, the songs already closed stay in the list.
                            songs.add(currLinePair);
                        }
                    }
                    break;
            }

            //move to the next section
            eventType = parser.next();
        }
    }



    /**
     * Adds one SongPickerItemFragment per parsed song, in file order. It sets songsAdded only when
     * a list exists.
     */
    private void addSongFragments(){
        //set scroll speed
        DisplayMetrics disMetrics = Resources.getSystem().getDisplayMetrics();
        // The scroll speed is set from the screen density even when no songs were loaded.
        SongPickerItemFragment.setScrollSpeed(disMetrics.density);

        if(songs!=null){
            // Rows are tagged 1, 2, 3 and so on, in file order.
            int tag=1; //start from one

            for (TextLinePair currSongTexts:songs){
                SongPickerItemFragment newFragment=SongPickerItemFragment.newInstance(
                        currSongTexts.first, currSongTexts.second, tag
                );

                //add the song row to the layout
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Each row uses its own transaction. Commits run asynchronously, but rows are
                // added to the container in the order they were committed.
                transaction.add(R.id.songPickerContainer, newFragment);
                transaction.commit();

                tag++;
            }
            // Set only when a list existed; a failed load leaves it false, so the next recreation
            // tries again.
            songsAdded=true;
        }

    }


    /* Store the check results, offset by the android id sum, in preferences, and close the
    activity if the checker asks for it.
    */
    private void saveSettings(){

        // State 0 selects the zero constant and any other state selects the non-zero one. The
        // stored value is that constant plus the character sum of the device id, written as a
        // decimal string. For example, a constant of 5 and a sum of 1000 store "1005". The
        // preferences name and the key are int constants converted to strings, and mode 0 is
        // private.
        if(PurchaseChecker.getState(this)==0){
            SharedPreferences settings = getSharedPreferences(
                    Integer.valueOf(PrefKeys.settingsName).toString(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Integer.valueOf(PrefKeys.stateKey).toString(),
                    Integer.valueOf(PrefKeys.stateZeroValue+androidIdSum()).toString());
            // commit writes synchronously before the next block runs.
            editor.commit();
        }else{
            SharedPreferences settings = getSharedPreferences(
                    Integer.valueOf(PrefKeys.settingsName).toString(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Integer.valueOf(PrefKeys.stateKey).toString(),
                    Integer.valueOf(PrefKeys.stateNonZeroValue+androidIdSum()).toString());
            editor.commit();
        }


        // Uses the same scheme for the pass or fail result, under a separate key.
        if(PurchaseChecker.passesCheck(this)){
            SharedPreferences settings = getSharedPreferences(
                    Integer.valueOf(PrefKeys.settingsName).toString(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Integer.valueOf(PrefKeys.checkKey).toString(),
                    Integer.valueOf(PrefKeys.checkPassedValue+androidIdSum()).toString());
            editor.commit();
        }else{
            SharedPreferences settings = getSharedPreferences(
                    Integer.valueOf(PrefKeys.settingsName).toString(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Integer.valueOf(PrefKeys.checkKey).toString(),
                    Integer.valueOf(PrefKeys.checkFailedValue+androidIdSum()).toString());
            editor.commit();
        }

        // Either condition calls finish. finish does not return early, so onResume still runs to
        // the end afterwards.
        if(PurchaseChecker.shouldExit()){
            finish();
        }

        if(PurchaseChecker.shouldClose(this)){
            finish();
        }
    }


    /**
     * Called from the floating action button and started with request code 0, the same code used
     * for songs.
     */
    private void openSplash(){
        Intent splashOpenerIntent=new Intent(getApplication(),SplashscreenActivity.class);
        startActivityForResult(splashOpenerIntent,0);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    /**
     * Parse and IO errors are only printed, so the rows that follow are built from whatever the
     * list holds at that point.
     */
    private void loadSongs(){

        try{
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // The asset stream is handed to the parser and closed once it is read, or on an error.
            try (InputStream in_s =getApplicationContext().getAssets().open("songs.xml")) {


                // With namespaces off, getName returns tag names exactly as they are written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the document itself.
                parser.setInput(in_s, null);

                parseSongList(parser);
            }

        }catch(XmlPullParserException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    //sums the character values of the android id string
    private int androidIdSum(){
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        int result=0;
        // For example, the id "ab" gives 97 + 98 = 195. The sum depends only on which characters
        // occur and how often, not on their order.
        for(char c:android_id.toCharArray()){
            result+=(int)c;
        }
        return result;
    }


    private void showInfoDialog(){
        InfoDialog infoDialog = new InfoDialog();
        // Shown through the framework fragment manager with an empty tag.
        infoDialog.show(getFragmentManager(), "");
    }

    private void openMarketPage(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.bridefen.ukuleleChristmas2"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Without a store app nothing opens.
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /*SongPickerListener*/
    @Override
    public void onSongChosen(Uri currSongUri){
        // An empty URI string is the signal for the info dialog rather than a song.
        if(!currSongUri.toString().equals("")){
            openSong(currSongUri.toString());
        }else{
            //open the info dialog
            showInfoDialog();
        }
    }

    /*InfoDialogListener*/
    @Override
    public void onResult(Boolean value){
        // The Boolean value is ignored, so any result opens the store page.
        openMarketPage();
    }


    /*--------------------------------------------------------------------------------------------*/
    /*Overrides*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide the title bar and stuff
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to be called before setContentView, which is why the window is
        // set up first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_song_scrolling);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        songPickerContainer=(LinearLayout)findViewById(R.id.songPickerContainer);

        // The title is set before setSupportActionBar hands the toolbar over to the action bar.
        toolbar.setTitle("Ukulele Christmas Lite");

        //fonts
        CollapsingToolbarLayout appBar=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        appBar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        appBar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);

        appBar.setExpandedTitleTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/Yesteryear.ttf"));
        appBar.setCollapsedTitleTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/Yesteryear.ttf"));
        // The collapsed title uses alpha 200, while the expanded title uses 250.
        appBar.setCollapsedTitleTextColor(Color.argb(200, 250, 250, 250));
        appBar.setExpandedTitleColor(Color.argb(250, 250, 250, 250));

        this.setSupportActionBar(toolbar);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSplash();
            }
        });

        // On recreation the rows are rebuilt only when the saved flag is false; when it is true,
        // the fragment manager's restored rows are kept and the list is not parsed again.
        if(savedInstanceState!=null){

            songsAdded=savedInstanceState.getBoolean("songsAdded");

            if(!songsAdded){
                //load and add songs
                loadSongs();
                addSongFragments();
            }


        }else {
            //load and add songs
            loadSongs();
            addSongFragments();
        }

        //rate prompt assistant
        RateHelper.promptIfDue(this);

    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }



     @Override
     protected void onResume(){
        // saveSettings may call finish, but the flags below are still reset.
        super.onResume();
         //activity resumed, save settings and show activity as normal
         saveSettings();

         navigating=false;
         splashPending=false;
     }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores only the flag; the song list itself is not saved.
        outState.putBoolean("songsAdded",songsAdded);
    }

}
