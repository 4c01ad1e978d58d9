/*
 * Shows a titled list of strings, checks the one at the given default index and reports a clicked
 * row's index to a listener. The items, the default index and the channel whose subtitle heads the
 * screen all travel in the arguments bundle. The listener is a plain field set after newInstance.
 * A click leaves the screen open.
 */
package team.anterra.player.fragments.playback.step;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.channel.ChannelCopy;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Picks one entry of a list (the audio tracks); the chosen index goes to the listener.
 */
public class ListPickerStepFragment extends GuidedStepSupportFragment {

    public interface ListPickerListener {
        void onItemSelected(int index);
    }

    /**
     * Held only in memory, not in the arguments; while it is null a click does nothing.
     */
    private ListPickerListener listener;

    public static ListPickerStepFragment newInstance(ChannelCopy channel, ArrayList<String> items, int defaultIndex) {
        ListPickerStepFragment fragment = new ListPickerStepFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        args.putStringArrayList("items", items);
        args.putInt("default", defaultIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ListPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // A missing channel leaves the subtitle empty instead of failing.
        ChannelCopy channel = (ChannelCopy) getArguments().getSerializable("channel");
        return new GuidanceStylist.Guidance(getString(R.string.player_action_label_audiotrack),
                channel == null ? "" : channel.getSubtitle(), null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Row ids equal list positions, so the id handed to the listener is the index into the
        // items list. A default index outside the list, such as -1, leaves no row checked.
        ArrayList<String> items = getArguments().getStringArrayList("items");
        int checked = getArguments().getInt("default");
        for (int i = 0; i < items.size(); i++) {
            actions.add(new GuidedAction.Builder(getActivity()).id(i).title(items.get(i))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(i == checked).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (listener != null) listener.onItemSelected((int) action.getId());
    }
}
