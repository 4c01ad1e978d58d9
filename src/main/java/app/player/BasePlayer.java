/*
 * Gives each concrete player shared behaviour over the fields it inherits from PlayerState:
 * logging to a file chosen from the engine's data source, a map of selected tracks by type, a
 * one-second ticker and aspect placement on a VirtualAspectView. The engine passed in, stored as
 * listener, receives start, pause and header calls and supplies the data source, metadata and
 * player name. onStarted starts the ticker and stop or release ends it; applyAspectMode records
 * the mode and crop box so refreshAspect can replay them when the video size changes. Subclasses
 * supply tracks, volume, media info, the log tag and type support.
 */
package app.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.log.FileLogger;
import app.player.util.CodecNames;
import team.anterra.virtualmediaplayer.aspect.AspectMode;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

public abstract class BasePlayer extends PlayerState {
    /**
     * Created in the constructor with the no-argument Handler constructor, so it binds to the
     * constructing thread's Looper; building a player on a thread without one throws.
     */
    private Handler handler;
    /**
     * Selected tracks keyed by TrackInfo.getType, so at most one track per type; adding another of
     * the same type replaces it.
     */
    private Map<Integer,TrackInfo> tracks;
    private FileLogger logger;
    private Runnable tickTask;
    public boolean recording;

    {
        // notifies the engine once per second while scheduled
        this.tickTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.pause();
                }
                // Reposts itself 1000 ms ahead, so once onStarted posts it the task keeps running
                // until stopTicker removes it; each run calls listener.pause() when a listener is
                // set.
                handler.postDelayed(tickTask, 1000);
            }
        };
    }

    public BasePlayer(Context context, PlayerEngine engine) {
        this.context = context;
        this.listener = engine;
        // The engine must be non-null, since its data source is read at once to pick the path for
        // virtualplayer.log.
        logger = new FileLogger(CodecNames.resolvePath(this.listener.getDataSource(), "virtualplayer.log"));
        tracks = new HashMap<>();
        handler = new Handler();
    }

    public abstract ArrayList<TrackInfo> getTracks();

    public abstract boolean isSupported(PlayerType type);

    public String describeTrack(int i, TrackInfo track) {
        return "#" + i + " Track " + track.getInfoText(context);
    }

    public void addSurfaceCallback(SurfaceHolder.Callback callback) {
        SurfaceHolder holder = getSurfaceHolder();
        if (holder != null) {
            holder.addCallback(callback);
        }
    }
    public void removeSurfaceCallback(SurfaceHolder.Callback callback) {
        SurfaceHolder holder = getSurfaceHolder();
        if (holder != null) {
            holder.removeCallback(callback);
        }
    }

    public void setListener(PlayerEngine playerEngine) {
        this.listener = playerEngine;
    }

    public void selectTrack(TrackInfo track) {
        // Selecting is the same as adding: the track becomes the one stored for its type.
        addTrack(track);
    }

    public void addTrack(TrackInfo trackInfo) {
        tracks.put(trackInfo.getType(), trackInfo);
    }

    public void logEvent(String event, Pair<String,Object> ... extras) {
        if (isLogReady()) {
            logger.writeWithExtras(getLogTag(), event, extras);
        }
    }

    public abstract void setVolume(float volume, int maxVolume);

    public void setVideoSize(int width, int height) {
        setVideoSizeAndRefresh(width, height, true);
    }

    public void setVideoSizeAndRefresh(int width, int height, boolean refresh) {
        videoWidth = width;
        videoHeight = height;
        // A refresh needs both sides nonzero; a size with zero width or height is stored but
        // applies no aspect until a later call sets both.
        if (refresh && videoWidth * videoHeight != 0) {
            refreshAspect();
        }

    }

    public void onTypeSet(PlayerType newType) { }

    public void setLogEnabled(boolean enabled) {
        logger.setEnabled(enabled);
    }

    public void onStarted() {
        playing = true;
        // Each call posts another copy, and stopTicker's removeCallbacks clears every pending one.
        handler.postDelayed(tickTask, 1000);
    }

    public void stopTicker() {
        handler.removeCallbacks(tickTask);
    }

    public String getUserAgent(Context context) {
        // A non-empty base_useragent preference wins; otherwise the engine's player name is used,
        // and an empty string when there is no engine.
        String defUserAgent = PreferenceManager.getDefaultSharedPreferences(context).getString("base_useragent", "");
        if (!TextUtils.isEmpty(defUserAgent))
            return defUserAgent;
        if (listener != null)
            return listener.getPlayerName();
        return "";
    }

    public void setAspectView(VirtualAspectView aspectView) {
        this.aspectView = aspectView;
        // The view must be non-null, as its surface holder is used straight away to set RGBA_8888.
        this.aspectView.getSurfaceView().getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    public void setAspectMode(AspectMode mode) {
        log("setAspectMode mode:" + mode.ordinal());
        this.aspectMode = mode;
    }

    public abstract MediaInfo getMediaInfo();

    public void applyAspectMode(AspectMode mode, int playerX, int playerY, int playerWidth, int playerHeight) {
        setAspectMode(mode);
        // the crops are kept for refreshAspect
        cropLeft = playerX;
        cropTop = playerY;
        cropRight = playerWidth;
        cropBottom = playerHeight;
        // Height over width, e.g. 1080 / 1920 = 0.5625, and 0 when width is 0; only MODE_ORIGINAL
        // and MODE_BOX use it. Mode and crops are stored before the null check, so with no view
        // yet a later refreshAspect reapplies them.
        float ratio = getAspectRatio();
        if (aspectView != null) {

            switch (aspectMode) {
                case MODE_ORIGINAL: {
                    aspectView.setVideoSize(videoHeight, videoWidth, ratio,
                            playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_NONE: {
                    aspectView.applyAspectRatio(0.0f, playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_16_9 : {
                    // The fixed modes pass constant ratios such as 16 / 9 ≈ 1.778 and don't read
                    // the video size.
                    aspectView.applyAspectRatio(16.0f / 9.0f, playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_16_10 : {
                    aspectView.applyAspectRatio(16.0f / 10.0f, playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_4_3 : {
                    aspectView.applyAspectRatio(4.0f / 3.0f, playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_ZOOM: {
                    aspectView.setFullScreen(playerX, playerY, playerWidth, playerHeight);
                    break;
                }
                case MODE_BOX: {
                    // Last case, so no break is needed.
                    aspectView.applyAspectRatio(ratio, playerX, playerY, playerWidth, playerHeight);
                }
            }
        }
    }

    public void setReady(boolean ready) {
        this.autoStart = ready;
    }

    public Pair<String,String> getUserAgentHeader() {
        return Pair.create("User-Agent", getUserAgent(context));
    }

    public boolean isReady() {
        return autoStart;
    }

    public boolean canSelectTrack(int trackType) {
        return false;
    }

    public abstract String getLogTag();


    public VirtualAspectView getAspectView() {
        return aspectView;
    }
    public boolean isLogReady() {
        return logger.isEnabled();
    }

    public void removeTrack(int type) {
        tracks.remove(type);
    }

    public void playUrl(String url) {
        // Empty or unsupported URLs are not played; the URL goes to the engine's setHeader with
        // -1000 instead.
        if (!TextUtils.isEmpty(url) && CodecNames.isSupportedUrl(url)) {
            setSource(url);
            play();
        } else {
            listener.setHeader(url, -1000);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public ArrayList<TrackInfo> getTracksByType(int type) {
        // Filters the subclass's full track list, not the selected-track map, keeping its order.
        ArrayList<TrackInfo> trackList = getTracks();
        ArrayList<TrackInfo> newTrackList = new ArrayList<>();
        for (TrackInfo track : trackList) {
            if (track.getType() == type) {
                newTrackList.add(track);
            }
        }
        return newTrackList;
    }

    public HashMap<String, String> getMetadata() {
        if (listener != null) {
            ArrayList<Pair<String, String>> srcmeta = listener.getMetadata();
            if (srcmeta != null) {
                HashMap<String, String> meta = new HashMap<>();
                for (Pair<String, String> item : srcmeta) {
                    // On a repeated key the later pair's value wins; a missing engine or a null
                    // list gives null rather than an empty map.
                    meta.put(item.first, item.second);
                }
                return meta;
            }
        }
        return null;
    }

    public String getSourceName() {
        if (listener != null) {
            return listener.getDataSource();
        } else
            return "";
    }

    public void setSource(String newPath) {
        source = newPath;
    }

    public float getAspectRatio() {
        if (videoWidth > 0)
            return (float)videoHeight / videoWidth;
        else
            return 0f;
    }

    public TrackInfo getTrack(int type) {
        return tracks.get(type);
    }

    public ArrayList<Pair<String, String>> getHeaders() {
        // Returns the engine's metadata list as is, the same source getMetadata turns into a map.
        if (listener != null)
            return listener.getMetadata();
        else
            return null;
    }

    public void refreshAspect() {
        applyAspectMode(aspectMode, cropLeft, cropTop, cropRight, cropBottom);
    }


    public SurfaceHolder getSurfaceHolder() {
        return aspectView == null ? null : aspectView.getSurfaceView().getHolder();
    }

    public SurfaceView getSurfaceView() {
        return aspectView == null ? null : aspectView.getSurfaceView();
    }

    public void play() {
        log("play url:" + source);
        if (listener != null) {
            listener.start();
        }
    }

    public void resetSurface() {
        if (aspectView != null) {
            SurfaceView view = aspectView.getSurfaceView();
            // Toggles visibility GONE then VISIBLE on the same view; PlayerController calls this
            // after releasing a player of an engine type.
            view.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void log(String message) {
        if (isLogReady()) {
            logger.write(getLogTag(), message);
        }
    }

    public void stopRecording() {
        recording = false;
    }

    public void release() {
        log("release");
        // Here release only logs and calls stop, which clears playing and paused and cancels the
        // ticker.
        stop();
    }

    public void stop() {
        log("stop");
        playing = false;
        reset();
        stopTicker();
    }

    public void reset() {
        paused = false;
    }
}
