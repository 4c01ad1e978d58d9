/*
 * Card item of type APP_RECOMENDED that wraps one AppCard and decides what opening it does. open
 * launches the app when its package is installed, otherwise sends the user to the Google Play page
 * or queues a download, based on the install type. install adds a download to the shared
 * DownloadQueueLiveData unless that URL is already downloading, and isInstallable checks that the
 * fields the chosen path needs are filled. equals and hashCode compare items by four AppCard
 * fields instead of by identity.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import team.anterra.player.ActivityMain;
import team.anterra.player.applications.model.AppCard;
import team.anterra.player.applications.livedata.DownloadQueueLiveData;
import team.anterra.player.util.PackageUtils;

/*
 * Карточка рекомендованного приложения для установки ойлайн
 */

public class RecommendedAppItem extends Card implements Serializable {
    /**
     * Public so RecommendedAppCard can read the app fields directly when binding.
     */
    public AppCard app;

    public RecommendedAppItem(AppCard app) {
        super(CardType.APP_RECOMENDED);
        this.app = app;
    }

    public void open(Context context) {
        if (PackageUtils.isInstalled(context, app.packageName)) {
            ActivityMain.openMain(context);
            // The main screen is opened first, then the installed app is launched from there.
            PackageUtils.launchApp(context, app.packageName);
        } else {
            // Install types other than the two handled cases fall through and do nothing.
            switch (app.installType) {
                case recomendedGooglePlay:
                    if (!TextUtils.isEmpty(app.packageName)) {
                        ActivityMain.openMain(context);
                        PackageUtils.openInGooglePlay(context, app.packageName);
                    }
                    break;
                case recomendedDownload:
                    install();
                    break;
            }
        }
    }

    /**
     * Two nulls count as equal and a single null as unequal; for example (null, null) gives true
     * and (null, "a") gives false.
     */
    public boolean equalsNullSafe(String prev, String next) {
        if (prev == null) {
            return next == null;
        }
        return prev.equals(next);
    }

    public void install() {
        // An empty download URL cannot be queued, so nothing happens.
        if (TextUtils.isEmpty(app.downloadUrl)) {
            return;
        }
        // Checking the queue first keeps the same URL from being queued twice.
        if (!DownloadQueueLiveData.isDownloading(app.downloadUrl)) {
            DownloadQueueLiveData queueLiveData = DownloadQueueLiveData.getInstance();
            queueLiveData.addDownload(app.downloadUrl, app.packageName);
        }
    }

    public boolean isInstallable() {
        if (TextUtils.isEmpty(app.title))
            return false;
        if (TextUtils.isEmpty(app.packageName))
            return false;
        // && binds tighter than ||, so a Google Play app needs only a title and a package, while a
        // download app also needs a non-empty download URL.
        return app.installType == AppCard.InstallType.recomendedGooglePlay ||
                app.installType == AppCard.InstallType.recomendedDownload && !TextUtils.isEmpty(app.downloadUrl);
    }

    /**
     * Equality covers title, package, banner and download URL only, and so does hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecommendedAppItem) {
            RecommendedAppItem prev = (RecommendedAppItem) o;
            return equalsNullSafe(app.title, prev.app.title)
                    && equalsNullSafe(app.packageName, prev.app.packageName)
                    && equalsNullSafe(app.bannerUrl, prev.app.bannerUrl)
                    && equalsNullSafe(app.downloadUrl, prev.app.downloadUrl);
        }
        // Card does not override equals, so this is Object identity, which is false here since o
        // is not this item.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal items get equal hashes;
        // Arrays.hashCode accepts null entries.
        return Arrays.hashCode(new Object[]{app.title, app.packageName, app.bannerUrl, app.downloadUrl});
    }
}
