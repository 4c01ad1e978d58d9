/*
 * Shows the info step as the root of a guided-step stack, started for a result with request code
 * 106. A left press on the root step is intercepted before normal dispatch: the result is set to
 * 1001 and the steps are finished, which ends the activity because the step was added as root.
 * Other keys dispatch normally.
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
import team.anterra.player.settings.timezone.InfoFragment;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySettingsInfo extends LeanbackModalActivity {
    GuidedStepSupportFragment fragment;

    public static void startInfo(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ActivitySettingsInfo.class), 106, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (fm.getBackStackEntryCount() == 0) {
                // The result must be set before finishing, or the caller would get the default
                // cancelled result.
                setResult(1001);
                fragment.finishGuidedStepSupportFragments();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        fragment = InfoFragment.create();
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
