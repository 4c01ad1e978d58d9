package team.anterra.player.applications.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.HashSet;

import team.anterra.player.applications.DownloadApkWork;

/**
 * Set of download URLs being downloaded, shared as one process-wide instance; the static methods
 * that change or read it are synchronized, as workers remove URLs while the main thread adds them.
 */
public class DownloadQueueLiveData extends MutableLiveData<HashSet<String>> {

    private static DownloadQueueLiveData instance;

    public static DownloadQueueLiveData getInstance() {
        if (instance == null)
            instance = new DownloadQueueLiveData();

        return instance;
    }

    /**
     * setValue requires the main thread; the URL goes into the set before the download starts, so
     * isDownloading is already true.
     */
    public static synchronized void addDownload(String url, String packageName) {

        DownloadQueueLiveData queue = DownloadQueueLiveData.getInstance();
        HashSet<String> downloads = queue.getValue();

        if (downloads == null)
            downloads = new HashSet<>();

        downloads.add(url);

        queue.setValue(downloads);

        DownloadApkWork.start(url, packageName);
    }

    public static synchronized boolean isDownloading(String url) {

        HashSet<String> downloads = DownloadQueueLiveData.getInstance().getValue();

        return downloads != null && downloads.contains(url);
    }

    /**
     * Uses postValue, so it can be called off the main thread; an unknown URL still posts the
     * unchanged set.
     */
    public static synchronized void removeDownload(String url) {

        DownloadQueueLiveData queue = DownloadQueueLiveData.getInstance();
        HashSet<String> downloads = queue.getValue();

        if (downloads != null) {
            downloads.remove(url);
            queue.postValue(downloads);
        }
    }
}
