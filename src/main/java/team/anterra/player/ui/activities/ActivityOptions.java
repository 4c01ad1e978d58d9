/*
 * Shows a guided-step detail screen for one of three kinds of item: an installed app, a
 * recommended card or a deal. Each static starter puts an integer "type" (1, 2 or 3) and that
 * item's payload into the intent, then launches for a result with request code 0. onCreate reads
 * the type back, builds the matching fragment, copies the payload into its arguments under the
 * same key, and adds it as the root step. dispatchKeyEvent later uses the fragment stored by
 * onCreate to close the whole step stack.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.applications.model.AppCard;
import team.anterra.player.deals.model.Deal;
import team.anterra.player.cards.InstalledAppItem;
import team.anterra.player.playback.AppDetailsFragment;
import team.anterra.player.playback.DealFragment;
import team.anterra.player.playback.RecommendationFragment;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityOptions extends LeanbackModalActivity {

    /**
     * Root step assigned in onCreate; dispatchKeyEvent calls finishGuidedStepSupportFragments on
     * it, so it must be set before any key arrives.
     */
    GuidedStepSupportFragment fragment;

    public static void startForPackage(Activity activity, InstalledAppItem app) {
        Intent intent = new Intent(activity, ActivityOptions.class);
        intent.putExtra("type", 1);
        // Only the package name string travels in the intent, not the item itself; onCreate hands
        // it on to AppDetailsFragment under the same "packagename" key.
        intent.putExtra("packagename", app.getPackageInfo().packageName);
        activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        // Scene transitions need Lollipop, so older releases get an explicit cross-fade instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startForRecommendation(Activity activity, AppCard card) {
        Intent intent = new Intent(activity, ActivityOptions.class);
        intent.putExtra("type", 2);
        intent.putExtra("recomendedcard", card);
        activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startForDeal(Activity activity, Deal card) {
        Intent intent = new Intent(activity, ActivityOptions.class);
        intent.putExtra("type", 3);
        intent.putExtra("deal", card);
        activity.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Views and the step see the key first; the left-key exit below runs only when nothing
        // consumed it.
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // An empty back stack means the root step is showing, so left leaves the screen
                // instead of going back one step.
                if (fm.getBackStackEntryCount() == 0) {
                    setResult(1001);
                    // The step was added as root, so finishing the steps ends the activity; the
                    // result is set first so the caller receives 1001.
                    fragment.finishGuidedStepSupportFragments();
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the step are created with it.
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        // Type 1 reads a string extra and types 2 and 3 read a Serializable, matching what each
        // starter wrote.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1: {
                fragment = new AppDetailsFragment();
                args.putString("packagename", getIntent().getStringExtra("packagename"));
                fragment.setArguments(args);
                break;
            }
            case 2: {
                fragment = new RecommendationFragment();
                args.putSerializable("recomendedcard", getIntent().getSerializableExtra("recomendedcard"));
                fragment.setArguments(args);
                break;
            }
            case 3:
                fragment = new DealFragment();
                args.putSerializable("deal", getIntent().getSerializableExtra("deal"));
                fragment.setArguments(args);
                break;
        }
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
