/*
 * Parses one contact entry of the branding document; ContactSource keeps it only if isValid
 * passes.
 */
package team.anterra.player.branding;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;

public class ContactItem {

    public String iconUrl = null;
    public String title = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    /**
     * iconUrl is read without localization and is the only field passed through Config.resolveUrl;
     * value stays as read. Never returns null, even after an exception.
     */
    public static ContactItem fromJson(Context context, JSONObject jsonObject) {
        ContactItem item = new ContactItem();
        String language = DeviceUtils.getLanguage(context);
        try {
            item.iconUrl = JsonUtils.getString(jsonObject, "contact-item_icon_url", null);
            item.iconUrl = Config.resolveUrl(item.iconUrl);
            item.title = JsonUtils.getLocalizedString(jsonObject, "contact-item_title", language, null);
            item.value = JsonUtils.getLocalizedString(jsonObject, "contact-item_value", language, null);
            item.valueRef = JsonUtils.getLocalizedString(jsonObject, "contact-item_value_ref", language, null);
            item.valueQr = JsonUtils.getLocalizedString(jsonObject, "contact-item_value_qr", language, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Picks the first non-empty of value, valueRef and valueQr in that order, so valueRef shows
     * only when value is empty.
     */
    public String getValues() {
        return StringUtils.firstNotEmpty(new String[]{value, valueRef, valueQr});
    }

    /**
     * Requires a title and at least one non-empty value field; a title alone is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value)
                || !TextUtils.isEmpty(valueRef)
                || !TextUtils.isEmpty(valueQr));
    }

}
