/*
 * Relays download broadcasts and notification clicks to DownloadNotificationService. onReceive
 * drops anything without a context, intent, action or DownloadInfo extra, then starts the service
 * with the same action and the info under the service's own extra key.
 */
package app.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tapdb.monetize.common.apkdownload.internal.DownloadInfo;
import com.tapdb.monetize.common.apkdownload.internal.service.DownloadNotificationService;

import monetize.base.util.text.Strings;

/**
 * Handle the download broadcast
 * 通过Intent转给Service处理的Receiver
 */
public class DownloadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        try {
            // The cast throws if the extra holds another Serializable type; the catch below logs
            // that instead of letting the receiver crash.
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("download-info");
            if (info == null) {
                return;
            }
            // Only these four actions are forwarded; any other action, even with a valid info, is
            // ignored without logging.
            if (intent.getAction().equals("taptap.ad.download.broadcast") || intent.getAction()
                    .equals("taptap.ad.download.notification.click.pause") || intent.getAction()
                    .equals("taptap.ad.download.notification.click.resume") || intent.getAction()
                    .equals("taptap.ad.download.notification.click.cancel")) {

                //进行检查校验后，进入下载流程
                String action = intent.getAction();
                Intent newIntent = new Intent(context, DownloadNotificationService.class);
                // The action is copied unchanged so the service can tell which of the four events
                // started it.
                newIntent.setAction(action);
                newIntent.putExtra("taptap.ad.download.internal.extra.info", info);
                context.startService(newIntent);
            }
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Handle download broadcast error "));
        }
    }
}
