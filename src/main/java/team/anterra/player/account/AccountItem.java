/*
 * Builds one account entry (an icon, a title and a value) from a JSON object in the device
 * language, and decides whether it is worth keeping. parse fills the fields, isValid needs a title
 * plus at least one of the three value fields, and getValue picks the value to show.
 */
package team.anterra.player.account;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;

public class AccountItem {
	public String iconUrl = null;
	public String title = null;
	public String value = null;
	public String valueRef = null;
	public String valueQr = null;

	/**
	 * Returns the first non-empty one of the three value fields.
	 */
	public String getValue() {
		return StringUtils.firstNotEmpty(new String[]{value, valueRef, valueQr});
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(valueRef) || !TextUtils.isEmpty(valueQr));
	}

	public static AccountItem parse(Context context, JSONObject object) {
		AccountItem item = new AccountItem();

		String lang = DeviceUtils.getLanguage(context);

		try {
			item.iconUrl = JsonUtils.getString(object, "account-item_icon_url", null);
			// The raw icon address from the JSON is passed through Config.resolveUrl before it is
			// stored.
			item.iconUrl = Config.resolveUrl(item.iconUrl);
			item.title = JsonUtils.getLocalizedString(object, "account-item_title", lang, null);
			item.value = JsonUtils.getLocalizedString(object, "account-item_value", lang, null);
			item.valueRef = JsonUtils.getLocalizedString(object, "account-item_value_ref", lang, null);
			item.valueQr = JsonUtils.getLocalizedString(object, "account-item_value_qr", lang, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return item;
	}
}
