/*
 * Builds a row of chord buttons. Each distinct chord name passed to addChord() is kept in a list
 * and gets one ChordPickerButtonFragment, added to the chordPickerLayout container through a
 * fragment transaction. The name list is written to the saved instance state and read back in
 * onCreate(), so after the fragment is recreated a name already seen is not added a second time.
 * The host activity must implement ChordPickerListener, or attaching throws.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridefen.ukuleleChristmas2Lite.R;

import java.util.ArrayList;

public class ChordPickerFragment extends Fragment {

  private ChordPickerListener listener;
  private View rootView;
  private LinearLayout pickerLayout;

  private ArrayList<String> chordNames = new ArrayList<>();

  private String param1;
  private String param2;

  public ChordPickerFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_chord_picker, container, false);
    pickerLayout = (LinearLayout)rootView.findViewById(R.id.chordPickerLayout);
    return rootView;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChordPickerListener) {
      listener = (ChordPickerListener)context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public void addChord(String chordName) {
    // Set when the chord already has a button
    Boolean addUnique = false;
    // Linear scan with equals(). With a list of C and G, adding G sets the flag and adds nothing,
    // while adding Am appends it to the list and creates its button.
    if (chordNames.size() > 0) {
      for (int index = 0; index < chordNames.size(); index++) {
        String listItem = chordNames.get(index);
        if (listItem.equals(chordName)) {
          addUnique = true;
        }
      }
    }

    if(!addUnique) {
      chordNames.add(chordName);
      // Needs the fragment to be attached for getFragmentManager(). commit() schedules the add, so
      // the button appears when the transaction runs, not before this method returns.
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      ChordPickerButtonFragment tempFragment = ChordPickerButtonFragment.newInstance(chordName);
      transaction.add(R.id.chordPickerLayout, tempFragment);
      transaction.commit();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }

    if(savedInstanceState != null) {
      if (savedInstanceState.getStringArrayList("chordNames") != null) {
        chordNames = savedInstanceState.getStringArrayList("chordNames");
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putStringArrayList("chordNames", chordNames);
  }

  @Override public void onDetach() {
    super.onDetach();
    listener = null;
    Log.d("Detach", "");
  }

  public interface ChordPickerListener {
  }
}
