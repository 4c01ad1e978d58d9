package team.anterra.player.epg;

import android.content.Context;
import android.widget.ImageView;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Awards a programme can carry (EpgProgram.awards is keyed by these names), each with its icon.
 */
public enum AwardType {
    /**
     * The constant names are the award keys that fromName matches, so renaming one changes which
     * names match.
     */
    oscar(R.drawable.ic_award_oscar), emmy(R.drawable.ic_award_emmy), golden_globe(R.drawable.ic_award_golden_globe);

    private final int iconRes;

    AwardType(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Null for a name that is no known award; case and "-" or " " for "_" do not matter.
     */
    public static AwardType fromName(String name) {
        // name must not be null. For example, "Golden-Globe" and "golden globe" both give
        // golden_globe.
        for (AwardType type : values())
            if (type.name().equalsIgnoreCase(name.replace('-', '_').replace(' ', '_')))
                return type;
        return null;
    }

    public ImageView createIcon(Context context) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        return icon;
    }
}
