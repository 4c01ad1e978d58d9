/*
 * A list row presenter that can hide each row's header after binding and applies the app font to
 * the header view either way. The no-argument constructor picks a smaller focus zoom and no shadow
 * before Lollipop and turns off the select effect. The other constructors set shadow, select
 * effect and header hiding explicitly and install a HeaderIconPresenter for headers.
 */
package team.anterra.player.rows.presenter;

import android.os.Build;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.View;

import team.anterra.player.ui.widgets.HeaderIconPresenter;
import team.anterra.player.util.KeycodeViewHelper;

public class HeaderHidingRowPresenter extends ListRowPresenter {

    boolean hideHeader;

    public HeaderHidingRowPresenter() {
        // The zoom factor can only be chosen through the super constructor, so the version check
        // has to happen inline here.
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? FocusHighlight.ZOOM_FACTOR_SMALL : FocusHighlight.ZOOM_FACTOR_MEDIUM);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setShadowEnabled(false);
        }

        setSelectEffectEnabled(false);

        hideHeader = true;
    }

    public HeaderHidingRowPresenter(boolean hideHeader) {
        this(true, true, hideHeader);
    }

    public HeaderHidingRowPresenter(boolean shadowEnabled, boolean selectEffectEnabled, boolean hideHeader) {
        super();
        setShadowEnabled(shadowEnabled);
        setSelectEffectEnabled(selectEffectEnabled);

        this.hideHeader = hideHeader;

        setHeaderPresenter(new HeaderIconPresenter());
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        if (hideHeader) {
            // Row holders are reused, so hiding is applied again on every bind.
            vh.getHeaderViewHolder().view.setVisibility(View.GONE);
        }

        // The font is applied to the header even when the header is hidden.
        KeycodeViewHelper.applyFont(vh.getHeaderViewHolder().view);
    }
}
