/*
 * Shows one step of a strumming pattern: a stroke arrow, a label, a light image and a lamp image,
 * all found in onCreateView. The parent drives it through public methods that set the label, size
 * and stroke, hide it, hide the lamp and play a flash; each of them dereferences these views, so
 * they work only after onCreateView has run. The host activity must implement the empty
 * StepListener interface or attaching fails.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;

/**
 * A simple fragment subclass that shows a single step of a strumming pattern.
 * Activities that contain this fragment must implement the
 * {@link StrummingPatternDisplayStep.StepListener} interface.
 */
public class StrummingPatternDisplayStep extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private StepListener listener;
    private View rootView;
    private ImageView light;
    private ImageView strum;
    private ImageView lamp;
    private TextView lightText;
    private int defaultSize = 30;

    public StrummingPatternDisplayStep() {
        // Required empty public constructor
    }

    /**
     * INVISIBLE alone would keep the step's space in the row; the 0 by 0 LinearLayout params also
     * collapse it so the remaining steps close up.
     */
    public void hide(){
        rootView.setVisibility(View.INVISIBLE);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * The three animators start together and each runs 600 ms: the light fades from fully opaque
     * to transparent while the arrow grows from 80% to full size on both axes. Because the start
     * values are given explicitly, a second call restarts from the beginning rather than
     * continuing from the current state.
     */
    public void playLightAnimation() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(light, View.ALPHA, 1f, 0f);
        fadeOut.setDuration(600);
        fadeOut.start();
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(strum, View.SCALE_X, .8f, 1f);
        scaleInX.setDuration(600);
        scaleInX.start();
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(strum, View.SCALE_Y, .8f, 1f);
        scaleInY.setDuration(600);
        scaleInY.start();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the lamp's space in the layout.
     */
    public void hideLamp(){
        lamp.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_strumming_pattern_display_step, container, false);

        light = (ImageView) rootView.findViewById(R.id.light);

        strum = (ImageView) rootView.findViewById(R.id.strum);

        lightText = (TextView) rootView.findViewById(R.id.lightText);

        lamp = (ImageView) rootView.findViewById(R.id.lamp);

        return rootView;
    }

    /**
     * Makes each of the four views a size by size square in pixels, changing each view's own
     * params object and setting it back so the view applies the change.
     */
    public void setSize(int size){
        ViewGroup.LayoutParams params = strum.getLayoutParams();
        params.height = size;
        params.width = size;
        strum.setLayoutParams(params);

        params = lamp.getLayoutParams();
        params.height = size;
        params.width = size;
        lamp.setLayoutParams(params);

        params = light.getLayoutParams();
        params.height = size;
        params.width = size;
        light.setLayoutParams(params);

        params = lightText.getLayoutParams();
        params.height = size;
        params.width = size;
        lightText.setLayoutParams(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepListener) {
            listener = (StepListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setStroke(FretboardEffects.Effect stroke) {

        // Only the two known strokes get an arrow; any other effect clears the image through
        // resource 0, and a null stroke throws a NullPointerException from the switch.
        switch(stroke){
            case DOWN_STROKE:
                strum.setImageResource(R.drawable.arrowdownsmall);
                break;
            case UP_STROKE:
                strum.setImageResource(R.drawable.arrowupsmall);
                break;
            default:
                strum.setImageResource(0);
                break;
        }

    }

    /**
     * Called by the parent with a digit for beat steps and an empty string for the others.
     */
    public void setLabel(String label){
        lightText.setText(label);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values stay null when the fragment is created without arguments.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the step holds no reference to the host activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface StepListener {
    }
}
