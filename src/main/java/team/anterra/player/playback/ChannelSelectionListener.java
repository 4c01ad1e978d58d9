package team.anterra.player.playback;

import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgProgram;

/**
 * The screen that hosts the guide fragments and hands the chosen channel, or a programme of it,
 * back to the player.
 */
public interface ChannelSelectionListener {
    /**
     * Plays the channel live.
     */
    void returnChannel(ChannelCopy channel);

    /**
     * The programme plays from the archive of the channel.
     */
    void returnChannelWithProgram(ChannelCopy channel, EpgProgram program);
}
