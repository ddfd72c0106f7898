/*
 * Lays out eight child step fragments in a row, four labelled 1 to 4 with an unlabelled step after
 * each, sizes them from the screen dimensions, and lets callers change, hide or animate a step by
 * position. onCreateView looks each child up in the child fragment manager, labels the numbered
 * steps, hides their lamps, and stores all eight in the steps array from left to right. hideStep,
 * setStroke and animateStep take a 1-based position from 1 to 8, ignore anything outside that
 * range, and need onCreateView to have filled the array first.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridefen.ukuleleChristmas2Lite.R;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;

/**
 * A simple fragment subclass that shows the eight steps of a strumming pattern.
 * Activities that contain this fragment must implement the
 * {@link StrummingPatternDisplay.InteractionListener} interface.
 */
public class StrummingPatternDisplay extends Fragment {
    /**
     * Keys for two optional string arguments that onCreate copies into fields.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private InteractionListener listener;
    private View rootView;
    private LinearLayout stepsLayout;

    private StrummingPatternDisplayStep step1,
                                        step1And,
                                        step2,
                                        step2And,
                                        step3,
                                        step3And,
                                        step4,
                                        step4And;

    private StrummingPatternDisplayStep steps[];

    public StrummingPatternDisplay() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_strumming_pattern_display, container, false);

        stepsLayout = (LinearLayout) rootView.findViewById(R.id.stepsLayout);

        final float scale = getResources().getDisplayMetrics().density;

        // These metrics come from the system resources, so they describe the whole display, not
        // this fragment's container.
        float pixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        float height = Resources.getSystem().getDisplayMetrics().heightPixels;

        // size each step from the screen width, or from the screen height in landscape
        int stepSize = (int)(pixels / 13);
        // Example: a 1080-pixel-wide portrait screen gives 1080 / 13 = 83 pixels per step; in
        // landscape a 1080-pixel height gives 1080 / 10 = 108. The cast comes before the division,
        // so the landscape result is integer division.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            stepSize =(int)height / 10;
        }

        // findFragmentById only finds steps declared in the layout inflated above; the calls that
        // follow use each child's views, so they rely on each child having created its view during
        // that inflation.
        step1 = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step1);
        step1.setLabel("1");
        step1.setSize(stepSize);
        // Numbered steps lose their lamp; the unlabelled steps between them keep theirs.
        step1.hideLamp();

        step1And = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step1And);
        step1And.setLabel("");
        step1And.setSize(stepSize);

        step2 = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step2);
        step2.setLabel("2");
        step2.setSize(stepSize);
        step2.hideLamp();

        step2And = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step2And);
        step2And.setLabel("");
        step2And.setSize(stepSize);

        step3 = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step3);
        step3.setLabel("3");
        step3.setSize(stepSize);
        step3.hideLamp();

        step3And = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step3And);
        step3And.setLabel("");
        step3And.setSize(stepSize);

        step4 = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step4);
        step4.setLabel("4");
        step4.setSize(stepSize);
        step4.hideLamp();

        step4And = (StrummingPatternDisplayStep) getChildFragmentManager().findFragmentById(R.id.step4And);
        step4And.setLabel("");
        step4And.setSize(stepSize);

        // populate the steps in sequential order in the array, left to right
        steps = new StrummingPatternDisplayStep[8];
        steps[0] = step1;
        steps[1] = step1And;
        steps[2] = step2;
        steps[3] = step2And;
        steps[4] = step3;
        steps[5] = step3And;
        steps[6] = step4;
        steps[7] = step4And;

        return rootView;
    }

    /**
     * Example: hideStep(2) hides steps[1], the unlabelled step after 1. requestLayout runs even
     * for an out-of-range number, so the row is measured again with a collapsed step taking no
     * space.
     */
    public void hideStep(int stepNumber){
        if(stepNumber > 0 && stepNumber <= steps.length){
            if(steps[stepNumber - 1] != null) {
                steps[stepNumber - 1].hide();
            }
        }
        stepsLayout.requestLayout();

    }

    /**
     * Position 3 maps to steps[2], the step labelled 2; unlike hideStep there is no null check on
     * the element, since all eight are assigned in onCreateView.
     */
    public void setStroke(int stepNumber, FretboardEffects.Effect stroke){
        if(stepNumber > 0 && stepNumber <= steps.length){
            steps[stepNumber - 1].setStroke(stroke);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty InteractionListener interface, otherwise attaching
        // throws.
        if (context instanceof StrummingPatternDisplay.InteractionListener) {
            listener = (StrummingPatternDisplay.InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Plays the flash on one step, for example position 5 animates step3.
     */
    public void animateStep(int stepNumber){
        if(stepNumber > 0 && stepNumber <= steps.length){
            steps[stepNumber - 1].playLightAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the fragment holds no reference to the host activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface InteractionListener {
    }
}
