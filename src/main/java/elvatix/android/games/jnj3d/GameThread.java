package elvatix.android.games.jnj3d;

import android.util.Log;

/**
 * Game loop thread: while running, calls NativeMethods.update about getUpdatesPerSecond() times a
 * second with the seconds since the previous update. A Thread starts only once, so GameView makes a
 * new one for every start.
 */
public class GameThread extends Thread {

    private volatile boolean running;
    /**
     * This is written by startGameLoop before start() and read by run. Thread.start makes the
     * write visible without volatile.
     */
    private long updateIntervalNanos;

    public GameThread() {
        super("GameThread");
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Reads the update rate once per start, before the thread runs.
     */
    public void startGameLoop() {
        // At 20 updates per second the interval is 50,000,000 ns. A rate of zero throws
        // ArithmeticException here.
        updateIntervalNanos = 1000000000L / NativeMethods.getUpdatesPerSecond();
    }

    /**
     * Wakes the loop from its sleep so that it sees running is false and ends at once.
     */
    public void stopGameLoop() {
        interrupt();
    }

    @Override
    public void run() {
        Log.d("GameThread", "Game Loop running");
        long previousTime = System.nanoTime();
        long nextUpdateTime = previousTime + updateIntervalNanos;
        while (running) {
            long sleepNanos = nextUpdateTime - System.nanoTime();
            if (sleepNanos > 0) {
                try {
                    // Splits the wait into milliseconds plus the 0 to 999999 ns remainder
                    // Thread.sleep accepts. For example, 1,234,567 ns becomes 1 ms and 234567 ns.
                    Thread.sleep(sleepNanos / 1000000L, (int) (sleepNanos % 1000000L));
                } catch (InterruptedException e) {
                    // Goes back to the running check. If still running, the next pass sleeps out
                    // the rest of the interval.
                    continue;
                }
            }
            long currentTime = System.nanoTime();
            // dt is the time that really passed, not the nominal interval, so a late update
            // reports the longer gap.
            double dt = (currentTime - previousTime) / 1000000000.0;
            previousTime = currentTime;
            // A late update moves the schedule on instead of running the missed ones in a burst.
            nextUpdateTime = Math.max(nextUpdateTime + updateIntervalNanos, currentTime);

            NativeMethods.update(dt);
            AdvertisementHelper.update(dt);
        }
        Log.d("GameThread", "Game Loop ended");
    }
}
