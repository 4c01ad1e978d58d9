/*
 * Reads the branding document: texts and logo URLs for the main, loading and contact screens, an
 * update period, and a list of contact entries. fromJson fills fields from optional
 * block_technical and block_main objects and resolves the logo URLs; when multibranding is on and
 * a main-screen or loading logo is present, it records those URLs in preferences and evicts
 * changed images from ImageLoader. The cached-URL getters read those preferences, clearCache
 * removes them, and loadBuiltIn parses the bundled resource through the same fromJson. ContactWork
 * publishes the result and schedules its next run from updatePeriod.
 */
package team.anterra.player.branding;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.StringUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ContactSource {

    public String location;
    /**
     * Seconds until ContactWork fetches again; 0 when block_technical lacks the key, null when
     * there is no block_technical.
     */
    public Long updatePeriod;

    public String mainLogo;
    public String mainLogoText;
    public String loadingLogo;
    public String contactLogo;
    public String contactTitle;
    public String contactDescription;
    public String contactContentDescription;

    public String legalLogo;
    public String legalTitle;
    public String legalDescription;

    public ArrayList<ContactItem> items;

    /**
     * Returns null on any exception, which makes ContactWork fall back to the built-in document; a
     * document with neither block still yields a source whose fields are null.
     */
    public static ContactSource fromJson(Context context, String jsonString) {

        ContactSource source = new ContactSource();
        try {
            String language = DeviceUtils.getLanguage(context);
            JSONObject json = new JSONObject(jsonString);

            JSONObject jsonTechnical = json.has("block_technical") ? json.getJSONObject("block_technical") : null;
            JSONObject jsonMain = json.has("block_main") ? json.getJSONObject("block_main") : null;

            if (jsonTechnical != null) {
                source.location = JsonUtils.getLocalizedString(jsonTechnical, "contact-source_location", language, null);
                source.updatePeriod = JsonUtils.getLong(jsonTechnical, "contact-source_period_update", 0L);
            }

            if (jsonMain != null) {
                source.mainLogo = JsonUtils.getLocalizedString(jsonMain, "contact-source_brand_mainscreen_logo", language, null);
                source.mainLogoText = JsonUtils.getLocalizedString(jsonMain, "contact-source_brand_mainscreen_logotext", language, null);
                source.loadingLogo = JsonUtils.getLocalizedString(jsonMain, "contact-source_brand_loadingscreen_logo", language, null);
                // The contact-screen and legal logos are read without localization, unlike the
                // texts around them.
                source.contactLogo = JsonUtils.getString(jsonMain, "contact-source_brandname_contactscreen_logo", null);
                source.contactTitle = JsonUtils.getLocalizedString(jsonMain, "contact-source_brandname_contactscreen_title", language, null);
                source.contactDescription = JsonUtils.getLocalizedString(jsonMain, "contact-source_brandname_contactscreen_title_description", language, null);
                source.contactContentDescription = JsonUtils.getLocalizedString(jsonMain, "contact-source_brandname_contactscreen_content_description", language, null);
                source.legalLogo = JsonUtils.getString(jsonMain, "contact-source_legalname_contactscreen_logo", null);
                source.legalTitle = JsonUtils.getLocalizedString(jsonMain, "contact-source_legalname_contactscreen_title", language, null);
                source.legalDescription = JsonUtils.getLocalizedString(jsonMain, "contact-source_legalname_contactscreen_title_description", language, null);
                String legalContentDescription = JsonUtils.getLocalizedString(jsonMain, "contact-source_legalname_contactscreen_content_description", language, null);
            }

            // Runs whether or not block_main was present; mainLogoText is resolved as a URL just
            // like the logos.
            source.mainLogo = Config.resolveUrl(source.mainLogo);
            source.mainLogoText = Config.resolveUrl(source.mainLogoText);
            source.loadingLogo = Config.resolveUrl(source.loadingLogo);
            source.contactLogo = Config.resolveUrl(source.contactLogo);
            source.legalLogo = Config.resolveUrl(source.legalLogo);

            // Contact entries are read from the top level of the document, not from block_main;
            // items stays null when the array is missing or empty.
            if (json.has("contact-source_items")) {
                JSONArray jsonItems = json.getJSONArray("contact-source_items");
                if (jsonItems != null && jsonItems.length() > 0) {
                    source.items = new ArrayList<>();
                    for (int i = 0; i < jsonItems.length(); i++) {
                        ContactItem item = ContactItem.fromJson(context, jsonItems.getJSONObject(i));
                        if (item != null && item.isValid()) {
                            source.items.add(item);
                        }
                    }
                }
            }

            // Only the main-screen badge, text logo and loading logo are stored; contact and legal
            // logos never reach preferences.
            if (Config.isMultibrandingEnabled()
                    && (!TextUtils.isEmpty(source.mainLogo)
                        || !TextUtils.isEmpty(source.mainLogoText)
                        || !TextUtils.isEmpty(source.loadingLogo))) {
                source.cacheAssets(context);
                if (PlayerPrefs.isDebugMessages(context)) {
                    ToastHelper.show(context, context.getString(R.string.toast_subbrending_cached));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (PlayerPrefs.isDebugMessages(context)) {
                ToastHelper.showError(context, context.getString(R.string.toast_subbrending_error_processing));
            }
            source = null;
        }

        return source;
    }

    public static void clearCache(Context context) {
        PlayerPrefs.removePref(context, "cached_logobadge");
        PlayerPrefs.removePref(context, "cached_logotext");
        PlayerPrefs.removePref(context, "cached_loading");
    }

    /**
     * When newUrl is non-empty and differs from the stored one, stores it and evicts both URLs
     * from ImageLoader so the next load fetches fresh images. Example: stored a.png and new b.png
     * writes b.png and drops both; new a.png or an empty new URL changes nothing. cachedUrl is
     * dereferenced, and the getters here pass an empty string as default.
     */
    private void updateCache(Context context, String cachePrefName, String newUrl, String cachedUrl) {
        if (!TextUtils.isEmpty(newUrl) && !cachedUrl.equals(newUrl)) {
            // save new url to prefs
            PlayerPrefs.putStringPref(context, cachePrefName, newUrl);

            // remove old url from cache
            ImageLoader.getInstance().removeFromCache(cachedUrl);

            // remove new url from cache if exists
            ImageLoader.getInstance().removeFromCache(newUrl);
        }
    }

    /**
     * Checks the three logo slots in turn against their own preference keys.
     */
    private boolean cacheAssets(Context context) {
        updateCache(context, "cached_logobadge", mainLogo, getCachedLogoBadge(context));
        updateCache(context, "cached_logotext", mainLogoText, getCachedLogoText(context));
        updateCache(context, "cached_loading", loadingLogo, getCachedLoadingLogo(context));

        return false;
    }

    public boolean hasLegalName() {
        return !TextUtils.isEmpty(legalTitle);
    }

    /**
     * Returns the last URL stored by updateCache, or the empty default after clearCache or before
     * any caching.
     */
    public static String getCachedLoadingLogo(Context context) {
        return PlayerPrefs.getStringPref(context, "cached_loading", "");
    }

    public static String getCachedLogoBadge(Context context) {
        return PlayerPrefs.getStringPref(context, "cached_logobadge", "");
    }

    public static String getCachedLogoText(Context context) {
        return PlayerPrefs.getStringPref(context, "cached_logotext", "");
    }

    /**
     * Returns null when the bundled resource is empty or fromJson fails on it.
     */
    public static ContactSource loadBuiltIn(Context context) {
        ContactSource source = null;
        String rawJson = StringUtils.readRaw(context, R.raw.build_contacts_source);
        if (!TextUtils.isEmpty(rawJson)) {
            source = ContactSource.fromJson(context, rawJson);
        }
        return source;
    }

}
