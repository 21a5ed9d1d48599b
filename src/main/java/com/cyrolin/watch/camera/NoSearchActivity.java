package com.cyrolin.watch.camera;

import android.app.Activity;

/**
 * Activity that ignores search requests by overriding onSearchRequested().
 */
public class NoSearchActivity extends Activity {
    /**
     * Returning false reports that no search was started.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
