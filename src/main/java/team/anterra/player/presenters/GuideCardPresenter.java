/*
 * Presents MovieItem entries as MovieCard views, letting each card bind itself from its item; it
 * passes no long-click listener, and unbinding does nothing beyond the empty base hook.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.MovieCard;
import team.anterra.player.cards.MovieItem;

public class GuideCardPresenter extends CardPresenter<MovieItem, MovieCard>
{
	public GuideCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(MovieItem item, MovieCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(MovieCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected MovieCard createView() {
		return new MovieCard(getContext());
	}
}
