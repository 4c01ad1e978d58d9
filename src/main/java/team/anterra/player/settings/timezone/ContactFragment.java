/*
 * Builds the contact step from whatever ContactSourceLiveData holds. Each emission rewrites the
 * guidance title, description and logo and replaces the whole list of info-only rows, so a later
 * update supersedes an earlier one. Row ids equal their positions, which lets loadActionIcon find
 * each row when its icon arrives.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.branding.ContactItem;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.branding.ContactSourceLiveData;
import team.anterra.player.util.ImageLoader;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Contact screen: the operator's contacts from ContactSourceLiveData, with its title, description
 * and logo as guidance, and its legal name last.
 */
public class ContactFragment extends BaseGuidedStep {

    public static ContactFragment create() {
        return new ContactFragment();
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle owner, so show runs only while the view exists.
        // LiveData also delivers the current value at once if one is already set.
        ContactSourceLiveData.getInstance().observe(getViewLifecycleOwner(), this::show);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_contact), null, getString(R.string.menu_settings), null);
    }

    /**
     * A null source, or one with neither items nor a legal name, ends with the single no-data row.
     */
    void show(ContactSource source) {
        Context context = getActivity();
        List<GuidedAction> actions = new ArrayList<>();
        if (source != null) {
            if (!TextUtils.isEmpty(source.contactTitle))
                getGuidanceStylist().getTitleView().setText(source.contactTitle);
            // Unlike the title, the description and the content description are set even when
            // empty or null, which clears any earlier text.
            getGuidanceStylist().getDescriptionView().setText(source.contactDescription);
            setContentDescription(source.contactContentDescription);
            if (!TextUtils.isEmpty(source.contactLogo)) {
                getGuidanceStylist().getIconView().setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getGuidanceStylist().getIconView(), source.contactLogo);
            }
            if (source.items != null) {
                for (ContactItem item : source.items) {
                    // The id is the list size before the add, so it equals the row's position, and
                    // the icon load below uses size minus one to reach the same row. With two
                    // items the ids are 0 and 1, and the legal row gets 2.
                    actions.add(new GuidedAction.Builder(context).id(actions.size()).title(item.title)
                            .description(item.getValues()).multilineDescription(true).infoOnly(true).build());
                    if (!TextUtils.isEmpty(item.iconUrl))
                        loadActionIcon(actions.size() - 1, item.iconUrl, true);
                }
            }
            // The legal-name row is added after all items, so it is always last.
            if (source.hasLegalName()) {
                actions.add(new GuidedAction.Builder(context).id(actions.size()).title(source.legalTitle)
                        .description(source.legalDescription).multilineDescription(true).infoOnly(true).build());
                if (!TextUtils.isEmpty(source.legalLogo))
                    loadActionIcon(actions.size() - 1, source.legalLogo, true);
            }
        }
        // The no-data row has no id and no icon of its own, so nothing looks it up later.
        if (actions.isEmpty())
            actions.add(new GuidedAction.Builder(context).title(R.string.nodata).infoOnly(true).build());
        // Replaces the whole list at once, so rows from an earlier emission do not remain. The
        // icon loads above are posted to the main thread, so they run after this call and find
        // their rows by id.
        setActions(actions);
    }
}
