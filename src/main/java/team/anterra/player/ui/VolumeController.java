/*
 * Changes and mutes the music stream, in one of two modes picked once from the platform version.
 * In the default mode, volume 0 is the muted state and levels are set directly. In legacy mode,
 * mute is toggled by injecting the mute key on a background thread and read through a reflective
 * isStreamMute call. The level before muting is stored in default shared preferences under
 * "system_volume" by restoreVolume and by the receiver, which listens only between
 * registerReceiver and unregisterReceiver. All three adjusting methods do nothing when the volume
 * is fixed.
 */
package team.anterra.player.ui;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import team.anterra.player.util.DeviceUtils;

public class VolumeController {
    /**
     * These are the values for mode; versions below API 21 also get MODE_DEFAULT.
     */
    public static int MODE_DEFAULT = 1, MODE_LEGACY = 2;
    private Context context;
    private int mode;
    private VolumeListener listener;
    public AudioManager audioManager;

    public interface VolumeListener {
        void onVolumeChanged();
    }

    public VolumeController(Context context, VolumeListener listener) {
        this.context = context;
        this.listener = listener;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int sdk = Build.VERSION.SDK_INT;

        // API 21-22 toggle mute through the mute key instead of the stream volume
        mode = ((sdk < Build.VERSION_CODES.M && sdk >= Build.VERSION_CODES.LOLLIPOP)) ? MODE_LEGACY : MODE_DEFAULT;

    }

    public void notifyListener() {
        if (listener != null) {
            listener.onVolumeChanged();
        }
    }

    /**
     * The listener is notified for every broadcast received, including changes to other streams.
     */
    BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When the music volume drops straight to 0 from a non-zero level, that level is saved
            // so unmuting can restore it.
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int prevVol = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                if (volume != prevVol && prevVol != 0 && volume == 0) {
                    savePreferredVolume(prevVol);
                }
            }
            notifyListener();
        }
    };

    /**
     * commit writes synchronously, so getSavedVolume sees the value on its next read.
     */
    public void savePreferredVolume(int vol) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("system_volume", vol).commit();
    }

    /**
     * Sends the mute key on a separate thread, because sendKeyDownUpSync must not run on the main
     * thread. The given action, if any, runs on that thread once the key has been processed.
     */
    public void simulateMediaKey(final Runnable afterKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    // If sending the key throws, the exception is printed and afterKey does not
                    // run.
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_MUTE);
                    if (afterKey != null) {
                        afterKey.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * In the default mode, any level of 0 counts as muted however it was reached. In legacy mode,
     * a failed reflective call is reported as not muted.
     */
    public boolean isMuted() {
        boolean result;
        if (mode == MODE_DEFAULT) {
            result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        } else {
            try {
                result = (Boolean)AudioManager.class.getMethod("isStreamMute", new Class[]{Integer.TYPE}).invoke(audioManager, AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Returns true when DeviceUtils reports fixed volume or, from API 21, when
     * AudioManager.isVolumeFixed does.
     */
    public boolean isVolumeLocked() {
        if (DeviceUtils.hasFixedVolume()) {
            return true;
        } else {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && audioManager.isVolumeFixed();
        }
    }

    /**
     * Returns 0 when nothing was saved or the stored value is not an int.
     */
    public int getSavedVolume() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int result;
        try {
            result = pref.getInt("system_volume", 0);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public void saveCurrentVolume() {
        savePreferredVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void registerReceiver() {
        context.getApplicationContext().registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    /**
     * Unregistering without a prior registerReceiver throws inside the try, and the exception is
     * only printed.
     */
    public void unregisterReceiver() {
        try {
            context.getApplicationContext().unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void decreaseVolume() {
        try {
            if (isVolumeLocked()) {
                return;
            }
            if (mode == MODE_DEFAULT) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else {
                // Lowering at level 0 in legacy mode sends the mute key once if the stream is not
                // already muted, so the stream ends up muted rather than staying at 0 unmuted.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    if (!isMuted()) {
                        simulateMediaKey(null);
                    }
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void increaseVolume() {
        try {
            if (isVolumeLocked()) {
                return;
            }
            if (mode == MODE_DEFAULT) {
                if (isMuted()) {
                    // Raising from a muted default-mode stream sets exactly level 1, without
                    // showing the volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                if (isMuted()) {
                    // The key unmutes the stream. Only after the key is processed does the same
                    // background thread set the music stream to level 0.
                    simulateMediaKey(new Runnable() {
                        @Override
                        public void run() {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        }
                    });
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles mute. In the default mode, an audible stream has its level saved and is set to 0,
     * and a muted stream returns to the saved level.
     */
    public void restoreVolume() {

        try {
            if (isVolumeLocked()) {
                return;
            }
            if (mode == MODE_DEFAULT) {

                if (!isMuted()) {
                    saveCurrentVolume();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                } else {
                    int savedVolume = getSavedVolume();
                    // Saved levels of 0 or 1 are replaced by 70% of the maximum, truncated, e.g.
                    // 10 for a maximum of 15.
                    if (savedVolume <= 1) {
                        savedVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                boolean isMuted = isMuted();
                if (!isMuted) {
                    saveCurrentVolume();
                }
                // In legacy mode the volume is saved before the key toggles mute, and it is
                // restored only after the key has left mute.
                simulateMediaKey(!isMuted ? null : new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getSavedVolume(), AudioManager.FLAG_SHOW_UI);
                    }
                });
            }
            // The listener is notified right after the call. In legacy mode the key thread may not
            // have run yet, so the mute state can still be the old one.
            notifyListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
