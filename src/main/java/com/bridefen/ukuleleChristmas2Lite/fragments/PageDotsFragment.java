/*
 * Shows a row of up to four page indicator dots and marks the current page by giving its dot full
 * opacity and the other dots in use half opacity. setDotCount() must run after onCreateView() has
 * filled the dots array and before highlightDot(), which touches only the first dotCount dots.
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

import com.bridefen.ukuleleChristmas2Lite.R;

public class PageDotsFragment extends Fragment {

  private PageDotsListener listener;
  private View rootView;

  private String param1;
  private String param2;
  private ImageView firstDot;
  private ImageView secondDot;
  private ImageView thirdDot;
  private ImageView fourthDot;
  private ImageView[] dots;

  /**
   * Number of dots in use: 2 to 4 once setDotCount() accepts a value. While it is 0,
   * highlightDot() changes nothing.
   */
  private int dotCount = 0;

  public PageDotsFragment() {
  }

  /**
   * Fades the whole row in over 600 ms while growing it from 0.8 to full size.
   */
  public void animateIn() {
    ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f);
    fadeAnimation.setDuration(600);
    fadeAnimation.start();

    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 0.8f, 1f);
    scaleAnimationWidth.setDuration(600);
    scaleAnimationWidth.start();

    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 0.8f, 1f);
    scaleAnimationHeight.setDuration(600);
    scaleAnimationHeight.start();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_page_dots, container, false);
    firstDot = (ImageView)rootView.findViewById(R.id.dot1);
    secondDot = (ImageView)rootView.findViewById(R.id.dot2);
    thirdDot = (ImageView)rootView.findViewById(R.id.dot3);
    fourthDot = (ImageView)rootView.findViewById(R.id.dot4);
    dots = new ImageView[4];
    dots[0] = firstDot;
    dots[1] = secondDot;
    dots[2] = thirdDot;
    dots[3] = fourthDot;
    return rootView;
  }

  public void setDotCount(int dotCount) {
    // Only counts from 2 to 4 are stored and shown, but the hiding step below uses the argument.
    // So 3 shows dots 1 to 3 and removes dot 4, 1 stores nothing and removes dots 2 to 4, and 0
    // removes all four.
    if (dotCount > 1 && dotCount <= 4) {
      this.dotCount = dotCount;
      for (int index = 0; index < dotCount; index++) {
        dots[index].setVisibility(View.VISIBLE);
      }
    }

    if (dotCount < 4) {
      for (int index = dotCount; index < 4; index++) {
        dots[index].setVisibility(View.GONE);
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof PageDotsListener) {
      listener = (PageDotsListener)context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public void highlightDot(int index) {
    // Index is 1-based: with a count of 3, highlightDot(2) gives alphas 0.5, 1 and 0.5. An index
    // above the count changes nothing, and an index of 0 or less dims every dot in use.
    if (index <= dotCount) {
      for (int dotIndex = 0; dotIndex < dotCount; dotIndex++) {
        if (dotIndex == index - 1) {
          dots[dotIndex].setAlpha(1f);
        } else {
          dots[dotIndex].setAlpha(.5f);
        }
      }
    }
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

  public interface PageDotsListener {
  }
}
