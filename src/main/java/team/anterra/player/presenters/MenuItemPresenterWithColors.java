/*
 * Presents ActionItem entries as transparent menu tiles like the plain menu presenter, but titles
 * scroll as a marquee on focus and colours are reset at every bind. A focus change swaps the text
 * colour and icon tint, fades a selection image over 200 ms and switches the title between marquee
 * and end ellipsis. Its static colours are separate from the plain presenter's and are overwritten
 * by each constructor, so all holders use the colours of the latest presenter built.
 */
package team.anterra.player.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.core.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.util.KeycodeViewHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class MenuItemPresenterWithColors extends Presenter
{
    static int activeTextColor;
    static int inactiveTextColor;
    private float alpha;

    public MenuItemPresenterWithColors(Context context)
    {
        this(context, 1);
    }

    public MenuItemPresenterWithColors(Context context, float alpha)
    {
        activeTextColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveTextColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);

        this.alpha = alpha;
    }

    public static class MenuItemViewHolderWithColors extends ViewHolder
    {
        private ImageView iconView;
        private ImageView selectionView;
        private TextView titleView;

        public MenuItemViewHolderWithColors(View view)
        {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            // The title's line and ellipsis settings are not set here; only the focus listener
            // switches the ellipsis mode.
            iconView = (ImageView) view.findViewById(R.id.icon);

            selectionView = (ImageView) view.findViewById(R.id.selection);
            // Starts invisible; only the focus listener fades it in.
            selectionView.setAlpha(0);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    selectionView.clearAnimation();
                    if(hasFocus)
                    {
                        titleView.setTextColor(activeTextColor);
                        // A single target value makes the fade start from the current alpha.
                        ObjectAnimator.ofFloat(selectionView, "alpha", new float[] {
                            1.0F
                        }).setDuration(200L).start();
                        // A TextView marquee scrolls only while the view is focused or selected,
                        // hence the focus request that follows.
                        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        titleView.requestFocus();
                        DrawableCompat.setTint(iconView.getDrawable(), activeTextColor);
                    } else
                    {
                        titleView.setTextColor(inactiveTextColor);
                        ObjectAnimator.ofFloat(selectionView, "alpha", new float[] {
                            0.0F
                        }).setDuration(200L).start();
                        // Goes back to a static end ellipsis once focus leaves.
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        DrawableCompat.setTint(iconView.getDrawable(), inactiveTextColor);
                    }
                }

            });

            KeycodeViewHelper.applyFont(view);
        }

        public void setIcon(Drawable drawable)
        {
            iconView.setImageDrawable(drawable);
        }

        public void setTitle(String s)
        {
            titleView.setText(s);
        }

        /**
         * Puts a recycled holder back into the unfocused look, since a view last seen focused
         * keeps its active colour and tint.
         */
        public void initColors() {
            titleView.setTextColor(inactiveTextColor);
            DrawableCompat.setTint(iconView.getDrawable(), inactiveTextColor);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, Object obj)
    {
        ActionItem actionItem = (ActionItem) obj;
        Action action = actionItem.getAction();
        MenuItemViewHolderWithColors menuItemViewHolder = (MenuItemViewHolderWithColors) viewholder;
        menuItemViewHolder.setTitle(action.getLabel1().toString());
        menuItemViewHolder.setIcon(action.getIcon());
        // Runs after setIcon so the inactive tint goes onto the newly bound drawable.
        menuItemViewHolder.initColors();
        KeycodeViewHelper.applyFont(menuItemViewHolder.view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewgroup)
    {
        Context context = viewgroup.getContext();
        // A null parent drops the layout's root params, hence the explicit params below.
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_setting, null);
        view.setAlpha(alpha);
        // Fixed width from resources; the height wraps the content.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.transparent_action_size), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focusable in touch mode, so the focus listener also runs for touch input.
        view.setFocusableInTouchMode(true);
        // A transparent background leaves the selection image as the only focus highlight.
        view.setBackgroundColor(Color.TRANSPARENT);
        return new MenuItemViewHolderWithColors(view);
    }

    /**
     * Drops the icon so an unbound holder keeps no reference to the last drawable.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewholder)
    {
        ((MenuItemViewHolderWithColors) viewholder).setIcon(null);
    }

}
