/*
 * Draws a ukulele fretboard with four finger-dot views, four string overlays, up and down stroke
 * arrows and a strumming hand, and animates them on request. onCreateView() converts layout values
 * given for a 1080-wide design into screen pixels with one scale factor, and shifts everything
 * down by yOffset dp; showDot() places dots with the same scale. showChord() and hideChord() take
 * their dots from a Chord, while lightString(), stopFlashing(), showStroke() and animateHand()
 * drive the other overlays. When a Chord is set before the activity is created, its sound URI is
 * passed to the host, which must implement FretboardListener.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridefen.ukuleleChristmas2Lite.R;
import com.bridefen.ukuleleChristmas2Lite.model.Chord;
import com.bridefen.ukuleleChristmas2Lite.model.FretDot;
import com.bridefen.ukuleleChristmas2Lite.model.FretboardEffects;

import java.util.ArrayList;
import java.util.List;

public class FretboardFragment extends Fragment {

  private FretboardListener listener;
  private View rootView;
  private ImageView fretBoard;
  private ImageView arrowUp;
  private ImageView arrowDown;
  private ImageView hand;
  private ImageView stringOne;
  private ImageView stringTwo;
  private ImageView stringThree;
  private ImageView stringFour;
  /**
   * Dot views in order dot1 to dot4; a FretDot's 1-based dot number picks the view at that number
   * minus one.
   */
  private List<ImageView> dotViews = new ArrayList<>();

  private String param1;
  private String param2;

  /**
   * Pixels per dp from the fragment's resources, used only to turn yOffset into pixels.
   */
  private float density;
  /**
   * This and the following sizes and positions are design pixels for a 1080-wide layout,
   * multiplied by scale before use. For example, a 1440-pixel-wide screen gives a scale of about
   * 1.333, so each arrow becomes 277 by 412 pixels at x 1152.
   */
  private float arrowWidth = 208f;
  private float arrowHeight = 309f;
  private float arrowX = 864f;
  private float arrowY = -44f;
  private float stringWidth = 1080f;
  private float stringHeight = 367f;
  private float stringX = 0f;
  private float stringY = 0f;
  private float handX = 773f;
  private float handY = 0f;
  private float fretBoardHeight = 367f;
  private float designWidth = 1080f;
  /**
   * Vertical shift in dp, multiplied by density; it is set to 100 for layout and to 40 after it,
   * and onResume() sets it back to 100.
   */
  private float yOffset = 100f;
  /**
   * Screen width divided by designWidth; every design value is multiplied by it to get pixels.
   */
  private float scale;
  /**
   * Read from Resources.getSystem(), so it is the full display width, not the width of the
   * fragment's container.
   */
  private float screenWidth;
  /**
   * Dot edge length in pixels, FretDot.size times scale; initDots() gives every dot view this
   * square size.
   */
  private float dotSize;

  private Chord chord;

  public FretboardFragment() {
  }

  private void initDots() {
    ImageView dot1 = (ImageView) rootView.findViewById(R.id.dot1);
    ImageView dot2 = (ImageView) rootView.findViewById(R.id.dot2);
    ImageView dot3 = (ImageView) rootView.findViewById(R.id.dot3);
    ImageView dot4 = (ImageView) rootView.findViewById(R.id.dot4);

    // A view made again replaces the dots of the one before.
    dotViews.clear();
    dotViews.add(dot1);
    dotViews.add(dot2);
    dotViews.add(dot3);
    dotViews.add(dot4);

    for (int index = 0; index < dotViews.size(); index++) {
      ImageView tempImage = dotViews.get(index);
      tempImage.setVisibility(View.INVISIBLE);
      ViewGroup.LayoutParams layoutParams = tempImage.getLayoutParams();
      layoutParams.width = (int) dotSize;
      layoutParams.height = (int) dotSize;
      tempImage.setLayoutParams(layoutParams);
    }
  }

  /**
   * Picks the drawable from the image number 1 to 4; any other number keeps the view's current
   * image. It then converts the design-space centre to a pixel top-left, and fades the dot in from
   * 0.2 alpha while shrinking it from 1.5 times its size. A dot number outside 1 to 4 makes
   * dotViews.get() throw.
   */
  private void showDot(FretDot fretDot) {
    int index = fretDot.getDotNumber();
    ImageView tempImage = dotViews.get(index - 1);
    switch (fretDot.getImageNumber()) {
      case 1:
        tempImage.setImageResource(R.drawable.dot1);
        break;
      case 2:
        tempImage.setImageResource(R.drawable.dot2);
        break;
      case 3:
        tempImage.setImageResource(R.drawable.dot3);
        break;
      case 4:
        tempImage.setImageResource(R.drawable.dot4);
        break;
    }

    tempImage.setVisibility(View.VISIBLE);
    Log.d("Dot xPos", Float.toString(fretDot.getX()));
    Log.d("Dot yPos", Float.toString(fretDot.getY()));

    // Dot positions are centres in design space; shift to the top-left corner
    float xpos = (fretDot.getX() - (FretDot.size/2)) * scale;
    // The vertical shift uses yOffset as it stands at call time: 40 dp between onCreateView() and
    // onResume(), and 100 dp after onResume(). With density 3 that adds 120 or 300 pixels.
    float ypos = (((fretDot.getY()) - (FretDot.size/2)) * scale) + (yOffset * density);
    tempImage.setX(xpos);
    tempImage.setY(ypos);
    tempImage.setVisibility(View.VISIBLE);
    ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(tempImage, View.ALPHA, .2f, 1f);
    fadeAnimation.setDuration(300);
    fadeAnimation.start();
    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(tempImage, View.SCALE_X, 1.5f, 1f);
    scaleAnimationWidth.setDuration(200);
    scaleAnimationWidth.start();
    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(tempImage, View.SCALE_Y, 1.5f, 1f);
    scaleAnimationHeight.setDuration(200);
    scaleAnimationHeight.start();
  }

  /**
   * Makes the dot visible first so its 200 ms fade to transparent and shrink to zero size can be
   * seen, even right after hideDots(). Position and image stay as they were.
   */
  private void hideDot(FretDot fretDot) {
    int index = fretDot.getDotNumber();
    ImageView tempImage = dotViews.get(index - 1);
    tempImage.setVisibility(View.VISIBLE);
    ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(tempImage, View.ALPHA, 1f, 0f);
    fadeAnimation.setDuration(200);
    fadeAnimation.start();

    ObjectAnimator scaleAnimationWidth = ObjectAnimator.ofFloat(tempImage, View.SCALE_X, 1f, 0f);
    scaleAnimationWidth.setDuration(200);
    scaleAnimationWidth.start();

    ObjectAnimator scaleAnimationHeight = ObjectAnimator.ofFloat(tempImage, View.SCALE_Y, 1f, 0f);
    scaleAnimationHeight.setDuration(200);
    scaleAnimationHeight.start();
  }

  /**
   * Hides all four dots at once with no animation, leaving their alpha and scale unchanged.
   */
  public void hideDots() {
    for (int index = 0; index < dotViews.size(); index++) {
      ImageView tempImage = dotViews.get(index);
      tempImage.setVisibility(View.INVISIBLE);
    }
  }

  public void showHand() {
    // The hand only reaches half opacity; hideHand() fades from that same 0.5 back to 0.
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hand, View.ALPHA, 0f, .5f);
    fadeIn.setDuration(400);
    fadeIn.start();
  }

  public void hideHand() {
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hand, View.ALPHA, .5f, 0f);
    fadeOut.setDuration(400);
    fadeOut.start();
  }

  /**
   * Fades out only strings whose alpha is exactly 1. A string still partway through its 200 ms
   * fade-in from lightString() is left as it is.
   */
  public void stopFlashing() {
    if (stringOne.getAlpha() == 1) {
      ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stringOne, View.ALPHA, 1f, 0f);
      fadeOut.setDuration(200);
      fadeOut.start();
    }
    if (stringTwo.getAlpha() == 1) {
      ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stringTwo, View.ALPHA, 1f, 0f);
      fadeOut.setDuration(200);
      fadeOut.start();
    }
    if (stringThree.getAlpha() == 1) {
      ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stringThree, View.ALPHA, 1f, 0f);
      fadeOut.setDuration(200);
      fadeOut.start();
    }
    if (stringFour.getAlpha() == 1) {
      ObjectAnimator fadeOut = ObjectAnimator.ofFloat(stringFour, View.ALPHA, 1f, 0f);
      fadeOut.setDuration(200);
      fadeOut.start();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

    yOffset = 100f;
    rootView = inflater.inflate(R.layout.fragment_fretboard, container, false);
    fretBoard = (ImageView) rootView.findViewById(R.id.fretBoard);
    arrowUp = (ImageView) rootView.findViewById(R.id.arrowUp);
    arrowDown = (ImageView) rootView.findViewById(R.id.arrowDown);
    hand = (ImageView) rootView.findViewById(R.id.hand);
    stringOne = (ImageView) rootView.findViewById(R.id.string1);
    stringTwo = (ImageView) rootView.findViewById(R.id.string2);
    stringThree = (ImageView) rootView.findViewById(R.id.string3);
    stringFour = (ImageView) rootView.findViewById(R.id.string4);

    density = getResources().getDisplayMetrics().density;
    screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // Layout values are given for a design width, scaled to the screen width
    scale = screenWidth / designWidth;
    dotSize = FretDot.size * scale;

    // Width and height are changed in place on the existing layout params, so each block calls
    // requestLayout() for them to take effect.
    arrowUp.getLayoutParams().width = (int) (arrowWidth * scale);
    arrowUp.getLayoutParams().height = (int) (arrowHeight * scale);
    arrowUp.requestLayout();
    arrowUp.setX(arrowX * scale);
    // With density 3 and scale 1.333, the arrow's y becomes -44 × 1.333 + 100 × 3, about 241
    // pixels.
    arrowUp.setY((arrowY * scale) + (yOffset * density));

    // All four string overlays share one size and position, so they stack exactly on each other;
    // lightString() chooses which one fades in.
    stringOne.getLayoutParams().width = (int) (stringWidth * scale);
    stringOne.getLayoutParams().height = (int) (stringHeight * scale);
    stringOne.requestLayout();
    stringOne.setX(stringX * scale);
    stringOne.setY((stringY * scale) + (yOffset * density));

    stringTwo.getLayoutParams().width = (int) (stringWidth * scale);
    stringTwo.getLayoutParams().height = (int) (stringHeight * scale);
    stringTwo.requestLayout();
    stringTwo.setX(stringX * scale);
    stringTwo.setY((stringY * scale) + (yOffset * density));

    stringThree.getLayoutParams().width = (int) (stringWidth * scale);
    stringThree.getLayoutParams().height = (int) (stringHeight * scale);
    stringThree.requestLayout();
    stringThree.setX(stringX * scale);
    stringThree.setY((stringY * scale) + (yOffset * density));

    stringFour.getLayoutParams().width = (int) (stringWidth * scale);
    stringFour.getLayoutParams().height = (int) (stringHeight * scale);
    stringFour.requestLayout();
    stringFour.setX(stringX * scale);
    stringFour.setY((stringY * scale) + (yOffset * density));

    arrowDown.getLayoutParams().width = (int) (arrowWidth * scale);
    arrowDown.getLayoutParams().height = (int) (arrowHeight * scale);
    arrowDown.requestLayout();
    arrowDown.setX(arrowX * scale);
    // Both arrows get the same size and position; showStroke() decides which one flashes.
    arrowDown.setY((arrowY * scale) + (yOffset * density));

    ViewGroup.LayoutParams params = fretBoard.getLayoutParams();
    params.width = (int) (designWidth * scale);
    params.height = (int) (fretBoardHeight * scale);
    fretBoard.setLayoutParams(params);

    // The hand is a square of 400 design pixels and starts fully transparent until showHand()
    // runs.
    hand.getLayoutParams().width = (int) (400 * scale);
    hand.getLayoutParams().height = (int) (400 * scale);
    hand.setAlpha(0f);
    hand.setX(handX * scale);
    hand.setY((handY * scale) + (yOffset * density));
    // The pivot is set at the right edge and vertical middle, and animateHand() rotates the hand
    // around it. At scale 1.333 this is 533 across and 533 / 2 = 266 down, using integer division.
    hand.setPivotX((int) (400 * scale));
    hand.setPivotY((int) (400 * scale)/2);
    hand.requestLayout();
    yOffset = 40f;
    return rootView;
  }

  /**
   * Fades the chosen string overlay in from transparent over 200 ms; indices other than 1 to 4 do
   * nothing. stopFlashing() fades it back out.
   */
  public void lightString(int index) {
    switch (index) {
      case 1:
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(stringOne, View.ALPHA, 0f, 1f);
        fadeIn1.setDuration(200);
        fadeIn1.start();
        break;
      case 2:
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(stringTwo, View.ALPHA, 0f, 1f);
        fadeIn2.setDuration(200);
        fadeIn2.start();
        break;
      case 3:
        ObjectAnimator fadeIn3 = ObjectAnimator.ofFloat(stringThree, View.ALPHA, 0f, 1f);
        fadeIn3.setDuration(200);
        fadeIn3.start();
        break;
      case 4:
        ObjectAnimator fadeIn4 = ObjectAnimator.ofFloat(stringFour, View.ALPHA, 0f, 1f);
        fadeIn4.setDuration(200);
        fadeIn4.start();
        break;
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof FretboardListener) {
      listener = (FretboardListener)context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Dot views are collected before the superclass call. dotSize is computed in onCreateView(),
    // which runs earlier, so sizes are already set here.
    initDots();
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Clears all dots instantly and then shows each dot of the chord, so dots not in this chord stay
   * hidden.
   */
  public void showChord(Chord chord) {
    hideDots();
    List<FretDot> dots = chord.getDots();
    if (!dots.isEmpty()) {
      for (int index = 0; index < dots.size(); index++) {
        FretDot currentDot = dots.get(index);
        showDot(currentDot);
      }
    }
  }

  /**
   * UP_STROKE flashes arrowDown and DOWN_STROKE flashes arrowUp. Each fades from opaque to
   * transparent over duration milliseconds, truncated to an int; other effects show nothing.
   */
  public void showStroke(FretboardEffects.Effect effect, float duration) {
    switch (effect) {
      case UP_STROKE:
        arrowDown.setVisibility(View.VISIBLE);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(arrowDown, View.ALPHA, 1f, 0f);
        fadeOut.setDuration((int) duration);
        fadeOut.start();
        break;
      case DOWN_STROKE:
        arrowUp.setVisibility(View.VISIBLE);
        ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(arrowUp, View.ALPHA, 1f, 0f);
        fadeOut2.setDuration((int) duration);
        fadeOut2.start();
        break;
    }
  }

  /**
   * Hides all dots at once, then hideDot() makes each dot of the chord visible again to play its
   * fade and shrink, so only this chord's dots animate out.
   */
  public void hideChord(Chord chord) {
    hideDots();
    List<FretDot> dots = chord.getDots();
    if (!dots.isEmpty()) {
      for (int index = 0; index < dots.size(); index++) {
        FretDot currentDot = dots.get(index);
        hideDot(currentDot);
      }
    }
  }

  /**
   * The rotation lasts one eighth of duration, so a duration of 800 gives a 100 ms swing. Up
   * strokes, ghost or not, rotate from 60 to 0 degrees; down strokes rotate from 0 to 60.
   */
  public void animateHand(FretboardEffects.Effect effect, float duration) {
    float size = duration / 8;
    ObjectAnimator animator;
    switch (effect) {
      case UP_STROKE:
        animator = ObjectAnimator.ofFloat(hand, View.ROTATION, 60f, 0);
        animator.setDuration((int) size);
        animator.start();
        break;
      case DOWN_STROKE:
        animator = ObjectAnimator.ofFloat(hand, View.ROTATION, 0, 60f);
        animator.setDuration((int) size);
        animator.start();
        break;
      case GHOST_DOWN_STROKE:
        ObjectAnimator gAnimator = ObjectAnimator.ofFloat(hand, View.ROTATION, 0, 60f);
        gAnimator.setDuration((int) size);
        gAnimator.start();
        break;
      case GHOST_UP_STROKE:
        ObjectAnimator gAnimator2 = ObjectAnimator.ofFloat(hand, View.ROTATION, 60f, 0);
        gAnimator2.setDuration((int) size);
        gAnimator2.start();
        break;
    }
  }

  /**
   * The chord is read only in onActivityCreated(), so it must be set before that callback for the
   * host to receive its sound URI.
   */
  public void setChord(Chord chord) {
    this.chord = chord;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Both checks are needed: the listener is null after onDetach(), and chord stays null unless
    // setChord() was called.
    if (listener != null && chord != null) {
      listener.onSoundUriReady(Uri.parse(chord.getUriString()));
    }
  }

  @Override public void onResume() {
    super.onResume();
    yOffset = 100f;
  }

  @Override public void onDetach() {
    super.onDetach();
    listener = null;
  }

  public interface FretboardListener {
    /**
     * Receives the URI parsed from the chord's URI string once the activity has been created.
     */
    void onSoundUriReady(Uri uri);
  }
}
