package team.anterra.player.epg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import team.anterra.player.ui.AgeLimit;

/**
 * One programme of a channel: its bounds in ms and its fields (per language) from the EPG
 * multidata rows. Field types are the multidata field_type values written by EpgSource.
 */
public class EpgProgram implements Serializable {
    /**
     * These numbers are stored as multidata field_type. Changing one makes rows already in epg.db
     * read as another field.
     */
    public static final int FIELD_CHANNEL_NAME = 1;
    public static final int FIELD_TITLE = 2;
    public static final int FIELD_SUBTITLE = 3;
    public static final int FIELD_DESCRIPTION = 4;
    public static final int FIELD_CATEGORY = 5;
    public static final int FIELD_AGE_RATING = 6;
    public static final int FIELD_KINOPOISK = 7;
    public static final int FIELD_IMDB = 8;
    public static final int FIELD_AWARD = 9;

    private Long idEpgSource;
    private String idChannel;
    private long start;
    private long end;
    private String priority;
    private MultiKeyValue title = new MultiKeyValue(FIELD_TITLE);
    private MultiKeyValue subtitle = new MultiKeyValue(FIELD_SUBTITLE);
    private MultiKeyValue description = new MultiKeyValue(FIELD_DESCRIPTION);
    ListMultiKeyValue categories = new ListMultiKeyValue(FIELD_CATEGORY);
    ListMultiKeyValue ageRatings = new ListMultiKeyValue(FIELD_AGE_RATING);
    public MultiKeyValue kinopoiskRating = new MultiKeyValue(FIELD_KINOPOISK);
    public MultiKeyValue imdbRating = new MultiKeyValue(FIELD_IMDB);
    /** Keyed by award name (see AwardType), the values are what was won. */
    public ListMultiKeyValue awards = new ListMultiKeyValue(FIELD_AWARD);

    public EpgProgram(Long idEpgSource, String idChannel, long start, long end) {
        this.idEpgSource = idEpgSource;
        this.idChannel = idChannel;
        this.start = start;
        this.end = end;
    }

    /**
     * A placeholder without data for the hour that holds the given time.
     */
    public static EpgProgram createEmpty(long time) {
        // Floors to the whole hour of epoch ms, so hours are UTC. Example: 7,500,000 gives
        // 7,200,000 to 10,800,000.
        long start = time - time % (60 * 60 * 1000L);
        return new EpgProgram(null, null, start, start + 60 * 60 * 1000L);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getDuration() {
        // The int cast holds durations up to about 24.8 days of milliseconds.
        return (int) (end - start);
    }

    public boolean contains(long time) {
        // The range is half-open, so a time equal to end belongs to the next programme.
        return time >= start && time < end;
    }

    public boolean isEmpty() {
        // A null channel id marks a placeholder such as those from createEmpty.
        return idChannel == null;
    }

    public boolean isSame(EpgProgram other) {
        // The title is compared too, so a programme retitled in the same slot is not the same.
        return other != null && start == other.start && end == other.end
                && TextUtils.equals(idChannel, other.idChannel) && TextUtils.equals(getTitle(), other.getTitle());
    }

    public String getTitle() {
        return title.getDefaultValue();
    }

    public String getSubtitle() {
        return subtitle.getDefaultValue();
    }

    public String getDescription() {
        return description.getDefaultValue();
    }

    /**
     * Adds one multidata row. The rows of a programme come in source priority order: only the
     * first source that gives a programme its fields is kept (priority "" merges all sources),
     * and in each field the first value of a language wins; the first language is the default.
     */
    public void addField(boolean isLocalEpg, String sourceName, int fieldType, String lang, String value, String priority) {
        // The first row's priority fixes the programme's. Rows of any other priority are dropped,
        // before the empty-value check.
        if (this.priority == null)
            this.priority = priority;
        else if (!this.priority.equals(priority))
            return;
        // Empty values never claim a language slot.
        if (TextUtils.isEmpty(value))
            return;
        // A row without a language is stored under "".
        String key = lang != null ? lang : "";
        switch (fieldType) {
            case FIELD_TITLE:
                setValue(title, key, value);
                break;
            case FIELD_SUBTITLE:
                setValue(subtitle, key, value);
                break;
            case FIELD_DESCRIPTION:
                setValue(description, key, value);
                break;
            case FIELD_KINOPOISK:
                setValue(kinopoiskRating, key, value);
                break;
            case FIELD_IMDB:
                setValue(imdbRating, key, value);
                break;
            case FIELD_CATEGORY:
                categories.setDefault(key, value);
                break;
            case FIELD_AGE_RATING:
                ageRatings.setDefault(key, value);
                break;
            case FIELD_AWARD:
                // For awards the language column holds the award name.
                awards.setValue(key, value);
                break;
        }
    }

    private static void setValue(MultiKeyValue field, String key, String value) {
        if (field.getValue(key) != null)
            return;
        field.setValue(key, value);
        // The default is set once, from the first language seen and trimmed; the per-language
        // value is stored untrimmed.
        if (field.getDefaultValue() == null)
            field.setDefault(key, value.trim());
    }

    /**
     * The age limit badge of the programme, or null when it has no known age rating.
     */
    public View buildAgeLimitView(Context context, ViewGroup container, int size) {
        // All default-language labels go to AgeLimit.fromLabels; a null result from it means no
        // badge.
        if (ageRatings.isEmpty())
            return null;
        AgeLimit limit = AgeLimit.fromLabels(ageRatings.getDefaultValue().toArray(new String[0]));
        return limit != null ? limit.createView(context, container, size) : null;
    }
}
