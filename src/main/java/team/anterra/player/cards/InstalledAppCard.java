/*
 * Card for one installed application in the installed-apps row. bind uses the icon from
 * PackageUtils.getAppIcon as the whole card background when there is one; otherwise it shows the
 * app label and default icon over a solid color taken from a fixed palette by hashing the package
 * name. init inflates the layout and sets the title font before any bind.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.PackageUtils;
import ua.telelan.android.stb.tvplayer.release.R;

/*
 * Карточка приложения в разделе инсталированных приложений
 */

public class InstalledAppCard extends BaseCardView {
    TextView title;
    ImageView icon;
    LinearLayout root;
    /**
     * Palette of color resources for cards without an app icon, indexed by colorForName.
     */
    static int[] colors = {
            R.color.app_1,
            R.color.app_2,
            R.color.app_3,
            R.color.app_4,
            R.color.app_5,
            R.color.app_6,
            R.color.app_7,
            R.color.app_8
    };

    /**
     * Hash modulo (length - 1) then absolute value gives an index from 0 to 6; for example a hash
     * of -15 gives -15 % 7 = -1, then 1, so app_2. The same package name always gets the same
     * color.
     */
    public int colorForName(String string) {
        int selected = Math.abs(string.hashCode() % (colors.length - 1));
        return getContext().getResources().getColor(colors[selected]);
    }

    public InstalledAppCard(Context context) {
        super(context);
        // Runs before setFocusable, so the layout already exists when focusability is set.
        init();
        setFocusable(true);
    }

    public void init() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_app, this);
        root = (LinearLayout) findViewById(R.id.root);
        title = (TextView) findViewById(R.id.title);
        icon = (ImageView) findViewById(R.id.icon);

        KeycodeViewHelper.applyFont(title, KeycodeViewHelper.FontStyle.condenced_regular);
    }

    public void bind(InstalledAppItem item) {
        Context context = getContext();
        PackageInfo packageInfo = item.getPackageInfo();
        Drawable appIcon = PackageUtils.getAppIcon(context, packageInfo);
        if (appIcon != null) {
            // The icon drawable fills the whole card, so the title and the small icon are hidden.
            root.setBackground(appIcon);
            title.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        } else {
            String label = PackageUtils.getAppLabel(context, packageInfo);
            Drawable defaultIcon = PackageUtils.getDefaultIcon(context, packageInfo);

            // Removes a drawable left from an earlier binding of this reused card before the solid
            // color is set.
            root.setBackground(null);
            root.setBackgroundColor(colorForName(packageInfo.packageName));

            title.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);

            title.setText(label);
            icon.setImageDrawable(defaultIcon);
        }
    }
}
