/*
 * Presents ChannelItem entries as FullChannelCard views that all share one Handler created with
 * the presenter. Binding passes the EpgBuilder to the card, unbinding asks the card to recycle
 * itself, and releaseHandler clears every callback and message queued on that Handler.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.FullChannelCard;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.epg.EpgBuilder;

public class EpgCardPresenter extends CardPresenter<ChannelItem, FullChannelCard>
{
	EpgBuilder epgListener;
	android.os.Handler handler;

	public EpgCardPresenter(Context context, EpgBuilder epgListener)
	{
		super(context);
		this.epgListener = epgListener;
		// The no-argument Handler attaches to the constructing thread's Looper, so the presenter
		// must be built on a thread that has one.
		handler = new android.os.Handler();
	}

	@Override
	public void bindView(ChannelItem item, FullChannelCard v) {
		v.bindChannel(item, epgListener);
	}

	@Override
	public void onViewUnbound(FullChannelCard v)
	{
		super.onViewUnbound(v);
		v.recycle(v);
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
