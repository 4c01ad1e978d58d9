/*
 * Plays channels through one PlaybackEngine shared across the process and reacts to its
 * PlaybackListener callbacks. A separate MediaPlayer plays any URL that the engine passes back
 * through onOpenUrl. The first constructor creates the static engine, and every constructor makes
 * the new instance its listener, sets the stream type and starts it; release detaches the listener
 * and surface again. Surface events hand the Surface to the engine and call play when isReady
 * returns true, and play passes the source, user agent and headers to the engine through
 * setChannel. getTracks numbers sub-channels and selected audio tracks in one sequence, and
 * selectTrack routes by track type to the matching engine setter.
 */
package app.player.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;

import com.norbeno.engine.API;
import com.norbeno.engine.beta.AudioTrack;
import com.norbeno.engine.beta.EngineStatus;
import com.norbeno.engine.beta.EpgItem;
import com.norbeno.engine.beta.PlaybackEngine;
import com.norbeno.engine.beta.PlaybackListener;
import com.norbeno.engine.beta.ProgramInfo;
import com.norbeno.engine.beta.SplitPairList;
import com.norbeno.engine.beta.SubChannelInfo;

import app.player.AspectStrings;
import app.player.BasePlayer;
import app.player.MediaInfo;
import app.player.PlayerEngine;
import app.player.PlayerType;
import app.player.TrackInfo;
import app.player.util.CodecNames;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

public class NorbeNoEngine extends BasePlayer implements SurfaceHolder.Callback, PlaybackListener {

    /**
     * Compared case-insensitively with the channel name in onChannelNotSupported.
     */
    final static String TRACK_AC3 = "AC3";

    /**
     * Last comma-separated property string from onMediaProperties. buildInfo parses it and release
     * clears it.
     */
    private String trackSpec;
    /**
     * MediaPlayer for a URL received through onOpenUrl; null when none is active.
     */
    private MediaPlayer fallbackPlayer;


    /**
     * Shared by every instance. Because it is static it outlives an instance's release, and only
     * its listener, surface and stream type change between instances.
     */
    static PlaybackEngine engine;


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        log("(E)surfaceChanged format:" + format + " width:" + width + " height:" + height);
        if (listener != null) {
            listener.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    /**
     * The engine receives the raw Surface before any restart, so the channel that play sets has
     * something to draw on. The listener gets the holder afterwards.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        log("(E)surfaceCreated");
        engine.setSurface(surfaceHolder.getSurface());
        if (isReady()) {
            play();
        }
        if (listener != null) {
            listener.setDisplay(surfaceHolder);
        }
    }

    /**
     * The engine's surface is cleared before the listener's display.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        log("(E)surfaceDestroyed");
        engine.clearSurface();

        if (listener != null) {
            listener.clearDisplay(surfaceHolder);
        }
    }

    /**
     * The engine is created only once per process but is reassigned a listener and stream type on
     * each construction.
     */
    public NorbeNoEngine(Context context, int streamType, PlayerEngine listener, boolean log) {
        super(context, listener);
        // startEngine below reads isAc3Disabled from the listener argument, so a null listener
        // makes construction throw.
        this.listener = listener;

        // Later instances reuse this engine, so the context, source name and log flag from the
        // first construction stay in effect.
        if (NorbeNoEngine.engine == null) {
            NorbeNoEngine.engine = new PlaybackEngine(this.context, getSourceName(), log);
        }
        NorbeNoEngine.engine.setListener(this);
        NorbeNoEngine.engine.setStreamType(streamType);

        // With AC-3 disabled on the host, the engine starts without its AC-3 codec setting.
        NorbeNoEngine.engine.startEngine(listener.isAc3Disabled());
    }

    @Override
    public void setAspectView(VirtualAspectView view) {
        super.setAspectView(view);
        addSurfaceCallback(this);
    }


    /**
     * Parses the raw event into a ProgramInfo and makes one addEpgEntry call per entry. Each call
     * shares the event's start, end, type and category but carries the entry's own text, code and
     * detail. Nothing is sent without a listener or when the entry list is null or empty.
     */
    @Override
    public void onAddEpgEvent(int id, long eventId, int serviceId, int transportId, int networkId, int flags, long startTime, int duration, String description) {
        if (null != listener) {
            final ProgramInfo info = new ProgramInfo(context, flags, startTime, duration, description);
            final ArrayList<EpgItem> items = info.getEntries();

            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    EpgItem item = items.get(i);

                    listener.addEpgEntry(
                            info.getStartTime(),
                            info.getEndTime(),
                            info.getType(),
                            item.text,
                            item.code,
                            info.getCategory(), item.detail);
                }
            }
        }
    }

    @Override
    public void onAfterInitPlayback() {
        if (null != listener) {
            listener.release();
        }
    }

    @Override
    public void onAfterScanTransponder(int id) {
    }

    /**
     * A negative state calls release and passes the state as setHeader's second argument with
     * empty text. A state of 5 calls stop, and every other value, including 0, calls pause.
     */
    @Override
    public void onTunerStateChanged(int state, int activityRate, int connections) {
        Log.w("onChangeTunerState","state: " + state + " bufferLevel: " + activityRate + " peers: " + connections);

        if (null != listener) {


            if (state < 0) {
                listener.release();
                listener.setHeader("", state);
            } else if (state == 5) {
                listener.stop();
            } else {
                listener.pause();
            }
        }
    }

    @Override
    public void onVideoSize(int w, int h, int aspectWidth, int aspectHeight) {
        setVideoSize(h, w);

        if (null != listener) {
            listener.setVideoSize(w, h);
        }
    }

    @Override
    public void removeTrack(final int type) {
        // The extra is cast to AudioTrack, so it must be one.
        TrackInfo info = getTrack(type);

        // Subtitles for the track are switched off through the static API before BasePlayer drops
        // its record, so getTrack can still find the track here. When no track is stored for the
        // type, the API call is skipped.
        if (info != null) {
            AudioTrack track = (AudioTrack) info.getExtra();
            API.SetSubtitles(false, track.getNumber(), track.isType1());
        }

        super.removeTrack(type);
    }

    /**
     * Parts separated by "||" are shown on separate lines, and 4000 is passed as the display
     * duration. Empty or null text shows nothing.
     */
    @Override
    public void onTextSubtitles(String text) {
        if (!TextUtils.isEmpty(text)) {
            getAspectView().showMessage(joinLines(text), 4000);
        }
    }

    @Override
    public void onBitmapSubtitles(Object bitmap, boolean visible, boolean clear, float x0, float y0, float x1, float y1) {
    }

    @Override
    public void onPlaybackFinished(int state, int position, int duration) {

    }

    /**
     * Modes of 2 and above end the recording: the flag is cleared, the recorded file path goes to
     * the listener as its data source, and the listener pauses. Lower modes change nothing.
     */
    @Override
    public void onRecordStateUpdated(String file, int mode, int status) {
        if (mode >= 2) {
            recording = false;
            if (null != listener) {
                listener.setDataSourceUrl(file);
            }

            if (null != listener) {
                listener.pause();
            }

        }
    }

    /**
     * Only a name equal to "AC3" in any case, together with type 30, makes the listener prepare.
     * With a listener set, name must not be null.
     */
    @Override
    public void onChannelNotSupported(String channelKey, String name, int type) {
        if (listener != null) {
            if (name.equalsIgnoreCase(TRACK_AC3) && type == 30) {
                listener.prepare();
            }
        }
    }

    /**
     * An empty or null URL closes the fallback player. Any other URL replaces it with a new player
     * for that URL.
     */
    @Override
    public void onOpenUrl(int type, String url) {
        if (TextUtils.isEmpty(url)) {
            releaseFallbackPlayer();
            // the engine keeps running and still needs the surface events
            addSurfaceCallback(this);
        } else {
            playWithMediaPlayer(url);
        }
    }

    /**
     * The spec is only stored here; buildInfo parses it each time media info is requested.
     */
    @Override
    public void onMediaProperties(String data) {
        this.trackSpec = data;
        if (null != listener) {
            listener.pause();
        }
    }

    /**
     * Rebinds the engine to the SurfaceView currently held by BasePlayer.
     */
    @Override
    public void onSurfaceRecreate() {
        engine.refreshView(getSurfaceView(), true);
    }

    @Override
    public void onStatusText(long time, String text) {
    }

    /**
     * BasePlayer records the choice first. Type 2 then goes to setAudioTrack, 4 to
     * setSubtitleTrack and 1 to setSubChannel, the same types getTracks assigns together with a
     * matching extra. Other types are only recorded.
     */
    @Override
    public void selectTrack(TrackInfo track) {
        super.selectTrack(track);

        log("(P)selectTrack: " + track.trackIndex);
        switch (track.getType()) {
            case 2: {
                engine.setAudioTrack((AudioTrack) track.getExtra());
                break;
            }
            case 4: {
                engine.setSubtitleTrack((AudioTrack) track.getExtra());
                break;
            }
            case 1: {
                engine.setSubChannel((SubChannelInfo) track.getExtra());
                break;
            }
        }
    }

    @Override
    public void setSource(String url) {
        super.setSource(url);
    }

    @Override
    public void onDynamicUrlUpdated(String url) {
    }

    /**
     * The cast truncates toward zero, so 1 of 3 gives 33.
     */
    @Override
    public void setVolume(float volume, int maxVolume) {
        if (engine != null) {
            // The engine takes a percentage of maxVolume, for example 7 of 14 gives 50.
            engine.setVolume((int) (volume / maxVolume * 100));
        }
    }

    public boolean isHardwareType(int engineType) {
        return engineType == 4 || engineType == 3;
    }

    @Override
    public void onUiCall(int code) {

    }

    @Override
    public void onUiCommand(int action) {

    }

    @Override
    public void onTeletextUpdated(int packet, int row, int increment) {

    }

    @Override
    public void onChannelTextInfo(String channelName, String curProgram, String curProgramDesc, String m_nextProgram, String nextProgramDesc, int errors, int discontinuities, long bytesTotal, long bytesPerSecond, int signalQuality) {

    }

    /**
     * Splits on the literal two-character "||" and joins the parts with newlines, so "a||b" gives
     * "a\nb". Null or empty input gives an empty string, and because String.split drops trailing
     * empty parts, "a||" gives just "a".
     */
    public String joinLines(String string) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(string)) {
            for (String s : string.split("\\|\\|")) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(s);
            }
        }

        return builder.toString();
    }

    /**
     * Codes without a case, such as 3 or 5, give "Unknown". Every code that getEngineCode returns
     * has a label here, so buildInfo can name a mode set through onTypeSet.
     */
    public String getEngineName(int code) {
        String name = "Unknown";

        switch (code) {
            case 0: {
                name = "None";
                break;
            }
            case 1: {
                name = context.getString(AspectStrings.player_virtual_engine_openmax);
                break;
            }
            case 2: {
                name = context.getString(AspectStrings.player_virtual_engine_ffmpeg);
                break;
            }
            case 4: {
                name = context.getString(AspectStrings.player_virtual_engine_mediacodec);
                break;
            }
            case 6: {
                name = context.getString(AspectStrings.player_virtual_engine_amcodec);
                break;
            }
            case 7: {
                name = context.getString(AspectStrings.player_virtual_engine_mediaplayerplus);
                break;
            }
        }

        return name;
    }

    /**
     * Indices start at 1 and run across both lists: sub-channels take 1 to n, and accepted audio
     * tracks continue from n+1. Tracks that are skipped do not use up an index. For example, two
     * sub-channels and pids 0x01, 0x10 and 0x02 give indices 1, 2, 3 and 4, with the 0x10 track
     * dropped.
     */
    @Override
    public ArrayList<TrackInfo> getTracks() {
        ArrayList<TrackInfo> list = new ArrayList<>();
        int i = 1;

        for (SubChannelInfo channel : engine.getSubChannels()) {
            list.add(new TrackInfo(0, i, 1, channel, toMediaInfo(channel)));
            i++;
        }

        for (AudioTrack track : engine.getAudioTracks()) {
            int pid = track.pid;

            int type = -1;
            switch (pid) {
                case 0x01:
                    type = 2;
                    break;
                case 0x02:
                    type = 4;
                    break;
                case 0x40:
                    type = 2;
                    break;
            }

            if (type > -1) {
                MediaInfo info = new MediaInfo();
                info.language = CodecNames.getDisplayName(track.getName());
                list.add(new TrackInfo(0, i, type, track, info));
                i++;
            }
        }

        return list;
    }

    /**
     * The fallback player starts on prepare and never gets the extra header pair; a player that
     * fails to set up is released and its error reaches the listener.
     */
    public void playWithMediaPlayer(final String url) {
        try {
            // Any earlier fallback player is released first, so at most one exists at a time.
            releaseFallbackPlayer();
            fallbackPlayer = new MediaPlayer();
            fallbackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            fallbackPlayer.setDisplay(getSurfaceHolder());
            HashMap<String, String> headers = getMetadata();
            if (headers != null) {
                fallbackPlayer.setDataSource(context, Uri.parse(url), headers);
            } else {
                fallbackPlayer.setDataSource(context, Uri.parse(url));
            }
            fallbackPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The half-built player is released and the field cleared, so releaseFallbackPlayer
            // does not touch it again.
            if (fallbackPlayer != null) fallbackPlayer.release();
            fallbackPlayer = null;
            if (listener != null) listener.setHeader("(MediaPlayer) " + e.getMessage(), null);
        }
        // the engine keeps running and still needs the surface events that releaseFallbackPlayer drops
        addSurfaceCallback(this);
    }

    @Override
    public MediaInfo getMediaInfo() {
        return buildInfo();
    }

    @Override
    public String getLogTag() {
        return context.getString(AspectStrings.player_virtual_engine);
    }


    /**
     * Returns null for types without an engine code, so onTypeSet leaves the stream type
     * unchanged.
     */
    public Integer getEngineCode(PlayerType playerType) {
        int code = -1;

        switch (playerType) {
            case ENGINE_AMCODEC:
                code = 6;
                break;
            case ENGINE_FFMPEG:
                code = 2;
                break;
            case ENGINE_MEDIACODEC:
                code = 4;
                break;
            case ENGINE_MEDIAPLAYERPLUS:
                code = 7;
                break;
            case ENGINE_OPENMAX:
                code = 1;
                break;
            default:
                return null;
        }
        return code;
    }

    /**
     * Depends on the declaration order of PlayerType: ENGINE_OPENMAX and every constant declared
     * after it count as supported, so reordering that enum changes the result.
     */
    @Override
    public boolean isSupported(PlayerType type) {
        return type.ordinal() >= PlayerType.ENGINE_OPENMAX.ordinal();
    }

    /**
     * Only the engine's stream type changes; this method restarts nothing.
     */
    @Override
    public void onTypeSet(PlayerType type) {
        if (isSupported(type)) {
            Integer code = getEngineCode(type);
            if (code != null) {
                engine.setStreamType(code);
            }
        }
    }

    /**
     * The answer comes from the static EngineStatus rather than from this instance, so it reflects
     * the shared engine.
     */
    @Override
    public boolean isPlaying() {
        engine.getSettingsStore();
        return EngineStatus.isStreaming();
    }

    @Override
    public void play() {
        super.play();

        Pair<String, String> extra = getUserAgentHeader();
        // getUserAgentHeader must not return null here, unlike in MediaPlayerEngine where null is
        // checked.
        engine.setChannel(source, extra.second, getHeaders());

        // The listener is started as soon as setChannel returns, and the engine's
        // onAfterInitPlayback callback later calls listener.release.
        if (null != listener) {
            listener.start();
        }
    }

    @Override
    public void release() {
        super.release();
        // The callback is removed here whether or not a fallback player exists;
        // releaseFallbackPlayer removes it only when one does.
        removeSurfaceCallback(this);

        releaseFallbackPlayer();

        // The shared engine, stopped by super.release(), loses its listener and surface on release,
        // so a new instance must be constructed to receive callbacks again.
        if (null != engine) {
            engine.setListener(null);
            engine.clearSurface();
        }

        // Clearing the spec stops buildInfo from reporting the previous stream's properties.
        trackSpec = null;
    }

    /**
     * Unlike release, the engine keeps its listener and surface.
     */
    @Override
    public void stop() {
        super.stop();
        if (null != engine) {
            engine.stopEngine();
        }
    }

    @Override
    public void stopRecording() {
        super.stopRecording();

        API.ThRecordStop();
        if (null != listener) {
            listener.pause();
        }
    }

    /**
     * Mode and recording flag come from EngineStatus only when getSettingsStore returns non-null;
     * otherwise they keep their defaults. isRecording reflects hasTimeLimit.
     */
    public MediaInfo buildInfo() {
        MediaInfo info = new MediaInfo();
        info.playerTypeName = getLogTag();

        if (engine.getSettingsStore() != null) {
            info.playbackMode = getEngineName(EngineStatus.getPlaybackMode());
            info.isRecording = EngineStatus.hasTimeLimit();
        }

        if (!TextUtils.isEmpty(trackSpec)) {
            // The spec is split on commas into pairs and unknown keys are ignored, for example
            // "vw1920,vh1080" for the video width and height.
            for (Pair<String, String> entry : new SplitPairList(trackSpec, ",", 2).getPairs()) {
                String key = entry.first;
                String value = entry.second;
                // ss and tx are true only when the value is exactly "1". vc and af are copied as
                // text, and the other listed keys go through parseIntegerOrNull.
                switch (key) {
                    case "vw": {
                        info.videoWidth = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "vh": {
                        info.videoHeight = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "vb": {
                        info.videoBitrate = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "vc": {
                        info.videoFormat = value;
                        break;
                    }
                    case "vr": {
                        info.videoStreamRatio = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "vf": {
                        info.videoFrameRate = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "ab": {
                        info.audioBitrate = MediaInfo.parseIntegerOrNull(value);
                        break;
                    }
                    case "af": {
                        info.audioFormat = value;
                        break;
                    }
                    case "ss": {
                        info.hasSubtitle = (value.equals("1"));
                        break;
                    }
                    case "tx": {
                        info.hasTeletext = value.equals("1");
                        break;
                    }
                }
            }
        }
        return info;
    }

    @Override
    public TrackInfo getTrack(final int type) {
        return super.getTrack(type);
    }

    public void releaseFallbackPlayer() {
        if (fallbackPlayer != null) {
            // The surface callback is removed together with the fallback player; callers that keep
            // the engine add it again.
            removeSurfaceCallback(this);
            // The player is stopped, reset and released in that order, then the field is cleared,
            // so a second call does nothing.
            fallbackPlayer.stop();
            fallbackPlayer.reset();
            fallbackPlayer.release();
            fallbackPlayer = null;
        }
    }

    /**
     * Copies only present values: empty strings and non-positive numbers leave the MediaInfo
     * defaults, and has3d is only ever set to true.
     */
    public MediaInfo toMediaInfo(SubChannelInfo channel) {
        MediaInfo info = new MediaInfo();

        if (!TextUtils.isEmpty(channel.caption)) {
            info.caption = channel.caption;
        }

        if (!TextUtils.isEmpty(channel.transferCode)) {
            info.videoFormat = channel.transferCode;
        }

        if (channel.videoHeight > 0) {
            info.videoWidth = channel.videoHeight;
        }

        if (channel.videoWidth > 0) {
            info.videoHeight = channel.videoWidth;
        }

        if (channel.bitDepth > 0) {
            info.videoBitrate = channel.bitDepth;
        }

        if (channel.is3d) {
            info.has3d = true;
        }

        return info;
    }
}
