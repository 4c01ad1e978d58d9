/*
 * Channel card data backed by a ChannelCopy; catch-up availability is not stored per channel but
 * read from the app-wide EPG list setting each time it is asked.
 */
package team.anterra.player.cards;

import team.anterra.player.ApplicationBase;
import team.anterra.player.Config;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgProgram;

/**
 * Channel card data; currentProgram is filled in by FullChannelCard when it binds EPG.
 */
public class ChannelItem extends Card {
    EpgProgram currentProgram;
    ChannelCopy channel;

    public ChannelItem(ChannelCopy channel) {
        super(CardType.CHANNEL);
        this.channel = channel;
        currentProgram = null;
    }

    public boolean hasCatchup() {
        // Same answer for every channel, since it depends only on the global config and not on
        // this item.
        return Config.isEpgListEnabled(ApplicationBase.getAppContext());
    }

    public EpgProgram getCurrentProgram() {
        return currentProgram;
    }

    public ChannelCopy getChannel() {
        return channel;
    }
}
