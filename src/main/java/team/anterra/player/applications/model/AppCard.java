/*
 * Builds an app card from one JSON object, reading each text field in the device language and
 * passing the four URL fields through Config.resolveUrl once all raw values are read. Nested item
 * objects become AppItem entries, and only items whose isValid passes are kept. isValid then
 * decides whether AppSource keeps the card, install hands the download URL and package name to
 * DownloadQueueLiveData, and equals lets two separately parsed cards compare by content.
 */
package team.anterra.player.applications.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.applications.livedata.DownloadQueueLiveData;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.DeviceUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class AppCard implements Serializable {

    public String title;
    public String description;
    public String packageName;
    public ArrayList<AppItem> items;
    public String version;
    public String date;
    public String bannerUrl;
    public String faviconUrl;
    public String iconUrl;
    public String downloadUrl;
    public String extra;
    public InstallType installType;

    public boolean inAppStore;

    public enum InstallType { recomendedGooglePlay, recomendedDownload }

    /**
     * Never returns null: an exception stops parsing where it happens, is printed, and the card
     * comes back with only the fields read so far, so callers run isValid before use.
     */
    public static AppCard fromJson(Context context, JSONObject jsonObject) {
        AppCard card = new AppCard();
        String language = DeviceUtils.getLanguage(context);
        try {
            card.title = JsonUtils.getLocalizedString(jsonObject, "app-card_title", language, null);
            card.description = JsonUtils.getLocalizedString(jsonObject, "app-card_content_description", language, null);
            card.packageName = JsonUtils.getLocalizedString(jsonObject, "app-card_package_name", language, null);
            card.version = JsonUtils.getLocalizedString(jsonObject, "app-card_version", language, null);
            card.date = JsonUtils.getLocalizedString(jsonObject, "app-card_date", language, null);
            card.bannerUrl = JsonUtils.getLocalizedString(jsonObject, "app-card_banner_url", language, null);
            card.faviconUrl = JsonUtils.getLocalizedString(jsonObject, "app-card_favicon_url", language, null);
            card.iconUrl = JsonUtils.getLocalizedString(jsonObject, "app-card_icon_url", language, null);
            card.downloadUrl = JsonUtils.getLocalizedString(jsonObject, "app-card_download_url", language, null);
            // The badge text shown on the card.
            card.extra = JsonUtils.getLocalizedString(jsonObject, "app-card_badge", language, null);
            // A true app-card_inappstore value selects recomendedGooglePlay; a missing or false
            // one selects recomendedDownload, which isValid accepts only with a downloadUrl.
            card.installType = JsonUtils.getBoolean(jsonObject, "app-card_inappstore", false)
                    ? InstallType.recomendedGooglePlay : InstallType.recomendedDownload;
            card.bannerUrl = Config.resolveUrl(card.bannerUrl);
            card.faviconUrl = Config.resolveUrl(card.faviconUrl);
            card.iconUrl = Config.resolveUrl(card.iconUrl);
            card.downloadUrl = Config.resolveUrl(card.downloadUrl);

            if (jsonObject.has("app-card_items")) {
                JSONArray jsonItems = jsonObject.getJSONArray("app-card_items");
                // items stays null when the key is missing or the array is empty, and is an empty
                // list when every entry fails isValid.
                if (jsonItems != null && jsonItems.length() > 0) {
                    card.items = new ArrayList<>();
                    for (int i = 0; i < jsonItems.length(); i++) {
                        AppItem item = AppItem.fromJson(context, jsonItems.getJSONObject(i));
                        if (item != null && item.isValid()) {
                            card.items.add(item);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return card;
    }

    /**
     * Returns an empty string when version is empty, and date is appended only after a version, so
     * a card with only a date shows nothing; with version 1.2 and no date the result is the
     * version label, a colon, two spaces and 1.2.
     */
    public String getVersionText(Context context) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(version)) {
            sb.append(context.getString(R.string.version)).append(": ").append(" ").append(version);
            if (!TextUtils.isEmpty(date)) {
                sb.append(" ").append(context.getString(R.string.from)).append(" ").append(date);
            }
        }
        return sb.toString();
    }

    public void install() {
        // enqueue new download
        if (!TextUtils.isEmpty(downloadUrl) && !DownloadQueueLiveData.isDownloading(downloadUrl)) {
            DownloadQueueLiveData.getInstance();
            DownloadQueueLiveData.addDownload(downloadUrl, packageName);
        }
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null string.
     */
    public boolean equalsSafe(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * Title and packageName are always required; a recomendedDownload card also needs a
     * downloadUrl, so title and package set with inappstore false and no URL gives false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(packageName)
                && (installType == InstallType.recomendedGooglePlay
                    || installType == InstallType.recomendedDownload && !TextUtils.isEmpty(downloadUrl));
    }

    @Override
    public boolean equals(Object obj) {
        // Only title, packageName, bannerUrl and downloadUrl are compared, so cards differing in
        // description, version or items are equal; a non-AppCard argument goes to Object.equals,
        // which is identity and so false.
        if (obj instanceof AppCard) {
            AppCard other = (AppCard) obj;
            return equalsSafe(this.title, other.title)
                    && equalsSafe(this.packageName, other.packageName)
                    && equalsSafe(this.bannerUrl, other.bannerUrl)
                    && equalsSafe(this.downloadUrl, other.downloadUrl);
        }
        return super.equals(obj);
    }
}
