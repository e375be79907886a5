/*
 * Mutable, serializable record of what the download notifications need: the title, the latest
 * progress, the file being written, and two notification ids.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

/**
 * 通知栏信息实体
 */
public class NotificationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 进度 */
    private int progress;

    /** 下载进度通知的id */
    private int downloadId;

    /** 通知标题 */
    private String title;

    /** 下载完成通知的id */
    private int compDownloadId;

    /** 下载的文件 */
    private File downloadFile;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * DownloadHelper sets this to the URL's hash code, so repeated downloads of one URL update the
     * same progress notification.
     */
    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set one above the download id so that the completion notification does not replace the
     * progress notification.
     */
    public int getCompDownloadId() {
        return compDownloadId;
    }

    public void setCompDownloadId(int compDownloadId) {
        this.compDownloadId = compDownloadId;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
}
