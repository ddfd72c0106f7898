/*
 * Shows the chords of one song. The "SongTitle" extra is looked up in SongLibrary, every chord key
 * is listed in the picker, and the selected chord is drawn on the fretboard and named in the name
 * fragment. Picker fragments report a choice through onSoundUriReady, where the URI string "Back"
 * means leave and any other string is a key into the chord map. On save, the selected chord's name
 * is stored and later looked up again as a key, so restoring works only when names and keys match.
 */
package com.bridefen.ukuleleChristmas2Lite;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.bridefen.ukuleleChristmas2Lite.model.Chord;
import com.bridefen.ukuleleChristmas2Lite.model.SongLibrary;
import com.bridefen.ukuleleChristmas2Lite.dialogs.ChordHelpDialog;
import com.bridefen.ukuleleChristmas2Lite.fragments.ChordNameFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.ChordPickerButtonFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.ChordPickerFragment;
import com.bridefen.ukuleleChristmas2Lite.fragments.FretboardFragment;

import java.util.Map;

public class ChordsActivity extends AppCompatActivity
        implements ChordNameFragment.ChordNameListener,
        ChordPickerFragment.ChordPickerListener,
        FretboardFragment.FretboardListener,
        ChordPickerButtonFragment.ChordPickerListener {

    //song info
    private SongLibrary songData;

    /**
     * Set in onCreate to the first chord the map iterates, and replaced by each pick. It becomes
     * null when a pick does not match any key, in which case onSaveInstanceState stores nothing.
     */
    private Chord selectedChord;

    //Fragments
    private FretboardFragment fretboard;
    private ChordNameFragment chordName;
    private ChordPickerFragment chordPicker;

    //Toolbar
    private Toolbar toolbar;
    private android.support.v7.app.ActionBar actionBar;

    /*--------------------------------------------------------------------------------------------*/
    /*Private methods*/
    private void goBack(){
        // Calls the superclass directly so the override below does not call itself, then applies
        // the fade transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    private void showHandDialog(){
        //Open the hand help dialog
        ChordHelpDialog chordHelpDialog = new ChordHelpDialog();
        chordHelpDialog.show(getFragmentManager(), "");
    }


    /*--------------------------------------------------------------------------------------------*/
    /*Fragment listeners*/
    @Override
    public void onSoundUriReady(Uri soundUri){
        //if the back button is pressed then go back
        if(soundUri.toString().equals("Back")){
            // "Back" is checked before the map lookup, so it never reaches the chord map.
            goBack();
        }else{
            //otherwise display the new selected chord
            selectedChord=songData.getChords().get(soundUri.toString());

            // An unknown key leaves the fretboard and name unchanged, but selectedChord is now
            // null.
            if(selectedChord!=null){
                //set the fretboard and chord name
                fretboard.showChord(selectedChord);
                chordName.showChordName(selectedChord.getName());
            }
        }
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

        //get song selection
        Bundle songBundle = getIntent().getExtras();

        // Without extras there is no song, and songData is set to null.
        if(songBundle!=null){
            songData = SongLibrary.forTitle(
                    (String) songBundle.get("SongTitle")
            );
        }else{
            songData=null;
        }

        // Set after the window flags, as those need to be in place before the content view.
        setContentView(R.layout.activity_chords);

        toolbar = (Toolbar)findViewById(R.id.my_toolbar);

        this.setSupportActionBar(toolbar);

        this.actionBar = this.getSupportActionBar();
        // The home arrow is routed to onBackPressed in onOptionsItemSelected.
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle("");
        this.actionBar.setHomeButtonEnabled(true);

        // The three fragments are declared in the layout and looked up by id once it is inflated.
        chordPicker= (ChordPickerFragment)getSupportFragmentManager().findFragmentById(R.id.chordPickerFragment);
        fretboard= (FretboardFragment)getSupportFragmentManager().findFragmentById(R.id.fretBoardFragment);
        chordName= (ChordNameFragment)getSupportFragmentManager().findFragmentById(R.id.chordNameFragment);


        // Whichever entry the map's iteration returns first becomes the default selection.
        boolean first=true;
        //put the chord names into the chord picker list, remembering the first chord
        for (Map.Entry<String, Chord> chordEntry : songData.getChords().entrySet()) {
            if(first){
                selectedChord=songData.getChords().get(chordEntry.getKey());
                first=false;
            }
            //add each chord(key)
            chordPicker.addChord(chordEntry.getKey());
        }

        Log.d("onCreate:", "");


        // Only on recreation is the fretboard set here. A saved name that matches no key keeps the
        // default first chord.
        if(savedInstanceState!=null){
            String selectedChordKey=savedInstanceState.getString("chord");
            if(selectedChordKey!=null){
                Log.d("CHORDSELECTED:",selectedChordKey);
                Chord savedChord=songData.getChords().get(
                        selectedChordKey
                );
                if(savedChord!=null){
                    //set the currently selected chord to the saved chord
                    selectedChord=savedChord;
                }

            }

            if(selectedChord!=null){
                //Set the fretboard to be of the selected chord
                fretboard.setChord(selectedChord);
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chords, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so action_settings is reported as handled even though it does nothing.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                // Goes through the override, so the fade transition applies here as well.
                this.onBackPressed();
            break;

            case R.id.action_showHand:
                //open the chord hand help dialog
                showHandDialog();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){

        //call parent implementation to store the UI hierarchy
        super.onSaveInstanceState(outState);

        Log.d("onSaveInstanceState:", "");

        // Saved under "chord" and read back with the same key in onCreate.
        if(selectedChord!=null){
            outState.putString("chord",
                    selectedChord.getName());
            Log.d("CHORDPUT:",selectedChord.getName());
        }

    }

}
