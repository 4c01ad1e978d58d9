/*
 * Models one entry of a deal card, parsed from a page-item_* JSON object in the device language.
 * getValues picks the value to show, and isValid decides whether Deal.parse keeps the entry.
 */
package team.anterra.player.deals.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;

public class DealItem implements Serializable {
    public String title = null;
    public String iconUrl = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    public static DealItem parse(Context context, JSONObject node) {
        DealItem item = new DealItem();
        String language = DeviceUtils.getLanguage(context);

        // As in Deal.parse, an exception is printed and the partly read item is returned rather
        // than null.
        try {
            item.title = JsonUtils.getLocalizedString(node, "page-item_title", language, null);
            item.iconUrl = JsonUtils.getLocalizedString(node, "page-item_icon_url", language, null);
            item.value = JsonUtils.getLocalizedString(node, "page-item_value", language, null);
            item.valueRef = JsonUtils.getLocalizedString(node, "page-item_value_ref", language, null);
            item.valueQr = JsonUtils.getLocalizedString(node, "page-item_value_qr", language, null);
            // The icon and value go through resolveUrl. valueRef and valueQr are kept exactly as read.
            item.iconUrl = Config.resolveUrl(item.iconUrl);
            item.value = Config.resolveUrl(item.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public String getValues() {
        // Passes value, valueRef and valueQr, in that order, to StringUtils.firstNotEmpty.
        return StringUtils.firstNotEmpty(new String[]{value, valueRef, valueQr});
    }

    public boolean isValid() {
        // Needs a title and at least one of the three values. A title with only valueQr set is
        // valid; a title with none of them is not.
        return (!TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(valueRef) || !TextUtils.isEmpty(valueQr)));
    }
}
