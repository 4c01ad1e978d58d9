/*
 * Presents RecommendedAppItem entries as RecommendedAppCard views: each card binds itself from its
 * item, and the constructor's long-click listener goes to CardPresenter, which, when it is
 * non-null, installs a handler on every bound card that reports the card and its item.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.RecommendedAppCard;
import team.anterra.player.cards.RecommendedAppItem;

/**
 * Recommended app
 */
public class RecommendedAppCardPresenter extends CardPresenter<RecommendedAppItem, RecommendedAppCard>
{
    public RecommendedAppCardPresenter(Context context, OnItemLongClickListener listener) {
        super(context, listener);
    }

    @Override
    public void bindView(RecommendedAppItem item, RecommendedAppCard v) {
        v.bind(item);
    }

    @Override
    public void onViewUnbound(RecommendedAppCard v) {
        super.onViewUnbound(v);
    }

    @Override
    protected RecommendedAppCard createView() {
        return new RecommendedAppCard(getContext());
    }
}
