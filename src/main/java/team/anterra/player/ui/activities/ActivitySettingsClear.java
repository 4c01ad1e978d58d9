/*
 * Shows the clear step as the root of a guided-step stack; no starter is defined in this class. A
 * left press on the root step is intercepted before normal dispatch and closes the stack with
 * result 1001, while other keys, and left on deeper steps, dispatch normally.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.settings.timezone.ClearFragment;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySettingsClear extends LeanbackModalActivity {
    GuidedStepSupportFragment fragment;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (fm.getBackStackEntryCount() == 0) {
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
        // Assigned here so the field is set before dispatchKeyEvent can use it.
        fragment = ClearFragment.create();
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
