/*
 * Looks up the device's public IP address and country on a background thread by trying three
 * lookup services in order, stopping at the first that yields both values. It then adds an AS
 * number from a further service. On the main thread it reports the outcome to the Callback. Every
 * network step catches its own exceptions, so failures surface only as a null result and onError.
 */
package team.anterra.player.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.StringUtils;

public class IpLookupTask extends AsyncTask<Void, Void, IpInfo> {
    public static String TAG = "ExportDB";
    public static long TIMEOUT_SECONDS = 5;
    public static String IP_API_URL = "http://ip.lookup.example/json";
    public static String IP_API_FALLBACK_URL = "http://ip-api.com/json";
    public static String IPIFY_URL = "https://api.ipify.org?format=json";
    public static String IPSTACK_URL = "http://api.ipstack.com/{IP}?access_key=YOUR_IPSTACK_ACCESS_KEY&format=1";

    public static String ASN_URL = "https://api.iptoasn.com/v1/as/ip/{s}";

    /**
     * Both methods are called from onPostExecute on the main thread, exactly one per completed
     * run.
     */
    public interface Callback {
        void onResult(IpInfo ipInfo);

        void onError();
    }

    Callback callback;
    Context context;

    public IpLookupTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected IpInfo doInBackground(Void... voids) {
        // try each lookup service in turn until one answers
        IpInfo ipInfo = fetchPrimaryIp();
        // Each fetch method returns null on any failure, which is what moves the chain on to the
        // next service.
        if (ipInfo == null) {
            ipInfo = fetchSecondaryIp();
            if (ipInfo == null) {
                ipInfo = fetchTertiaryIp();
            }
        }
        if (ipInfo != null) {
            // This runs only once an address is known, because the ASN lookup puts ipInfo.ip into
            // its URL.
            loadAsNumber(ipInfo);
            Log.w(TAG, "IP: " + ipInfo.describe() + " Country: " + ipInfo.country);
        } else {
            Log.w(TAG, "Empty IP/Country data");
        }

        return ipInfo;
    }

    public void loadAsNumber(IpInfo ipInfo) {
        try {
            ErrorInfo resp = HttpClient.fetch(ASN_URL.replace("{s}", ipInfo.ip));
            if (resp.isOk()) {
                // The number is cut from the raw response text, from after the as_number key up to
                // the next comma, rather than parsed as JSON. If this fails, asNumber stays unset
                // and describe leaves it out.
                ipInfo.asNumber = StringUtils.substringBetween(resp.message, "as_number\":", ",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(IpInfo ipInfo) {
        super.onPostExecute(ipInfo);
        // callback must be non-null here; a null result means every service failed.
        if (ipInfo != null) {
            callback.onResult(ipInfo);
        } else {
            callback.onError();
        }
    }

    public IpInfo fetchPrimaryIp() {
        IpInfo ipInfo = null;
        try {
            ErrorInfo response = HttpClient.fetch(IP_API_URL, null, DeviceUtils.getUserAgent(context), 0);
            if (response.isOk()) {
                JSONObject obj = new JSONObject(response.message);
                // getString throws when the key is absent, and the catch turns that into a null
                // result.
                String ip = obj.getString("ip");
                String country = obj.getString("country");
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                    ipInfo = new IpInfo(ip, country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipInfo;
    }

    public IpInfo fetchSecondaryIp() {
        IpInfo ipInfo = null;
        try {
            ErrorInfo response = HttpClient.fetch(IP_API_FALLBACK_URL);
            if (response.isOk()) {
                JSONObject obj = new JSONObject(response.message);
                // This service reports the address under query instead of ip.
                String ip = obj.getString("query");
                String country = obj.getString("country");
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                    ipInfo = new IpInfo(ip, country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipInfo;
    }

    public IpInfo fetchTertiaryIp() {
        IpInfo ipInfo = null;
        String ip;
        String country;
        try {
            ErrorInfo response = HttpClient.fetch(IPIFY_URL);
            if (response.isOk()) {
                JSONObject obj = new JSONObject(response.message);
                ip = obj.getString("ip");
                // The address from the first response fills the {IP} placeholder of a second
                // request, which supplies country_name.
                response = HttpClient.fetch(IPSTACK_URL.replace("{IP}", ip));
                if (response.isOk()) {
                    obj = new JSONObject(response.message);
                    country = obj.getString("country_name");
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(country)) {
                        ipInfo = new IpInfo(ip, country);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
