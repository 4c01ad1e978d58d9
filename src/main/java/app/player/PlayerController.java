/*
 * Owns one BasePlayer at a time and builds the concrete class that matches a PlayerType.
 * switchPlayer and restartPlayer snapshot the current player into a plain PlayerState, release it,
 * build a new one and copy the snapshot, engine and aspect view back in. A switch whose target the
 * current player supports only calls onTypeSet and keeps the instance.
 */
package app.player;

import android.content.Context;

import app.player.impl.ExoPlayerImpl;
import app.player.impl.MediaPlayerEngine;
import app.player.impl.NorbeNoEngine;

public class PlayerController {

    private Context context;
    private BasePlayer player;
    private PlayerType playerType;
    /**
     * Passed to each NorbeNoEngine and to setLogEnabled on every player built.
     */
    private boolean enabled;

    public PlayerController(Context context, PlayerType playerType, PlayerEngine playerEngine, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        createPlayer(playerType, playerEngine);
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public BasePlayer switchPlayer(PlayerType newType) {
        // Switching to the current type returns the same player untouched.
        if (playerType != newType) {
            if (player.isSupported(newType)) {
                player.onTypeSet(newType);
            } else {
                PlayerState state = new PlayerState();
                if (player != null) {
                    state.copyFrom(player);
                    player.release();
                }

                // playerType still holds the old type here, so the surface is reset when the
                // player being replaced is an engine type; createPlayer sets the new type next.
                if (isEngine()) {
                    player.resetSurface();
                }
                player = null;
                createPlayer(newType, state.listener);

                player.copyFrom(state);

                player.setListener(state.listener);
                // setAspectView also sets the surface pixel format, and it needs a non-null view.
                player.setAspectView(state.aspectView);
            }
            playerType = newType;
        }
        return player;
    }

    public void createPlayer(PlayerType newType, PlayerEngine engine) {
        playerType = newType;
        // Any existing player is released before a new one replaces it.
        if (player != null) {
            player.release();
        }
        // the int argument selects the native engine backend
        switch (playerType) {
            case MEDIAPLAYER : {
                player = new MediaPlayerEngine(context, engine);
                break;
            }case EXOPLAYER : {
                player = new ExoPlayerImpl(context, engine);
                break;
            }case ENGINE_OPENMAX : {
                player = new NorbeNoEngine(context, 1, engine, enabled);
                break;
            }case ENGINE_FFMPEG : {
                player = new NorbeNoEngine(context, 2, engine, enabled);
                break;
            }case ENGINE_MEDIACODEC : {
                player = new NorbeNoEngine(context, 4, engine, enabled);
                break;
            }case ENGINE_AMCODEC : {
                player = new NorbeNoEngine(context, 6, engine, enabled);
                break;
            }case ENGINE_MEDIAPLAYERPLUS : {
                player = new NorbeNoEngine(context, 7, engine, enabled);
                break;
            }
        }

        player.setLogEnabled(enabled);
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public boolean isEngine() {
        // Depends on enum declaration order: every PlayerType declared at or after ENGINE_OPENMAX
        // counts as an engine, so reordering the enum changes this result.
        return playerType.ordinal() >= PlayerType.ENGINE_OPENMAX.ordinal();
    }


    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public BasePlayer restartPlayer() {
        PlayerState playerState = new PlayerState();
        if (player != null) {
            playerState.copyFrom(player);
            player.release();
        }
        if (isEngine()) {
            player.resetSurface();
        }
        player = null;

        // Rebuilds the same type, so a restart gives a fresh instance carrying the snapshot state.
        createPlayer(playerType, playerState.listener);
        player.copyFrom(playerState);

        player.setListener(playerState.listener);
        player.setAspectView(playerState.aspectView);
        return player;
    }
}
