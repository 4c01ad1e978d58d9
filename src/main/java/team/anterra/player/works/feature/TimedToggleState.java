/*
 * Holds a seconds value paired with an on/off flag as a shared LiveData that can be updated from
 * any thread, and formats that pair as display text.
 */
package team.anterra.player.works.feature;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Pair;

import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class TimedToggleState extends MutableLiveData<Pair<Integer, Boolean>> {

    private static TimedToggleState instance;

    public static synchronized TimedToggleState getInstance() {
        if (instance == null) {
            instance = new TimedToggleState();
        }
        return instance;
    }

    /**
     * Publishes a new pair on every call, even if it equals the current one. It uses setValue on
     * the main thread and postValue elsewhere.
     */
    public void update(int seconds, boolean on) {
        Pair<Integer, Boolean> value = Pair.create(seconds, on);
        if (UrlUtils.isMainThread())
            instance.setValue(value);
        else
            instance.postValue(value);
    }

    /**
     * Formats the pair as the on or off string followed by the seconds and unit in brackets, for
     * example (30, true) gives on, " (30 ", the sec string and ")". A null state gives the
     * not_define string.
     */
    public static String describe(Context context, Pair<Integer, Boolean> state) {
        if (state != null) {
            return StringUtils.concat(context.getString(state.second ? R.string.on : R.string.off), " (",
                    String.valueOf(state.first), " ", context.getString(R.string.sec), ")");
        }
        return context.getString(R.string.not_define);
    }
}
