/*
 * Card for one recommended application that can be installed: a banner icon, a favicon, a title,
 * an optional badge, a download button and a download progress view. bind reads the item's AppCard
 * fields and asks PackageUtils and DownloadQueueLiveData whether the package is installed or its
 * URL is downloading, so those two views reflect state at bind time only. init inflates the layout
 * and registers the title and its parent with FocusCard for marquee and focus background.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.applications.livedata.DownloadQueueLiveData;
import team.anterra.player.ui.Badge;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.PackageUtils;
import ua.telelan.android.stb.tvplayer.release.R;

/*
 * Карточка рекомендованного приложения для установки ойлайн
 */

public class RecommendedAppCard extends FocusCard {
    private ImageView icon;
    private ImageView favicon;
    private TextView title;
    private ViewGroup badgeContainer;
    private View downloadButton;
    private View progressDownload;
    /**
     * Multiplies the half card height to get the badge size; a 100 px half height gives (int)
     * 161.0, so 161 px.
     */
    private float scaleRatio = 1.61f;
    /**
     * Placeholder favicons: operatorIcon when the app is marked inAppStore, userIcon otherwise.
     */
    private Drawable operatorIcon;
    private Drawable userIcon;
    private int iconSize;
    
    public RecommendedAppCard(Context context) {
        super(context);
        // init comes first because it creates the views; the icons and size set after it are only
        // read in bind.
        init();
        setFocusable(true);
        operatorIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_operator);
        userIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_user);
        iconSize = (int)(context.getResources().getDimensionPixelSize(R.dimen.card_app_height_half) * scaleRatio);
    }

    public void bind(RecommendedAppItem item) {
        Context context = getContext();

        // The placeholder is chosen before loading, so it stays visible if the favicon load does
        // not finish.
        favicon.setImageDrawable(item.app.inAppStore ? operatorIcon : userIcon);
        if (!TextUtils.isEmpty(item.app.faviconUrl)) {
            favicon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(favicon, item.app.faviconUrl);
        } else {
            favicon.setVisibility(View.GONE);
        }

        // Clears the previous binding's banner before the new load; the banner URL is loaded
        // without an empty check.
        icon.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(icon, item.app.bannerUrl);

        title.setText(item.app.title);

        // The badge text comes from the app's extra field and is sized by iconSize; without text,
        // old badge views are removed.
        if (!TextUtils.isEmpty(item.app.extra)) {
            Badge badge = new Badge(item.app.extra);
            badge.attachView(context, iconSize, badgeContainer);
        } else {
            badgeContainer.removeAllViews();
        }

        // The download button is hidden once the package is installed, and the progress view shows
        // while the download URL is in the queue; both update only when bind runs again.
        downloadButton.setVisibility(PackageUtils.isInstalled(context, item.app.packageName) ? GONE : View.VISIBLE);
        progressDownload.setVisibility(DownloadQueueLiveData.isDownloading(item.app.downloadUrl) ? VISIBLE : View.GONE);
    }

    public void init() {
        setCardType(CARD_TYPE_INFO_UNDER);
        setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);

        LayoutInflater.from(getContext()).inflate(R.layout.card_app_recomended, this);
        icon = (ImageView) findViewById(R.id.icon);
        favicon = (ImageView) findViewById(R.id.favicon);
        title = (TextView) findViewById(R.id.title);
        badgeContainer = (ViewGroup) findViewById(R.id.badge_container);
        downloadButton = findViewById(R.id.download);
        progressDownload = findViewById(R.id.progress_download);
        // Starts hidden so the progress view shows only after bind finds an active download.
        progressDownload.setVisibility(View.GONE);
        KeycodeViewHelper.applyFont(this);
        title.setAllCaps(false);
        bindTitle(title, (View) title.getParent());
        installFocusListener();
    }
}
