/*
 * Parses one entry of a card's app-card_items array, reading each field in the device language;
 * AppCard keeps the item only if isValid passes.
 */
package team.anterra.player.applications.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;

public class AppItem implements Serializable {

    public String title = null;
    public String iconUrl = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    /**
     * Never returns null; an exception leaves only the fields read before it. Only value goes
     * through Config.resolveUrl, while iconUrl is kept as read.
     */
    public static AppItem fromJson(Context context, JSONObject jsonObject) {
        AppItem item = new AppItem();
        String language = DeviceUtils.getLanguage(context);
        try {
            item.title = JsonUtils.getLocalizedString(jsonObject, "app-item_title", language, null);
            item.iconUrl = JsonUtils.getLocalizedString(jsonObject, "app-item_icon_url", language, null);
            item.value = JsonUtils.getLocalizedString(jsonObject, "app-item_value", language, null);
            item.valueRef = JsonUtils.getLocalizedString(jsonObject, "app-item_value_ref", language, null);
            item.valueQr = JsonUtils.getLocalizedString(jsonObject, "app-item_value_qr", language, null);
            item.value = Config.resolveUrl(item.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns the first non-empty of value, valueRef and valueQr, in that order, as
     * StringUtils.firstNotEmpty picks it.
     */
    public String getValues() {
        return StringUtils.firstNotEmpty(new String[]{value, valueRef, valueQr});
    }

    /**
     * Needs a title plus at least one of the three value fields, so a title with only valueQr
     * filled is valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value)
                || !TextUtils.isEmpty(valueRef)
                || !TextUtils.isEmpty(valueQr));
    }
}
