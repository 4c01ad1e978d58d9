/*
 * Builds a view in code with a hidden input line, a header, a description and a list of one
 * channel's EPG programmes. On creation it loads programmes from the configured past depth onward.
 * It selects the programme handed in, matched by start time, or else the one airing now, and shows
 * its details. Moving the selection updates the header and description. A click hands a programme
 * that has already ended to the hosting activity as a ChannelSelectionListener; otherwise it hands
 * over only the channel. The channel and programme are fields set by newInstance rather than
 * arguments.
 */
package team.anterra.player.playback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BackgroundUtils;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.util.TextStyler;
import team.anterra.player.util.TimeFormatter;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * A channel's programmes from the EPG depth in the past on, with the description of the selected
 * one. OK on a past programme returns it (the player plays it from the archive), on the live or a
 * future one the channel.
 */
public class ChannelDescriptionFragment extends Fragment {

    /**
     * Fixed at creation by newInstance; a null program means the selection is chosen by the
     * current time.
     */
    private ChannelCopy channel;
    private EpgProgram program;
    /**
     * Starts empty so the list and selection code still work when the EPG has nothing for the
     * channel; positions in it match adapter positions.
     */
    private ArrayList<EpgProgram> programs = new ArrayList<>();
    private TextView titleView;
    private TextView descriptionView;
    private TextView inputView;

    public static ChannelDescriptionFragment newInstance(ChannelCopy channel, EpgProgram program, boolean playerActivate) {
        ChannelDescriptionFragment fragment = new ChannelDescriptionFragment();
        fragment.channel = channel;
        fragment.program = program;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeHelper.getThemeColor(getActivity(), R.attr.colorPlayerBackground, R.color.base_brand));
        inputView = new TextView(getActivity());
        titleView = new TextView(getActivity());
        descriptionView = new TextView(getActivity());
        TextStyler.applyDescriptionStyle(descriptionView);
        ListView listView = new ListView(getActivity());
        root.addView(inputView);
        root.addView(titleView);
        root.addView(descriptionView);
        root.addView(listView);
        // Called after the views exist, because it hides the empty input line.
        resetView();

        long now = ApplicationBase.getCurrentTime();
        // The EPG is built for this single channel id, and its programmes are then read back keyed
        // by that id as a string.
        EpgBuilder builder = new EpgBuilder(getActivity(), BackgroundUtils.DEFAULT_SOURCE, new long[]{channel.getId()}, 100, 0, null);
        // The start time is now minus the EPG past depth; for example, 20:00 minus 3 hours gives
        // 17:00, so programmes that ended in that span can appear.
        builder.setTime(now - PlayerPrefs.getEpgDepthPastMillis(getActivity()));
        builder.build();
        // A null result keeps the empty list set at construction.
        if (builder.getPrograms(String.valueOf(channel.getId())) != null) {
            programs = builder.getPrograms(String.valueOf(channel.getId()));
        }
        // A programme handed in that the EPG no longer holds is still listed.
        if (programs.isEmpty() && program != null) programs.add(program);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        // Position 0 is the fallback when nothing matches. A handed-in programme is matched by
        // equal start time. Without one, the last programme containing now wins, because a later
        // match overwrites selected; adapter.getCount() before the add is that programme's
        // position.
        int selected = 0;
        for (EpgProgram p : programs) {
            if (program != null ? p.getStart() == program.getStart() : p.contains(now)) selected = adapter.getCount();
            adapter.add(TimeFormatter.formatTime(p.getStart()) + "  " + p.getTitle());
        }
        listView.setAdapter(adapter);
        listView.setSelection(selected);
        // selected is 0 when the list is empty, so the empty case is checked before indexing.
        show(programs.isEmpty() ? null : programs.get(selected));
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                show(programs.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgProgram p = programs.get(position);
                // The hosting activity must implement ChannelSelectionListener, or this cast
                // throws ClassCastException.
                ChannelSelectionListener listener = (ChannelSelectionListener) getActivity();
                // A programme counts as past once its end is at or before the current time; with
                // an end of 21:00 and now exactly 21:00, it is returned together with the channel.
                if (p.getEnd() <= ApplicationBase.getCurrentTime()) {
                    listener.returnChannelWithProgram(channel, p);
                } else {
                    listener.returnChannel(channel);
                }
            }
        });
        return root;
    }

    private void show(EpgProgram p) {
        // Without a programme, the header shows only the channel title and subtitle, and the
        // description is cleared.
        titleView.setText(channel.getTitle() + "  " + channel.getSubtitle()
                + (p == null ? "" : "\n" + TimeFormatter.formatTimeRange(p.getStart(), p.getEnd()) + "  " + p.getTitle()));
        descriptionView.setText(p == null ? "" : p.getDescription());
    }

    /** Keys are left to the list and to the screen. */
    public boolean handleKey(KeyEvent event) {
        return false;
    }

    public boolean canGoBack() {
        return true;
    }

    /** Clears the typed channel number. */
    public void resetView() {
        applyInput("");
    }

    /** Shows the channel number being typed. */
    public void applyInput(String digits) {
        inputView.setText(digits);
        // An empty string hides the line so it takes no space; TextUtils.isEmpty also treats null
        // as empty.
        inputView.setVisibility(TextUtils.isEmpty(digits) ? View.GONE : View.VISIBLE);
    }
}
