/*
 * Shows a channel list over the player and returns the user's choice to the activity that started
 * it for a result. Key events go first to NumericKeyInput, then to a few global keys, then to
 * handling chosen by the fragment back stack depth. Depth 0 is the list added in onCreate, and
 * higher depths are pushed on top of it. Typed digits filter the list or feed the description, and
 * a committed number switches channel through ActivityMain. The result is 2000 with the chosen
 * channel, 2001 on cancel, or the caller's own result code when the list is left with DPAD left.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.settings.EpgActionSetting;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.playback.ChannelDescriptionFragment;
import team.anterra.player.playback.ChannelListFragment;
import team.anterra.player.playback.ChannelSelectionListener;
import team.anterra.player.ui.NumericKeyInput;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityEpgChannel extends ModalActivity
        implements ChannelSelectionListener {

    /**
     * Read from the player_activate extra and passed on to the list fragment.
     */
    boolean playerActivate;

    NumericKeyInput keyHandler;

    /**
     * The root list fragment, kept in a field so it can be filtered, marked as finishing or asked
     * to open details whatever fragment is currently on top.
     */
    ChannelListFragment fragment;

    /**
     * The result code is stored as an extra and replayed when the root list is dismissed with DPAD
     * left; requestCode is what the caller matches in onActivityResult.
     */
    public static void start(Activity ctx, ChannelCopy channel, boolean activate, int requestCode, int resultCode) {
        Intent intent = new Intent(ctx, ActivityEpgChannel.class);
        intent.putExtra("virtchannel", channel);
        intent.putExtra("player_activate", activate);
        intent.putExtra("result_code", resultCode);
        ctx.startActivityForResult(intent, requestCode);
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public void cancelAndFinish() {
        setResult(2001);
        finish();
    }

    /**
     * The list is marked as finishing before ActivityMain switches to the typed number and brings
     * the player back.
     */
    public void openChannel(String number) {
        fragment.setFinishing(true);
        ActivityMain.switchToChannel(this, number);
        ActivityMain.returnToPlayer(this);
    }

    @Override
    public void returnChannel(ChannelCopy channel) {
        // Replies under virtual_channel, a different key from the virtchannel extra this activity
        // is started with.
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", channel);
        setResult(2000, intent);
        finish();
    }

    @Override
    public void returnChannelWithProgram(ChannelCopy channel, EpgProgram program) {
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", channel);
        intent.putExtra("epg_program", program);
        setResult(2000, intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key-down events are examined; up events and anything not consumed below go to the
        // default dispatch.
        boolean isDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;

        if (isDown) {
            if (keyHandler.handleKey(keyEvent))
                return true;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    cancelAndFinish();
                    return true;
                // MENU closes the screen only when the navigation menu setting is programslist;
                // otherwise the key falls through to the depth-based handling.
                case KeyEvent.KEYCODE_MENU: {
                    if (PlayerPrefs.getNavigationMenu(this) == EpgActionSetting.programslist) {
                        finish();
                        return true;
                    }

                }
            }
            // back stack depth: 0 = channel list, 1 = channel description, 2 = nested step
            int level = getSupportFragmentManager().getBackStackEntryCount();
            switch (level) {
                case 0:
                    ChannelListFragment listFragment = (ChannelListFragment) currentFragment();
                    int code = keyEvent.getKeyCode();
                    if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_ESCAPE) {
                        // A true result from handleBack means the list consumed the key itself;
                        // only on false is the player brought back with result 2001.
                        if (!listFragment.handleBack()) {
                            ActivityMain.returnToPlayer(this);
                            setResult(2001);
                            fragment.setFinishing(true);
                        }
                        return true;
                    }
                    if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (!listFragment.handleBack()) {
                            // Replays the caller's result code, or 1001 when none was given. For
                            // example, a start with resultCode 1001 sets 1001 and also calls
                            // ActivityMain.onEpgDismissed, while a start with 1005 only sets 1005.
                            int prevResultCode = getIntent().getIntExtra("result_code", 1001);
                            setResult(prevResultCode);
                            fragment.setFinishing(true);
                            if (prevResultCode == 1001) {
                                ActivityMain.onEpgDismissed(this);
                            }
                        }
                        return true;
                    }
                    if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // openDetails runs only when handleBack returns false.
                        if (!listFragment.handleBack())
                            fragment.openDetails();
                        return true;
                    }
                    break;

                case 1:
                    // Depth 1 expects the description fragment on top of the list, and that
                    // fragment sees the key before the activity does.
                    ChannelDescriptionFragment descriptionFragment = (ChannelDescriptionFragment) currentFragment();
                    if (descriptionFragment.handleKey(keyEvent))
                        return true;

                    code = keyEvent.getKeyCode();
                    // BACK cancels the whole activity instead of popping one level. DPAD left pops
                    // back to the list only when canGoBack allows it, and otherwise reaches the
                    // default dispatch.
                    if (code == KeyEvent.KEYCODE_BACK) {
                        cancelAndFinish();
                        return true;
                    }
                    if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (descriptionFragment.canGoBack()) {
                            getSupportFragmentManager().popBackStack();
                            return true;
                        }
                    } else if (code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_ESCAPE) {
                        cancelAndFinish();
                        return true;
                    }
                    break;

                case 2:
                    code = keyEvent.getKeyCode();
                    // At the deepest level every back key cancels the activity and DPAD left pops
                    // one level.
                    if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_BUTTON_B || code == KeyEvent.KEYCODE_ESCAPE) {
                        cancelAndFinish();
                        return true;
                    }
                    switch (code) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            getSupportFragmentManager().popBackStack();
                            return true;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before any content is attached to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(0, 0);

        ChannelCopy channel = (ChannelCopy) getIntent().getSerializableExtra("virtchannel");

        playerActivate = getIntent().getBooleanExtra("player_activate", false);

        // This activity, which implements ChannelSelectionListener, is handed to the list
        // fragment.
        fragment = ChannelListFragment.newInstance(this, channel, playerActivate);

        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .commitAllowingStateLoss();

        // Each callback routes digit input by back stack depth; at depths above 1, changes and
        // clears are ignored.
        keyHandler = new NumericKeyInput(this, new NumericKeyInput.InputListener() {
            @Override
            public void onCleared() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm == null)
                    return;
                int level = fm.getBackStackEntryCount();
                switch (level) {
                    case 0:
                        fragment.goBack();
                        break;
                    case 1:
                        ChannelDescriptionFragment descriptionFragment = (ChannelDescriptionFragment) currentFragment();
                        descriptionFragment.resetView();
                        break;
                }
            }

            @Override
            public void onCommitted(String value) {
                // The entry is cleared before the channel switch so the list or the description
                // leaves its input state first.
                onCleared();
                openChannel(value);
            }

            @Override
            public void onChanged(String value) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm == null)
                    return;
                int level = fm.getBackStackEntryCount();
                switch (level) {
                    case 0:
                        fragment.filter(value);
                        break;
                    case 1:
                        ChannelDescriptionFragment descriptionFragment = (ChannelDescriptionFragment) currentFragment();
                        descriptionFragment.applyInput(value);
                        break;
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below Lollipop a fade animation is requested when the activity is finishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isFinishing()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onSearchRequested() {
        finish();
        ActivitySearch.startSearch(this);
        return true;
    }
}
