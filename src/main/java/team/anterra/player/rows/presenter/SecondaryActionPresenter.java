package team.anterra.player.rows.presenter;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;

/**
 * The button of a secondary player action: the icon with its label under it.
 */
public class SecondaryActionPresenter extends ActionButtonPresenter {

    public SecondaryActionPresenter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // The base binds the icon; the label comes from label1 after it.
        super.onBindViewHolder(vh, item);
        ButtonViewHolder holder = (ButtonViewHolder) vh;
        holder.label.setText(((Action) item).getLabel1());
        // Set on every bind, so the label is always fully opaque.
        holder.label.setAlpha(1f);
    }
}
