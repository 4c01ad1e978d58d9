/*
 * Holds the latest parsed AccountSource in one lazily created LiveData that all its observers
 * share.
 */
package team.anterra.player.account;

import androidx.lifecycle.MutableLiveData;

public class AccountLiveData extends MutableLiveData<AccountSource> {

	private static AccountLiveData instance;

	public static AccountLiveData getInstance() {
		if (instance == null) {
			instance = new AccountLiveData();
		}
		return instance;
	}
}
