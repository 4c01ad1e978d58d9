/*
 * Parses the whole JSON document of one deal source into its display fields and its card list. The
 * document must hold block_technical and block_main objects. The name, favicon, icon and banner
 * come from block_main in the device language, with the three URLs passed through
 * Config.resolveUrl. Each entry of page-source_cards becomes a Deal, kept only if it has a title.
 * count and source are not set here; DealsCache.putDeal fills them in.
 */
package team.anterra.player.deals.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.sources.DbSource;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class DealSource {
    public int count;
    public String name;
    public String iconUrl;
    public String faviconUrl;
    public String bannerUrl;
    public ArrayList<Deal> cards;
    public DbSource source;

    public static DealSource parse(Context context, String content, String title, String url) {
        DealSource dealSource = new DealSource();
        // Any exception, such as malformed JSON or a missing block, shows an error toast with the
        // given title and url and returns null instead of a partial object.
        try {
            String language = DeviceUtils.getLanguage(context);
            JSONObject data = new JSONObject(content);
            JSONObject block_technical = data.getJSONObject("block_technical");
            JSONObject block_main = data.getJSONObject("block_main");

            String version = JsonUtils.getLocalizedString(block_technical, "page-source_version", language, null);
            String date = JsonUtils.getLocalizedString(block_technical, "page-source_date", language, null);
            Long period = JsonUtils.getLong(block_technical, "page-source_period_update", 0L);

            dealSource.name = JsonUtils.getLocalizedString(block_main, "page-source_title", language, null);
            String title_description = JsonUtils.getLocalizedString(block_main, "page-source_title_description", language, null);
            String content_description = JsonUtils.getLocalizedString(block_main, "page-source_content_description", language, null);
            dealSource.faviconUrl = JsonUtils.getLocalizedString(block_main, "page-source_favicon_url", language, null);
            dealSource.iconUrl = JsonUtils.getLocalizedString(block_main, "page-source_icon_url", language, null);
            dealSource.bannerUrl = JsonUtils.getLocalizedString(block_main, "page-source_banner_url", language, null);
            String badge = JsonUtils.getLocalizedString(block_main, "page-source_badge", language, null);
            dealSource.faviconUrl = Config.resolveUrl(dealSource.faviconUrl);
            dealSource.iconUrl = Config.resolveUrl(dealSource.iconUrl);
            dealSource.bannerUrl = Config.resolveUrl(dealSource.bannerUrl);

            // The list is created whenever the key exists, so an empty array still makes hasCards
            // true; with no key, cards stays null.
            if (block_main.has("page-source_cards")) {
                dealSource.cards = new ArrayList<>();
                final JSONArray cards = block_main.getJSONArray("page-source_cards");
                if (cards != null && cards.length() > 0) {
                    for (int i = 0; i < cards.length(); i++) {
                        final Deal card = Deal.parse(context, cards.getJSONObject(i));
                        if (card != null && card.hasTitle())
                            dealSource.cards.add(card);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(context, ToastHelper.format(context.getString(R.string.toast_deal_error_processing), title, url));
            return null;
        }
        return dealSource;
    }

    public boolean hasCards() {
        // Also true for an empty list, so it only tells whether page-source_cards was present.
        return cards != null;
    }
}
