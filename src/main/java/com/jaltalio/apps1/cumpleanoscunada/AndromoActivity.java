/*
 * Builds every screen the same way in onCreate: the subclass sets its layout first, then, if it
 * has a toolbar, that toolbar becomes the action bar and shows Up only when isParentReachable()
 * says so. Last, a task posted to the decor view calls onDelayedAdLoad(), which does nothing here
 * and is left for subclasses to override. ParentChecker stands apart from this flow: it tries to
 * load each class name the screen lists and answers true at the first one that exists.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the screen's layout and toolbar up, shows Up navigation only when
 * a parent screen can be reached, and calls onDelayedAdLoad() once the screen is up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Answers whether one of the classes named in the screen's getParentClassNamesArray() can be
     * loaded, that is whether the screen has a parent to go Up to.
     */
    public static class ParentChecker {
        /**
         * An empty name array gives false; names that fail to load are skipped, and the first name
         * that loads ends the loop.
         */
        public boolean check(AndromoActivity activity, String theme) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                }
                catch (ClassNotFoundException e) {
                }
            }
            return false;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // setContentView() has run just before, so findViewById can find the layout's toolbar
            // here.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Runs once the window is attached and its first frame is laid out.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void onDelayedAdLoad() {
    }
}
