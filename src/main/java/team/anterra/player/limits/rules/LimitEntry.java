/*
 * Bundles published rules with the version and filter that LimitLiveData.shouldReplace compares
 * new entries against.
 */
package team.anterra.player.limits.rules;

public class LimitEntry {

	public int version;
	public LimitFilter filter;
	public LimitRules rules;

	public LimitEntry(int version, LimitFilter filter, LimitRules rules) {
		this.version = version;
		this.filter = filter;
		this.rules = rules;
	}

}
