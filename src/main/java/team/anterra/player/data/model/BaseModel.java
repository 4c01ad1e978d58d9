/*
 * Abstract serializable base for models with public fields; the constructor resets every field to
 * a default and then stores the given table string in name.
 */
package team.anterra.player.data.model;

import java.io.Serializable;

/** a simple serializable model class */

public abstract class BaseModel implements Serializable {
    public Long id;
    public String title;
    public String description;
    public String imageUrl;
    public String url;
    public int count;
    public String genre;
    public String tag;
    public String author;

    public String name;
    public long timestamp = 0;
    public boolean enabled;
    public int position;
    public boolean visible;

    public BaseModel(String table) {
        initDefaults();
        // This must follow initDefaults, which clears name to an empty string.
        this.name = table;
    }

    private void initDefaults() {
        id = -1L;
        name = "";
        description = "";
        enabled = true;
        visible = true;
        title = "";
        url = "";
        imageUrl = "";
        author = "";
        position = 0;
        genre = "";
        tag = "";
        count = 0;
        name = "";
        timestamp = 0;
    }



    /**
     * Unboxes id, so it returns -1 until an id is assigned and throws NullPointerException if the
     * field was set to null.
     */
    public long getId() {
        return id;
    }

}
