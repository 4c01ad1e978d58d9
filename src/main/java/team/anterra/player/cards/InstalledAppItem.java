/*
 * Card item of type APP that holds the PackageInfo of one installed application; getPackageName
 * reads packageName directly from it, so the item needs a non-null PackageInfo.
 */
package team.anterra.player.cards;

import android.content.pm.PackageInfo;

import java.io.Serializable;

public class InstalledAppItem extends Card implements Serializable {
    private PackageInfo packageInfo;

    public InstalledAppItem(PackageInfo packageInfo) {
        super(Card.CardType.APP);
        this.packageInfo = packageInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }
}
