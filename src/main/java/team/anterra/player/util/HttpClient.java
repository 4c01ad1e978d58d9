/*
 * Downloads a URL synchronously on the calling thread and reports the outcome in an ErrorInfo: the
 * body in message on success, and in code either the HTTP status or a negative internal code.
 * Network requests go through one lazily created OkHttp client, and each call derives a copy of it
 * with its own timeouts. A string that is not an http(s) URL is read as a local file through
 * StringUtils.
 */
package team.anterra.player.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.ui.ErrorInfo;

/**
 * Synchronous downloads for background threads. The result holds the body as message, or the
 * HTTP status or an internal error code (see ErrorInfo). Local files (a path or file:// URL) are
 * read directly.
 */
public class HttpClient {

    /**
     * Created on first use and kept for the life of the process; copies made with newBuilder share
     * its connection pool.
     */
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ErrorInfo fetch(String url) {
        return fetch(url, null, null, 0);
    }

    public static ErrorInfo fetch(String url, int timeoutSec) {
        return fetch(url, null, null, timeoutSec);
    }

    public static ErrorInfo fetch(String url, Pair<String, String> loginPassword) {
        return fetch(url, loginPassword, null, 0);
    }

    /**
     * loginPassword: basic authentication when a login is given; userAgent replaces the app's one;
     * timeoutSec 0 takes the "http_timeout" setting.
     */
    public static ErrorInfo fetch(String url, Pair<String, String> loginPassword, String userAgent, int timeoutSec) {
        ErrorInfo info = new ErrorInfo();
        // A file URL, a plain path or any other non-network string is read from disk, and code -1
        // means it could not be read. A null url skips this branch and fails in the request
        // builder, which also ends with code -1.
        if (url != null && !URLUtil.isNetworkUrl(url)) {
            info.message = StringUtils.readContent(url);
            if (info.message == null) info.code = -1;
            return info;
        }
        Context context = ApplicationBase.getAppContext();
        try {
            if (timeoutSec <= 0) timeoutSec = PlayerPrefs.getHttpTimeout(context);
            Request.Builder request = new Request.Builder().url(url);
            for (Pair<String, String> header : DeviceUtils.getRequestHeaders(context)) {
                request.header(header.first, header.second);
            }
            // This is set after the default headers, so header() replaces the settings' user agent
            // instead of adding a second one.
            if (!TextUtils.isEmpty(userAgent)) request.header("User-Agent", userAgent);
            if (loginPassword != null && !TextUtils.isEmpty(loginPassword.first)) {
                // A login with a null password is sent with an empty password.
                request.header("Authorization", Credentials.basic(loginPassword.first, StringUtils.nullToEmpty(loginPassword.second)));
            }
            OkHttpClient timed = getClient().newBuilder()
                    .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                    .readTimeout(timeoutSec, TimeUnit.SECONDS)
                    .build();
            Response response = timed.newCall(request.build()).execute();
            try {
                // A non-2xx status such as 404 is kept as the code with no message, because the
                // body is read only on success.
                info.code = response.code();
                if (response.isSuccessful()) {
                    info.message = response.body().string();
                }
            } finally {
                // Closing in finally releases the connection even when reading the body fails.
                response.close();
            }
        } catch (SocketTimeoutException e) {
            // The internal codes are -10 for a timeout, -11 for an unresolved host, -12 for other
            // socket failures such as a refused connection, and -1 for anything else.
            info.code = -10;
        } catch (UnknownHostException e) {
            info.code = -11;
        } catch (SocketException e) {
            info.code = -12;
        } catch (Exception e) {
            e.printStackTrace();
            info.code = -1;
        }
        return info;
    }
}
