/*
 * Repeats a Task on an Android Handler. start posts it at once and startDelayed posts it after one
 * interval. Each run reposts itself after interval while running is true and execute returns true.
 * stop clears the flag and removes any pending post.
 */
package br.com.raldazo.taxifonedriver.util;

import android.os.Handler;

public class PeriodicTask {

    private Handler handler;
    private long interval;
    private Task task;
    private boolean running;

    public PeriodicTask(Handler handler, long interval, Task task) {
        this.handler = handler;
        this.interval = interval;
        this.task = task;
    }

    private Runnable runnable = () -> {
        // Returning false from execute ends the cycle without calling stop, so isRunning still
        // reports true.
        if (running) {
            if (task.execute())
                handler.postDelayed(this.runnable, interval);
        }
    };

    public void start() {
        running = true;
        handler.post(runnable);
    }

    public void startDelayed() {
        running = true;
        handler.postDelayed(runnable, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(runnable);
    }

    public boolean isRunning() {
        return running;
    }

    public interface Task {
        boolean execute();
    }
}
