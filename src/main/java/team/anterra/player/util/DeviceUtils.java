/*
 * Answers device questions for the rest of the app, with no state shared between methods. Settings
 * such as the language and the user agent come through PlayerPrefs, and the rest from Android
 * system services, the package manager or the network interfaces. getRequestHeaders supplies the
 * headers HttpClient copies onto every download, so the user agent set in the settings reaches
 * each request.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Facts about the device: language, network, TV mode, volume, and the request headers it sends.
 */
public class DeviceUtils {

    /**
     * The app language from the settings, or the system one when the setting is empty.
     */
    public static String getLanguage(Context context) {
        String lang = PlayerPrefs.getLanguage(context);
        // A null or empty setting falls back to the system locale's language code.
        return TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    public static List<Pair<String, String>> getRequestHeaders(Context context) {
        List<Pair<String, String>> headers = new ArrayList<>();
        // Only one header is added; HttpClient lets a caller's own user agent replace it
        // afterwards.
        headers.add(Pair.create("User-Agent", getUserAgent(context)));
        return headers;
    }

    public static String getUserAgent(Context context) {
        return PlayerPrefs.getWebBrowserUserAgentOrDefault(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetworkInterfacesInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // Each interface that is up gives a line with its name and, if it has one, its
            // hardware address, followed by each of its addresses on its own line indented by two
            // spaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                sb.append(ni.getName());
                byte[] mac = ni.getHardwareAddress();
                if (mac != null) {
                    sb.append(" ");
                    // Bytes are printed as unsigned hex with a colon before each byte but the
                    // first, so a byte of -1 becomes FF.
                    for (int i = 0; i < mac.length; i++) sb.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
                }
                sb.append("\n");
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    sb.append("  ").append(address.getHostAddress()).append("\n");
                }
            }
        } catch (Exception e) {
            // Whatever was collected before the failure is still returned.
            e.printStackTrace();
        }
        // With nothing collected, the localized no-data text is returned instead of an empty
        // string.
        return sb.length() > 0 ? sb.toString() : context.getString(R.string.nodata);
    }

    public static boolean isAndroidTv(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either a television UI mode or the leanback feature is enough to count as a TV.
        return (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * The version given to the bundled limits: the lowest, so any downloaded limits replace them.
     */
    public static Integer getDeviceVersion() {
        return 0;
    }

    /**
     * Debug messages are on by default in a debuggable build.
     */
    public static boolean isDebugDefault() {
        return (ApplicationBase.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getDefaultImageRes(Context context) {
        return R.drawable.background_default_movie;
    }

    public static boolean hasFixedVolume() {
        AudioManager am = (AudioManager) ApplicationBase.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service the volume is taken as adjustable.
        return am != null && am.isVolumeFixed();
    }

    public static void enableImmersive(Activity activity) {
        // Hides the status and navigation bars and lays the content out behind them; with the
        // sticky flag a swipe shows the bars only for a while before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
