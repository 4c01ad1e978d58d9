/*
 * Base for modal screens shown over the main player. It keeps the screen on, tells ActivityMain
 * when it opens and, on some close paths, when it closes. It maps remote, gamepad and keyboard
 * keys to player actions, usually finishing itself first. A modal closes whenever it stops, when a
 * pause meets the close conditions, and when the close action is broadcast. sendCloseBroadcast
 * sends that action, which reaches every ModalActivity and ModalPlainActivity between its onCreate
 * and onDestroy. Result codes set before finishing tell the caller which key closed the screen.
 */
package team.anterra.player.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.settings.EpgActionSetting;
import team.anterra.player.utils.ContextUtils;
import team.anterra.player.utils.SystemUtils;
import team.anterra.player.utils.UiUtils;

public class ModalActivity extends FragmentActivity {
    static {
		// Runs once when the class loads, before any instance exists, so vector drawables can be
		// inflated from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void sendCloseBroadcast(Context ctx){
        Log.w("ANT:ActivityModal","closeBroadcast");
        ctx.sendBroadcast(new Intent("ua.telelan.android.stb.tvplayer.release.search_finish"));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are mapped. Key-up events, and down events of unlisted keys, go
        // straight to the default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Back, gamepad B and Escape all close with result 2001, the same code
                    // onBackPressed sets.
                    setResult(2001);
                    finish();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_F9:
                    finish();
                    ActivityMain.onFastForwardKey(this);
                    // Fast-forward and rewind are reported as not consumed. Next and mute are
                    // instead passed on to the default dispatch after their player action.
                    return false;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_F7:
                    finish();
                    ActivityMain.onRewindKey(this);
                    return false;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_F6:
                    finish();
                    ActivityMain.onNextKey(this);
                    return super.dispatchKeyEvent(event);

                case KeyEvent.KEYCODE_LAST_CHANNEL:
                case KeyEvent.KEYCODE_F4:
                    finish();
                    ActivityMain.onLastChannelKey(this);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_F10:
                    ActivityMain.onMuteKey(this);
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    finish();
                    ActivityMain.onInfoKey(this);
                    return true;
                case KeyEvent.KEYCODE_GRAVE:
                case KeyEvent.KEYCODE_F3:
                    finish();
                    ActivitySearch.startSearch(this);
                    return true;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    // Inside ActivityEpgChannel the guide key only closes that screen, with no
                    // result code and no call to onGuideKey.
                    if(!(this instanceof ActivityEpgChannel)) {
                        setResult(2003);
                        finish();
                        ActivityMain.onGuideKey(this);
                    }else{
                        finish();
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_BREAK:
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    setResult(1006);
                    finish();
                    // ActivityMain learns the modal closed before the play/pause action reaches
                    // the player.
                    ActivityMain.onModalClosed(this);
                    ActivityMain.onPlayPauseKey(this);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_F5:
                    finish();
                    ActivityMain.onPreviousKey(this);
                    // break rather than return, so the previous key also reaches the default
                    // dispatch at the end.
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    // The key is consumed even when the navigation menu is off, so in that case it
                    // does nothing at all.
                    if(PlayerPrefs.getNavigationMenu(this) != EpgActionSetting.off) {
                        setResult(2002);
                        finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_F11:
                    // F11 and F12 are turned into volume-down and volume-up key presses sent
                    // through SystemUtils.
                    SystemUtils.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                    return true;
                case KeyEvent.KEYCODE_F12:
                    SystemUtils.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                    return true;

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which may finish the activity.
        setResult(2001);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityMain.onModalCreated(this);
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is paused or stopped.
        registerReceiver(closeReceiver, new IntentFilter("ua.telelan.android.stb.tvplayer.release.search_finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onPause() {
        Log.w("ANT:ActivityModal","onPause");
        super.onPause();
        // Either condition closes the modal as soon as it loses the foreground; ActivityMain is
        // told before finish().
        if (SystemUtils.shouldCloseOnPause(ApplicationBase.getInstance()) || !UiUtils.canStayOnPause(this)) {
            Log.w("ANT:ActivityModal","onPause : finish");
            ActivityMain.onModalClosed(this);
            finish();
        }
    }

    @Override
    protected void onStop() {
        Log.w("ANT:ActivityModal","onStop");
        super.onStop();
        // finish() runs on every stop, so a hidden modal never comes back, whatever onPause
        // decided.
        finish();
    }
    // Closes this modal when the close broadcast arrives
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; receiving the action is enough.
            finish();
        }
    };
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // UiUtils is notified only when focus is gained, not when it is lost.
        if(hasFocus){
            UiUtils.onWindowFocused(this);
        }
    }
}
