/*
 * Drives the screens of installed and recommended apps and deals under Robolectric. It registers
 * three fake launchable packages with the shadow package manager and waits for
 * InstalledAppsLiveData to group them. It then opens an options screen for an installed app, a
 * recommendation card and a deal from one host activity. Each screen is read back from the
 * activity that the host started, and icons are checked against the image loader's memory cache.
 */
package team.anterra.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import team.anterra.player.applications.livedata.InstalledAppsLiveData;
import team.anterra.player.applications.model.AppCard;
import team.anterra.player.applications.model.AppItem;
import team.anterra.player.cards.DealItem;
import team.anterra.player.deals.model.Deal;
import team.anterra.player.ui.activities.ActivityOptions;

/** The installed apps and the options screens of an app, a recommended app and a deal. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * The Robolectric application; install() reaches the shadow package manager through it, and
     * InstalledAppsLiveData is built on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with one activity, named "<package>.Main", whose ACTION_MAIN filter
     * carries the given launcher category; appCategory goes into ApplicationInfo.category, so the
     * launcher category and the app category can be varied separately.
     */
    private void install(String packageName, String launcherCategory, int appCategory) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.category = appCategory;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(launcherCategory);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The guided step that the options screen started by the host shows. */
    private GuidedStepSupportFragment optionsOf(Activity host) {
        // getNextStartedActivity removes the intent it returns, so each call takes the screen
        // started since the last call; call it once after every start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() runs create, start and resume, so the guided step fragment is attached before it
        // is looked up.
        ActivityOptions screen = Robolectric.buildActivity(ActivityOptions.class, intent).setup().get();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.getSupportFragmentManager());
    }

    /** Whether the guidance icon of the step comes to show the picture loaded from the address. */
    private boolean showsIcon(GuidedStepSupportFragment step, String url) throws Exception {
        // Polls up to 200 times, 25 ms apart (about 5 s), because the picture is loaded off the
        // main thread and set only when the main looper is idled.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Drawable icon = step.getGuidanceStylist().getIconView().getDrawable();
            // The drawable must be the very bitmap cached for this address, so a placeholder or
            // another picture in the view does not count.
            if (icon instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                    ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) icon).getBitmap())) return true;
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void installedAppsAreGroupedAndEachOptionsScreenShowsItsItem() throws Exception {
        install("com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.app", Intent.CATEGORY_LAUNCHER, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.game", Intent.CATEGORY_LAUNCHER, ApplicationInfo.CATEGORY_GAME);
        // The three apps are found on a later pass, so the loop below sleeps and idles up to 200
        // times until at least three entries exist.
        InstalledAppsLiveData apps = InstalledAppsLiveData.getInstance(context);
        apps.reload();
        for (int i = 0; i < 200 && (apps.getValue() == null || apps.getValue().size() < 3); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // The value is looked up by the keys -3, -2 and -1, which this test expects to hold the
        // leanback launcher app, the plain launcher app and the game; the first item of each
        // entry's list is checked.
        assertEquals("com.example.tv", apps.getValue().get(-3).second.get(0).getPackageName());
        assertEquals("com.example.app", apps.getValue().get(-2).second.get(0).getPackageName());
        assertEquals("com.example.game", apps.getValue().get(-1).second.get(0).getPackageName());

        // A bare activity serves as host; its shadow records every activity it starts, which
        // optionsOf() reads.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityOptions.startForPackage(host, apps.getValue().get(-3).second.get(0));
        // For an installed app, the guidance description is expected to show the package name.
        assertEquals("com.example.tv", optionsOf(host).getGuidanceStylist().getDescriptionView().getText().toString());

        AppCard card = new AppCard();
        card.title = "Sample Radio";
        // The icon is served by StandInServer, so showsIcon() waits on a real load through the
        // image loader.
        card.iconUrl = StandInServer.base() + "source/logo.png";
        card.version = "1.2";
        card.items = new ArrayList<>();
        card.items.add(new AppItem());
        card.items.get(0).title = "Size";
        card.items.get(0).value = "1 KB";
        ActivityOptions.startForRecommendation(host, card);
        GuidedStepSupportFragment recommendation = optionsOf(host);
        assertEquals("Sample Radio", recommendation.getGuidanceStylist().getTitleView().getText().toString());
        // The card's only item ("Size", "1 KB") is expected as the action at index 1, with its
        // value as that action's description.
        assertEquals("1 KB", recommendation.getActions().get(1).getDescription().toString());
        assertTrue(showsIcon(recommendation, card.iconUrl));

        Deal deal = new Deal();
        deal.title = "Sport package";
        // Same address as the card, so the bitmap may already be cached; showsIcon() still needs
        // the deal screen's own view to show it.
        deal.iconUrl = card.iconUrl;
        // Opening the deal starts the options screen from the host, just like the two starts
        // above.
        new DealItem(deal).open(host);
        GuidedStepSupportFragment dealScreen = optionsOf(host);
        assertEquals("Sport package", dealScreen.getGuidanceStylist().getTitleView().getText().toString());
        assertTrue(showsIcon(dealScreen, deal.iconUrl));
    }
}
