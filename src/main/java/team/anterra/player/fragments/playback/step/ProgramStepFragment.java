/*
 * Lists the stream details of a MediaInfo as read-only rows under the channel's subtitle. Both
 * objects come in as Serializable arguments. Each pair from toInfoPairs becomes one row, labelled
 * through VirtualMetadataLabels by its key and showing the value as its description. The rows are
 * info-only, so the screen has no click handling.
 */
package team.anterra.player.fragments.playback.step;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import app.player.MediaInfo;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.util.VirtualMetadataLabels;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Stream information of the playing channel: one read-only row per known value.
 */
public class ProgramStepFragment extends GuidedStepSupportFragment {

    public static ProgramStepFragment newInstance(MediaInfo mediaInfo, ChannelCopy channel) {
        ProgramStepFragment fragment = new ProgramStepFragment();
        Bundle args = new Bundle();
        args.putSerializable("media_info", mediaInfo);
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // A null channel gives an empty subtitle.
        ChannelCopy channel = (ChannelCopy) getArguments().getSerializable("channel");
        return new GuidanceStylist.Guidance(getString(R.string.player_action_label_streaminfo),
                channel == null ? "" : channel.getSubtitle(), null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        MediaInfo mediaInfo = (MediaInfo) getArguments().getSerializable("media_info");
        // Rows follow the order of toInfoPairs; the actions carry no ids because none is ever
        // looked up.
        for (Pair<MediaInfo.InfoKey, String> info : mediaInfo.toInfoPairs(getActivity())) {
            actions.add(new GuidedAction.Builder(getActivity()).title(VirtualMetadataLabels.getLabel(getActivity(), info.first))
                    .description(info.second).infoOnly(true).build());
        }
    }
}
