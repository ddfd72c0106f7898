/*
 * Stand-in for the Android design support library's CollapsingToolbarLayout, which no registry
 * here serves: a platform FrameLayout holding the Toolbar, whose title it styles. This stand-in
 * never collapses, so the title always shows its expanded style and the collapsed style is not
 * used.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This body is empty in this stub, while the library keeps this style for the collapsed title.
     */
    public void setCollapsedTitleTextAppearance(int resId) {
    }

    public void setCollapsedTitleTypeface(Typeface typeface) {
    }

    public void setCollapsedTitleTextColor(int color) {
    }

    public void setExpandedTitleTextAppearance(int resId) {
        toolbar().setTitleTextAppearance(getContext(), resId);
    }

    public void setExpandedTitleTypeface(Typeface typeface) {
        TextView title = titleView();
        if (title != null) {
            title.setTypeface(typeface);
        }
    }

    public void setExpandedTitleColor(int color) {
        toolbar().setTitleTextColor(color);
    }

    // The layout places the Toolbar as this layout's first child
    private Toolbar toolbar() {
        return (Toolbar) getChildAt(0);
    }

    // The Toolbar makes its title view once a title is set
    private TextView titleView() {
        Toolbar toolbar = toolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
