/*
 * Keeps the last two enable, disable or unknown states and decides whether a feature may run,
 * combining that transition with the skip counter held by FeatureState.
 */
package team.anterra.player.channel;

import team.anterra.player.works.feature.FeatureState;

public class StateTracker {
    public Status previous;
    public Status current;
    public boolean changed;

    public StateTracker(Status previous, Status current) {
        this.previous = previous;
        this.current = current;
    }

    public void setState(Status state) {
        // changed is computed from the pair before the shift, so it describes the states that held
        // until this call.
        updateChanged(this.current, this.previous);

        Status tmp = this.current;
        this.current = state;
        this.previous = tmp;
    }

    public void updateChanged(Status current, Status previous) {
        changed = current == Status.unknow && previous == Status.unknow
        ;
    }

    /**
     * Allowed when the skip count has reached counter and the state moved from disable to enable,
     * or from unknow to enable while changed is false. Every call made while current is enable
     * resets the skip count, whatever the result.
     */
    public boolean isAllowed(int counter) {
        boolean isAllowed = FeatureState.getSkipCount() >= counter
                && (
                current == Status.enable && previous == Status.disable
                        || current == Status.enable && previous == Status.unknow && changed == false
        );

        if (current.equals(Status.enable))
            FeatureState.resetSkipCount();

        return isAllowed;
    }

    public enum Status {
        unknow,
        enable,
        disable
    }
}
