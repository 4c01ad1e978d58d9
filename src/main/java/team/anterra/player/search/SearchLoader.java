/*
 * Filters the channel list from ChannelStore against a text query on a background thread; setQuery
 * stores a non-empty query and restarts loading.
 */
package team.anterra.player.search;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import android.text.TextUtils;

import java.util.ArrayList;

import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.sources.ChannelStore;

public class SearchLoader extends AsyncTaskLoader<ArrayList<ChannelCopy>> {
    private String query;

    public SearchLoader(Context context) {
        super(context);
    }

    public void setQuery(String query) {
        // Empty or null queries are ignored, so the previous query stays and no reload happens.
        if (!TextUtils.isEmpty(query)) {
            this.query = query;
            cancelLoad();
            forceLoad();
        }
    }

    @Override
    public ArrayList<ChannelCopy> loadInBackground() {
        ArrayList<ChannelCopy> channels = new ArrayList<>();
        if (!TextUtils.isEmpty(this.query)) {
            try {
                ArrayList<ChannelCopy> list =
                        ChannelStore.getInstance(getContext()).getChannels();
                if (list != null) {
                    for (ChannelCopy channel : list) {
                        // For example, query "News" matches subtitle "World news"
                        // case-insensitively, but matches a title only if it is exactly "News".
                        if (channel.getSubtitle().toLowerCase()
                                .contains(query.toLowerCase())
                                || channel.getTitle().equals(query)) {
                            channels.add(channel);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No matches come back as null, not an empty list; an exception mid-loop returns the
        // matches found before it.
        return channels.size() > 0 ? channels : null;
    }
}
