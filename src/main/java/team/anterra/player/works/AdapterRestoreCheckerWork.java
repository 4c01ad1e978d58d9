/*
 * Polls network connectivity through a chain of one-shot WorkManager jobs and reports each
 * attempt's count and connection result to TimedToggleState. Each run that is still offline, and
 * still under 30 attempts, sleeps one second and enqueues the next run. The chain therefore ends
 * on the first connected check or after the 30th run.
 */
package team.anterra.player.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import team.anterra.player.util.DeviceUtils;
import team.anterra.player.works.feature.TimedToggleState;

public class AdapterRestoreCheckerWork extends Worker {
    /**
     * Shared by every run of the chain. startChecking resets it and doWork increments it, so it
     * counts attempts since the last start.
     */
    static int repeatCount = 0;

    public AdapterRestoreCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private static void enqueueDelayedStart() {
        Log.w("ANT:ConnectAdapterWork", "Delayed Start!");
        // Cancelling the tag before enqueueing keeps at most one queued request of this chain. The
        // request itself has no initial delay, so the one-second gap comes from the sleep in
        // doWork.
        WorkManager.getInstance().cancelAllWorkByTag("ConnectAdapterWork");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AdapterRestoreCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("ConnectAdapterWork");
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    public static void startChecking() {
        repeatCount = 0;
        Log.w("ANT:ConnectAdapterWork", "Start!");
        enqueueDelayedStart();
    }

    @NonNull
    @Override
    public Result doWork() {
        repeatCount++;
        Context context = getApplicationContext();
        boolean isConnected = DeviceUtils.isConnected(context);
        Log.w("ANT:ConnectAdapterWork", " Is Stopped: " + isStopped() + " REPEATED: " + repeatCount + " CONNECTION: " + isConnected);
        TimedToggleState.getInstance().update(repeatCount,isConnected);
        // Example: still offline on the 30th run gives 30 < 30 as false, so no further run is
        // queued.
        boolean needRepeat = !isConnected && repeatCount < 30;
        if (needRepeat) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isStopped()) {
                enqueueDelayedStart();
            }

        }
        return Result.success();
    }
}
