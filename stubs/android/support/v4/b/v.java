/*
 * Stand-in for the Android support library's fragment transaction (support-v4), which no
 * registry here serves: the platform FragmentTransaction does the work.
 */
package android.support.v4.b;

import android.app.FragmentTransaction;

public class v {

    private final FragmentTransaction transaction;

    public v(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment into the container view with the given id. */
    public v a(int containerViewId, l fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
