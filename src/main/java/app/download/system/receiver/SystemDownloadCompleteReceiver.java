/*
 * Starts installation when DownloadManager reports a finished download that SystemDownloadTask
 * recorded. The broadcast's download id is looked up in the system_download_manager_task table,
 * and unknown ids are ignored, so downloads started by anything else never trigger an install. For
 * a known id with a downloaded file, the stored row is rebuilt into a DownloadInfo and passed to
 * DownloadProcessService.onDownloadCompleted, and then the install intent is started.
 */
package app.download.system.receiver;

import monetize.sdk.ad.core.RewardUtils;
import app.download.system.store.SystemDownloadDbHelper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tapdb.monetize.common.apkdownload.DownloadProcessService;
import com.tapdb.monetize.common.apkdownload.system.DownloadInfo;

import monetize.base.util.text.Strings;

/**
 * When system download finished, it will send broadcast.
 * 使用系统自带下载管理器进行下载任务时的事件下载完成后Receiver，触发安装流程。
 */
public class SystemDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A missing extra yields -1, which goes through the same lookup and is dropped
                // unless a row has that id.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SQLiteDatabase database = new SystemDownloadDbHelper(context).getWritableDatabase();
                Cursor cursor = database.query("system_download_manager_task", null, " id = ? ", new String[]{String.valueOf(downloadApkId)}, null, null, null);
                boolean exists = false;
                if(cursor.moveToNext()){
                    exists = true;
                }
                cursor.close();
                // Each early return closes the database opened above, since nothing else holds a
                // reference to it.
                if(!exists){
                    database.close();
                    return;
                }
                DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadMgr == null) {
                    database.close();
                    return;
                }
                // DownloadManager returns null here when the download did not succeed, so failed
                // downloads end without an install.
                Uri downloadFileUri = downloadMgr.getUriForDownloadedFile(downloadApkId);
                if (downloadFileUri != null) {
                    cursor = database.query("system_download_manager_task", null, " id = ? ", new String[]{String.valueOf(downloadApkId)}, null, null, null);
                    DownloadInfo info = null;
                    // The row is read again to fill the DownloadInfo; with duplicate rows the last
                    // one read wins.
                    while(cursor.moveToNext()){
                        info = new DownloadInfo();
                        info.setUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                        info.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        info.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
                        info.setAaid(cursor.getString(cursor.getColumnIndex("aaid")));
                        info.setSales(cursor.getString(cursor.getColumnIndex("sales")));
                        info.setProduct(cursor.getString(cursor.getColumnIndex("product")));
                    }
                    cursor.close();
                    // Completion is reported before the installer opens, using the fields taken
                    // from the stored row.
                    DownloadProcessService.onDownloadCompleted(context, info);
                    context.startActivity(RewardUtils.getInstallIntent(context, RewardUtils.getPathFromUri(context, downloadFileUri)));
                }
                database.close();
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Install apk error "));
        }
    }
}
