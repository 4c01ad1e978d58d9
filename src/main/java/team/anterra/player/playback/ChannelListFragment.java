/*
 * Shows the channels of ChannelStore as a list, narrowed to titles that begin with the typed
 * digits, and hands a clicked channel to the listener. filter rebuilds the shown list and the
 * adapter together, so a position in one indexes the other, and it selects the current channel.
 * BACK clears a non-empty filter first. openDetails replaces the screen with the programmes of the
 * selected channel and puts it on the back stack.
 */
package team.anterra.player.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.sources.ChannelStore;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The guide's channel list: OK returns the channel, typed digits narrow the list to the numbers
 * that start with them, and openDetails shows the programmes of the selected channel.
 */
public class ChannelListFragment extends Fragment {

    private ChannelSelectionListener listener;
    private ChannelCopy channel;
    private boolean playerActivate;
    /**
     * Parallel to adapter: entry i is the channel whose text is at adapter position i; the click
     * handler and openDetails rely on this.
     */
    private final ArrayList<ChannelCopy> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * The active filter, kept so onCreateView can reapply it and handleBack knows whether the list
     * is narrowed; an empty string matches every title.
     */
    private String digits = "";

    public static ChannelListFragment newInstance(ChannelSelectionListener listener, ChannelCopy channel, boolean playerActivate) {
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.listener = listener;
        fragment.channel = channel;
        fragment.playerActivate = playerActivate;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(ThemeHelper.getThemeColor(getActivity(), R.attr.colorPlayerBackground, R.color.base_brand));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.returnChannel(shown.get(position));
            }
        });
        // Applied only after the adapter and list exist, since filter clears and fills them.
        filter(digits);
        return listView;
    }

    /** Shows the channels whose number starts with the digits; the current channel is selected. */
    public void filter(String digits) {
        // Needs adapter and listView, so it must not run before onCreateView has created them.
        this.digits = digits;
        shown.clear();
        adapter.clear();
        int selected = 0;
        for (ChannelCopy c : ChannelStore.getInstance(getActivity()).getChannels()) {
            // A plain prefix test on the title: digits "1" keep "1", "12" and "105" but not "21".
            if (c.getTitle().startsWith(digits)) {
                // Records the current channel's position in the filtered list; if that channel is
                // filtered out, the first row stays selected.
                if (channel != null && c.isSameChannel(channel)) selected = shown.size();
                shown.add(c);
                adapter.add(c.getTitle() + "  " + c.getSubtitle());
            }
        }
        listView.setSelection(selected);
    }

    public void goBack() {
        filter("");
    }

    /** Consumes BACK while the list is narrowed by digits. */
    public boolean handleBack() {
        if (digits.isEmpty()) return false;
        goBack();
        return true;
    }

    public void openDetails() {
        int position = listView.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, and the method then does
        // nothing.
        if (position < 0 || position >= shown.size()) return;
        // The back stack entry makes BACK return to this list; commitAllowingStateLoss lets the
        // switch proceed even after state has been saved.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, ChannelDescriptionFragment.newInstance(shown.get(position), null, playerActivate))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** The guide leaves the screen: the hosting activity ends. */
    public void setFinishing(boolean finishing) {
        // A null activity means the fragment is detached, so there is nothing to finish.
        if (finishing && getActivity() != null) getActivity().finish();
    }
}
