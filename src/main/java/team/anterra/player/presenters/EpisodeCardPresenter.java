/*
 * Presents EpisodeItem entries as EpisodeCard views; each card binds itself from its item, and no
 * long-click listener is passed, so bound cards get no long-click handler.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.EpisodeCard;
import team.anterra.player.cards.EpisodeItem;

public class EpisodeCardPresenter extends CardPresenter<EpisodeItem, EpisodeCard>
{
	public EpisodeCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(EpisodeItem item, EpisodeCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(EpisodeCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected EpisodeCard createView() {
		return new EpisodeCard(getContext());
	}
}
