package app.player;

import android.util.Pair;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * What a player reports to its host, and what it asks the host for (folder, user agent, headers,
 * AC-3 and renderer settings).
 */
public interface PlayerEngine {
    String getDataSource();

    void setBufferedPercent(float percent);

    void setFrameCounts(float rendered, float skipped);

    void setVideoSize(int width, int height);

    /**
     * One text entry of an EPG event: the event's start and end, type and category, and the entry's
     * text, code and detail.
     */
    void addEpgEntry(long startTime, long endTime, int type, String text, String code, String category, String detail);

    void setDisplay(SurfaceHolder surfaceHolder);

    void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height);

    void setDataSourceUrl(String url);

    void setOption(String name, Integer value);

    void clearDisplay(SurfaceHolder surfaceHolder);

    /**
     * Takes the same name and Integer pair as setOption.
     */
    void setHeader(String name, Integer value);

    void start();

    boolean isAc3Disabled();

    void pause();

    String getPlayerName();

    void stop();

    void release();

    void prepare();

    ArrayList<Pair<String, String>> getMetadata();

    void reset();

    boolean useExtensionRenderers();
}
