/*
 * Applies device limit documents: each JSON document lists device entries with filters and rules,
 * and each entry whose filter matches this device and outranks the current value of the shared
 * LimitLiveData is published to it. Bundled limits come from a raw resource through loadLimits.
 * Remote limits are fetched by LimitWork, which calls parseLimits and schedules its next run with
 * the period it returns.
 */
package team.anterra.player.limits;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.limits.rules.DisabledPlayers;
import team.anterra.player.limits.rules.LimitFilter;
import team.anterra.player.limits.rules.LimitRules;
import team.anterra.player.limits.rules.VoiceSearchRule;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;

public class LimitParser {
	/**
	 * Returns the refresh period in seconds from block_technical, or LimitWork.periodSeconds if
	 * that key is absent or parsing fails before it is read; entries published before a
	 * JSONException stay published.
	 */
	public static long parseLimits(
		Integer version,
		String limitsRaw)
	{
		LimitLiveData liveData = LimitLiveData.getInstance();
		long period = LimitWork.periodSeconds;
		try {
			JSONObject limitsJson = new JSONObject(limitsRaw);
			JSONObject technical = limitsJson.getJSONObject("block_technical");
			if (technical.has("limit-source_period_update")) {
				period = technical.getLong("limit-source_period_update");
			}
			// A null version means the document's own limit-source_version is used; loadLimits
			// passes the device version instead.
			if (version == null) {
				version = technical.getInt("limit-source_version");
			}
			JSONArray devices = limitsJson.getJSONArray("limit-source_devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject jsonObject = (JSONObject) devices.get(i);
				if (jsonObject.has("limit-device_filters") && jsonObject.has("limit-device_rules")) {
					LimitFilter filter = LimitFilter.parse(jsonObject.getJSONObject("limit-device_filters"));
					// Because shouldReplace compares with the latest entry, a later entry in the
					// same document with the same version and equal or higher specificity replaces
					// an earlier one.
					if (filter != null && filter.matches() && liveData.shouldReplace(version, filter)) {
						JSONObject rulesJson = jsonObject.getJSONObject("limit-device_rules");
						VoiceSearchRule voiceSearch = VoiceSearchRule.parse(rulesJson);
						DisabledPlayers decoders = DisabledPlayers.parse(rulesJson);
						if (voiceSearch != null || decoders != null) {
							LimitRules rules = new LimitRules();
							rules.setVoiceSearch(voiceSearch);
							rules.setDecoders(decoders);
							liveData.publish(version, filter, rules);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return period;
	}

	public static void loadLimits(Context context) {
		if (Config.isRawLimitsDisabled()) return;
		parseLimits(DeviceUtils.getDeviceVersion(), readRawLimits(context));
	}

	public static void scheduleRemoteLimits(String url) {
		if (Config.isRemoteLimitsDisabled()) return;
		LimitWork.enqueueNow(url);
	}

	private static String readRawLimits(Context context) {
		int id = context.getResources().getIdentifier("limits", "raw", context.getPackageName());
		return id > 0 ? StringUtils.readRaw(context, id) : null;
	}

}
