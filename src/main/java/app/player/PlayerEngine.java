package app.player;

import android.util.Pair;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Operations a playback backend must provide so the player can drive any engine through one
 * interface.
 */
public interface PlayerEngine {
    String getDataSource();

    void setVolume(float volume);

    void setStereoVolume(float left, float right);

    void setVideoSize(int width, int height);

    /**
     * Passes one track's timing, size, output index and descriptive strings to the engine in a
     * single call.
     */
    void setTrackInfo(long presentationTimeUs, long size, int baseOutputIndex, String mime, String videoFormat, String language, String caption);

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

    boolean isPlaying();

    void pause();

    String getPlayerName();

    void stop();

    void release();

    void prepare();

    ArrayList<Pair<String, String>> getMetadata();

    void reset();

    boolean useExtensionRenderers();
}
