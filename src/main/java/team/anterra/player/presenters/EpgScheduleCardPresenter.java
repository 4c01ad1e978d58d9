package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.ChannelCard2;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.ShortChannelItem;
import team.anterra.player.epg.EpgBuilder;

public class EpgScheduleCardPresenter extends CardPresenter<ShortChannelItem, ChannelCard2>
{
	EpgBuilder epgListener;
	/**
	 * One handler shared by all created cards, on the constructing thread's looper.
	 */
	android.os.Handler handler;

	public EpgScheduleCardPresenter(Context context, EpgBuilder epgListener)
	{
		super(context);
		this.epgListener = epgListener;
		handler = new android.os.Handler();
	}

	@Override
	public void bindView(ShortChannelItem item, ChannelCard2 v) {
		v.bindChannel(new ChannelItem(item.getChannel()), epgListener);
	}

	/**
	 * No unbind override here, so cards keep their state through recycling.
	 */
	@Override
	protected ChannelCard2 createView() {
		return new ChannelCard2(getContext(), handler);
	}

	/**
	 * Clears every queued callback and message on the shared handler.
	 */
	public void releaseHandler()
	{
		handler.removeCallbacksAndMessages(null);
	}
}
