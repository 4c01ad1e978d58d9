/*
 * Runs one SNTP query against the configured server on a background thread and reports to an
 * optional listener on the main thread: onStart before the query, then onResult with the server
 * time in milliseconds. Nothing is stored, and the device clock is never substituted.
 */
package team.anterra.player.time;

import android.os.AsyncTask;

import team.anterra.player.Config;

public class NtpQueryTask extends AsyncTask<Void, Void, Long> {

    QueryListener listener;

    public interface QueryListener {

        void onStart();
        void onResult(Long timeMillis);

    }

    public NtpQueryTask(QueryListener listener){
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        SntpClient client = new SntpClient();
        // 5 sec socket timeout
        if (client.requestTime(Config.getNtpServerUrl(), 5000)) {
            return client.getNtpTime();
        }
        // A null result tells the listener that the query failed.
        return null;
    }

    @Override
    protected void onPostExecute(Long time) {
        super.onPostExecute(time);
        if (listener != null){
            listener.onResult(time);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null){
            listener.onStart();
        }
    }
}
