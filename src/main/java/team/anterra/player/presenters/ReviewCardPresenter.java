/*
 * Presents ReviewItem entries as ReviewCard views, letting each card bind itself from its item; no
 * long-click listener is passed, and unbinding keeps the empty base behaviour.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.ReviewCard;
import team.anterra.player.cards.ReviewItem;

public class ReviewCardPresenter extends CardPresenter<ReviewItem, ReviewCard>
{
	public ReviewCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(ReviewItem item, ReviewCard v)
	{
		v.bind(item);
	}

	@Override
	public void onViewUnbound(ReviewCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected ReviewCard createView() {
		return new ReviewCard(getContext());
	}
}
