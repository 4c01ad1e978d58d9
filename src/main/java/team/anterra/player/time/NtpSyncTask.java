/*
 * Resolves the current time in milliseconds in the background and hands it to an optional listener
 * on the main thread. With no NTP server configured it uses the device clock; otherwise it reuses
 * the NtpTime cached in ApplicationBase while that is under a day old, and only then queries the
 * server, caching a fresh NtpTime on success. A failed query returns the device clock and caches
 * nothing.
 */
package team.anterra.player.time;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import team.anterra.player.ApplicationBase;
import team.anterra.player.Config;

public class NtpSyncTask extends AsyncTask<Void, Void, Long> {

    OnTimeSyncListener listener;

    public interface OnTimeSyncListener {

        public void onTimeSynced(Long timeMillis);

    }

    public NtpSyncTask(OnTimeSyncListener listener){
        this.listener = listener;
    }

    private String getServerHost(){
        return Config.getNtpServerUrl();
    }

    public static void start(OnTimeSyncListener listener){
        // The thread-pool executor lets this sync run alongside other AsyncTasks instead of
        // queueing behind them on the serial default.
        new NtpSyncTask(listener).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    private boolean hasServerAddress(){
        return !TextUtils.isEmpty(getServerHost());
    }

    private long syncTime(){
        try{
            Log.i("ANT:NetworkTime", "request ...");
            SntpClient client = new SntpClient();
            // 5 sec socket timeout
            if (client.requestTime(getServerHost(), 5000)) {
                // Pairs the server time with the current device clock so later reads advance it by
                // elapsed local time; for example, server time 1,000,000 read 500 ms later gives
                // 1,000,500.
                NtpTime ntp = new NtpTime(client.getNtpTime());
                Log.i("ANT:NetworkTime", "set: " + ntp.getCurrentTime());
                ApplicationBase.getInstance().setNtpTime(ntp);
                return ntp.getCurrentTime();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.i("ANT:NetworkTime", "Error ntp, set system time: " + System.currentTimeMillis());
        return System.currentTimeMillis();
    }

    @Override
    protected Long doInBackground(Void... voids) {
        if (hasServerAddress()) {
            // has server to sync time
            NtpTime ntpTime = ApplicationBase.getInstance().getNtpTime();

            if (ntpTime != null && !ntpTime.isExpired()) {
                return ntpTime.getCurrentTime();
            } else {
                return syncTime();
            }
        } else {
            // not need to sync when no ntp server set
            return System.currentTimeMillis();
        }
    }

    @Override
    protected void onPostExecute(Long time) {
        if (listener != null){
            listener.onTimeSynced(time);
        }
    }

}
