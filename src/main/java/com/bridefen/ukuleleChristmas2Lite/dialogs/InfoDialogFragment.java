/*
 * Asks in a titled dialog fragment whether to visit the website: Yes tells the host activity
 * through OnWebsiteRequestListener and closes, and No only closes. The host activity must
 * implement OnWebsiteRequestListener, which is declared at the end of this class, because the Yes
 * handler casts getActivity() to it.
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

 public class InfoDialogFragment extends DialogFragment {

    public InfoDialogFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_visit_website, container);
        Button yesButton = (Button) view.findViewById(R.id.yesButton);
        Button noButton = (Button) view.findViewById(R.id.noButton);

        // set tjhe dlialog title and position
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setTitle("Visit UKE4U.COM");
        // android.R.id.title may be missing from the dialog window, so centring runs only when the
        // view is found.
        TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);

        if (dialogTitle != null) {
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // Overrides the transparent background set above; the Theme overload of getColor exists
        // only from API 23 (M), so older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground, getActivity().getTheme())));
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground)));
        }


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send result to the hosting activity
                OnWebsiteRequestListener listener = (OnWebsiteRequestListener) getActivity();
                // Always passes true; the host is called before dismiss, while the dialog is still
                // showing.
                listener.onWebsiteRequested(true);
                dismiss();
            }
        });


        return view;
    }

    /**
     * Implemented by the host activity; the Boolean is the only data sent.
     */
    public interface OnWebsiteRequestListener {
        void onWebsiteRequested(Boolean check);
    }

}
