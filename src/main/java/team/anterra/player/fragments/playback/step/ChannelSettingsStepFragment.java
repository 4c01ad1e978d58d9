/*
 * Builds a single-choice list for one channel's aspect ratio from PlayerPrefs and writes the
 * choice back there. The first row (id -1) stands for the default aspect and names that default in
 * its description. Rows 0 and up are the AspectMode titles by index. A click either removes the
 * channel's own aspect or stores the row index, then ends the hosting activity with RESULT_OK.
 */
package team.anterra.player.fragments.playback.step;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.virtualmediaplayer.aspect.AspectMode;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The aspect of one channel: the default, or a mode of its own. A choice closes the screen with
 * RESULT_OK, and the player applies it.
 */
public class ChannelSettingsStepFragment extends GuidedStepSupportFragment {

    /**
     * The channel travels as a Serializable argument under "channel", so getChannel can read it
     * again whenever the fragment needs it.
     */
    public static ChannelSettingsStepFragment newInstance(ChannelCopy channel) {
        ChannelSettingsStepFragment fragment = new ChannelSettingsStepFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    private ChannelCopy getChannel() {
        return (ChannelCopy) getArguments().getSerializable("channel");
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.player_action_label_aspect), getChannel().getSubtitle(), null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The default row is checked when the channel has no aspect of its own; otherwise the row
        // whose index equals the stored aspect is checked. For example, own true and current 2
        // checks only the row with id 2.
        boolean own = PlayerPrefs.hasAspect(getActivity(), getChannel());
        int current = PlayerPrefs.getAspect(getActivity(), getChannel());
        actions.add(new GuidedAction.Builder(getActivity()).id(-1).title(R.string.def)
                .description(AspectMode.titleAt(getActivity(), PlayerPrefs.getDefaultAspect(getActivity())))
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(!own).build());
        // Row ids are the array indices, so they must stay in step with the index that
        // PlayerPrefs.setAspect stores and that AspectMode.iconIdAt reads.
        String[] titles = AspectMode.getTitles(getActivity());
        for (int i = 0; i < titles.length; i++) {
            actions.add(new GuidedAction.Builder(getActivity()).id(i).title(titles[i]).icon(AspectMode.iconIdAt(i))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(own && i == current).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the default row has a negative id; it clears the channel's own entry instead of
        // storing a mode.
        if (action.getId() < 0) {
            PlayerPrefs.removeAspect(getActivity(), getChannel());
        } else {
            PlayerPrefs.setAspect(getActivity(), getChannel(), (int) action.getId());
        }
        // The result is set before finish so that the caller receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
