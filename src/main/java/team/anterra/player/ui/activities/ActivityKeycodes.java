/*
 * Shows a key-code test screen where each key-down is displayed on its own and appended to a
 * running log, while up events are swallowed. The last logged key code and its time decide whether
 * a confirm key clears the log or a back key closes the screen.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.utils.ContextUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityKeycodes extends AppCompatActivity {

    public static void start(Activity ctx) {
        Intent intent = new Intent(ctx, ActivityKeycodes.class);

        ctx.startActivity(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            ctx.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ContextUtils before the activity uses it.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up events are consumed so they never reach the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        // pressing a confirm key twice in a row clears the log
        if ((event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER && event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_A)
            || (lastKeyCode != event.getKeyCode() && lastKeyCode != event.getKeyCode())) {
            // a repeated or held back key closes the screen
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
                && (event.getRepeatCount() > 0 || lastKeyCode == event.getKeyCode())) {
                finish();
                // The screen finishes and the back event is reported as unhandled.
                return false;
            }
            Log.w("!!!", event.toString());
            String keycode = "" + event.getKeyCode();
            String s = codesView.getText().toString();
            // A fresh press of DPAD up appends (19). A held key on its second repeat appends
            // something like (19: r2, 80ms), where the time is counted since the previous logged
            // key.
            s += ((event.getRepeatCount() > 0) ? ("(" + keycode + ": r" + event.getRepeatCount() + ", " + (System.currentTimeMillis() - lastKeyTime) + "ms) ") : ("(" + keycode + ") "));
            lastKeyTime = System.currentTimeMillis();
            codesView.setText(s);
            keyCodeView.setText(keycode);
            lastKeyCode = event.getKeyCode();
        } else {
            // Reached when the same confirm key comes twice in a row: the prompt is restored and
            // the log emptied.
            keyCodeView.setText(getString(R.string.setting_debug_keycode_presskey));
            codesView.setText("");
        }
        return true;
    }

    /**
     * Key code of the last logged key; it decides both the clear case and the close case.
     */
    private int lastKeyCode;

    private TextView keyCodeView;
    private TextView codesView;

    /**
     * Time of the last logged key in milliseconds, used for the repeat interval.
     */
    long lastKeyTime = 0;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_keycodes);

        keyCodeView = (TextView) findViewById(R.id.cur_code);
        codesView = (TextView) findViewById(R.id.codes);
        // The first real key never matches KEYCODE_UNKNOWN.
        lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

        KeycodeViewHelper.applyFont(codesView.getRootView());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is requested again every time the window regains focus.
            DeviceUtils.enableImmersive(this);
        }
    }
}
