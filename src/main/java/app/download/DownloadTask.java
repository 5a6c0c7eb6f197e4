/*
 * Contract with one method, download, that starts a download job.
 */
package app.download;

public interface DownloadTask {
    void download();
}
