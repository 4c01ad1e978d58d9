/*
 * Hosts a single Leanback guided step as the root of a modal activity. Both the activity and the
 * fragment take their theme from the styleAccount attribute, falling back to the transparent
 * settings theme. The guidance header shows the title Account with the square badge logo, and
 * clicking any action finishes the host activity. Because the step is added as root, the back
 * stack stays empty, and that empty stack is what lets DPAD left be rewritten into BACK.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityAccount extends LeanbackModalActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // DPAD left on the root step acts as back
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0) {
            // The replacement event keeps the original action, so both the down and the up half of
            // the press reach the framework as BACK.
            return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and its views are built with it.
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        GuidedStepSupportFragment.addAsRoot(this, AccountFragment.newInstance(), android.R.id.content);
    }

    public static class AccountFragment extends GuidedStepSupportFragment {

        public static AccountFragment newInstance() {
            return new AccountFragment();
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            getActivity();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance("Account", "", "", AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square));
        }

        @Override
        public int onProvideTheme() {
            return ThemeHelper.resolveTheme(getActivity(), R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            getActivity().finish();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Guidance styling runs in onStart, once the fragment's guidance views have been
            // created.
            UrlUtils.styleGuidance(getActivity(), getGuidanceStylist());
        }
    }
}
