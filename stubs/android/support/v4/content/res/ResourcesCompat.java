/*
 * Stand-in for the Android support library's ResourcesCompat (support-v4), which no registry
 * here serves: the platform Resources does the work.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    /**
     * This stub needs API 21, while the library falls back on older devices.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
