/*
 * Presents one deal read from the "deal" argument, with its title and descriptions in the header
 * and one action per deal item. The header starts with a bundled icon. When the deal gives an icon
 * address, onViewCreated replaces that icon with the loaded image. A click looks the item up by
 * the action id and passes its title, value, reference and QR value to ApplicationBase.showLink
 * together with the deal title.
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
import team.anterra.player.deals.model.Deal;
import team.anterra.player.deals.model.DealItem;
import team.anterra.player.util.ImageLoader;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * An operator deal (argument "deal"): its descriptions and its items, each of which shows its
 * link or code.
 */
public class DealFragment extends GuidedStepSupportFragment {

    /**
     * Every method reads the deal from the arguments instead of keeping it in a field.
     */
    private Deal getDeal() {
        return (Deal) getArguments().getSerializable("deal");
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Deal deal = getDeal();
        // The deal icon shows until the icon address loads (onViewCreated).
        return new GuidanceStylist.Guidance(deal.title, deal.contentDescription, deal.description,
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_deals));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for onViewCreated because the guidance icon view exists only then; an
        // empty or null address keeps the bundled icon.
        if (!TextUtils.isEmpty(getDeal().iconUrl))
            ImageLoader.getInstance().displayImage(getGuidanceStylist().getIconView(), getDeal().iconUrl);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Deal deal = getDeal();
        // An item's id is its index in the deal's items.
        if (deal.items != null)
            for (int i = 0; i < deal.items.size(); i++)
                actions.add(new GuidedAction.Builder(getActivity()).id(i)
                        .title(deal.items.get(i).title).description(deal.items.get(i).getValues()).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Deal deal = getDeal();
        // The id is an index into deal.items in the order used by onCreateActions. With no items,
        // no actions exist, so a null list is never read here.
        DealItem item = deal.items.get((int) action.getId());
        ApplicationBase.showLink(getActivity(), item.title, deal.title, item.value, item.valueRef, item.valueQr);
    }
}
