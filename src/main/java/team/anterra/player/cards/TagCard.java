/*
 * Shows a tag label with an optional icon on a background drawable that changes color on focus.
 * Colors are resolved from theme attributes with fallbacks when the card is created; the focus
 * listener recolors the label parent's background and switches the label between marquee scrolling
 * and end ellipsis. bind sets the text and shows the icon only when a resource id was given.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

public class TagCard extends BaseCardView {

    private TextView label;
    private ImageView icon;
    int normalColor;
    int focusedColor;

    public TagCard(Context context) {
        super(context);
        normalColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        focusedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        setFocusable(true);
        init();
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_tag, this);
        // The card itself is transparent; the visible color sits on the label's parent.
        setBackgroundColor(Color.TRANSPARENT);
        setOnFocusChangeListener(focusListener);

        label = findViewById(R.id.title);
        icon = findViewById(R.id.icon);

        KeycodeViewHelper.applyFont(this);
    }

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ViewGroup card = (ViewGroup) label.getParent();
            // mutate() keeps the color change on this card's drawable rather than on state shared
            // with other drawables from the same resource; the background must be a
            // GradientDrawable or the cast throws.
            GradientDrawable bcDrawable = (GradientDrawable) card.getBackground().mutate();
            if (hasFocus) {
                label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A marquee scrolls only while its TextView is selected, so selection is toggled
                // together with the ellipsize mode.
                label.setSelected(true);
                bcDrawable.setColor(focusedColor);
            } else {
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setSelected(false);
                bcDrawable.setColor(normalColor);
            }
            bcDrawable.invalidateSelf();

        }
    };

    public void bind(TagItem item) {
        label.setText(item.getName());
        Integer iconRes = item.getIconRes();
        // A null icon resource hides the icon so the label has the card to itself.
        if (iconRes == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(AppCompatResources.getDrawable(icon.getContext(), iconRes));
        }
    }

}
