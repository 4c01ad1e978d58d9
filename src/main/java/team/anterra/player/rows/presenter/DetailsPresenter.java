/*
 * Binds an EpgProgram to the three text views of a leanback details description: title, a
 * formatted start-to-end time range, and styled body text. The item must be an EpgProgram, or the
 * cast throws ClassCastException.
 */
package team.anterra.player.rows.presenter;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import team.anterra.player.epg.EpgProgram;
import team.anterra.player.util.TextStyler;
import team.anterra.player.util.TimeFormatter;

/**
 * The description of a programme in a details row: title, time and text.
 */
public class DetailsPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        EpgProgram program = (EpgProgram) item;
        vh.getTitle().setText(program.getTitle());
        vh.getSubtitle().setText(TimeFormatter.formatTimeRange(program.getStart(), program.getEnd()));
        vh.getBody().setText(program.getDescription());
        TextStyler.applyDescriptionStyle(vh.getBody());
    }
}
