/*
 * Shows the operator account as info-only rows and rebuilds them whenever AccountLiveData emits.
 * The observer is bound to this fragment's lifecycle in onCreate, so show runs only while the
 * fragment is active. Each update replaces all actions: items first, each with an optional icon,
 * then messages. A no-data row appears when both are empty or missing.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.account.AccountItem;
import team.anterra.player.account.AccountLiveData;
import team.anterra.player.account.AccountMessage;
import team.anterra.player.account.AccountSource;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Account screen: the items and messages of the operator's account, kept up to date from
 * AccountLiveData.
 */
public class AccountFragment extends BaseGuidedStep {

    public static AccountFragment create() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing with this fragment as the owner ends the subscription when the fragment is
        // destroyed.
        AccountLiveData.getInstance().observe(this, this::show);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_account), null, getString(R.string.menu_settings), null);
    }

    void show(AccountSource source) {
        Context context = getActivity();
        List<GuidedAction> actions = new ArrayList<>();
        if (source != null && source.items != null) {
            for (AccountItem item : source.items) {
                // Ids are positions in the new list, so actions.size() - 1 below is the position
                // of the row just added.
                actions.add(new GuidedAction.Builder(context).id(actions.size()).title(item.title)
                        .description(item.getValue()).multilineDescription(true).infoOnly(true).build());
                if (!TextUtils.isEmpty(item.iconUrl))
                    loadActionIcon(actions.size() - 1, item.iconUrl, true);
            }
        }
        if (source != null && source.messages != null) {
            for (AccountMessage message : source.messages)
                actions.add(new GuidedAction.Builder(context).id(actions.size()).title(message.title)
                        .description(message.description).multilineDescription(true).infoOnly(true).build());
        }
        // A null source, or one without items and messages, falls through to the single no-data
        // row.
        if (actions.isEmpty())
            actions.add(new GuidedAction.Builder(context).title(R.string.nodata).infoOnly(true).build());
        // setActions replaces all previous rows with this list.
        setActions(actions);
    }
}
