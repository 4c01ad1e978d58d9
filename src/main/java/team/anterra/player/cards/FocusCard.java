/*
 * Base card that reacts to focus: it swaps a chosen view's background between two theme colors and
 * starts or stops a marquee on a chosen text view. A subclass calls bindTitle to pick the text
 * view and background view and installFocusListener to register the handling, usually both from
 * its init. The listener reads both fields each time focus changes, so whatever bindTitle set last
 * takes effect.
 */
package team.anterra.player.cards;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.view.View;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.ui.MarqueeHelper;
import ua.telelan.android.stb.tvplayer.release.R;

/*
 * Базовая карточка: при фокусе меняет цвет фона и запускает бегущую строку заголовка
 */

public class FocusCard extends BaseCardView {
    /**
     * Null until bindTitle receives a non-null title; while null, focus changes only affect the
     * background.
     */
    private MarqueeHelper focusHelper;
    /**
     * The view whose background color changes on focus; while null, the background is left
     * untouched.
     */
    private View view;
    private int colorBackground;
    private int colorSelectedBackground;

    public FocusCard(Context context) {
        super(context);
        setFocusable(true);

        colorBackground = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        colorSelectedBackground = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
    }

    /**
     * Replaces any focus listener set earlier on this card.
     */
    public void installFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The marquee is handled before the null check on the view, so it still runs
                    // when no background view was given.
                    if (focusHelper != null) {
                        FocusCard.this.focusHelper.scheduleStart();
                    }
                    if (FocusCard.this.view == null) {
                        return;
                    }
                    FocusCard.this.view.setBackgroundColor(colorSelectedBackground);
                } else {
                    if (focusHelper != null) {
                        FocusCard.this.focusHelper.stopMarquee();
                    }
                    if (FocusCard.this.view == null) {
                        return;
                    }
                    FocusCard.this.view.setBackgroundColor(colorBackground);
                }
            }
        });
    }

    /**
     * A null title keeps the current marquee helper, while a null view turns off background
     * switching; each call with a title builds a new MarqueeHelper.
     */
    public void bindTitle(TextView title, View view) {
        FocusCard.this.view = view;
        if (title != null) {
            FocusCard.this.focusHelper = new MarqueeHelper(title);
        }
    }
}
