/*
 * Shows and hides an overlay container, using a main-looper Handler that holds at most one pending
 * hide task; start() reschedules that task and hide() cancels it.
 */
package com.synolix.mythology.quiz.helpers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shows a loading overlay. start() shows it and hides it again by itself after a short time;
 * hide() hides it at once.
 */
public class LoadingIndicator {

    static final long SHOW_MILLIS = 1500;

    private final RelativeLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public LoadingIndicator(RelativeLayout container) {
        this.container = container;
    }

    public void start() {
        container.setVisibility(View.VISIBLE);
        // Removing the earlier post first restarts the window instead of stacking hides. For
        // example, start at 0 ms and again at 1000 ms hides only at 2500 ms.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, SHOW_MILLIS);
    }

    public void hide() {
        // Drops any queued delayed hide, so nothing is left pending once the overlay is gone.
        handler.removeCallbacks(hideTask);
        container.setVisibility(View.GONE);
    }
}
