/*
 * Presents TagItem entries as TagCard views; each card binds itself from its item, no long-click
 * listener is passed, and unbinding uses the empty base hook.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.TagCard;
import team.anterra.player.cards.TagItem;

public class TagCardPresenter extends CardPresenter<TagItem, TagCard>
{
	public TagCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(TagItem item, TagCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(TagCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected TagCard createView() {
		return new TagCard(getContext());
	}
}
