/*
 * Mutable holder for one player's settings and status: context, source, play, pause and auto-start
 * flags, the PlayerEngine listener, aspect view and mode, video size and crop edges. All fields
 * are public and read or written directly, and copyFrom transfers another instance's values.
 */
package app.player;

import android.content.Context;

import team.anterra.virtualmediaplayer.aspect.AspectMode;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

public class PlayerState {
    public Context context;
    public String source;
    public boolean playing = false;
    public boolean autoStart = true;
    public boolean paused = false;
    public PlayerEngine listener = null;
    public VirtualAspectView aspectView = null;
    public AspectMode aspectMode = AspectMode.MODE_NONE;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int cropLeft = 0;
    public int cropTop = 0;
    public int cropRight = 0;
    public int cropBottom = 0;

    public PlayerState() {
        context = null;
        source = null;
    }

    /**
     * Copies every field, and a null argument leaves this state unchanged. Object fields share
     * references, so both states then point at the same context, listener and aspect view.
     */
    public void copyFrom(PlayerState aspectPlayerState) {
        if (aspectPlayerState != null) {
            context = aspectPlayerState.context;
            source = aspectPlayerState.source;
            playing = aspectPlayerState.playing;
            autoStart = aspectPlayerState.autoStart;
            paused = aspectPlayerState.paused;
            listener = aspectPlayerState.listener;
            aspectView = aspectPlayerState.aspectView;
            aspectMode = aspectPlayerState.aspectMode;
            videoWidth = aspectPlayerState.videoWidth;
            videoHeight = aspectPlayerState.videoHeight;
            cropLeft = aspectPlayerState.cropLeft;
            cropTop = aspectPlayerState.cropTop;
            cropRight = aspectPlayerState.cropRight;
            cropBottom = aspectPlayerState.cropBottom;
        }
    }
}
