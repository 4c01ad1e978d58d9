/*
 * Card for one deal in the special-offers row: a banner, a favicon, a title and an optional text
 * badge. init inflates the layout and registers the title and its parent with FocusCard, so focus
 * starts the title marquee and changes the parent's background. bind fills the views from the
 * DealItem's Deal and is written for reuse, clearing or replacing whatever an earlier binding left
 * behind.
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

import team.anterra.player.deals.model.Deal;
import team.anterra.player.ui.Badge;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

/*
 * Карточка приложения в разделе выгодных предложений
 */

public class DealCard extends FocusCard {
    ImageView banner;
    ImageView favicon;
    TextView title;
    ViewGroup badgeContainer;
    /**
     * Placeholder favicon shown until the favicon URL finishes loading.
     */
    Drawable dealIcon;
    /**
     * Card height in pixels, passed to Badge when it attaches its view.
     */
    int bannerHeight;

    public DealCard(Context context) {
        super(context);
        // init runs before dealIcon and bannerHeight are set, which works because only bind reads
        // those two.
        init();
        setFocusable(true);
        dealIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_deals);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.card_app_height);
    }

    public void init() {
        setCardType(CARD_TYPE_INFO_UNDER);
        // Keeps the info area with the title visible whether or not the card has focus.
        setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);

        LayoutInflater.from(getContext()).inflate(R.layout.card_deal, this);
        banner = (ImageView) findViewById(R.id.banner);
        favicon = (ImageView) findViewById(R.id.favicon);
        title = (TextView) findViewById(R.id.title);
        badgeContainer = (ViewGroup) findViewById(R.id.badge_container);
        KeycodeViewHelper.applyFont(this);
        title.setAllCaps(false);
        // The title's parent is the view whose background FocusCard switches on focus.
        bindTitle(title, (View) title.getParent());
        installFocusListener();
    }

    public void bind(DealItem item) {
        Context context = getContext();

        Deal deal = item.getDeal();

        // Clearing first stops a reused card from showing the previous deal's banner while the new
        // one loads.
        banner.setImageDrawable(null);

        favicon.setImageDrawable(dealIcon);
        // An empty favicon URL hides the favicon entirely instead of leaving the placeholder
        // visible.
        if (!TextUtils.isEmpty(deal.faviconUrl)) {
            favicon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(favicon, deal.faviconUrl);
        } else {
            favicon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(deal.bannerUrl)) {
            banner.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(banner, deal.bannerUrl);
        } else {
            banner.setVisibility(View.GONE);
        }

        title.setText(deal.title);

        // A non-empty badge text attaches a new Badge sized to bannerHeight; otherwise old badge
        // views are removed so a reused card shows none.
        if (!TextUtils.isEmpty(deal.badgeText)) {
            Badge badge = new Badge(deal.badgeText);
            badge.attachView(context, bannerHeight, badgeContainer);
        } else {
            badgeContainer.removeAllViews();
        }
    }
}
