/*
 * Holds the title, description and image URL of one episode card; they are set once in the
 * constructor and only read afterwards.
 */
package team.anterra.player.cards;

import java.io.Serializable;

/**
 * Episode data: title, description and thumbnail URL.
 */
public class EpisodeItem extends Card implements Serializable {
    private String title;
    private String description;
    private String imageUrl;

    public EpisodeItem(String title, String description, String imageUrl) {
        // Marks the card as CardType.EPISODE for the Card base.
        super(CardType.EPISODE);
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
