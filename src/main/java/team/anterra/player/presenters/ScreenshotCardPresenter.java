/*
 * Presents ScreenshotItem entries by reusing EpisodeCard views; it passes no long-click listener.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.EpisodeCard;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.ScreenshotItem;

public class ScreenshotCardPresenter extends CardPresenter<ScreenshotItem, EpisodeCard>
{
	public ScreenshotCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(ScreenshotItem item, EpisodeCard v) {
		// Builds a new EpisodeItem on each bind, with null first and second arguments and the
		// screenshot's image URL as the third, so the card receives only the image.
		v.bind(new EpisodeItem(null, null, item.getImageUrl()));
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
