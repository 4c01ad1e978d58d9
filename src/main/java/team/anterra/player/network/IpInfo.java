/*
 * Holds an IP lookup result and formats it for logging; asNumber is filled in after construction.
 */
package team.anterra.player.network;

import android.text.TextUtils;

public class IpInfo {
    public String ip;
    public String asNumber;
    public String country;

    public IpInfo(String ip, String country) {
        // Null or empty inputs become the literal "unknow".
        this.ip = TextUtils.isEmpty(ip) ?"unknow" :ip;
        this.country = TextUtils.isEmpty(country) ? "unknow" : country;
    }

    public String describe() {
        StringBuilder description = new StringBuilder(ip);
        // Without an AS number only the ip is returned; otherwise the ip, "AS" plus the number,
        // and the country, separated by commas.
        if (!TextUtils.isEmpty(asNumber)) {
            description.append(", ").append("AS").append(asNumber).append(", ").append(country);
        }
        return description.toString();
    }
}
