/*
 * start launches a worker thread that runs runDownload while holding fileLock. runDownload calls
 * transfer, retries it on IOException and ends through finish. The worker field is the shared
 * signal: only the current thread matches it, pause and finish clear it, and the transfer loop
 * stops as soon as it no longer matches. State changes and speed reach the listener on the main
 * thread through report and progress.
 */
package cn.evtelix.support.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on a worker thread. Bytes go to "&lt;file&gt;.tmp", which becomes the
 * file only when complete, so a file that exists is a whole download. pause() stops the transfer;
 * start() again goes on from the bytes already there (HTTP Range, or from the start when the
 * server ignores it). A transfer that breaks is retried up to the given number of times before
 * the job reports STATE_FAILED.
 */
public class DownloadJob {

    /**
     * State codes sent to onDownloadStateChanged: DOWNLOADING at each start, then PAUSED, DONE or
     * FAILED.
     */
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_FAILED = 5;

    /**
     * The minimum gap between speed reports, so the main thread gets at most about two a second.
     */
    private static final long REPORT_INTERVAL_MS = 500;

    private final String url;
    private final File file;
    private final File tmpFile;
    private final int retries;
    private final Object fileLock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadJobListener listener;
    private String name;
    private int type;
    /**
     * The thread currently allowed to download; null when idle, paused or ended. It is volatile
     * because pause clears it from another thread while the transfer loop reads it.
     */
    private volatile Thread worker;
    private volatile HttpURLConnection connection;
    private volatile long downloaded;
    /**
     * -1 while the size is unknown; transfer sets it from the response.
     */
    private volatile long total = -1;

    /**
     * @param retries how many times a broken transfer is tried again
     */
    public DownloadJob(Context context, String url, File file, int retries) {
        this.url = url;
        this.file = file;
        // Its length is the offset a resumed transfer asks for.
        this.tmpFile = new File(file.getPath() + ".tmp");
        this.retries = retries;
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Percent done, 0 to 100 (0 while the size is unknown). */
    public int getProgress() {
        // Long arithmetic keeps large files from overflowing: 512 of 2048 bytes gives 25.
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }

    public synchronized void start() {
        // A job that is running ignores start; after a pause or an end, worker is null and a new
        // thread may start.
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // A thread started right after pause waits here until the old one has left, so two
                // threads never write the temporary file at once.
                synchronized (fileLock) {
                    runDownload(Thread.currentThread());
                }
            }
        }, "DownloadJob-" + name);
        worker.start();
    }

    public synchronized void pause() {
        if (worker == null) {
            // Pausing an idle or ended job does nothing and reports nothing.
            return;
        }
        // Clearing worker is the stop signal; finish then sees the old thread is no longer current
        // and reports nothing more for it.
        worker = null;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting unblocks a read that is waiting on the network. The IOException that
            // follows is dropped in runDownload because the thread is no longer current.
            c.disconnect();
        }
        // PAUSED is reported at once, before the worker thread has actually stopped.
        report(STATE_PAUSED);
    }

    private void runDownload(Thread self) {
        report(STATE_DOWNLOADING);
        for (int attempt = 0; ; attempt++) {
            try {
                // false from transfer means paused, so the loop returns with no finish and no
                // further report.
                if (transfer(self)) {
                    finish(self, STATE_DONE);
                }
                return;
            } catch (IOException e) {
                // After a pause, the error comes from pause's disconnect, so it is neither
                // reported nor retried.
                if (worker != self) {
                    return;
                }
                Logger.e("DownloadJob " + name + " (type " + type + ") attempt " + (attempt + 1) + " failed: " + e.getMessage());
                // attempt counts from 0, so retries = 3 gives 4 tries, and the failure at attempt
                // 3 reports FAILED. Each retry goes back into transfer and resumes from the
                // temporary file's length.
                if (attempt >= retries) {
                    finish(self, STATE_FAILED);
                    return;
                }
            }
        }
    }

    /** True when the whole file has arrived; false when paused on the way. */
    private boolean transfer(Thread self) throws IOException {
        // File.length is 0 for a missing file, so a first start sends no Range header.
        long have = tmpFile.length();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 206 means the server honoured the range, so the bytes are appended. 200 sends the
            // whole file, so have is reset and the temporary file is overwritten.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            // getContentLength is -1 when the length is unknown. total then stays -1, progress
            // reads 0, and the short-read check below is skipped.
            long length = c.getContentLength();
            // Example: 4096 bytes already on disk and a 206 with length 6144 give a total of
            // 10240.
            total = length < 0 ? -1 : have + length;
            downloaded = have;
            long lastTime = System.currentTimeMillis();
            long lastBytes = have;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(tmpFile, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                // worker is tested before each read, so a pause stops the loop before the next
                // chunk is written.
                while (worker == self && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    downloaded += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= REPORT_INTERVAL_MS) {
                        // Speed in KB/s since the last report: 262144 bytes in 500 ms gives 262144
                        // * 1000 / 500 / 1024 = 512.
                        progress((downloaded - lastBytes) * 1000 / (now - lastTime) / 1024);
                        lastTime = now;
                        lastBytes = downloaded;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Paused: the temporary file is kept as it is for the next start.
            if (worker != self) {
                return false;
            }
            // The stream ended before the announced length; the IOException makes runDownload
            // retry, resuming from what was written.
            if (total >= 0 && downloaded < total) {
                throw new IOException("connection closed at " + downloaded + " of " + total + " bytes");
            }
            // Makes getProgress read 100 even when the size was unknown.
            total = downloaded;
            // The old target is deleted first, since renameTo onto an existing file can fail; the
            // target only exists again after the rename.
            if ((file.exists() && !file.delete()) || !tmpFile.renameTo(file)) {
                throw new IOException("cannot move the download to " + file);
            }
            // At least 1 ms, so the last speed report never divides by zero.
            long elapsed = Math.max(1, System.currentTimeMillis() - lastTime);
            progress((downloaded - lastBytes) * 1000 / elapsed / 1024);
            return true;
        } finally {
            // Cleared so that a later pause does not disconnect a connection that is already
            // closed.
            connection = null;
            c.disconnect();
        }
    }

    /**
     * Synchronized with start and pause, so only a thread that is still current clears worker and
     * reports its end; a job paused in the meantime reports only PAUSED.
     */
    private synchronized void finish(Thread self, int state) {
        if (worker == self) {
            worker = null;
            report(state);
        }
    }

    private void report(final int state) {
        // Posted so the listener always runs on the main thread, in the order the states arose.
        // listener is read when the post runs, so a listener set before then still gets the
        // report.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadStateChanged(DownloadJob.this, state);
                }
            }
        });
    }

    private void progress(final long speed) {
        // Speed reports take the same main-thread path, so they stay in order with the state
        // reports.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloading(DownloadJob.this, speed);
                }
            }
        });
    }
}
