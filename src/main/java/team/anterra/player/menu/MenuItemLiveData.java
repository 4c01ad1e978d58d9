/*
 * Provides one shared observable holder for a menu item, created the first time getInstance() is
 * called.
 */
package team.anterra.player.menu;

import androidx.lifecycle.MutableLiveData;

public class MenuItemLiveData extends MutableLiveData<MenuItem> {

    private static MenuItemLiveData instance;

    public static MenuItemLiveData getInstance() {
        if (instance == null) {
            instance = new MenuItemLiveData();
        }
        return instance;
    }

}
