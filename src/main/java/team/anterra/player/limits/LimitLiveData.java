package team.anterra.player.limits;

import androidx.lifecycle.MutableLiveData;

import team.anterra.player.limits.rules.LimitEntry;
import team.anterra.player.limits.rules.LimitFilter;
import team.anterra.player.limits.rules.LimitRules;
import team.anterra.player.util.UrlUtils;

/**
 * Single shared holder of the limits entry that currently applies to this device.
 */
public class LimitLiveData extends MutableLiveData<LimitEntry> {

	private static LimitLiveData instance;

	/**
	 * Lazy creation is not synchronized; callers on different threads could create separate
	 * instances.
	 */
	public static LimitLiveData getInstance()
	{
		if (instance == null)
			instance = new LimitLiveData();
		return instance;
	}

	/**
	 * The value last set or posted: off the main thread getValue() keeps the old value until the
	 * posted one arrives, so the entries of one document are compared with this one.
	 */
	private LimitEntry latest;

	@Override
	public void setValue(LimitEntry value) {
		latest = value;
		super.setValue(value);
	}

	@Override
	public void postValue(LimitEntry value) {
		latest = value;
		super.postValue(value);
	}

	public void publish(int version, LimitFilter filter, LimitRules rules) {
		LimitEntry entry = new LimitEntry(version, filter, rules);
		// setValue is only allowed on the main thread; elsewhere postValue defers the update to
		// it.
		if (UrlUtils.isMainThread())
			setValue(entry);
		else
			postValue(entry);
	}

	/**
	 * A newer version always wins; at the same version a filter that is at least as specific
	 * replaces the current one, so later equal entries override earlier ones.
	 */
	public boolean shouldReplace(int version, LimitFilter filter) {
		LimitEntry current = latest;
		if (current == null)
			return true;
		// With no current filter, nothing replaces the entry.
		if (current == null || current.filter == null)
			return false;
		if (version > current.version)
			return true;
		if (version == current.version && filter.specificity() >= current.filter.specificity())
			return true;
		return false;
	}

}
