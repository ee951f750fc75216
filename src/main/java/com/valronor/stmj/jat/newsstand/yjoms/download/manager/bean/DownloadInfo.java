/*
 * Holds one download's broadcast action, status, URL and target file name as a Serializable bean,
 * so it can ride in an Intent extra. AppUtils fills URL and file name before broadcasting, and the
 * receiver tests read action and status back.
 */
package com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean;

import java.io.Serializable;

/**
 * One download, as the download broadcasts carry it in the extra "extra_download_info".
 */
public class DownloadInfo implements Serializable {

    private String downloadIntentFilterAction;
    /**
     * AppUtils stores DownloadManager.STATUS_SUCCESSFUL here once the file is written.
     */
    private int downloadStatus;
    private String downloadUrl;
    private String fileName;

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
