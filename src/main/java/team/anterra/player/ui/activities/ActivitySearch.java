/*
 * Hosts the search fragment as a full-screen activity launched for a result with request code 101.
 * Keys that close the screen (back, gamepad B, escape) mark the result as 2001 before normal
 * dispatch, while the back action itself is first offered to the fragment, which can consume it.
 * The search key starts recognition in the fragment, and the content connection is ensured once
 * the screen is created.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import team.anterra.player.BackgroundUtils;
import team.anterra.player.ContentLoader;
import team.anterra.player.ThemeHelper;
import team.anterra.player.playback.SearchFragment;
import team.anterra.player.util.UrlUtils;

public class ActivitySearch extends ModalPlainActivity {

    SearchFragment searchFragment;

    public static void startSearch(Activity activity) {
        Intent intent = new Intent(activity, ActivitySearch.class);
        // SINGLE_TOP makes a launch while this screen is already on top reuse it rather than stack
        // a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 101);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE: {
                    // Only the result is set here; the event still falls through to super, so the
                    // usual back handling runs.
                    setResult(2001);
                }
            }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back; the activity closes only when the fragment
        // reports it did not handle it.
        if (!searchFragment.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.defaultTheme());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(BackgroundUtils.getBackgroundDrawable());

        searchFragment = new SearchFragment();
        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, searchFragment).commitAllowingStateLoss();
        ContentLoader.ensureConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same cross-fade on closing that pre-Lollipop releases get when the screen
        // opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isFinishing())
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSearchRequested() {
        searchFragment.startRecognition();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (UrlUtils.shouldFinish(this))
            finish();
    }
}
