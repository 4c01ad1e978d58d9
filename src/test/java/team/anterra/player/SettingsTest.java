/*
 * Drives the app's settings screens in Robolectric and checks what they store and show. setUp
 * points the system property operator.base at the local HTTP server, clears the PlaylistDatabase
 * singleton and installs a WorkManager that runs work on the calling thread. Each test moves
 * through the guided steps with two helpers: top idles the main looper before it reads the current
 * step, and click clicks an action by id and returns the step shown afterwards. count checks the
 * database rows behind the screens. The tests cover stored preference choices, adding and removing
 * a playlist source, clearing the image cache and the focus colour of ChevronActionStylist.
 */
package team.anterra.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import team.anterra.player.guidance.ActionListFragment;
import team.anterra.player.settings.timezone.PlaylistFragment;
import team.anterra.player.settings.timezone.SourcesFragment;
import team.anterra.player.settings.timezone.TimezoneFragment;
import team.anterra.player.ui.ChevronActionStylist;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.anterra.player.util.ImageLoader;

import ua.telelan.android.stb.tvplayer.release.R;

/** The settings screens as the main screen opens them: categories, sources and the cache cleaner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, fetched again in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // StandInServer.base() starts the local server on its first call and returns the same
        // address after that, so only the first test waits for the start.
        System.setProperty("operator.base", StandInServer.base() + "source/");
        context = RuntimeEnvironment.getApplication();
        // base.db of this test's app, not the one an earlier test class left open in the singleton
        Field db = PlaylistDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The field is static, so null is passed as the object; its value is then null when the
        // next test reaches PlaylistDatabase.getInstance.
        db.set(null, null);
        // Runnable::run as both the worker executor and the task executor makes enqueued work run
        // inline on the thread that enqueues it, so the screens' work is done before the click
        // that started it returns.
        Configuration c = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate installs this instance as the one WorkManager hands out, in place of one
        // built from the app's own configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
    }

    /**
     * Idling first runs pending fragment transactions and posted callbacks; without it the
     * fragment manager could still report the step shown before the last click.
     */
    private static GuidedStepSupportFragment top(FragmentActivity activity) {
        shadowOf(getMainLooper()).idle();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /**
     * Calls onGuidedActionClicked directly with the action found by id, with no focus or key
     * handling. An id the step lacks yields a null action.
     */
    private static GuidedStepSupportFragment click(FragmentActivity activity, long id) {
        GuidedStepSupportFragment step = top(activity);
        step.onGuidedActionClicked(step.findActionById(id));
        return top(activity);
    }

    /**
     * The int extra mode selects the category the screen opens with. setup() runs create, start
     * and resume, and each call builds a new activity, which is how the tests check that a value
     * survives being read back.
     */
    private FragmentActivity settings(int mode) {
        return Robolectric.buildActivity(ActivitySettings.class, new Intent(context, ActivitySettings.class).putExtra("mode", mode)).setup().get();
    }

    /**
     * The id is bound as text, so count(sql, 7L) binds "7". Only the row count is returned, and
     * the cursor is closed before returning.
     */
    private int count(String sql, Object id) {
        Cursor c = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void eachCategoryStoresTheChosenValueAndShowsIt() {
        // Each row pairs a mode for settings() with the PlayerPrefs getter that must change once
        // that mode's choice is made.
        Object[][] cases = {
                {100, (Function<Context, Object>) PlayerPrefs::getNavigationBack},
                {101, (Function<Context, Object>) PlayerPrefs::isUpperCase},
                {102, (Function<Context, Object>) PlayerPrefs::getDefaultPlayer},
                {103, (Function<Context, Object>) PlayerPrefs::getEpgRefreshHours},
                {104, (Function<Context, Object>) PlayerPrefs::getLanguage},
                {107, (Function<Context, Object>) PlayerPrefs::isStartOnBoot}};
        for (Object[] item : cases) {
            @SuppressWarnings("unchecked") Function<Context, Object> stored = (Function<Context, Object>) item[1];
            // Read before the screen opens, to prove the click changes the stored value rather
            // than only the label.
            Object before = stored.apply(context);
            FragmentActivity activity = settings((Integer) item[0]);
            String shown = top(activity).findActionById(0).getDescription().toString();
            // Action 0 of a category step is the setting row, and clicking it must open an
            // ActionListFragment of choices.
            ActionListFragment list = (ActionListFragment) click(activity, 0);
            // the first choice that is not the stored one
            GuidedAction choice = list.getActions().get(1).isChecked() ? list.getActions().get(2) : list.getActions().get(1);
            // Example: if the action at index 1 is checked, it holds the current value, so the
            // action at index 2 is clicked instead.
            list.onGuidedActionClicked(choice);
            assertNotEquals("mode " + item[0], before, stored.apply(context));
            GuidedAction setting = top(activity).findActionById(0);
            assertEquals(choice.getTitle(), setting.getDescription());
            assertNotEquals(shown, setting.getDescription().toString());
            // A fresh activity for the same mode must show the chosen title, so the value comes
            // from storage and not from the step that was edited.
            assertEquals(choice.getTitle(), top(settings((Integer) item[0])).findActionById(0).getDescription());
        }

        // the region's time zone goes through its own step
        FragmentActivity region = settings(104);
        // In mode 104, action 1 opens the time zone list; picking action 0 must store a non-empty
        // zone id and a label that row 1 then shows.
        TimezoneFragment zones = (TimezoneFragment) click(region, 1);
        zones.onGuidedActionClicked(zones.findActionById(0));
        assertFalse(PlayerPrefs.getTimeZoneId(context).isEmpty());
        assertEquals(PlayerPrefs.getTimeZoneLabel(context), top(region).findActionById(1).getDescription());
    }

    @Test
    public void aPlaylistAddedByAddressLoadsItsChannelsAndRemovingItRemovesThem() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class).setup().get();
        // Clicking action -100 and then action 0 leads to the SourceEditFragment.
        click(activity, -100);
        PlaylistFragment.SourceEditFragment edit = (PlaylistFragment.SourceEditFragment) click(activity, 0);

        // an edit makes LEFT stay on the step; an empty address is refused
        GuidedAction name = edit.findActionById(1);
        // setEditDescription followed by onGuidedActionEditedAndProceed imitates finished text
        // entry, which marks the step as modified.
        name.setEditDescription("My list");
        edit.onGuidedActionEditedAndProceed(name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(top(activity) == edit);
        // With the address still empty, action 5 only shows the toast and stays on the step, and
        // no source row of type P is written.
        click(activity, 5);
        assertEquals(context.getString(R.string.toast_source_empty_url), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) == edit && edit.modified);
        assertEquals(0, count("SELECT * FROM sources WHERE type=?", "P"));

        GuidedAction url = edit.findActionById(2);
        // The address points at playlist1.m3u under the local server's source/ path.
        url.setEditDescription(StandInServer.base() + "source/playlist1.m3u");
        edit.onGuidedActionEditedAndProceed(url);
        assertTrue(click(activity, 5) instanceof SourcesFragment);
        // The source just added holds the last id handed out: if the next id is 8, it is 7.
        long id = PlaylistDatabase.getNextSourceId(context) - 1;
        // Waits at most 400 times 25 ms, about 10 s, for the channels of the new source to appear,
        // and ends early once at least one row exists.
        for (int i = 0; i < 400 && count("SELECT * FROM channels WHERE id_source=?", id) == 0; i++) {
            Thread.sleep(25);
        }
        assertTrue(count("SELECT * FROM channels WHERE id_source=?", id) > 0);
        // The row in SourcesFragment has the source id as its action id and the entered name as
        // its title.
        assertEquals("My list", top(activity).findActionById(id).getTitle());

        click(activity, id);
        // After the source is opened again, action 6 must delete both its channels and its sources
        // row and remove its action from the list.
        assertTrue(click(activity, 6) instanceof SourcesFragment);
        assertEquals(0, count("SELECT * FROM channels WHERE id_source=?", id));
        assertEquals(0, count("SELECT * FROM sources WHERE id_source=?", id));
        assertTrue(top(activity).findActionById(id) == null);
    }

    @Test
    public void theCacheCleanerEmptiesTheImageCache() throws Exception {
        File cached = new File(ImageLoader.getDiskCacheFile(), "logo");
        // The cache folder may not exist yet in a fresh app, and createNewFile returns false if
        // the file is already there.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // the settings row "Clear cache" of the main screen
        FragmentActivity activity = Robolectric.buildActivity(ActivityGuidestepModes.class,
                new Intent(context, ActivityGuidestepModes.class).putExtra("mode", 3).putExtra("result", 1001)).setup().get();
        // Confirming with the OK action must delete the cached file and finish the activity.
        click(activity, GuidedAction.ACTION_ID_OK);
        assertFalse(cached.exists());
        assertTrue(activity.isFinishing());
    }

    /** A step styled by ChevronActionStylist. */
    public static class StyledStep extends GuidedStepSupportFragment {
        /**
         * Kept so the test can reach the stylist that the step actually uses.
         */
        ChevronActionStylist stylist;

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Leanback calls this while building the step; the assignment stores the stylist and
            // returns it in one step.
            return stylist = new ChevronActionStylist();
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle state) {
            actions.add(new GuidedAction.Builder(getContext()).id(1).title("First").build());
        }
    }

    @Test
    public void theStylistHighlightsTheFocusedFirstAction() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StyledStep step = new StyledStep();
        // Attaches the step to the activity's content view; the looper idle that follows creates
        // its views.
        GuidedStepSupportFragment.addAsRoot(activity, step, android.R.id.content);
        shadowOf(getMainLooper()).idle();
        step.stylist.setFocusedAction(1, step);
        // Idles again so any updates the stylist posts are applied before the colour is read.
        shadowOf(getMainLooper()).idle();
        TextView first = step.getActionItemView(0).findViewById(androidx.leanback.R.id.guidedactions_item_title);
        // The title of the first action row, which is action id 1, must carry the colour
        // guideaction_highlight.
        assertEquals(context.getResources().getColor(R.color.guideaction_highlight), first.getCurrentTextColor());
    }
}
