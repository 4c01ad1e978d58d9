/*
 * Binds leanback row headers using a layout with extra icon and description views. Each bind hides
 * both, then shows the icon only when the row's header is an IconHeaderItem with a drawable
 * resource or a non-empty image URL. When both are set, the resource is applied first and the URL
 * image is then requested into the same view.
 */
package team.anterra.player.ui.widgets;

import android.annotation.SuppressLint;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class HeaderIconPresenter extends RowHeaderPresenter {
    /**
     * Passes the custom layout to the RowHeaderPresenter constructor that takes a layout id, which
     * the support library marks restricted, hence the suppression.
     */
    @SuppressLint("RestrictedApi")
    public HeaderIconPresenter() {
        super(R.layout.row_header_icon);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);

        // Both views start hidden because header views are reused across rows, so an icon from an
        // earlier bind would otherwise stay visible.
        ImageView iconView = (ImageView) holder.view.findViewById(R.id.icon_header);
        iconView.setVisibility(View.GONE);

        View descriptionView = holder.view.findViewById(R.id.row_header_description);
        descriptionView.setVisibility(View.GONE);

        // Any row kind: the menu's channel page is a PageRow, the other sections are ListRows.
        Row row = (Row) item;
        if (row.getHeaderItem() instanceof IconHeaderItem) {
            IconHeaderItem rowHeader = (IconHeaderItem) row.getHeaderItem();

            if (rowHeader.iconRes != null) {
                iconView.setImageDrawable(AppCompatResources.getDrawable(iconView.getContext(), rowHeader.iconRes));
                iconView.setVisibility(ImageView.VISIBLE);
            }

            if (!TextUtils.isEmpty(rowHeader.iconUrl)) {
                ImageLoader.getInstance().displayImage(iconView, rowHeader.iconUrl);
                iconView.setVisibility(ImageView.VISIBLE);
            }
        }

        KeycodeViewHelper.applyFont(holder.view);
    }
}
