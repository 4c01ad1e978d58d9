/*
 * Plays a source through the platform MediaPlayer and serves as that player's listener for
 * preparation, info, errors, video size, buffering and completion, and also as the SurfaceHolder
 * callback. play either resumes a paused player or releases the old one and builds a new
 * MediaPlayer, attaches the surface and request headers, and prepares it asynchronously.
 * onPrepared then applies the remembered track index and starts playback. Player and surface
 * events are passed on to the PlayerEngine listener from BasePlayer, and surfaceCreated calls play
 * when isReady returns true. Track changes go either through a reflective player parameter, when a
 * preference flag is set, or through a full rebuild that lets onPrepared select the track.
 */
package app.player.impl;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;

import app.player.AspectStrings;
import app.player.BasePlayer;
import app.player.MediaInfo;
import app.player.PlayerEngine;
import app.player.PlayerType;
import app.player.TrackInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

public class MediaPlayerEngine extends BasePlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener
{
    /**
     * The current player; it is null before the first play and after release.
     */
    MediaPlayer mp = null;
    /**
     * Index to select once the player is prepared. setSource resets it to -1, meaning none,
     * selectTrack sets it, and getTrack reports it.
     */
    int selectedTrack;


    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (null != listener) {
            listener.setBufferedPercent(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        log("onCompletion");
        if (null != listener) {
            listener.reset();
        }
    }

    /**
     * Builds text such as "(MediaPlayer) Unspecified error (1) / IO Error (-1004)" from the two
     * codes, shows it through setHeader and logs it. Returning false tells MediaPlayer the error
     * was not handled, so it goes on to call onCompletion, and the listener is reset as well.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorType, int errorExtra) {
        // Without a listener the error is neither shown nor logged.
        if (listener != null) {

            StringBuilder builder = new StringBuilder();
            builder.append("(MediaPlayer) ");

            String type = "";

            switch (errorType) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    type = "Unspecified error";
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    type = "Media server died";
                    break;
                default:
                    type = "Unknow";
            }

            builder.append(type);
            builder.append(" (");
            builder.append(errorType);
            builder.append(") / ");

            String extra = "";

            switch (errorExtra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    extra = "IO Error";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extra = "Error mailformed";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extra = "Unsupported";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extra = "Timed Out";
                    break;
                default:
                    extra = "Internal player error";
            }

            builder.append(extra);
            builder.append(" (");
            builder.append(errorExtra);
            builder.append(")");

            listener.setHeader(builder.toString(), null);
            log("(E)onError " + builder.toString());
        }
        return false;
    }

    /**
     * Rendering start and buffering end call listener.release. Bad interleaving and buffering
     * start call start and then pause. A metadata update calls pause. Any other code is only
     * logged.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        log("(E)onInfo what: " + what + " extra:" + extra);
        if (listener != null) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    listener.release();
                    break;
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    listener.start();
                    listener.pause();
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    listener.pause();
                    break;
            }
        }
        return false;
    }

    /**
     * Runs once prepareAsync finishes. A stored index above -1 is selected before start, so
     * playback begins on that track. A failing selectTrack is printed, and playback still starts.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.release();
        }
        log("(E)onPrepared");

        try {
            if (selectedTrack > -1) {
                mp.selectTrack(selectedTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.start();
        onStarted();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        setVideoSize(height, width);

        if (listener != null) {
            listener.setVideoSize(width, height);
        }
    }

    @Override
    public boolean isPlaying() {
        return mp != null && mp.isPlaying();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        log("(E)surfaceChanged format:" + format + " width:" + width + " height:" + height);
        if (listener != null) {
            listener.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    /**
     * When isReady is true, play runs before the listener gets the holder, so the player is set up
     * or resumed first.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        log("(E)surfaceCreated");
        if (isReady()) {
            play();
        }
        if (listener != null) {
            listener.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        log("(E)surfaceDestroyed");
        if (listener != null) {
            listener.clearDisplay(surfaceHolder);
        }
    }

    public MediaPlayerEngine(Context context, PlayerEngine listener) {
        super(context, listener);
    }

    @Override
    public void play() {
        super.play();


        // A paused player that still exists resumes without a new prepare. In every other case a
        // fresh player is built below.
        if (paused) {
            if (mp != null) {
                mp.start();
                return;
            }
        }

        try {
            // The old instance is dropped before a new player is created, so only one
            // MediaPlayer exists at a time. release also drops the surface callback, which the
            // new player needs again to restart and rebind its display when the surface comes back.
            release();
            addSurfaceCallback(this);

            mp = new MediaPlayer();
            mp.setOnPreparedListener(this);
            mp.setOnInfoListener(this);
            mp.setOnErrorListener(this);
            mp.setOnCompletionListener(this);
            mp.setOnVideoSizeChangedListener(this);
            mp.setOnBufferingUpdateListener(this);
            mp.setDisplay(getSurfaceHolder());
            // When getMetadata returns a map, the user-agent pair, if any, is put into that map
            // and sent with the URI. Without a map the URI is set alone and no user-agent header
            // is sent.
            HashMap<String, String> headers = getMetadata();

            if (headers != null) {
                Pair<String, String> extra = getUserAgentHeader();

                if (extra != null) {
                    headers.put(extra.first, extra.second);
                }

                mp.setDataSource(context, Uri.parse(source), headers);
            } else {
                mp.setDataSource(context, Uri.parse(source));
            }


                // Preparation runs asynchronously; onPrepared starts playback, and a setup
                // exception reaches the listener as an error.
                mp.prepareAsync();

        } catch (Exception e) {
            // A failure while creating the player, setting the source or starting preparation is
            // printed and shown through setHeader.
            e.printStackTrace();
            if (listener != null) listener.setHeader("(MediaPlayer) " + e.getMessage(), null);
        }
    }

    @Override
    public void release() {
        super.release();
        // The surface callback added in setAspectView is removed here, so surfaceCreated no longer
        // restarts playback after release.
        removeSurfaceCallback(this);
        // The player is stopped, reset and released in that order and the field is cleared.
        // isPlaying then reports false and the next play builds a new player, while a second
        // release leaves the player alone.
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    /**
     * Unlike release, this keeps the instance. A stopped MediaPlayer needs a new prepare before it
     * can start again.
     */
    @Override
    public void stop() {
        super.stop();
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * Clearing the index keeps onPrepared from applying a track number that belonged to the
     * previous stream.
     */
    @Override
    public void setSource(String url) {
        super.setSource(url);
        this.selectedTrack = -1;
    }

    /**
     * Returns the remembered index whatever type is asked for; it is -1 after setSource until a
     * track is chosen.
     */
    @Override
    public TrackInfo getTrack(int trackType) {
        return new TrackInfo(0, selectedTrack, trackType);
    }

    /**
     * The index is stored first, so a rebuilt player selects it in onPrepared. With the preference
     * on and a live player, the parameter call switches the track without a rebuild. With the
     * preference on and no player, only the stored index changes.
     */
    @Override
    public void selectTrack(TrackInfo track) {
        log("(P)selectTrack: " + track.trackIndex);
        selectedTrack = track.trackIndex;
        if (isAmlEnabled(context)) {
            if (mp != null) {
                // switch the audio track through the player's setParameter extension
                setMediaPlayerParameter(2004, "aid:" + track.trackIndex);
            }
        } else {
            // a paused player would only resume, so the rebuild that applies the track is forced
            paused = false;
            play();
        }
    }



    /**
     * Reads the flag from the default shared preferences and gives false when it is unset.
     * selectTrack reads it on every call, so a changed setting applies at once.
     */
    public static boolean isAmlEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mediaplayer_use_aml", false);
    }

    /**
     * Scales to the 0..1 range MediaPlayer expects and sets both channels alike; for example, 5 of
     * 10 gives 0.5. Because this is a float division, a maxVolume of 0 gives Infinity or NaN
     * instead of an exception.
     */
    @Override
    public void setVolume(float volume, int maxVolume) {
        if (mp != null) {
            float v = volume/maxVolume;
            mp.setVolume(v, v);
        }
    }



    /**
     * Each track's array position becomes its trackIndex, and selectTrack and onPrepared pass that
     * same index back to MediaPlayer.selectTrack. Empty format text or language leaves the
     * MediaInfo field at its default. An exception ends the loop and returns the tracks gathered
     * so far, and no player gives an empty list.
     */
    @Override
    public ArrayList<TrackInfo> getTracks() {

        ArrayList<TrackInfo> list = new ArrayList<>();
        if (mp != null) {
            try {

                MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
                if (tracks != null) {
                    for (int i = 0; i<tracks.length; i++) {
                        MediaPlayer.TrackInfo track = tracks[i];

                        String caption = null;
                        // TrackInfo.getFormat exists only from API level 19, so older devices list
                        // tracks without a caption.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            final MediaFormat format = track.getFormat();
                            if (format != null) {
                                caption = format.toString();
                            }
                        }
                        MediaInfo info =new MediaInfo();
                        if (!TextUtils.isEmpty(caption)) {
                            info.caption = caption;
                        }
                        if (!TextUtils.isEmpty(track.getLanguage())) {
                            info.language = track.getLanguage();
                        }

                        list.add(new TrackInfo(0, i, track.getTrackType(), null, info));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Looks up a public setParameter(int, String) on the player's runtime class and invokes it,
     * returning its boolean result. A missing method, a null player or a failing call is printed
     * and yields false.
     */
    public boolean setMediaPlayerParameter(int key, String value) {
        boolean result = false;
        try {

            Method method = mp.getClass().getMethod("setParameter", int.class, String.class);

            // key is autoboxed to Integer here, and invoke unboxes it for the int parameter.
            Object[] objects = new Object[2];
            objects[0] = key;
            objects[1] = value;

            result = (boolean)method.invoke(mp, objects);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only the player name and a fixed mode label are filled in; stream details keep their
     * MediaInfo defaults.
     */
    @Override
    public MediaInfo getMediaInfo() {

        MediaInfo info = new MediaInfo();
        info.playerTypeName = getLogTag();
        info.playbackMode = context.getString(AspectStrings.player_virtual_android);
        return info;
    }

    @Override
    public String getLogTag() {
        return context.getString(AspectStrings.player_virtual_standart);
    }

    @Override
    public boolean isSupported(PlayerType type) {
        return type == PlayerType.MEDIAPLAYER;
    }

    /**
     * Surface events reach this object only once a view is attached here. play registers the
     * callback again after its own release.
     */
    @Override
    public void setAspectView(VirtualAspectView view) {
        super.setAspectView(view);
        addSurfaceCallback(this);
    }
}
