/*
 * Stand-in for the Android design support library's FloatingActionButton, which no registry here
 * serves: a platform ImageButton, made round by the background its layout gives it.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
