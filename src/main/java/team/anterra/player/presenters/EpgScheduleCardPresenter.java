/*
 * Presents ShortChannelItem entries with the same FullChannelCard and shared-Handler setup as the
 * channel EPG presenter, wrapping each item's channel in a new ChannelItem before binding.
 * Unbinding uses the empty base hook, and releaseHandler clears all work queued on the shared
 * Handler.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.FullChannelCard;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.ShortChannelItem;
import team.anterra.player.epg.EpgBuilder;

public class EpgScheduleCardPresenter extends CardPresenter<ShortChannelItem, FullChannelCard>
{
	EpgBuilder epgListener;
	android.os.Handler handler;

	public EpgScheduleCardPresenter(Context context, EpgBuilder epgListener)
	{
		super(context);
		this.epgListener = epgListener;
		handler = new android.os.Handler();
	}

	@Override
	public void bindView(ShortChannelItem item, FullChannelCard v) {
		v.bindChannel(new ChannelItem(item.getChannel()), epgListener);
	}

	@Override
	protected FullChannelCard createView() {
		return new FullChannelCard(getContext(), handler);
	}

	public void releaseHandler()
	{
		handler.removeCallbacksAndMessages(null);
	}
}
