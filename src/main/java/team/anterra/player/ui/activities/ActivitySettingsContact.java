/*
 * Shows the contact step as the root of a guided-step stack, started for a result with request
 * code 106, and ensures the content connection after the step is added. Key handling lives in
 * onKeyDown, which is reached only for presses that no view consumed. The fragment then gets its
 * own chance through handleKeyEvent before a left press on the root step closes the stack with
 * result 1001.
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

import team.anterra.player.ContentLoader;
import team.anterra.player.ThemeHelper;
import team.anterra.player.settings.timezone.ContactFragment;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySettingsContact extends LeanbackModalActivity {

    /**
     * Typed as ContactFragment rather than the base step because onKeyDown calls its
     * handleKeyEvent.
     */
    ContactFragment fragment;

    public static void startContact(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ActivitySettingsContact.class), 106, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        fragment = ContactFragment.create();
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        ContentLoader.ensureConnection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onKeyDown receives only key-down events, so no action check is needed below.
        boolean handled = super.onKeyDown(keyCode, event);
        if (!handled) {
            // The fragment's own handling wins over the left-key exit, so it can still use left
            // while on the root step.
            if (fragment.handleKeyEvent(event))
                return true;
            FragmentManager fm = getSupportFragmentManager();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT &&
                    fm != null && fm.getBackStackEntryCount() == 0) {
                setResult(1001);
                fragment.finishGuidedStepSupportFragments();
                return true;
            }
        }
        return handled;
    }
}
