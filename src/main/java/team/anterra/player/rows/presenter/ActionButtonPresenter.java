/*
 * Renders leanback Action items as icon buttons inflated from a layout the caller supplies, and
 * lets a caller move focus to a button by its position. onCreateViewHolder records the parent as a
 * LinearLayout so that focusChild can later reach its children. Binding shows the icon only when
 * one is set and the id is not -1, sets the label text and an accessibility description, and
 * unbinding clears these. Click listeners go on the inner button view, not on the whole item view.
 */
package team.anterra.player.rows.presenter;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.telelan.android.stb.tvplayer.release.R;

import team.anterra.player.util.KeycodeViewHelper;

public class ActionButtonPresenter extends Presenter {

    private int layoutId;

    /**
     * Last parent seen in onCreateViewHolder; it is null until a view holder is created, and
     * focusChild does nothing before then.
     */
    private LinearLayout container;

    public ActionButtonPresenter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void focusChild(int index) {
        if (container == null) return;

        try {
            // Indices past the last child are ignored; any exception while finding or focusing the
            // button, including one from a negative index, is printed and swallowed.
            if (index < container.getChildCount()) {
                container.getChildAt(index).findViewById(R.id.button).requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        Action action = (Action) item;
        ButtonViewHolder ovh = (ButtonViewHolder) vh;
        TextView tv = ovh.label;

        // An action with id -1 stays invisible even when it has an icon; INVISIBLE still takes
        // space, so the slot keeps its place in the row.
        if (action.getIcon() == null || action.getId() == -1) {
            ovh.button.setVisibility(View.INVISIBLE);
            ovh.icon.setVisibility(View.INVISIBLE);
        } else {
            ovh.button.setVisibility(View.VISIBLE);
            ovh.icon.setVisibility(View.VISIBLE);

            ovh.icon.setImageDrawable(action.getIcon());
        }

        // Text is set only for actions without an icon, and then label1 must be non-null or
        // toString throws; with an icon the label is cleared.
        if (ovh.label != null) tv.setText(action.getIcon() == null ? action.getLabel1().toString() : null);

        CharSequence contentDescription = TextUtils.isEmpty(action.getLabel2()) ? action.getLabel1()
                : action.getLabel2();
        // The description falls back to label1 when label2 is empty, and the event is sent only
        // when the description actually changes, so rebinding the same action stays quiet.
        if (!TextUtils.equals(ovh.button.getContentDescription(), contentDescription)) {
            ovh.button.setContentDescription(contentDescription);
            ovh.button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The cast assumes these buttons are placed in a LinearLayout; any other parent throws
        // ClassCastException here.
        this.container = (LinearLayout) parent;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ButtonViewHolder(v);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
        ButtonViewHolder ovh = (ButtonViewHolder) vh;
        ovh.icon.setImageDrawable(null);
        if (ovh.label != null) {
            ovh.label.setText(null);
        }
        ovh.button.setContentDescription(null);
    }

    @Override
    public void setOnClickListener(Presenter.ViewHolder vh, View.OnClickListener listener) {
        ButtonViewHolder viewHolder = (ButtonViewHolder) vh;
        viewHolder.button.setOnClickListener(listener);
    }

    static class ButtonViewHolder extends Presenter.ViewHolder {

        ImageView icon;
        TextView label;

        View button;

        public ButtonViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.label);
            button = view.findViewById(R.id.button);

            KeycodeViewHelper.applyFont(label);

            // Labels start fully transparent, and this presenter never raises their alpha.
            label.setAlpha(0f);
        }
    }
}
