/*
 * Base Leanback presenter that turns typed card items into card views. Subclasses supply
 * createView and bindView. The final onCreateViewHolder, onBindViewHolder and onUnbindViewHolder
 * route the framework's untyped calls to those typed hooks through unchecked casts of the holder's
 * view and item. When a long-click listener is given, every bind installs a fresh long-click
 * handler that reports the card view and its item. onViewUnbound and onViewDetached are empty
 * hooks that subclasses can override to release resources.
 */
package team.anterra.player.presenters;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import team.anterra.player.cards.Card;

/**
 *  Parent Card-Presenter, base implementation
 */
public abstract class CardPresenter<C extends Card, V extends BaseCardView> extends Presenter
{
	private final Context context;
    /**
     * Null means bound cards get no long-click handler; only the constructor sets it.
     */
    private OnItemLongClickListener listener;

    public CardPresenter(Context context)
    {
        this(context, null);
    }

    public CardPresenter(Context context, OnItemLongClickListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

	public Context getContext() {
        return context;
    }

    /**
     * Create view from implement classes
     */
    abstract protected V createView();

    /**
     * Bind view from implement class
     */
    abstract public void bindView(C card, V v);

    /**
     * Override it to recycle some views(Image for example)
     */
    public void onViewUnbound(V v)
    {

    }

    public void onViewDetached(V v){

    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object o)
    {
        // These casts are unchecked at runtime, so an item of the wrong type fails only when the
        // subclass's bindView uses it.
        final C card = (C) o;
        bindView(card, (V) viewHolder.view);

        if(listener != null) {
            final V cardView = (V) viewHolder.view;

            // Replaced on every bind because views are recycled, so the handler always reports the
            // item that is currently bound.
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(cardView, card);
                    return true;
                }
            });
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup)
    {
        V v = createView();
        return new ViewHolder(v);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onViewUnbound((V) viewHolder.view);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder){
        super.onViewDetachedFromWindow(viewHolder);
        onViewDetached((V) viewHolder.view);
    }


    public interface OnItemLongClickListener {
        /**
         * Override to receive onItemLongClick event.
         *
         * @param itemView The view that was long clicked.
         * @param item The underlying item what card bound to.
         */
        void onItemLongClick(View itemView, Object item);
    }
}
