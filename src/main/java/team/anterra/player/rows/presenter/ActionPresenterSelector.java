/*
 * Chooses between a one-line and a two-line button presenter for leanback Action items, depending
 * on whether label2 is empty. Both presenters inflate the leanback action layouts, keep the bound
 * action in a shared ActionViewHolder, pad the view differently when the action has an icon, and
 * put the icon on the start side according to the parent's layout direction read at creation. The
 * one-line variant shows only label1 and applies the app font; the two-line variant joins both
 * labels with a newline. Each variant is a single instance reused for every item it is chosen for.
 */
package team.anterra.player.rows.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import team.anterra.player.util.KeycodeViewHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActionPresenterSelector extends PresenterSelector {

    private final Presenter oneLinePresenter = new OneLinePresenter();
    private final Presenter twoLinePresenter = new TwoLinePresenter();
    private final Presenter[] presenters = new Presenter[] {
            oneLinePresenter,
            twoLinePresenter
    };

    @Override
    public Presenter getPresenter(Object item) {
        Action action = (Action) item;
        // An action whose label2 is null or empty gets the one-line presenter; for example label1
        // "Play" with label2 "" shows one line, while any non-empty label2 selects the two-line
        // presenter.
        return TextUtils.isEmpty(action.getLabel2()) ? oneLinePresenter
                : twoLinePresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return presenters;
    }

    class OneLinePresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_action_1_line, parent,
                    false);
            // The layout direction is captured once when the holder is created, so a reused holder
            // keeps the direction it was created with.
            return new ActionViewHolder(view, parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            Action action = (Action) item;
            ActionViewHolder ovh = (ActionViewHolder) vh;
            ovh.action = action;
            ovh.button.setText(action.getLabel1());

            // The font is reapplied on every bind of this presenter.
            KeycodeViewHelper.applyFont(ovh.button);

            Drawable icon = action.getIcon();

            Resources res = ovh.view.getResources();
            // Icon actions get separate start and end padding, plain ones the same horizontal
            // padding on both sides; relative padding makes start and end follow the layout
            // direction.
            if (icon != null) {
                int paddingStart = res.getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                int paddingEnd = ovh.view.getResources()
                        .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                ovh.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            } else {
                int padding = res.getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                ovh.view.setPaddingRelative(padding, 0, padding, 0);
            }
            // In right-to-left layouts the right compound slot is the start side, so the icon goes
            // there; otherwise it goes in the left slot.
            if (ovh.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                ovh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                ovh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder vh) {
            ActionViewHolder ovh = (ActionViewHolder) vh;
            // Only the action reference is released; padding and icon stay until the next bind
            // overwrites them.
            ovh.action = null;
        }
    }

    class TwoLinePresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_action_2_lines, parent,
                    false);
            return new ActionViewHolder(view, parent.getLayoutDirection());
        }
        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            Action action = (Action) item;
            ActionViewHolder ovh = (ActionViewHolder) vh;
            Button b = ovh.button;
            Drawable icon = action.getIcon();
            ovh.action = action;
            Resources res = ovh.view.getResources();
            if (icon != null) {
                int paddingStart = res.getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                int paddingEnd = ovh.view.getResources()
                        .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                ovh.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            } else {
                int padding = res.getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                ovh.view.setPaddingRelative(padding, 0, padding, 0);
            }
            if (ovh.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

            } else {
                b.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            CharSequence label1 = action.getLabel1();
            CharSequence label2 = action.getLabel2();
            // Either label can stand alone; with label1 "Record" and label2 "Tonight" the button
            // reads "Record\nTonight" on two lines, and with label1 empty it shows only label2.
            if (TextUtils.isEmpty(label1)) {
                b.setText(label2);
            } else if (TextUtils.isEmpty(label2)) {
                b.setText(label1);
            } else {
                b.setText(label1 + "\n" + label2);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder vh) {
            ActionViewHolder ovh = (ActionViewHolder) vh;
            // Unbinding clears the icon and all padding; onBindViewHolder always sets both again,
            // so a reused holder starts from a known state.
            ovh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            ovh.view.setPadding(0, 0, 0, 0);
            ovh.action = null;
        }
    }

    /**
     * Shared by both presenters; action holds the currently bound item and is null between an
     * unbind and the next bind.
     */
    static class ActionViewHolder extends Presenter.ViewHolder {
        Button button;
        Action action;
        int layoutDirection;

        public ActionViewHolder(View view, int layoutDirection) {
            super(view);
            button = (Button) view.findViewById(R.id.lb_action_button);
            this.layoutDirection = layoutDirection;
        }
    }
}
