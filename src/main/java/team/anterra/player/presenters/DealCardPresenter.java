/*
 * Presents DealItem entries as DealCard views: each card binds itself from its item, and the
 * optional long-click listener is handed to CardPresenter, which attaches it at bind time.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.DealCard;
import team.anterra.player.cards.DealItem;

public class DealCardPresenter extends CardPresenter<DealItem, DealCard>
{
	public DealCardPresenter(Context context, OnItemLongClickListener listener) {
		super(context, listener);
	}

	@Override
	public void bindView(DealItem item, DealCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(DealCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected DealCard createView() {
		return new DealCard(getContext());
	}
}
