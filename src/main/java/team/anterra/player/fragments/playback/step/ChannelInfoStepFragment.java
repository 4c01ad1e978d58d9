/*
 * Shows a leanback guided step for the channel in the arguments, with a default entry and one
 * entry per PlayerType, all in one check set. The check marks follow PlayerPrefs: the default
 * entry is checked when the channel has no player preference of its own; otherwise the entry of
 * its current player is checked. A click writes or removes that preference.
 */
package team.anterra.player.fragments.playback.step;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import app.player.PlayerType;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.channel.ChannelCopy;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The decoder (player) of one channel: the default, or a player of its own. A choice closes the
 * screen with RESULT_OK, and the player restarts the channel with it.
 */
public class ChannelInfoStepFragment extends GuidedStepSupportFragment {

    /**
     * Use this factory: getChannel reads the channel back from these arguments, and a fragment
     * without them has nothing to read.
     */
    public static ChannelInfoStepFragment newInstance(ChannelCopy channel) {
        ChannelInfoStepFragment fragment = new ChannelInfoStepFragment();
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
        return new GuidanceStylist.Guidance(getString(R.string.player_action_label_switchdecoder), getChannel().getSubtitle(), null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        boolean own = PlayerPrefs.hasPlayerPref(getActivity(), getChannel());
        // Id -1 marks the default entry, and its description names the current global default
        // player.
        actions.add(new GuidedAction.Builder(getActivity()).id(-1).title(R.string.def)
                .description(PlayerPrefs.getDefaultPlayer(getActivity()).getLocalName(getActivity()))
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(!own).build());
        PlayerType current = getChannel().getPlayerType(getActivity());
        for (PlayerType type : PlayerType.values()) {
            // Action ids are PlayerType ordinals, which onGuidedActionClicked maps back with
            // fromOrdinal, so the ids and the enum order must stay in step.
            actions.add(new GuidedAction.Builder(getActivity()).id(type.ordinal()).title(type.getLocalName(getActivity()))
                    .icon(type.getIconRes()).checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(own && type == current).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // A negative id is the default entry: removing the channel's preference makes it follow
        // the global default player.
        if (action.getId() < 0) {
            PlayerPrefs.removePlayerPref(getActivity(), getChannel());
        } else {
            PlayerPrefs.setPlayerFor(getActivity(), getChannel(), PlayerType.fromOrdinal((int) action.getId()));
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
