/*
 * Offers the full version in a titled dialog fragment: one button reports true to the host
 * activity through InfoDialogListener and closes, and the other only closes. The host activity
 * must implement InfoDialogListener, because that button's handler casts getActivity() to it.
 */
package com.bridefen.ukuleleChristmas2Lite.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridefen.ukuleleChristmas2Lite.R;

 public class InfoDialog extends DialogFragment {

    public InfoDialog() {
        // Required empty public constructor
    }

    public interface InfoDialogListener {
        void onResult(Boolean check);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_get_full, container);
        Button getFullVersionButton = (Button) view.findViewById(R.id.getFullVersionButton);
        Button noButton = (Button) view.findViewById(R.id.noButton);

        // set tjhe dlialog title and position
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setTitle("Get Full Version");
        // The platform title view is looked up by android.R.id.title and may be absent from the
        // window, so it is centred only when found.
        TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);

        if (dialogTitle != null) {
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // Replaces the transparent background set above; getColor with a Theme exists from API 23
        // (M), and older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground, getActivity().getTheme())));
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground)));
        }

        getFullVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send result to the hosting activity
                InfoDialogListener listener = (InfoDialogListener) getActivity();
                // The result is always true; a host that lacks the interface makes the cast above
                // throw ClassCastException.
                listener.onResult(true);

                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No reports nothing to the host.
                dismiss();
            }
        });

        return view;
    }

}
