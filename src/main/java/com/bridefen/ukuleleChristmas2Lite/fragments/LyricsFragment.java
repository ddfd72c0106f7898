/*
 * Shows the current and next lyric lines in two text views, using a font loaded from the app's
 * assets. The whole lyrics layout fades in or out together with a scale between 0.8 and 1. The
 * host activity must implement LyricsListener, or attaching throws, and every public method needs
 * the views stored in onCreateView().
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;

public class LyricsFragment extends Fragment {

  private LyricsListener listener;

  private LinearLayout lyricsLayout;
  private TextView currentLine;
  private TextView nextLine;
  private Typeface typeface;
  private View rootView;

  private String param1;
  private String param2;
  private float lyricOffset = 10f;

  public LyricsFragment() {
  }

  public void resetLyrics() {
    // Animates alpha from 0 to 0 over 600 ms, so the layout turns transparent at once and stays
    // that way, with no visible fade.
    ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(lyricsLayout, View.ALPHA, 0, 0);
    fadeOutAnimator.setDuration(600);
    fadeOutAnimator.start();
  }

  public void hideLyrics() {
    // Runs alongside the two 600 ms scale animators below, so the fade and the shrink to 0.8 end
    // together; showLyrics() is the exact reverse.
    ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(lyricsLayout, View.ALPHA, 1f, 0f);
    fadeOutAnimator.setDuration(600);
    fadeOutAnimator.start();

    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(lyricsLayout, View.SCALE_X, 1f, 0.8f);
    scaleAnimationWidth.setDuration(600);
    scaleAnimationWidth.start();

    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(lyricsLayout, View.SCALE_Y, 1f, 0.8f);
    scaleAnimationHeight.setDuration(600);
    scaleAnimationHeight.start();
  }

  public void showLyrics() {
    // Each animator starts from a fixed value. Calling this while the lyrics are already shown
    // makes them jump to transparent at 0.8 size and then fade in again.
    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(lyricsLayout, View.ALPHA, 0f, 1f);
    fadeInAnimator.setDuration(600);
    fadeInAnimator.start();

    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(lyricsLayout, View.SCALE_X, 0.8f, 1f);
    scaleAnimationWidth.setDuration(600);
    scaleAnimationWidth.start();

    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(lyricsLayout, View.SCALE_Y, 0.8f, 1f);
    scaleAnimationHeight.setDuration(600);
    scaleAnimationHeight.start();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_lyrics, container, false);
    currentLine = (TextView)rootView.findViewById(R.id.currentTextLine);
    nextLine = (TextView)rootView.findViewById(R.id.nextTextLine);
    lyricsLayout = (LinearLayout)rootView.findViewById(R.id.lyricsLayout);

    // The font is loaded from the assets folder again each time the view is created. getActivity()
    // is available here because onCreateView() runs only while the fragment is attached.
    typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/WalterTurncoat.ttf");
    currentLine.setTypeface(typeface);
    nextLine.setTypeface(typeface);
    return rootView;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof LyricsListener) {
      listener = (LyricsListener)context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public void setLyrics(String current, String next) {
    // Both views are set in onCreateView(), so this must not be called before the view is
    // created.
    currentLine.setText(current);
    nextLine.setText(next);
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

  public interface LyricsListener {
  }
}
