/*
 * Runs APK downloads as a started Service, with one Task per download id held in tasks while it
 * runs on UiHandler's executor. onStartCommand resolves each request to its stored DownloadInfo,
 * then starts a Task, asks a running Task to stop, or applies the stop at once. Task.download
 * streams the body to disk, saving progress and refreshing the notification at most every 500 ms.
 * When a Task ends it removes itself and applies any pending pause or cancel. A completed file
 * opens the package installer.
 */
package com.tapdb.monetize.common.apkdownload.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.tapdb.monetize.common.apkdownload.internal.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.UiHandler;
import app.download.receiver.DownloadNotificationReceiver;
import app.download.store.DownloadInfoStore;
import monetize.base.util.text.Strings;
import monetize.sdk.ad.core.RewardUtils;

/**
 * The in-app downloader. DownloadNotificationReceiver forwards its broadcasts here: start or
 * continue, pause (keeps what was fetched), resume (HTTP Range from downloadedSize) and cancel
 * (deletes file and row). Progress is kept with DownloadInfoStore and shown in a notification whose
 * buttons broadcast back to the receiver; a finished file starts the install.
 */
public class DownloadNotificationService extends Service {
    public static final String ACTION_PAUSE = "taptap.ad.download.notification.click.pause";
    public static final String ACTION_RESUME = "taptap.ad.download.notification.click.resume";
    public static final String ACTION_CANCEL = "taptap.ad.download.notification.click.cancel";
    /**
     * Values stored in DownloadInfo.state; the notification's buttons and icon depend on them.
     */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    /**
     * Notification channel id, created on each showNotification on Android 8.0 and later.
     */
    public static final String CHANNEL = "tapdb_monetize_download";

    /**
     * Running Tasks by download id; an entry means a thread is downloading that id. Tasks remove
     * themselves from executor threads while onStartCommand reads the map, hence the concurrent
     * map.
     */
    public final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Created in onCreate, which runs before any onStartCommand.
     */
    public DownloadInfoStore store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new DownloadInfoStore(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the info extra, does nothing.
        DownloadInfo info = intent == null ? null
                : (DownloadInfo) intent.getSerializableExtra("taptap.ad.download.internal.extra.info");
        if (info == null) {
            return START_NOT_STICKY;
        }
        // Requests without an id are keyed by the URL's hash, so repeated requests for one URL
        // share a stored row, a Task and a notification.
        if (info.getId() == null) {
            info.setId(RewardUtils.toUrlKey(info.getUrl()));
        }
        // The stored copy replaces the intent's, so the saved progress and path are used. For
        // example, a resume after 3 MB of 10 MB continues from 3 MB.
        DownloadInfo saved = store.load(info.getId());
        if (saved != null) {
            info = saved;
        }
        String action = intent.getAction();
        Task task = tasks.get(info.getId());
        // Pause and cancel never start work. With a running Task they set its stopAction, which
        // the Task applies after its read loop ends; with none, the row is updated at once.
        if (ACTION_PAUSE.equals(action) || ACTION_CANCEL.equals(action)) {
            if (task != null) {
                // The running download stops and then finishes the action itself.
                task.stopAction = action;
            } else {
                finish(info, action);
            }
        } else if (task == null) {
            task = new Task(info);
            tasks.put(info.getId(), task);
            UiHandler.executor().execute(task);
        }
        // Not sticky, so a killed service is not restarted just to receive a null intent; the
        // saved rows keep the progress.
        return START_NOT_STICKY;
    }

    /**
     * Applies a stop. Cancel deletes the file, the stored row and the notification. Pause marks
     * the row paused, saves it and reposts the notification with a resume button, unless the
     * download is already complete.
     */
    public void finish(DownloadInfo info, String action) {
        if (ACTION_CANCEL.equals(action)) {
            if (info.getPath() != null) {
                new File(info.getPath()).delete();
            }
            store.delete(info.getId());
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(info.getId().hashCode());
        } else if (info.getState() != STATE_COMPLETED) {
            info.setState(STATE_PAUSED);
            store.save(info);
            showNotification(info);
        }
    }

    /**
     * Builds the notification from the info's state and posts it under the id's hashCode, the
     * value finish cancels. Posting under the same id replaces the earlier notification, so each
     * call updates it in place.
     */
    public void showNotification(DownloadInfo info) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from Android 8.0 on; creating an existing channel again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Whole percent, 0 while the size is unknown. For example, 3,500,000 of 10,000,000 bytes
        // gives 35; the product is taken in long before the division.
        int percent = info.getSize() > 0 ? (int) (info.getDownloadedSize() * 100 / info.getSize()) : 0;
        builder.setSmallIcon(info.getState() == STATE_COMPLETED ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_sys_download)
                .setContentTitle(info.getTitle())
                .setContentText(percent + "%")
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false);
        // Downloading shows pause, paused shows resume, and every state except completed also
        // offers cancel; a completed download has no buttons.
        if (info.getState() == STATE_DOWNLOADING) {
            builder.addAction(0, "暂停", actionIntent(info, ACTION_PAUSE));
        } else if (info.getState() == STATE_PAUSED) {
            builder.addAction(0, "继续", actionIntent(info, ACTION_RESUME));
        }
        if (info.getState() != STATE_COMPLETED) {
            builder.addAction(0, "取消", actionIntent(info, ACTION_CANCEL));
        }
        manager.notify(info.getId().hashCode(), builder.build());
    }

    /**
     * Wraps a broadcast to DownloadNotificationReceiver that carries the action and this
     * DownloadInfo.
     */
    public PendingIntent actionIntent(DownloadInfo info, String action) {
        Intent intent = new Intent(this, DownloadNotificationReceiver.class);
        intent.setAction(action);
        intent.putExtra("download-info", info);
        // The request code comes from the id plus the action, so the pause, resume and cancel
        // intents of one download, and those of different downloads, do not overwrite each other
        // under FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(this, (info.getId() + action).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * One download run on the executor. stopAction is written from the main thread and checked by
     * the read loop, so a pause or cancel ends the transfer between reads.
     */
    public class Task implements Runnable {
        public final DownloadInfo info;
        public volatile String stopAction;

        public Task(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                // The path is picked once and saved with the row, so later resumes append to the
                // same file.
                if (info.getPath() == null) {
                    info.setPath(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getId() + ".apk").getPath());
                }
                File file = new File(info.getPath());
                // The network is skipped only when the row says completed and the file still
                // exists; a deleted file is fetched again.
                if (info.getState() != STATE_COMPLETED || !file.exists()) {
                    download(file);
                }
                // Also reached after a fresh download, so a just-finished file and one finished
                // earlier both open the installer. A stopped run never marks the download
                // completed, so it does not get here.
                if (info.getState() == STATE_COMPLETED) {
                    startActivity(RewardUtils.getInstallIntent(DownloadNotificationService.this, info.getPath()));
                }
            } catch (Exception e) {
                Strings.logError(e, Strings.builder("Download " + info.getUrl() + " error "));
                info.setState(STATE_PAUSED);
                store.save(info);
                showNotification(info);
            } finally {
                // Removed before finish, so a request that arrives now starts a new Task instead
                // of setting stopAction on this ending one.
                tasks.remove(info.getId());
                // A pause or cancel that arrived during the run is applied after the streams are
                // closed, so cancel deletes a file that is no longer being written.
                if (stopAction != null) {
                    finish(info, stopAction);
                }
            }
        }

        /**
         * Fetches the file and resumes when it can. For example, with 3,000,000 bytes saved and on
         * disk it asks for bytes=3000000-. A 206 reply of 7,000,000 bytes gives a size of
         * 10,000,000 and is appended; a 200 reply restarts at 0 and overwrites the file.
         */
        public void download(File file) throws IOException {
            // The smaller of the saved count and the file length, so the resume never skips bytes
            // the file lacks; with no file it starts from 0.
            long from = file.exists() ? Math.min(info.getDownloadedSize(), file.length()) : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (from > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // The server sends the whole file.
                from = 0;
            }
            // The external files folder may not exist yet.
            file.getParentFile().mkdirs();
            info.setSize(from + connection.getContentLength());
            info.setDownloadedSize(from);
            info.setState(STATE_DOWNLOADING);
            store.save(info);
            showNotification(info);
            InputStream in = connection.getInputStream();
            // Appends only when resuming from a partial reply; otherwise the file is truncated.
            OutputStream out = new FileOutputStream(file, from > 0);
            try {
                byte[] buffer = new byte[8192];
                long shown = System.currentTimeMillis();
                // stopAction is checked before each read, so a stop takes effect within one buffer
                // or one read timeout.
                for (int n; stopAction == null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    info.setDownloadedSize(info.getDownloadedSize() + n);
                    // Saving and notifying at most every 500 ms limits storage writes and
                    // notification updates on fast transfers.
                    if (System.currentTimeMillis() - shown > 500) {
                        shown = System.currentTimeMillis();
                        store.save(info);
                        showNotification(info);
                    }
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // A stopped run skips this, leaving the state to finish. A full read sets the size to
            // the bytes actually written.
            if (stopAction == null) {
                info.setSize(info.getDownloadedSize());
                info.setState(STATE_COMPLETED);
                store.save(info);
                showNotification(info);
            }
        }
    }
}
