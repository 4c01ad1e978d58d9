package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.EpisodeCard2;
import team.anterra.player.cards.ScreenshotItem;

public class VodCardPresenter extends CardPresenter<ScreenshotItem, EpisodeCard2>
{
	/**
	 * No long-click listener is ever installed for these cards.
	 */
	public VodCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(ScreenshotItem item, EpisodeCard2 v) {
		v.bind(item);
	}

	/**
	 * Only delegates to the empty base hook.
	 */
	@Override
	public void onViewUnbound(EpisodeCard2 v) {
		super.onViewUnbound(v);
	}

	@Override
	protected EpisodeCard2 createView() {
		return new EpisodeCard2(getContext());
	}
}
