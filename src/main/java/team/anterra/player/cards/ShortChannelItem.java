/*
 * Card data for a channel in its short form, typed CHANNEL_SHORT, holding only the channel copy.
 */
package team.anterra.player.cards;

import team.anterra.player.channel.ChannelCopy;

public class ShortChannelItem extends Card {
    ChannelCopy channel;

    public ShortChannelItem(ChannelCopy channel) {
        super(CardType.CHANNEL_SHORT);
        this.channel = channel;
    }
    public ChannelCopy getChannel() {
        return channel;
    }
}
