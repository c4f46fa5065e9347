/*
 * Reposts itself to a main-thread Handler after each run, so runs fall interval ms after the
 * previous run ends; stopRepeatingTask removes the pending post.
 */
package com.altavo;

import android.os.Handler;
import android.os.Looper;

/** Runs a task every interval ms on the main thread until stopped. */
public class UpdateFrequentTask implements Runnable {

    public interface OnTaskRunCalled {
        void onTaskRun();
    }

    private final int interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTaskRunCalled listener;
    /**
     * Volatile so that a stop from another thread is seen by the next run on the main thread.
     */
    private volatile boolean stopped;

    public UpdateFrequentTask(int interval) {
        this.interval = interval;
    }

    public void setTaskRunListener(OnTaskRunCalled listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (listener != null) listener.onTaskRun();
        } finally {
            // The finally block reschedules even when the listener throws, and the exception still
            // propagates.
            if (!stopped) handler.postDelayed(this, interval);
        }
    }

    public void startRepeatingTask() {
        stopped = false;
        // Removing first keeps a repeated start from leaving two chains of posts.
        handler.removeCallbacks(this);
        // The first run happens at once on the thread that calls start.
        run();
    }

    public void stopRepeatingTask() {
        stopped = true;
        handler.removeCallbacks(this);
    }
}
