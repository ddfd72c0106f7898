/*
 * Shows one round button labelled with a chord string and passes that string, parsed as a Uri, to
 * the host activity when the button is tapped. newInstance stores the string in the arguments
 * bundle, onCreate copies it into chordUri, and onCreateView uses it for both the label and the
 * click. The host is captured in onAttach and released in onDetach, so taps reach it only while
 * the fragment is attached.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;

/**
 * A simple fragment subclass.
 * Activities that contain this fragment must implement the
 * {@link ChordPickerButtonFragment.ChordPickerListener} interface
 * to handle interaction events.
 * Use the {@link ChordPickerButtonFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChordPickerButtonFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read by onCreate; both must use the same key or
     * chordUri stays null.
     */
    private static final String ARG_PARAM1 = "param1";

    private String chordUri;
    private FloatingActionButton button;
    private View rootView;
    private TextView label;

    private ChordPickerListener listener;

    /**
     * The value goes into arguments rather than a constructor because the system recreates
     * fragments through the empty constructor and restores only the arguments bundle.
     */
    public static ChordPickerButtonFragment newInstance(String param1) {
        ChordPickerButtonFragment fragment = new ChordPickerButtonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ChordPickerButtonFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chord_picker_button, container, false);
        button = (FloatingActionButton) rootView.findViewById(R.id.button);
        label = (TextView) rootView.findViewById(R.id.buttonText);
        // chordUri was set in onCreate, which runs before onCreateView; without arguments it is
        // still null here.
        label.setText(chordUri);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChordSelected(Uri.parse(chordUri));
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host cannot receive chords, so onChordSelected never
        // needs its own cast.
        if (context instanceof ChordPickerListener) {
            listener = (ChordPickerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * After onDetach clears listener, a selection is dropped without any effect.
     */
    public void onChordSelected(Uri uri) {
        if (listener != null) {
            listener.onSoundUriReady(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chordUri = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ChordPickerListener {
        void onSoundUriReady(Uri soundUri);
    }

}
