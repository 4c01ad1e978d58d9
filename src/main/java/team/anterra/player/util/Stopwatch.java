package team.anterra.player.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the time between marks under a tag.
 */
public class Stopwatch {

    private final String tag;
    /**
     * The first interval starts at construction. elapsedRealtime is monotonic, so clock changes
     * don't affect the result.
     */
    private long last = SystemClock.elapsedRealtime();

    public Stopwatch(String tag) {
        this.tag = tag;
    }

    /**
     * Logs the label with the milliseconds since the start or the previous mark, and returns them.
     */
    public long mark(String label) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - last;
        // Each mark starts the next interval, so the values are per step, not running totals.
        last = now;
        Log.d(tag, label + ": " + elapsed + " ms");
        return elapsed;
    }
}
