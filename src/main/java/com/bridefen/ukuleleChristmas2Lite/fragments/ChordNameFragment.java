/*
 * Displays one chord name in a text view and animates it in, fading from transparent while
 * shrinking from 1.5 times its size to normal over 400 ms. The host activity must implement
 * ChordNameListener, or attaching throws. showChordName() works only after onCreateView() has
 * stored the root and text views.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;

public class ChordNameFragment extends Fragment {

  private ChordNameListener listener;

  private TextView nameTextView;
  private View rootView;

  private String param1;
  private String param2;

  public ChordNameFragment() {
  }

  /**
   * Starts three separate 400 ms animators on the root view at once, so they finish together. Each
   * animator starts from a fixed value, so calling this mid-animation makes the view jump back to
   * transparent and enlarged.
   */
  public void animateIn() {
    ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0, 1f);
    fadeAnimation.setDuration(400);
    fadeAnimation.start();

    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 1.5f, 1f);
    scaleAnimationWidth.setDuration(400);
    scaleAnimationWidth.start();
    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 1.5f, 1f);
    scaleAnimationHeight.setDuration(400);
    scaleAnimationHeight.start();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_chord_name, container, false);
    nameTextView = (TextView)rootView.findViewById(R.id.nameTextView);
    return rootView;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChordNameListener) {
      listener = (ChordNameListener)context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public void showChordName(String chordName) {
    // Alpha is zeroed before the text changes so the new name is never drawn at full opacity
    // before the fade starts.
    rootView.setAlpha(0);
    nameTextView.setText(chordName);
    animateIn();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    listener = null;
  }

  public interface ChordNameListener {
  }
}
