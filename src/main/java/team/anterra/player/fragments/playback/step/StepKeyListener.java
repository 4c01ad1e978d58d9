package team.anterra.player.fragments.playback.step;

import android.view.KeyEvent;

/**
 * A guided step of the player that takes keys before its screen does.
 */
public interface StepKeyListener {
    /**
     * True when the step used the key, so the screen skips it.
     */
    boolean handleKey(KeyEvent event);
}
