/*
 * A person card: the constructor tags it as CardType.PERSON through Card and stores the title,
 * description and image address, which the getters then only read back; no method changes them
 * afterwards.
 */
package team.anterra.player.cards;

import java.io.Serializable;

/**
 * Person data: title, description and thumbnail URL.
 */
public class PersonItem extends Card implements Serializable {
    private String title;
    private String description;
    private String imageUrl;

    public PersonItem(String title, String description, String imageUrl) {
        super(CardType.PERSON);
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
