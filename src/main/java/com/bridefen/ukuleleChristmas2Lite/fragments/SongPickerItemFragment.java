/*
 * Renders one entry of a song list (title, subtitle and a stop-sign image) and turns a tap on it
 * into a song choice sent to the host activity. newInstance packs title, subtitle and number into
 * the arguments, onCreate unpacks them, and onCreateView builds the views and the tap handling
 * from those values. Song number 1 is handled apart from all others: its stop sign is hidden, a
 * tap flashes a toast with its title, and the choice is delivered after a delay. The host must be
 * a ChooseSongScrollingActivity, whose splashPending flag decides whether a tap on any item
 * produces a choice.
 */
package com.bridefen.ukuleleChristmas2Lite.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.ukuleleChristmas2Lite.ChooseSongScrollingActivity;
import com.bridefen.ukuleleChristmas2Lite.R;

/**
 * A simple fragment subclass.
 * Activities that contain this fragment must implement the
 * {@link SongPickerItemFragment.SongPickerListener} interface
 * to handle interaction events.
 * Use the {@link SongPickerItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SongPickerItemFragment extends Fragment {
    /**
     * Argument keys; onCreate must read exactly the keys newInstance writes, or the fields stay at
     * their defaults.
     */
    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "subTitle";
    private static final String ARG_PARAM3 = "number";


    private String title;
    private String subTitle;
    private View itemView;
    /**
     * Stays 0 when no arguments were given, which takes the same path as any song other than 1.
     */
    private int songNumber = 0;

    private TextView titleView, subTitleView;

    /**
     * Static, so one value is shared by every instance of this fragment rather than kept per item.
     */
    private static float baseScroll = 0f;
    private static float scrollSpeed = 0f;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param songTitle Parameter 1.
     * @param songSubTitle Parameter 2.
     * @return A new instance of fragment SongPickerItemFragment.
     */
    public static SongPickerItemFragment newInstance(String songTitle, String songSubTitle, int number) {

        SongPickerItemFragment fragment = new SongPickerItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, songTitle);
        args.putString(ARG_PARAM2, songSubTitle);
        args.putInt(ARG_PARAM3, number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the static field, so the new speed applies to all items at once, not only to one.
     */
    public static void setScrollSpeed(float speed){
        scrollSpeed = speed;
    }
    public SongPickerItemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        itemView = inflater.inflate(R.layout.fragment_song_picker_item, container, false);
        ImageView stopSign = (ImageView)itemView.findViewById(R.id.stopSign);
        // Only song 1 hides the stop sign; every other number, including the default 0, keeps it
        // visible.
        if(songNumber == 1) {
            stopSign.setVisibility(View.GONE);
        }

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_BUTTON_PRESS){

                }else
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                }

                // the touch is never consumed, so clicks still reach the click listener
                return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast layout is inflated on each click and filled with this item's title in
                // the custom font.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_song_chooser_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));

                TextView titleText = (TextView)layout.findViewById(R.id.titleText);
                titleText.setText(title);
                titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/WalterTurncoat.ttf"));

                if(songNumber == 1) {
                    final Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.FILL | Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                    // Cancels the toast after 500 ms, well before LENGTH_SHORT ends, so it only
                    // flashes briefly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 500);
                    // The flag is set before the delayed choice is posted, so further taps on this
                    // or any other item schedule nothing while it stays true. The choice arrives
                    // 200 ms later, and listener is checked again then because the fragment may
                    // have detached in the meantime.
                    if(!((ChooseSongScrollingActivity) getActivity()).splashPending) {
                        ((ChooseSongScrollingActivity) getActivity()).splashPending = true;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSongChosen(Uri.parse(title));
                                }
                            }
                        }, 200);
                    }
                }else{
                    // Any other song reports an empty Uri at once, but only while no choice is
                    // pending.
                    if(!((ChooseSongScrollingActivity) getActivity()).splashPending) {
                        listener.onSongChosen(Uri.parse(""));
                    }
                }

            }
        });

        // getActivity() is non-null here because onAttach runs before onCreateView; the font asset
        // is loaded separately for each view.
        titleView = ((TextView)itemView.findViewById(R.id.title));
        titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/WalterTurncoat.ttf"));
        subTitleView = ((TextView)itemView.findViewById(R.id.subTitle));
        subTitleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/WalterTurncoat.ttf"));

        titleView.setText(title);
        subTitleView.setText(subTitle);

        return itemView;
    }

    private SongPickerListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host cannot receive song choices.
        if (context instanceof SongPickerListener) {
            listener = (SongPickerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            subTitle = getArguments().getString(ARG_PARAM2);
            songNumber = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so itemView is set; this brings the item back
        // to full opacity each time it resumes.
        itemView.setAlpha(1f);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the delayed runnable and onClick path see null after detach.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment so that the chosen song can be passed on to the activity.
     */
    public interface SongPickerListener {
        void onSongChosen(Uri uriForSong);
    }
}
