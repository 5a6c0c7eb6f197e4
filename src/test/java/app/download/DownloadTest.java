/*
 * Robolectric tests of both APK download paths against the test server. On the system path,
 * enqueue runs a SystemDownloadTask and reads back the row it records in SystemDownloadStore,
 * finish fakes DownloadManager completing that request, and assertInstalls pops the install
 * intent. On the in-app path, broadcasts drive DownloadNotificationService, and forward hands each
 * start request to the service by hand, because the shadow application only records started
 * services. Started activities form a queue, so each assertInstalls consumes exactly one intent.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tapdb.monetize.common.apkdownload.internal.DownloadInfo;
import com.tapdb.monetize.common.apkdownload.internal.service.DownloadNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import app.download.store.DownloadInfoStore;
import app.download.system.SystemDownloadTask;
import app.download.system.store.SystemDownloadStore;
import monetize.sdk.ad.core.RewardUtils;
import support.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTest {
    static final String APK = "application/vnd.android.package-archive";

    ShadowApplication app() {
        return shadowOf(activity.getApplication());
    }

    DownloadManager downloadManager() {
        return activity.getSystemService(DownloadManager.class);
    }

    /** Enqueues the game's APK and returns DownloadManager's id for it. */
    long enqueue(String url) {
        // Arguments follow startDownload's order: title, file name, URL, appId, aaid, sales,
        // product. The download report later shows the aaid under "token".
        new SystemDownloadTask(activity, "Sample Game", "game.apk", url, "10001", "token", "501", "601").download();
        // Rows are keyed by RewardUtils.toUrlKey(url), not by the raw URL, so the lookup has to
        // apply the same key.
        Cursor row = new SystemDownloadStore(activity).database.query("system_download_manager_task", null,
                "downloadUrl = ?", new String[]{RewardUtils.toUrlKey(url)}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("10001", row.getString(row.getColumnIndex("appid")));
        // The id column holds DownloadManager's id for the request, which finish and the shadow
        // lookups use.
        long id = row.getLong(row.getColumnIndex("id"));
        row.close();
        return id;
    }

    /** DownloadManager finishes the download: the file is there and the status successful. */
    void finish(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager()).getRequest(id));
        File file = new File(request.getDestination().getPath());
        // Files.write fails when the parent directory is absent, so the destination folder is
        // created first.
        file.getParentFile().mkdirs();
        // A single byte gives a non-empty file at the destination; its content is never checked.
        Files.write(file.toPath(), new byte[]{1});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    void assertInstalls(String path) {
        // This returns null when nothing was started, which the tests use to show that no install
        // happened.
        Intent install = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals(path, install.getData().getPath());
    }

    @Test
    public void systemDownloadEnqueuesOnceThenInstalls() throws Exception {
        String url = server.base() + "files/game.apk";
        // A device's download ids start at 1, the shadow's at 0.
        downloadManager().enqueue(new DownloadManager.Request(Uri.parse(server.base())));
        long id = enqueue(url);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager()).getRequest(id));
        assertEquals("Sample Game", request.getTitle());
        assertEquals(APK, request.getMimeType());
        assertEquals(Uri.parse(url), request.getUri());
        assertTrue(request.getDestination().getPath().endsWith("/game.apk"));
        // Nothing installs while the request is still pending.
        assertNull(app().getNextStartedActivity());

        finish(id);
        // Enqueuing the same URL after it finished returns the recorded id instead of adding a
        // request. The count of 2 is the dummy request plus the first real one, and the finished
        // file is installed.
        assertEquals(id, enqueue(url));
        assertEquals(2, shadowOf(downloadManager()).getRequestCount());
        assertInstalls(request.getDestination().getPath());
    }

    @Test
    public void completionOfARecordedDownloadInstallsAndIsReported() throws Exception {
        long id = enqueue(server.base() + "files/game.apk");
        finish(id);
        // No row records id + 1, so completion of that download installs nothing.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Runs the queued main-looper work so the completion receiver handles the broadcast before
        // the check.
        idleFor(0);
        assertNull(app().getNextStartedActivity());

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(0);
        assertInstalls(shadowOf(shadowOf(downloadManager()).getRequest(id)).getDestination().getPath());
        // The report reaches the test server asynchronously, so it is polled; its fields come from
        // the arguments that enqueue passed.
        await(() -> events("download").size() == 1);
        String event = events("download").get(0);
        assertTrue(event, event.contains("\"appId\":\"10001\"") && event.contains("\"token\":\"token\"") && event.contains("\"sales\":\"501\""));
    }

    @Test
    public void inAppDownloaderFetchesPausesResumesAndCancels() throws Exception {
        // The service is created but never started by the framework; forward delivers each start
        // intent to onStartCommand directly.
        DownloadNotificationService service = Robolectric.buildService(DownloadNotificationService.class).create().get();
        DownloadInfoStore store = new DownloadInfoStore(activity);
        DownloadInfo info = new DownloadInfo();
        info.setTitle("Sample Game");
        info.setUrl(server.base() + "files/game.apk");
        // This is the same file the test server serves, and it is used to check the finished
        // download byte for byte.
        byte[] apk = Files.readAllBytes(new File("stubs/adserver/data/game.apk").toPath());

        send(service, "taptap.ad.download.broadcast", info);
        // Records and the notification are both keyed by the URL key; the notification id is that
        // key's hashCode.
        String id = RewardUtils.toUrlKey(info.getUrl());
        // Waiting for bytes on disk makes the pause land in the middle of the download rather than
        // before it starts.
        await(() -> store.load(id) != null && new File(store.load(id).getPath()).length() > 0);
        // The notification's pause button.
        shadowOf(service.getSystemService(NotificationManager.class)).getNotification(id.hashCode()).actions[0].actionIntent.send();
        // The pause action goes out as a broadcast, so the service start it causes must be
        // forwarded as well.
        forward(service);
        await(() -> store.load(id).getState() == DownloadNotificationService.STATE_PAUSED);
        DownloadInfo paused = store.load(id);
        // The download is truly partial: more than zero bytes but fewer than the full APK, and the
        // recorded size matches the file on disk.
        assertTrue(paused.getDownloadedSize() > 0 && paused.getDownloadedSize() < apk.length);
        assertEquals(paused.getDownloadedSize(), new File(paused.getPath()).length());

        send(service, "taptap.ad.download.notification.click.resume", info);
        await(() -> store.load(id).getState() == DownloadNotificationService.STATE_COMPLETED);
        // After resuming, the file equals the reference exactly, and the recorded total size is
        // the APK's length.
        assertArrayEquals(apk, Files.readAllBytes(new File(paused.getPath()).toPath()));
        assertEquals(apk.length, store.load(id).getSize());
        // The install starts only after completion is processed, so peek waits without consuming
        // the intent that assertInstalls then pops.
        await(() -> app().peekNextStartedActivity() != null);
        assertInstalls(paused.getPath());

        // Cancel removes both the stored record and the downloaded file.
        send(service, "taptap.ad.download.notification.click.cancel", info);
        assertNull(store.load(id));
        assertFalse(new File(paused.getPath()).exists());
    }

    /** Broadcasts the action to DownloadNotificationReceiver, which hands it on to the service. */
    void send(DownloadNotificationService service, String action, DownloadInfo info) {
        // Limiting the broadcast to this package lets a manifest-declared receiver get it on
        // Android 8 and later, where implicit broadcasts skip such receivers. The DownloadInfo
        // travels as the "download-info" extra.
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()).putExtra("download-info", info));
        forward(service);
    }

    void forward(DownloadNotificationService service) {
        idleFor(0);
        // Checks that the receiver's start request targets the service before delivering it with
        // flags 0 and start id 1.
        Intent intent = app().getNextStartedService();
        assertEquals(DownloadNotificationService.class.getName(), intent.getComponent().getClassName());
        service.onStartCommand(intent, 0, 1);
    }
}
