/*
 * Presents TrailerItem entries as TrailerCard views, letting each card bind itself from its item;
 * it passes no long-click listener and adds nothing to the empty unbind hook.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.TrailerCard;
import team.anterra.player.cards.TrailerItem;

public class TrailerCardPresenter extends CardPresenter<TrailerItem, TrailerCard>
{
	public TrailerCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(TrailerItem item, TrailerCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(TrailerCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected TrailerCard createView() {
		return new TrailerCard(getContext());
	}
}
