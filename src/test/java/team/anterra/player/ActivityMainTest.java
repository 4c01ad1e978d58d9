package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.guidance.GridBrowseFragment;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ModalActivity;

import ua.telelan.android.stb.tvplayer.release.R;

/** The launcher as the TV starts it, with the operator stand-in's sample playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ActivityMainTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        System.setProperty("operator.base", StandInServer.base() + "source/");
        System.setProperty("ntp.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's media player plays any stream it is told about: a one-minute one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        main = controller.get();
        for (int i = 0; i < 300 && channels().size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @After
    public void close() {
        // the next test's launcher must not share the works' live data with this one
        controller.pause().stop().destroy();
    }

    private GridBrowseFragment channelPage() {
        BrowseSupportFragment browse = (BrowseSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.browse);
        return (GridBrowseFragment) browse.getMainFragment();
    }

    private List<ChannelCopy> channels() {
        List<ChannelCopy> list = new ArrayList<>();
        ObjectAdapter adapter = channelPage().getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            list.add(((ChannelItem) adapter.get(i)).getChannel());
        }
        return list;
    }

    private void click(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // the card itself: the grid may wrap it in a shadow container
        ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelRowsShowTheStandInsChannels() {
        List<String> names = new ArrayList<>();
        for (ChannelCopy c : channels()) names.add(c.getSubtitle());
        assertTrue(names.toString(), names.contains("Sport Plus") && names.contains("Kids Time"));
    }

    @Test
    public void clickingAChannelPlaysIt() {
        ChannelCopy second = channels().get(1);
        click(channelPage().getGridView(), 1);
        assertTrue(main.isPlaying());
        assertEquals(second.getFirstEpisode().getUrl(), main.getPlayer().source);
        assertEquals(second.getKey(), PlayerPrefs.getLastChannel(main));
    }

    @Test
    public void modalsNextChannelKeyReachesThePlayer() {
        click(channelPage().getGridView(), 0);
        String first = main.getPlayer().source;
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class).setup().get();
        modal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertTrue(modal.isFinishing());
        assertNotEquals(first, main.getPlayer().source);
        assertEquals(channels().get(1).getFirstEpisode().getUrl(), main.getPlayer().source);
    }

    @Test
    public void wideTextAndOpaqueMenuApplyWhenTheMenuIsBuiltAgain() {
        PlayerPrefs.setWideText(main, true);
        PlayerPrefs.setMenuTransparent(main, 1);
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getColor(R.color.base_brand), ((ColorDrawable) main.findViewById(R.id.browse).getBackground()).getColor());
        BrowseSupportFragment browse = (BrowseSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.browse);
        RecyclerView headers = browse.getHeadersSupportFragment().getVerticalGridView();
        TextView header = headers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_header);
        assertTrue(header.getLetterSpacing() > 0);
    }

    @Test
    public void settingsRowClickOpensItsScreen() {
        BrowseSupportFragment browse = (BrowseSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.browse);
        int settings = -1;
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            Object row = browse.getAdapter().get(i);
            if (row instanceof ListRow && ((ListRow) row).getAdapter().get(0) instanceof ActionItem
                    && ((ActionItem) ((ListRow) row).getAdapter().get(0)).getAction().getId() == 100) settings = i;
        }
        browse.setSelectedPosition(settings, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = browse.getRowsSupportFragment().getVerticalGridView();
        RecyclerView row = rows.findViewHolderForAdapterPosition(settings).itemView.findViewById(R.id.row_content);
        click(row, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), started.getComponent().getClassName());
        assertEquals(100, started.getIntExtra("mode", 0));
    }
}
