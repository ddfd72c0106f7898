/*
 * Stand-in for the Android support library's fragment manager (support-v4), which no registry
 * here serves: the platform FragmentManager does the work.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.support.v4.b.v;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public v a() {
        return new v(manager.beginTransaction());
    }

    public Fragment a(int id) {
        return findFragmentById(id);
    }

    public Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }
}
