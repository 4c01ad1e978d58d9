/*
 * Presents ActionItem entries as transparent menu tiles inflated from a layout, each showing the
 * wrapped Action's label and icon. As a tile gains or loses focus, its holder swaps the text
 * colour and icon tint between active and inactive colours and fades a selection image in or out.
 * The colours are static fields that every constructor writes, so all holders use the colours
 * resolved by the most recently built presenter. Alpha belongs to each presenter and is applied to
 * each view once, at creation.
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

public class MenuItemPresenter extends Presenter
{
    static int activeTextColor;
    static int inactiveTextColor;
    private float alpha;

    public MenuItemPresenter(Context context)
    {
        this(context, 1);
    }

    public MenuItemPresenter(Context context, float alpha)
    {
        activeTextColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveTextColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);

        this.alpha = alpha;
    }

    public static class MenuItemViewHolder extends ViewHolder
    {
        private ImageView iconView;
        private ImageView selectionView;
        private TextView titleView;

        public MenuItemViewHolder(View view)
        {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            // Titles may wrap to two lines and then end in an ellipsis.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            iconView = (ImageView) view.findViewById(R.id.icon);
            selectionView = (ImageView) view.findViewById(R.id.selection);
            // The selection image starts fully transparent; only the focus listener makes it
            // visible.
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
                        // With a single target value the animator starts from the current alpha,
                        // so a quick focus change fades on from wherever the last fade stopped,
                        // over 200 ms.
                        ObjectAnimator.ofFloat(selectionView, "alpha", new float[] {
                            1.0F
                        }).setDuration(200L).start();
                        DrawableCompat.setTint(iconView.getDrawable(), activeTextColor);
                    } else
                    {
                        titleView.setTextColor(inactiveTextColor);
                        ObjectAnimator.ofFloat(selectionView, "alpha", new float[] {
                            0.0F
                        }).setDuration(200L).start();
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
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, Object obj)
    {
        ActionItem actionItem = (ActionItem) obj;
        Action action = actionItem.getAction();
        MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) viewholder;
        // Label1 must be non-null, or toString throws.
        menuItemViewHolder.setTitle(action.getLabel1().toString());
        menuItemViewHolder.setIcon(action.getIcon());
        // The font is applied again on every bind, after the new text is set.
        KeycodeViewHelper.applyFont(menuItemViewHolder.view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewgroup)
    {
        Context context = viewgroup.getContext();
        // Inflating with a null parent drops the layout's root layout params, so explicit params
        // are set below.
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_setting, null);
        view.setAlpha(alpha);
        // Width is a fixed dimension; the height wraps the content.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.transparent_action_size), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets the tile take focus from touch input too, so the focus listener also runs in touch
        // mode.
        view.setFocusableInTouchMode(true);
        // Transparent, so only the selection image shows focus.
        view.setBackgroundColor(Color.TRANSPARENT);
        return new MenuItemViewHolder(view);
    }

    /**
     * Clears the icon so an unbound holder keeps no reference to the last Action's drawable.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewholder)
    {
        ((MenuItemViewHolder) viewholder).setIcon(null);
    }

}
