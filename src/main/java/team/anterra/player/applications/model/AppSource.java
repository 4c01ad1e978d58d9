/*
 * Turns one downloaded source document into a titled group of AppCard objects and hands the
 * installable ones to the UI as RecommendedAppItem entries. fromJson parses the JSON text,
 * getCardEntries wraps the kept cards, and hasCards reports whether the document had a card list
 * at all; sourceId, index and cached are stored exactly as given.
 */
package team.anterra.player.applications.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.cards.RecommendedAppItem;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * sourceId is the id given to fromJson, the key AppListLiveData merges sources by; the
 * app-source_period_update value is read and then left unused.
 */
public class AppSource {

    public String title;
    public String faviconUrl;
    public String iconUrl;
    public ArrayList<AppCard> cards;

    public Long sourceId;
    public boolean cached;
    public int index;

    public AppSource(Long sourceId, int index, boolean cached) {
        this.sourceId = sourceId;
        this.cached = cached;
        this.index = index;
    }

    /**
     * source is the JSON text parsed here; jsonUrl and jsonContent are used only in the error
     * toast. block_technical and block_main are both required, so a document lacking either fails
     * at once and returns with only the constructor fields set.
     */
    public static AppSource fromJson(Context context, long sourceId,
                                     int index, boolean cached,
                                     String source, String jsonUrl, String jsonContent) {
        AppSource appSource = new AppSource(sourceId, index, cached);

        try {
            String language = DeviceUtils.getLanguage(context);
            JSONObject jsonObject = new JSONObject(source);
            JSONObject jsonTechnical = jsonObject.getJSONObject("block_technical");
            JSONObject jsonMain = jsonObject.getJSONObject("block_main");
            Long updatePeriod = JsonUtils.getLong(jsonTechnical, "app-source_period_update", 0L);

            appSource.title = JsonUtils.getLocalizedString(jsonMain, "app-source_title", language, null);
            appSource.faviconUrl = JsonUtils.getLocalizedString(jsonMain, "app-source_favicon_url", language, null);
            appSource.iconUrl = JsonUtils.getLocalizedString(jsonMain, "app-source_icon_url", language, null);
            // Only iconUrl is resolved; faviconUrl keeps its raw value.
            appSource.iconUrl = Config.resolveUrl(appSource.iconUrl);

            if (jsonMain.has("app-source_cards")) {
                // The list is created whenever the key exists, so an empty array, or one whose
                // cards all fail isValid, still makes hasCards true.
                appSource.cards = new ArrayList<>();
                JSONArray jsonCards = jsonMain.getJSONArray("app-source_cards");
                if (jsonCards != null && jsonCards.length() > 0) {
                    for (int i = 0; i < jsonCards.length(); i++) {
                        AppCard card = AppCard.fromJson(context, jsonCards.getJSONObject(i));
                        if (card != null && card.isValid()) {
                            appSource.cards.add(card);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any parse failure is printed and also shown to the user, and the partly filled
            // source is still returned.
            e.printStackTrace();
            ToastHelper.showError(context, ToastHelper.format(
                    context.getString(R.string.toast_deal_apps_processing),
                    jsonUrl, jsonContent));
        }
        return appSource;
    }

    /**
     * Returns an empty list, not null, when cards is null; a card appears only if its
     * RecommendedAppItem reports isInstallable.
     */
    public ArrayList<RecommendedAppItem> getCardEntries() {
        ArrayList<RecommendedAppItem> entries = new ArrayList<>();
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                AppCard card = cards.get(i);
                RecommendedAppItem entry = new RecommendedAppItem(card);
                if (entry.isInstallable()) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    public boolean hasCards() {
        return cards != null;
    }

}
