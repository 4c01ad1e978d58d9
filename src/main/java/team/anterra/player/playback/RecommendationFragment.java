/*
 * Presents one recommended app card from the "recomendedcard" argument. The header shows its
 * title, description, version text and an icon chosen by inAppStore, later replaced by the card's
 * icon from its address. The first action opens the app if PackageUtils finds it installed, or
 * offers to install it otherwise; the remaining actions are the card's items by index. The open
 * action hands the card to RecommendedAppItem and closes the guided steps. An item click shows its
 * link through ApplicationBase.showLink and keeps the screen.
 */
package team.anterra.player.playback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.applications.model.AppCard;
import team.anterra.player.applications.model.AppItem;
import team.anterra.player.cards.RecommendedAppItem;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.PackageUtils;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * A recommended app (argument "recomendedcard"): its description and version, an action that
 * opens or installs it, and its information items, each of which shows its link.
 */
public class RecommendationFragment extends GuidedStepSupportFragment {
    /**
     * Negative so it cannot clash with item ids, which are indices from 0 up.
     */
    private static final int ACTION_OPEN = -1;

    private AppCard getCard() {
        return (AppCard) getArguments().getSerializable("recomendedcard");
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        AppCard card = getCard();
        // The card's default icon shows until the icon address loads (onViewCreated).
        return new GuidanceStylist.Guidance(card.title, card.description, card.getVersionText(getActivity()),
                AppCompatResources.getDrawable(getActivity(), card.inAppStore ? R.drawable.ic_menu_apps_operator : R.drawable.ic_menu_apps_user));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty or null address keeps the default icon chosen in onCreateGuidance.
        if (!TextUtils.isEmpty(getCard().iconUrl))
            ImageLoader.getInstance().displayImage(getGuidanceStylist().getIconView(), getCard().iconUrl);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        AppCard card = getCard();
        // Checked when the actions are built; only the title depends on it, since a click always
        // goes through RecommendedAppItem.open.
        boolean installed = PackageUtils.isInstalled(getActivity(), card.packageName);
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_OPEN)
                .title(installed ? R.string.app_open : R.string.app_install).build());
        // An item's id is its index in the card's items.
        if (card.items != null)
            for (int i = 0; i < card.items.size(); i++)
                actions.add(new GuidedAction.Builder(getActivity()).id(i)
                        .title(card.items.get(i).title).description(card.items.get(i).getValues()).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        AppCard card = getCard();
        if (action.getId() == ACTION_OPEN) {
            new RecommendedAppItem(card).open(getActivity());
            // Closing all guided steps returns to the screen beneath them.
            finishGuidedStepSupportFragments();
        } else {
            // Any non-negative id indexes card.items; those actions exist only when items is
            // non-null.
            AppItem item = card.items.get((int) action.getId());
            ApplicationBase.showLink(getActivity(), item.title, card.title, item.value, item.valueRef, item.valueQr);
        }
    }
}
