/*
 * Gathers digit keys into a buffer of up to six characters and reports each change to the
 * listener. The buffer is committed two seconds after the last key, or right away on Enter or
 * D-pad center. Back keys clear a non-empty buffer. While digits are present, D-pad arrows can add
 * one dash unless loadConfig set noDashMode. Commits go through timeoutHandler as message 1, so
 * scheduling and cancelling all target that code.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import team.anterra.player.PlaylistDatabase;

public class NumericKeyInput {

    String buffer;
    InputListener listener;

    /**
     * Static, so it is shared by every instance, and the latest loadConfig call decides it.
     */
    static boolean noDashMode = false;

    public interface InputListener {
        void onChanged(String digits);

        void onCommitted(String digits);

        void onCleared();
    }

    private boolean hasBufferText() {
        return !TextUtils.isEmpty(buffer);
    }

    // commits the typed digits once input stops or is confirmed
    Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the looper of the thread that built this instance. The buffer is reset after
            // onCommitted, and onCleared is not called.
            listener.onCommitted(buffer);
            buffer = "";
            return false;
        }
    });

    public NumericKeyInput(Context context, InputListener listener) {
        this.listener = listener;
        this.buffer = "";
        loadConfig(context);
    }

    public void loadConfig(Context context) {
        noDashMode = PlaylistDatabase.needsMoreChannelSources(context);
    }

    public void append(String digit) {
        // The limit counts the dash too, so "12-345" is full; further keys are dropped without
        // onChanged and without restarting the timer. Each accepted key cancels the pending commit
        // and schedules a new one 2000 ms later.
        if (buffer.length() < 6) {
            buffer += digit;
            listener.onChanged(buffer);
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    public boolean hasInput() {
        return !TextUtils.isEmpty(buffer);
    }

    public boolean handleKey(KeyEvent event) {

        // Only the key code is read, so every event passed in is handled, whatever its action.
        // With an empty buffer, all non-digit keys return false and reach other handlers.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_0:
            case KeyEvent.KEYCODE_0:
                append("0");
                return true;
            case KeyEvent.KEYCODE_NUMPAD_1:
            case KeyEvent.KEYCODE_1:
                append("1");
                return true;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                append("2");
                return true;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                append("3");
                return true;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                append("4");
                return true;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                append("5");
                return true;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                append("6");
                return true;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                append("7");
                return true;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                append("8");
                return true;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                append("9");
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_ESCAPE:
                if (hasBufferText()) {
                    buffer = "";
                    timeoutHandler.removeMessages(1);
                    listener.onCleared();
                    return true;
                }
                return hasBufferText();
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At most one dash, and only after a digit: "12" then Right gives "12-", and a
                // second arrow is consumed without change.
                if (!noDashMode && hasBufferText() && !buffer.contains("-")) {
                    append("-");
                    return true;
                }
                return hasBufferText();
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (hasInput()) {
                    timeoutHandler.removeMessages(1);
                    // The commit is posted instead of being called directly, so onCommitted runs
                    // on the handler's next turn.
                    timeoutHandler.sendEmptyMessage(1);
                    return true;
                }
                return hasBufferText();
        }
        return hasBufferText();
    }
}
