/*
 * Presents InstalledAppItem entries as InstalledAppCard views; each card binds itself from its
 * item, and the constructor's long-click listener goes to CardPresenter, which attaches it to each
 * card at bind time if it is non-null.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.InstalledAppCard;
import team.anterra.player.cards.InstalledAppItem;

/**
 * Installed app
 */
public class InstalledAppCardPresenter extends CardPresenter<InstalledAppItem, InstalledAppCard>
{
	public InstalledAppCardPresenter(Context context, OnItemLongClickListener listener)
	{
		super(context, listener);
	}

	@Override
	public void bindView(InstalledAppItem item, InstalledAppCard v)
	{
		v.bind(item);
	}

	@Override
	public void onViewUnbound(InstalledAppCard v) {
		super.onViewUnbound(v);
	}

	@Override
	protected InstalledAppCard createView() {
		return new InstalledAppCard(getContext());
	}
}
