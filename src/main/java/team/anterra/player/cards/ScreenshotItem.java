/*
 * Serializable screenshot card data typed SCREENSHOOT; only the image URL is kept, while the name
 * and description arguments are not stored.
 */
package team.anterra.player.cards;

import java.io.Serializable;

public class ScreenshotItem extends Card implements Serializable {
    private String imageUrl;

    public ScreenshotItem(String name, String description, String imageUrl) {
        super(CardType.SCREENSHOOT);
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
