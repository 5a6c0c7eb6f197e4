/*
 * Bean for one system DownloadManager download. It holds DownloadManager's id and the ad's appid,
 * aaid, sales and product, which DownloadProcessService sends with the download event.
 */
package com.tapdb.monetize.common.apkdownload.system;

/**
 * One row of the system download table: the URL's key, DownloadManager's id and the ad it came from.
 */
public class DownloadInfo {
    private String url;
    /**
     * The id DownloadManager assigned to the download.
     */
    private long id;
    private String appid;
    private String aaid;
    private String sales;
    private String product;

    /**
     * The URL's key, as the class comment says; it has a setter and no getter.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
