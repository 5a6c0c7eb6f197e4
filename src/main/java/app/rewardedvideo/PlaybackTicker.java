/*
 * Self-rescheduling tick for a countdown. Posting it once while running is true starts a chain
 * that calls updateRemainTime(500) and re-posts itself every 500 ms. Clearing running ends the
 * chain at the next tick.
 */
package app.rewardedvideo;

import android.os.Handler;

/**
 * While running, calls updateRemainTime every INTERVAL ms on its handler's thread.
 */
public class PlaybackTicker implements Runnable {
    public static final int INTERVAL = 500;
    public final Handler handler;
    public final TickListener listener;
    public volatile boolean running;

    public PlaybackTicker(Handler handler, TickListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        listener.updateRemainTime(INTERVAL);
        // running is read again because updateRemainTime may stop the ticker; in that case no
        // further tick is posted.
        if (running) {
            // A resume while a tick is still queued would otherwise leave two ticks going.
            handler.removeCallbacks(this);
            handler.postDelayed(this, INTERVAL);
        }
    }

    public interface TickListener {
        void updateRemainTime(int delta);
    }
}
