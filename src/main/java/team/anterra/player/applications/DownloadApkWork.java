/*
 * Downloads an APK into private storage on a WorkManager thread, then hands it to the system
 * installer through a FileProvider URI. start queues the URL and package name, and doWork streams
 * the response body to apk/<package>.apk. Whatever the outcome, the URL is then removed from
 * DownloadQueueLiveData. Requests carry the tag that ApplicationBase cancels when the app starts.
 */
package team.anterra.player.applications;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import team.anterra.player.AppConstants;
import team.anterra.player.applications.livedata.DownloadQueueLiveData;
import team.anterra.player.util.HttpClient;

/**
 * Worker that downloads the APK of a recommended app, takes it off the download queue and opens
 * the system installer for it.
 */
public class DownloadApkWork extends Worker {

    public DownloadApkWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(String url, String packageName) {
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadApkWork.class);
        builder.addTag("work_deleteonexit");
        builder.setInputData(new Data.Builder().putString("url", url).putString("package", packageName).build());
        WorkManager.getInstance().enqueue(builder.build());
    }

    /**
     * The file is apk/<package>.apk in the app's files, which the FileProvider "apk" path shares.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = getInputData().getString("url");
        // A second download for the same package writes to the same file, which FileOutputStream
        // truncates first.
        File file = new File(new File(context.getFilesDir(), "apk"), getInputData().getString("package") + ".apk");
        try (Response response = HttpClient.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status becomes an exception, so it takes the same failure path as a
            // network error.
            if (!response.isSuccessful())
                throw new Exception("HTTP " + response.code() + " " + url);
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the copy; each pass writes only the
                // n bytes just read.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        } finally {
            // Runs after the response is closed, on success and failure alike, so a failed URL
            // also leaves the queue.
            DownloadQueueLiveData.removeDownload(url);
        }

        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".apk", file), AppConstants.APK_MIME_TYPES[1])
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
        return Result.success();
    }
}
