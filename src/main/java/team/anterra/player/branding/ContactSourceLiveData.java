/*
 * Lazily created single LiveData holding the current ContactSource; ContactWork posts each result
 * into it.
 */
package team.anterra.player.branding;

import androidx.lifecycle.MutableLiveData;

public class ContactSourceLiveData extends MutableLiveData<ContactSource> {

    private static ContactSourceLiveData instance;

    public static ContactSourceLiveData getInstance() {
        if (instance == null) {
            instance = new ContactSourceLiveData();
        }
        return instance;
    }

}
