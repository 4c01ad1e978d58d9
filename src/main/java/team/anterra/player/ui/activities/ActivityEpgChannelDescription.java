/*
 * Shows the description of one channel's program as a modal screen started for a result. The
 * program comes from the epg_program extra or, when that is absent, is looked up as the channel's
 * current program. Key-down events go to NumericKeyInput, then to the description fragment, and
 * only then to the activity's own yellow and DPAD-left handling. Typed digits are applied to the
 * description, and a committed number finishes the screen and switches channel through
 * ActivityMain. A chosen channel is returned with result 2000, while DPAD left returns the
 * caller's result code.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgUtils;
import team.anterra.player.playback.ChannelDescriptionFragment;
import team.anterra.player.playback.ChannelSelectionListener;
import team.anterra.player.ui.NumericKeyInput;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityEpgChannelDescription extends ModalActivity
        implements ChannelSelectionListener {

    private ChannelDescriptionFragment descriptionFragment;
    private NumericKeyInput keyHandler;

    /**
     * resultCode travels as an extra and becomes this activity's result when it is left with DPAD
     * left.
     */
    public static void start(Activity ctx, ChannelCopy channel, EpgProgram program, boolean activate, int requestCode, int resultCode) {
        Intent intent = new Intent(ctx, ActivityEpgChannelDescription.class);
        intent.putExtra("virtchannel", channel);
        intent.putExtra("epg_program", program);
        intent.putExtra("player_activate", activate);
        intent.putExtra("result_code", resultCode);

        ctx.startActivityForResult(intent, requestCode);
    }

    public void openChannel(String numberString) {
        // The activity finishes before ActivityMain switches to the number and returns to the
        // player.
        finish();
        ActivityMain.switchToChannel(this, numberString);
        ActivityMain.returnToPlayer(this);
    }

    @Override
    public void returnChannel(ChannelCopy channel) {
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
        boolean isDown = keyEvent.getAction() == KeyEvent.ACTION_DOWN;

        if (isDown) {
            if (keyHandler.handleKey(keyEvent)) {
                return true;
            }
            // The fragment gets each key before the activity's own cases, so it can take yellow or
            // DPAD left for itself.
            if (descriptionFragment.handleKey(keyEvent))
                return true;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // When canGoBack is false the key falls out of the switch to the default
                    // dispatch.
                    if (descriptionFragment.canGoBack()) {
                        // Defaults to 1001 when the starter gave no result code.
                        int prevResultCode = getIntent().getIntExtra("result_code", 1001);
                        setResult(prevResultCode);
                        finish();
                        return true;
                    }
            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Zero animation ids open the screen without a transition.
        overridePendingTransition(0, 0);

        ChannelCopy channel = (ChannelCopy) getIntent().getSerializableExtra("virtchannel");
        EpgProgram epgProgram = (EpgProgram) getIntent().getSerializableExtra("epg_program");
        boolean playerActivate = getIntent().getBooleanExtra("player_activate", false);
        // channel must be non-null here, since its id is needed to look up the current program.
        if (epgProgram == null)
            epgProgram = EpgUtils.getCurrentProgram(channel.getId(), "ru");

        descriptionFragment = ChannelDescriptionFragment.newInstance(channel, epgProgram, playerActivate);

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, descriptionFragment)
                .commitAllowingStateLoss();

        // Unlike the list screen, every input callback goes straight to the single description
        // fragment.
        keyHandler = new NumericKeyInput(this, new NumericKeyInput.InputListener() {
            @Override
            public void onCleared() {
                descriptionFragment.resetView();
            }

            @Override
            public void onCommitted(String value) {
                onCleared();
                openChannel(value);
            }

            @Override
            public void onChanged(String value) {
                descriptionFragment.applyInput(value);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below Lollipop a fade animation is requested when the activity finishes.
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
