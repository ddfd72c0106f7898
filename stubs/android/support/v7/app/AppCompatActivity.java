/*
 * Stand-in for the Android support library (appcompat-v7), which no registry here serves:
 * the platform Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /**
     * The toolbar becomes the window's action bar: it shows the options menu, and its up button
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = new ActionBar(getActionBar());
    }

    /**
     * This stub gives null until setSupportActionBar runs, while appcompat also returns a theme's
     * action bar.
     */
    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
