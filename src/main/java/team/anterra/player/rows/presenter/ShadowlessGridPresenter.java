/*
 * A vertical grid presenter with a given column count that turns shadows off on devices older than
 * Lollipop, at construction or whenever applyShadow runs again.
 */
package team.anterra.player.rows.presenter;

import android.os.Build;
import androidx.leanback.widget.VerticalGridPresenter;

public class ShadowlessGridPresenter extends VerticalGridPresenter {

    public ShadowlessGridPresenter(int numberOfColumns) {
        super(numberOfColumns);
        setNumberOfColumns(numberOfColumns);

        applyShadow();
    }

    public void applyShadow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setShadowEnabled(false);
        }
    }
}
