/*
 * Leanback header item carrying an optional drawable resource and an optional image URL, which the
 * header presenter reads to show an icon beside the row title.
 */
package team.anterra.player.ui.widgets;

import androidx.leanback.widget.HeaderItem;

import androidx.annotation.DrawableRes;

public class IconHeaderItem extends HeaderItem {
    public Integer iconRes;
    public String iconUrl;

    public IconHeaderItem(long id, String name, @DrawableRes int iconRes) {
        super(id, name);

        this.iconRes = iconRes;
        this.iconUrl = null;
    }

    public IconHeaderItem(long id, String name, String url, @DrawableRes int iconRes) {
        super(id, name);

        this.iconRes = iconRes;
        this.iconUrl = url;
    }
}
