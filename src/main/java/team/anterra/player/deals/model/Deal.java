/*
 * Models one deal card and builds it from a JSON object of the deals feed. parse reads each
 * page-card_* text in the device language and resolves the favicon, icon and banner through
 * Config.resolveUrl. It then collects the valid DealItem entries of page-card_items. DealSource
 * keeps a card only when hasTitle is true.
 */
package team.anterra.player.deals.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.data.JsonUtils;

public class Deal implements Serializable {
    public String title = null;
    public String description = null;
    public String contentDescription = null;
    public String faviconUrl = null;
    public String iconUrl = null;
    public String bannerUrl = null;
    public String badgeText = null;
    /**
     * Stays null when page-card_items is absent or empty. Otherwise it holds only the items that
     * pass DealItem.isValid, so it can be an empty list.
     */
    public ArrayList<DealItem> items;

    public static Deal parse(Context context, JSONObject node) {
        Deal item = new Deal();
        String language = DeviceUtils.getLanguage(context);

        // Any exception is printed and the partly filled card is still returned, so parse never
        // returns null. Fields and items read before the failure keep their values.
        try {
            item.title = JsonUtils.getLocalizedString(node, "page-card_title", language, null);
            item.description = JsonUtils.getLocalizedString(node, "page-card_title_description", language, null);
            item.contentDescription = JsonUtils.getLocalizedString(node, "page-card_content_description", language, null);
            item.faviconUrl = JsonUtils.getLocalizedString(node, "page-card_favicon_url", language, null);
            item.iconUrl = JsonUtils.getLocalizedString(node, "page-card_icon_url", language, null);
            item.bannerUrl = JsonUtils.getLocalizedString(node, "page-card_banner_url", language, null);
            item.badgeText = JsonUtils.getLocalizedString(node, "page-card_badge", language, null);
            item.faviconUrl = Config.resolveUrl(item.faviconUrl);
            item.iconUrl = Config.resolveUrl(item.iconUrl);
            item.bannerUrl = Config.resolveUrl(item.bannerUrl);

            if (node.has("page-card_items")) {
                final JSONArray items = node.getJSONArray("page-card_items");
                if (items != null && items.length() > 0) {
                    item.items = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        final DealItem dealItem = DealItem.parse(context, items.getJSONObject(i));
                        if (dealItem != null && dealItem.isValid())
                            item.items.add(dealItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }
}
