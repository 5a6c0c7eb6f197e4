/*
 * Serializable bean for one in-app APK download, passed as an Intent extra and stored per id by
 * DownloadInfoStore. Its getters and setters do no checking.
 */
package com.tapdb.monetize.common.apkdownload.internal;

import java.io.Serializable;

/**
 * One in-app download: what DownloadInfoStore keeps and the download broadcasts carry.
 */
public class DownloadInfo implements Serializable {
    private String title;
    /**
     * Key of the download. DownloadNotificationService fills it with RewardUtils.toUrlKey(url)
     * when it is absent. The key also names the APK file, and its hashCode is the notification id.
     */
    private String id;
    private String url;
    /**
     * Target file. It stays null until the service's Task picks a file named after the id in the
     * app's external downloads folder.
     */
    private String path;
    /**
     * Total bytes: the resume offset plus the response length while downloading, and the bytes
     * actually written once complete.
     */
    private long size;
    /**
     * Bytes written so far, which is also the offset a resumed request asks for with Range.
     */
    private long downloadedSize;
    /**
     * One of DownloadNotificationService's STATE_ values; a new instance starts at 0, which
     * matches none of them.
     */
    private int state;
    private String appid;
    private String aaid;
    private String sales;
    private String product;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
