/*
 * Opens a settings screen whose root guided step is picked by SettingsFactory from an integer
 * "mode" extra, falling back to 100 when the extra is absent. It starts for a result with request
 * code 102. Keys go to views and the step first; an unhandled left press on the root step closes
 * the stack with result 1001.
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
import team.anterra.player.settings.timezone.BaseGuidedStep;
import team.anterra.player.settings.timezone.SettingsFactory;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySettings extends LeanbackModalActivity {
    /**
     * Root step created in onCreate and closed from dispatchKeyEvent.
     */
    BaseGuidedStep fragment;

    public static void startSettings(Activity activity, int type) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        intent.putExtra("mode", type);
        activity.startActivityForResult(intent, 102, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);
        // Only down events that no view or step consumed are considered, so left still moves focus
        // wherever it can.
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (fm.getBackStackEntryCount() == 0) {
                    setResult(1001);
                    fragment.finishGuidedStepSupportFragments();
                    // Reported as consumed once the stack is closed, so the key goes no further.
                    return true;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        fragment = SettingsFactory.create(getIntent().getIntExtra("mode", 100));
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
