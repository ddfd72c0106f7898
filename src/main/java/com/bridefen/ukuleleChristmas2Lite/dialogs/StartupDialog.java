/*
 * Builds a one-button notice dialog fragment whose OK hands a result to the host activity and then
 * closes it. Its window is styled like the other dialogs: a centred platform title when one exists
 * and the dialogBackground colour behind the content.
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

 /**
  * Shows a fixed "App Corrupted" notice; the host activity must implement StartupDialogListener.
  */
 public class StartupDialog extends DialogFragment {

    public StartupDialog() {}

    /**
     * Called once per OK tap, before the dialog is dismissed.
     */
    public interface StartupDialogListener {
        void onResult(Boolean check);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_app_corrupted, container);
        Button okButton = (Button) view.findViewById(R.id.okButton);

        // set tjhe dlialog title and position
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setTitle("App Corrupted");
        // android.R.id.title may be missing from the dialog window, so centring runs only when it
        // is found.
        TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);

        if (dialogTitle != null) {
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // Overrides the transparent background set above; the Theme overload of getColor exists
        // only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground, getActivity().getTheme())));
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBackground)));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send result to the hosting activity
                StartupDialogListener listener = (StartupDialogListener) getActivity();
                // The cast throws ClassCastException unless the host implements
                // StartupDialogListener. OK always reports false.
                listener.onResult(false);

                // Dismissing after the callback keeps the dialog visible while the host handles
                // the result.
                dismiss();
            }
        });

        return view;
    }


}
