/*
 * Hosts the sources settings step stack, started for a result with request code 102. On the root
 * step a left press closes the stack with result 1001. On deeper steps the current step is
 * inspected: if it is one of five editing step types and its modified flag is set, the left press
 * returns false without reaching normal dispatch; in every other case the event falls through to
 * super. Any exception raised during this check is logged, and the event is still dispatched
 * normally.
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
import team.anterra.player.settings.timezone.ChannelFragment;
import team.anterra.player.settings.timezone.EpgFragment;
import team.anterra.player.settings.timezone.FilterFragment;
import team.anterra.player.settings.timezone.PlaylistFragment;
import team.anterra.player.settings.timezone.ProviderFragment;
import team.anterra.player.settings.timezone.SourcesFragment;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySettingsSources extends LeanbackModalActivity {

    GuidedStepSupportFragment fragment;

    public static void startSources(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ActivitySettingsSources.class), 102, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // The whole check is guarded, so a failure inside it cannot stop the key from being
            // dispatched.
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (fm.getBackStackEntryCount() == 0) {
                    setResult(1001);
                    fragment.finishGuidedStepSupportFragments();
                    return true;
                } else {
                    // A modified step swallows the left key instead of going back
                    GuidedStepSupportFragment f = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm);
                    if (f != null) {
                        // Each nested step type declares its own modified flag, so each needs its
                        // own instanceof check and cast.
                        if (f instanceof PlaylistFragment.SourceEditFragment)
                            if (((PlaylistFragment.SourceEditFragment) f).modified)
                                return false;
                        if (f instanceof FilterFragment.SourceFilterFragment)
                            if (((FilterFragment.SourceFilterFragment) f).modified)
                                return false;
                        if (f instanceof ChannelFragment.SourceSelectFragment)
                            if (((ChannelFragment.SourceSelectFragment) f).modified)
                                return false;
                        if (f instanceof ProviderFragment.SourceTypeFragment)
                            if (((ProviderFragment.SourceTypeFragment) f).modified)
                                return false;
                        if (f instanceof EpgFragment.SourceManageFragment)
                            if (((EpgFragment.SourceManageFragment) f).modified)
                                return false;
                    }
                }
            }
        } catch (Exception e) {
            // After logging, control falls through to the default dispatch below.
            UrlUtils.logError("ActivitySettingsSources", e);
        }
        // Reached for non-left keys, key-up events, unmodified or other steps, and after an
        // exception.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        fragment = SourcesFragment.create();
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
