/*
 * Shows the show_hand layout as a dialog fragment with no title bar and a transparent window, and
 * closes it on a tap of the dismiss image or of the view itself.
 */
package com.bridefen.ukuleleChristmas2Lite.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bridefen.ukuleleChristmas2Lite.R;

 public class ChordHelpDialog extends DialogFragment {

    public ChordHelpDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_show_hand, container);
        ImageView dismissButton = (ImageView) view.findViewById(R.id.dismissButtonImageView);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FEATURE_NO_TITLE has to be requested before the dialog gets its content, which
        // DialogFragment sets only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        // Taps on the root view dismiss too, so a tap anywhere that no child consumes closes the
        // dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }


}
