/*
 * Launches one Leanback guided step chosen by an integer mode and returns its outcome to the
 * caller under request code 105. The three start methods pack the mode, a main and an optional
 * secondary Serializable, and a result code into the intent. onCreate unpacks them and builds the
 * step for that mode, where mode 5 is a list picker whose selection is applied through
 * ActivityMain. Keys go first to the current fragment when it implements StepKeyListener. DPAD
 * left on the root step sets the stored result code and closes all guided steps.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

import app.player.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.fragments.playback.step.ChannelInfoStepFragment;
import team.anterra.player.fragments.playback.step.ChannelSettingsStepFragment;
import team.anterra.player.fragments.playback.step.ListPickerStepFragment;
import team.anterra.player.fragments.playback.step.ProgramStepFragment;
import team.anterra.player.fragments.playback.step.StepKeyListener;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityGuidestepModes extends LeanbackModalActivity {

    public static void start(Activity ctx, int mode, Serializable object, int resultCode) {

        Intent intent = new Intent(ctx, ActivityGuidestepModes.class);
        intent.putExtra("mode", mode);
        // A null object is left out of the intent, so onCreate reads it back as null.
        if (object != null)
            intent.putExtra("object", object);
        intent.putExtra("result", resultCode);
        // Every launcher uses request code 105; the resultCode passed in is what the activity
        // returns when it is left with DPAD left.
        ctx.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(ctx).toBundle());
        // Below Lollipop a fade animation is set for the launch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ctx.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startWithSecondary(Activity ctx, int mode, Serializable object, Serializable secondary, int resultCode) {

        Intent intent = new Intent(ctx, ActivityGuidestepModes.class);
        intent.putExtra("mode", mode);
        // Unlike start, both objects are put into the intent even when null.
        intent.putExtra("object", object);
        intent.putExtra("object_secondary", secondary);
        intent.putExtra("result", resultCode);
        ctx.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(ctx).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ctx.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startWithList(Activity ctx, ArrayList<String> list, int defaultIndex, Serializable secondary, int resultCode) {
        Intent intent = new Intent(ctx, ActivityGuidestepModes.class);
        intent.putExtra("mode", 5);
        // The list is stored under the same object key and read back with getStringArrayListExtra
        // in mode 5.
        intent.putExtra("object", list);
        intent.putExtra("object_secondary", secondary);
        intent.putExtra("default", defaultIndex);
        intent.putExtra("result", resultCode);
        ctx.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(ctx).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ctx.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The root step built in onCreate; dispatchKeyEvent uses it to finish every guided step at
     * once.
     */
    GuidedStepSupportFragment stepFragment;

    /**
     * Taken from the result extra, 0 when absent, and set as the activity result on DPAD left from
     * the root.
     */
    private int resultCode;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // A fragment that implements StepKeyListener sees key-down events first and can consume
        // them.
        if (down && getCurrentFragment() instanceof StepKeyListener) {
            if (((StepKeyListener) getCurrentFragment()).handleKey(event))
                return true;
        }
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack the left key closes the whole flow instead of reaching the
        // framework.
        if (down && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0) {
            setResult(resultCode);
            stepFragment.finishGuidedStepSupportFragments();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        int mode = getIntent().getIntExtra("mode", 0);
        resultCode = getIntent().getIntExtra("result", 0);
        Serializable object = getIntent().getSerializableExtra("object");
        Serializable secondary = getIntent().getSerializableExtra("object_secondary");

        // Modes map to steps: 1 program, 2 channel info, 3 cache cleaner, 4 channel settings, 5
        // list picker. Other modes assign no step.
        switch (mode) {
            case 1:
                stepFragment = ProgramStepFragment.newInstance((MediaInfo) object, (ChannelCopy) secondary);
                break;
            case 2:
                stepFragment = ChannelInfoStepFragment.newInstance((ChannelCopy) object);
                break;
            case 3:
                stepFragment = CacheCleaner.create();
                break;
            case 4:
                stepFragment = ChannelSettingsStepFragment.newInstance((ChannelCopy) object);
                break;
            case 5: {
                ArrayList<String> list = getIntent().getStringArrayListExtra("object");
                int defaultIndex = getIntent().getIntExtra("default", 0);
                // In mode 5 the secondary object has to be a ChannelCopy, while object holds the
                // string list.
                stepFragment = ListPickerStepFragment.newInstance((ChannelCopy) secondary, list, defaultIndex);
                ((ListPickerStepFragment) stepFragment).setListener(new ListPickerStepFragment.ListPickerListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // A pick is applied through ActivityMain on the application instance, and
                        // the activity finishes without setting a result of its own.
                        ActivityMain.applyListSelection(ApplicationBase.getInstance(), index);
                        finish();
                    }
                });
                break;
            }
        }
        // The step is added as root, so it starts with an empty back stack and DPAD left closes
        // it.
        GuidedStepSupportFragment.addAsRoot(this, stepFragment, android.R.id.content);
    }

}
