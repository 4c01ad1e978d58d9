/*
 * Describes which devices a limits entry targets. parse builds it from the limit-filter_* keys,
 * matches checks each criterion that is set against the running device's build values and TV
 * status, and specificity scores the set criteria so that LimitLiveData can prefer the narrowest
 * matching entry.
 */
package team.anterra.player.limits.rules;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.ApplicationBase;
import team.anterra.player.util.DeviceUtils;

public class LimitFilter {

	public String firmware;
	public String manufacturer;
	public String model;
	public Integer sdk;
	public Boolean androidTv;

	public LimitFilter(String firmware, String manufacturer, String model, Integer sdk, Boolean androidTv) {
		this.firmware = firmware;
		this.manufacturer = manufacturer;
		this.model = model;
		this.sdk = sdk;
		this.androidTv = androidTv;
	}

	public static LimitFilter parse(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				String firmware = jsonObject.has("limit-filter_firmware") ? jsonObject.getString("limit-filter_firmware") : null;
				String manufactured = jsonObject.has("limit-filter_manufactured") ? jsonObject.getString("limit-filter_manufactured") : null;
				String model = jsonObject.has("limit-filter_model") ? jsonObject.getString("limit-filter_model") : null;
				// An absent sdk becomes 0, which every check here treats as unset.
				Integer sdk = jsonObject.has("limit-filter_sdk") ? jsonObject.getInt("limit-filter_sdk") : 0;
				Boolean androidTv = jsonObject.has("limit-filter_androidtv") ? jsonObject.getBoolean("limit-filter_androidtv") : null;
				// A filter with no criterion is returned as null, so an entry with empty filters
				// never applies.
				if (!TextUtils.isEmpty(firmware) || !TextUtils.isEmpty(manufactured) || !TextUtils.isEmpty(model) || sdk > 0 || androidTv != null) {
					return new LimitFilter(firmware, manufactured, model, sdk, androidTv);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static Boolean isAndroidTv() { return DeviceUtils.isAndroidTv(ApplicationBase.getContext()); }

	/**
	 * All set criteria must hold, each compared exactly with String.equals; unset ones are
	 * skipped, so a filter with only a manufacturer matches every model from that manufacturer.
	 */
	public boolean matches()
	{
		if (!TextUtils.isEmpty(firmware) && !firmware.equals(Build.DISPLAY)) return false;
		if (!TextUtils.isEmpty(manufacturer) && !manufacturer.equals(Build.MANUFACTURER)) return false;
		if (!TextUtils.isEmpty(model) && !model.equals(Build.MODEL)) return false;
		if (sdk > 0 && sdk != android.os.Build.VERSION.SDK_INT) return false;
		return androidTv == null || androidTv == isAndroidTv();
	}

	public int specificity() {
		int specificity = 0;
		// Each weight exceeds the sum of all lower ones, so firmware (10000) outranks
		// manufacturer, model, sdk and TV together (1111), and manufacturer plus model (1100)
		// outranks model, sdk and TV (111).
		if (!TextUtils.isEmpty(firmware)) specificity += 10_000;
		if (!TextUtils.isEmpty(manufacturer)) specificity += 1_000;
		if (!TextUtils.isEmpty(model)) specificity += 100;
		if (sdk > 0) specificity += 10;
		if (androidTv != null) specificity += 1;
		return specificity;
	}

}
