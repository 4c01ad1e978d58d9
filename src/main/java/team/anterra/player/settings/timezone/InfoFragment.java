/*
 * Fills the step with four info-only rows, then starts IpLookupTask on the thread pool. The
 * public-address row starts as no-data and is updated in place when the lookup returns. Rows have
 * the fixed ids 1 to 4, and IP is the only one changed later.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.network.IpInfo;
import team.anterra.player.network.IpLookupTask;
import team.anterra.player.util.DeviceUtils;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Information screen: app and system versions, device, network interfaces and the public address
 * found by IpLookupTask.
 */
public class InfoFragment extends BaseGuidedStep {
    /**
     * Id of the public-address row. The lookup callback finds the row by this id.
     */
    static final int IP = 4;

    public static InfoFragment create() {
        return new InfoFragment();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_info), null, getString(R.string.menu_settings), null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getActivity();
        String version;
        try {
            // If the package cannot be found, the row shows the not-defined text instead.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.not_define);
        }
        actions.add(info(context, 1, getString(R.string.version), version));
        // Joined as manufacturer, model, then the Android release and API level, for example "…,
        // Android 11 (API 30)".
        actions.add(info(context, 2, getString(R.string.setting_info_device), Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"));
        actions.add(info(context, 3, getString(R.string.setting_info_network), DeviceUtils.getNetworkInterfacesInfo(context)));
        actions.add(info(context, IP, getString(R.string.setting_info_ip), getString(R.string.nodata)));
        // Started from onCreateActions, so a new lookup runs each time the actions are created.
        new IpLookupTask(context, new IpLookupTask.Callback() {
            @Override
            public void onResult(IpInfo ipInfo) {
                // isAdded skips a result that arrives after the step has gone. A null result, or
                // onError, leaves the no-data text in place.
                if (ipInfo != null && isAdded()) {
                    findActionById(IP).setDescription(ipInfo.describe());
                    notifyActionChanged(findActionPositionById(IP));
                }
            }

            @Override
            public void onError() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared builder for read-only rows. The multiline description lets long values, such as the
     * interface list, wrap.
     */
    static GuidedAction info(Context context, int id, String title, String value) {
        return new GuidedAction.Builder(context).id(id).title(title).description(value)
                .multilineDescription(true).infoOnly(true).build();
    }
}
