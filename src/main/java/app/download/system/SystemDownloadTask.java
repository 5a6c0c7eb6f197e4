/*
 * Starts an APK download through the platform DownloadManager, or installs at once when an earlier
 * download of the same URL has finished and its file still exists. Otherwise a new request is
 * enqueued and its download id is stored under the URL key, which SystemDownloadCompleteReceiver
 * later matches to start installation.
 */
package app.download.system;

import monetize.sdk.ad.core.RewardUtils;
import app.download.DownloadTask;
import app.download.system.store.SystemDownloadStore;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.tapdb.monetize.common.apkdownload.system.DownloadInfo;

import monetize.base.util.text.Strings;

import java.io.File;

/**
 * System download task
 * 使用系统自带的下载管理器进行下载任务。
 */
public class SystemDownloadTask implements DownloadTask {

    /**
     * Created lazily from the application context on the first enqueue and shared by all
     * instances; the status check in download uses its own local manager instead.
     */
    public volatile static DownloadManager downloadManager;
    public Context context;
    public String title;
    public String fileName;
    public String url;
    public String appId;
    public String aaid;
    public String sales;
    public String product;
    /**
     * Opened in the constructor; download closes its database on both of its normal exits, so one
     * instance serves one download call.
     */
    public SystemDownloadStore taskStore;


    public SystemDownloadTask(Context context, String title, String fileName, String url, String appId, String aaid, String sales, String product) {
        this.context = context;
        this.title = title;
        this.fileName = fileName;
        this.url = url;
        this.appId = appId;
        this.aaid = aaid;
        this.sales = sales;
        this.product = product;
        taskStore = new SystemDownloadStore(context);
    }

    /**
     * 系统自带下载任务
     * <p>
     * 先查询数据库检查是否已经存在，存在且已下载完成的情况下直接进入安装流程。否则执行如下逻辑：
     * 1.通过Android自身的下载框架来下载任务
     * 2.保存该下载对应的关联表，通过广播接收来响应下载完成事件，进而启动安装流程。
     */
    @Override
    public void download() {
        // The same key is passed to saveTask below, so a repeat download of this URL finds the row
        // written by the earlier call.
        String urlKey = RewardUtils.toUrlKey(url);
        Cursor taskCursor = taskStore.database.query("system_download_manager_task", null, " downloadUrl = ? ", new String[]{urlKey}, null,
                null, null);
        DownloadInfo info = null;
        // With several matching rows the last one read wins; with none, info stays null and the
        // status check is skipped.
        while (taskCursor.moveToNext()) {
            info = new DownloadInfo();
            info.setUrl(taskCursor.getString(taskCursor.getColumnIndex("downloadUrl")));
            info.setId(taskCursor.getLong(taskCursor.getColumnIndex("id")));
            info.setAppid(taskCursor.getString(taskCursor.getColumnIndex("appid")));
            info.setAaid(taskCursor.getString(taskCursor.getColumnIndex("aaid")));
            info.setSales(taskCursor.getString(taskCursor.getColumnIndex("sales")));
            info.setProduct(taskCursor.getString(taskCursor.getColumnIndex("product")));
        }
        taskCursor.close();
        if (info != null) try {
            // Only a positive stored id is looked up in DownloadManager; any other value goes
            // straight to a new enqueue.
            if (info.getId() > 0) {
                long id = info.getId();
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor cursor = downloadManager.query(query);
                cursor.moveToFirst();
                // getCount is checked first so getInt is read only when moveToFirst found the
                // record; a running, failed or removed download falls through to a fresh enqueue.
                if (cursor.getCount() > 0
                        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    Uri uri = downloadManager.getUriForDownloadedFile(id);
                    if (uri != null) {
                        String filePath = RewardUtils.getPathFromUri(context, uri);
                        // The file may have been deleted since completion; in that case a new
                        // download is started instead of installing.
                        if (new File(filePath).exists()) {
                            cursor.close();
                            taskStore.database.close();
                            context.startActivity(RewardUtils.getInstallIntent(context, filePath));
                            return;
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failure while checking the earlier download is logged, and a new download is
            // enqueued instead.
            Strings.logError(e, Strings.builder("System download error "));
        }
        //enqueue
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(title);
        request.setDescription(title + " 正在下载");
        request.setMimeType("application/vnd.android.package-archive");

        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }

        long id = downloadManager.enqueue(request);
        // saveTask replaces any earlier row for this URL key, so the completion receiver will
        // recognise only the newest download id.
        taskStore.saveTask(RewardUtils.toUrlKey(url), id, appId, aaid, sales, product);
        taskStore.database.close();
    }

}
