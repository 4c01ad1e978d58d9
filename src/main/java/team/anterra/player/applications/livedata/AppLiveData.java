/*
 * Carries one app source, merged into AppListLiveData through addSourceApp.
 */
package team.anterra.player.applications.livedata;

import androidx.lifecycle.MutableLiveData;

import team.anterra.player.applications.model.AppSource;

public class AppLiveData extends MutableLiveData<AppSource> {


}
