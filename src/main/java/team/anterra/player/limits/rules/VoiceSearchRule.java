/*
 * Marks voice search as disabled for matched devices.
 */
package team.anterra.player.limits.rules;

import org.json.JSONObject;

public class VoiceSearchRule {

	public boolean disabled;

	public VoiceSearchRule(boolean disabled) { this.disabled = disabled; }

	/**
	 * Returns a rule only when the flag is present and true; a false, missing or malformed value
	 * gives null, so it disables nothing.
	 */
	public static VoiceSearchRule parse(JSONObject rulesJson) {
		try {
			if (rulesJson.has("limit-rule_voicesearch_disable") && rulesJson.getBoolean("limit-rule_voicesearch_disable")) {
				return new VoiceSearchRule(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
