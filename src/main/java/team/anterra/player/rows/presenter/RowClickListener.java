/*
 * Handles clicks on row items by their type: ActionItem clicks are dispatched on the action's
 * numeric id, installed and recommended apps are opened, and deals open themselves. The ids select
 * a dialog listing network interfaces, a guided step, settings screens, search, one of two
 * shortcut launches or the system home settings. Shortcut and home-settings launches first mark an
 * external launch in ApplicationBase, and both app branches call ContentLoader.ensureConnection
 * before opening.
 */
package team.anterra.player.rows.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ContentLoader;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.DealItem;
import team.anterra.player.cards.InstalledAppItem;
import team.anterra.player.cards.RecommendedAppItem;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.activities.ActivitySettingsContact;
import team.anterra.player.ui.activities.ActivitySettingsDebug;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.anterra.player.ui.activities.ActivitySettingsSources;

public class RowClickListener implements OnItemViewClickedListener {

    Activity activity;

    public RowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ActionItem) {
            ActionItem actionItem = (ActionItem) item;
            // The long id is narrowed to int so it can be used in the switch; the ids matched
            // below are all small values.
            int actionId = (int) actionItem.getAction().getId();


            switch (actionId) {
                case 2:
                    // The listener does nothing; pressing the dialog's only button just dismisses
                    // it.
                    DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    new AlertDialog.Builder(activity)
                            .setTitle("Network Interfaces")
                            .setMessage(DeviceUtils.getNetworkInterfacesInfo(activity.getApplicationContext()))
                            .setNegativeButton(android.R.string.no, positiveButtonClick)
                            .show();

                    break;
                case 3:
                    ActivityGuidestepModes.start(activity, 3, null, 1001);
                    break;

                case 4:
                    ActivitySettingsInfo.startInfo(activity);
                    break;

                case 5:
                    ActivitySettingsSources.startSources(activity);
                    break;

                case 6:
                    ActivitySettingsAccount.startAccount(activity);
                    break;

                case 7:
                    ActivitySettingsContact.startContact(activity);
                    break;

                case 10:
                    ((ActivityMain)activity).showSearch();
                    break;

                case 11:
                    // prepareExternalLaunch runs before setExternalLaunch(true), the same order
                    // used for both shortcuts and for home settings.
                    ApplicationBase.prepareExternalLaunch();
                    ApplicationBase.setExternalLaunch(true);
                    PackageUtils.launchFirstShortcut(activity);

                    break;
                case 12:
                    ApplicationBase.prepareExternalLaunch();
                    ApplicationBase.setExternalLaunch(true);
                    PackageUtils.launchSecondShortcut(activity);


                    break;
                case 13: // Settings
                    try {
                        // When the home settings screen is not supported a fallback settings
                        // screen opens instead; exceptions from either path are printed and
                        // swallowed, so the click does not pass the error on.
                        if (UrlUtils.isHomeSettingsSupported()) {
                            ApplicationBase.prepareExternalLaunch();
                            ApplicationBase.setExternalLaunch(true);
                            ActivityMain.beforeOpenSettings(activity);
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_HOME_SETTINGS);
                            activity.startActivity(intent);
                        } else {
                            PackageUtils.openSettingsFallback(activity);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // These six ids open the same settings activity and pass the id itself through.
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 107:
                    ActivitySettings.startSettings(activity, actionId);
                    break;

                case 105:
                    ActivitySettingsDebug.startDebug(activity);

                default:
                    break;
            }

        } else if (item instanceof InstalledAppItem) {
            // Both app branches make sure the connection is up before opening; the installed-app
            // branch also notifies ActivityMain before launching by package name.
            ContentLoader.ensureConnection();
            InstalledAppItem installedAppItem = (InstalledAppItem) item;

            ActivityMain.beforeOpenApp(activity);
            PackageUtils.launchApp(activity, installedAppItem.getPackageName());

        } else if (item instanceof RecommendedAppItem) {
            ContentLoader.ensureConnection();

            RecommendedAppItem recommendedAppItem = (RecommendedAppItem) item;

            recommendedAppItem.open(activity);
        } else if (item instanceof DealItem) {
            ((DealItem) item).open(activity);
        }
    }
}
