/*
 * Shows one installed app, named by the "packagename" argument, with two actions. The header comes
 * from the PackageManager: label, package name, version name and icon; if the lookup throws, only
 * the package name shows. Opening launches the app through PackageUtils, and any other action
 * opens the system app details page. Both actions then close all guided steps.
 */
package team.anterra.player.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.util.PackageUtils;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Options of an installed app (argument "packagename"): its label, package and version, with
 * actions to open it or to show its system settings page.
 */
public class AppDetailsFragment extends GuidedStepSupportFragment {
    /**
     * Action ids checked in onGuidedActionClicked; any id other than ACTION_OPEN takes the
     * settings path.
     */
    private static final int ACTION_OPEN = 1;
    private static final int ACTION_SETTINGS = 2;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String packageName = getArguments().getString("packagename");
        try {
            // Flags 0 asks for the basic PackageInfo only; an unknown package throws
            // NameNotFoundException, which the catch below handles.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return new GuidanceStylist.Guidance(PackageUtils.getAppLabel(context, info), packageName,
                    info.versionName, PackageUtils.getDefaultIcon(context, info));
        } catch (Exception e) {
            // Removed meanwhile: only the package name is left to show.
            return new GuidanceStylist.Guidance(packageName, "", "", null);
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_OPEN).title(R.string.app_open).build());
        actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_SETTINGS).title(R.string.app_settings).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        String packageName = getArguments().getString("packagename");
        // The settings intent addresses the app by a package: URI, the data form
        // ACTION_APPLICATION_DETAILS_SETTINGS expects.
        if (action.getId() == ACTION_OPEN)
            PackageUtils.launchApp(getActivity(), packageName);
        else
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
        // Closing the guided steps after either action returns to the screen beneath them.
        finishGuidedStepSupportFragments();
    }
}
