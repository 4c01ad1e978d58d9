/*
 * Holds one feature's on/off/unknown status as a single shared LiveData value of StateTracker.
 * applyDeviceState picks the status from network connectivity and the configured default, and
 * setState applies it. setState republishes the tracker only when the status changes, and it
 * counts every disable request in a static counter. Publishing uses setValue on the main thread
 * and postValue from any other thread. When the last active observer leaves, onInactive resets
 * both the status and the counter.
 */
package team.anterra.player.works.feature;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import team.anterra.player.Config;
import team.anterra.player.channel.StateTracker;
import team.anterra.player.channel.StateTracker.Status;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class FeatureState extends MutableLiveData<StateTracker> {

    private static FeatureState instance;

    private static int skipCount = 0;

    /**
     * Creates the shared instance lazily on the first call; every static helper below reads and
     * writes through it.
     */
    public static FeatureState getInstance() {
        if (instance == null) {
            instance = new FeatureState();
        }
        return instance;
    }

    /**
     * Starts with an unknown status as its value, so getValue() is non-null on any thread.
     */
    private FeatureState() {
        super(new StateTracker(Status.unknow, Status.unknow));
    }

    /**
     * The status applied when connected: unknow if Config says the status is unknown by default,
     * otherwise enable.
     */
    public static Status defaultState() {
        return Config.isStatusUnknownByDefault() ? Status.unknow : Status.enable;
    }

    /**
     * Maps the current status to a string resource: unknow and any unlisted value give nodata,
     * enable gives on, disable gives off.
     */
    public static String getStatusText(Context context) {
        StateTracker state = getInstance().getValue();
        int textId;
        switch (state.current) {
            default:
            case unknow: {
                textId = R.string.nodata;
                break;
            }
            case enable: {
                textId = R.string.on;
                break;
            }
            case disable: {
                textId = R.string.off;
                break;
            }
        }
        return context.getString(textId);
    }

    public static void applyDeviceState(Context context) {
        // Without a network connection the feature is disabled; otherwise it gets the configured
        // default.
        getInstance().setState(DeviceUtils.isConnected(context) ? defaultState() : Status.disable);
    }

    /**
     * True only for enable, so unknow and disable both read as false.
     */
    public static boolean isEnabled() {
        return getInstance().getValue().current == Status.enable;
    }

    /**
     * Publishes a new unknown tracker instead of changing the current one, then clears the disable
     * counter.
     */
    public void reset() {
        publish(new StateTracker(Status.unknow, Status.unknow));
        skipCount = 0;
    }

    /**
     * Changes the existing tracker in place and republishes that same object only when the status
     * differs, so repeating the same status sends observers no event. The disable counter below
     * still counts repeats.
     */
    public void setState(Status newStatus) {
        StateTracker state = instance.getValue();
        if (state == null || state.current == null || !state.current.equals(newStatus)) {
            state.setState(newStatus);
            publish(state);
        }
        // counts disable requests, wrapping around instead of overflowing
        if (newStatus.equals(Status.disable)) {
            if (skipCount < Integer.MAX_VALUE) {
                skipCount++;
            } else {
                skipCount = 0;
            }
        }
    }

    /**
     * setValue delivers at once and is only allowed on the main thread. postValue queues delivery
     * to the main thread, and several posts made before delivery collapse to the last one.
     */
    private void publish(StateTracker value) {
        if (UrlUtils.isMainThread())
            instance.setValue(value);
        else
            instance.postValue(value);
    }

    public static int getSkipCount() {
        return skipCount;
    }

    public static void resetSkipCount() {
        skipCount = 0;
    }

    /**
     * LiveData calls this once no active observer remains. After reset, a later observer sees
     * unknown until setState or applyDeviceState runs again.
     */
    @Override
    protected void onInactive() {
        super.onInactive();
        reset();
    }
}
