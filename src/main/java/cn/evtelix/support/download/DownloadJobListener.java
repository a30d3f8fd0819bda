package cn.evtelix.support.download;

/**
 * What a {@link DownloadJob} reports. Both calls come on the main thread.
 */
public interface DownloadJobListener {

    /** state is one of DownloadJob.STATE_*: 2 downloading, 3 paused, 4 done, 5 failed. */
    void onDownloadStateChanged(DownloadJob job, int state);

    /**
     * Progress while bytes arrive (about twice a second, and once at the end): speed is the
     * current download speed in KB per second; job.getProgress() gives the percentage.
     */
    void onDownloading(DownloadJob job, long speed);
}
