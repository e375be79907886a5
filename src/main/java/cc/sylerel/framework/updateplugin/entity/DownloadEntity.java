/*
 * Holds the settings and progress state of one APK download as a serializable bean. It keeps the
 * source URL and id, the final target file and a separate breakpoint file, the expected size, the
 * network condition and APK kind, notification data, extra string parameters, and flags for start,
 * pause, complete and retry count. Every getter and setter reads or writes its field directly with
 * no checks, so callers keep the flags consistent. Identity rests on the URL alone: equals and
 * hashCode both read apkUrl, so two entities for one URL match in hashed collections.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

public class DownloadEntity implements Serializable {

    /** 任意网络都开始下载 */
    public static final int TYPE_ALL = 3;

    /** Wifi情况下才自动下载 */
    public static final int TYPE_WIFI = 1;

    /** 数据情况下才自动下载 */
    public static final int TYPE_DATA = 2;

    /** 普通APK类型 */
    public static final int DOWNLOAD_APK_TYPE_NORMAL = 4;

    /** 渠道SDK通用插件类型 */
    public static final int DOWNLOAD_APK_TYPE_PLUGIN = 5;

    /** 渠道SDK强制更新类型 */
    public static final int DOWNLOAD_APK_TYPE_PLUGIN_FORCED = 6;

    /**
     * 序列化id;
     */
    private static final long serialVersionUID = 1L;

    /**
     * 要下载的文件id;
     */
    private String id;

    /**
     * 要下载的URL;
     */
    private String apkUrl;

    /** 是否显示通知 */
    private boolean isShowNotification;

    /** 下载类型 wifi 包含其中一个或两个 */
    private int downloadType;

    /** 该APK要保存的最终路径 */
    private File targetApkFile;

    /** 保存APK下载内容的断点文件中; */
    private File breakPointFile;

    /** APK文件大小 */
    private int fileSize;

    /** 是否开始下载了 */
    private boolean start;

    /** 通知栏信息实体 */
    NotificationEntity nitificationEntity;

    /** 保存apk文件名 */
    private String apkName;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /** 下载次数 */
    private int downloadCount;

    public int getDownloadApkType() {
        return downloadApkType;
    }

    /** 下载的apk类型; {@link #DOWNLOAD_APK_TYPE_NORMAL},{@link #DOWNLOAD_APK_TYPE_PLUGIN} */
    private int downloadApkType;

    /**
     * Extra key/value parameters, package-private like nitificationEntity. It is a TreeMap, so
     * iteration follows sorted key order. The setter stores the caller's map itself, so later
     * changes by the caller show through here.
     */
    TreeMap<String, String> extendsParams;

    /** 是否暂停了 */
    private boolean isPause;

    /** 是否已下载完成 */
    private boolean isComplete;

    public void setTargetApkFile(File targetApkFile) {
        this.targetApkFile = targetApkFile;
    }

    public void setBreakPointFile(File breakPointFile) {
        this.breakPointFile = breakPointFile;
    }

    public File getTargetApkFile() {
        return targetApkFile;
    }

    public File getBreakPointFile() {
        return breakPointFile;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Size is an int, so values above 2,147,483,647 bytes (about 2 GB) cannot be held.
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Free-form label with no use inside this class.
     */
    private String tag;

    public DownloadEntity() {
    }

    @Override
    public int hashCode() {
        // Uses only apkUrl, matching equals. apkUrl must be set before the entity goes into a
        // hashed collection, and changing it afterwards puts the entity in a different bucket.
        return apkUrl.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Requires o to be a DownloadEntity and this entity's apkUrl to be non-null. Every other
        // field is ignored, so a paused entity and a completed entity for one URL are equal.
        DownloadEntity entity = (DownloadEntity) o;
        return this.apkUrl.equals(entity.getApkUrl());
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public NotificationEntity getNitificationEntity() {
        return nitificationEntity;
    }

    public void setNitificationEntity(NotificationEntity nitificationEntity) {
        this.nitificationEntity = nitificationEntity;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * Stored unchecked; nothing in this class increments it.
     */
    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Stored unchecked. The defined kinds are DOWNLOAD_APK_TYPE_NORMAL (4), _PLUGIN (5) and
     * _PLUGIN_FORCED (6), which are numbered apart from the network types 1 to 3.
     */
    public void setDownloadApkType(int downloadApkType) {
        this.downloadApkType = downloadApkType;
    }

    public void setExtendsParams(TreeMap<String, String> extendsParams) {
        this.extendsParams = extendsParams;
    }

    public TreeMap<String, String> getExtendsParams() {
        return extendsParams;
    }

    /**
     * Accepts any int. The defined values are TYPE_WIFI (1), TYPE_DATA (2) and TYPE_ALL (3), where
     * 3 equals 1 | 2.
     */
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isShowNotification() {
        return isShowNotification;
    }

    public void setShowNotification(boolean showNotification) {
        isShowNotification = showNotification;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    @Override
    public String toString() {
        // Lists most fields for logging. apkName, tag and extendsParams are omitted, and the
        // notification entity is printed through its own toString.
        return "DownloadEntity{"
                + "id='"
                + id
                + '\''
                + ", apkUrl='"
                + apkUrl
                + '\''
                + ", isShowNotification="
                + isShowNotification
                + ", downloadType="
                + downloadType
                + ", targetApkFile="
                + targetApkFile
                + ", breakPointFile="
                + breakPointFile
                + ", fileSize="
                + fileSize
                + ", start="
                + start
                + ", nitificationEntity="
                + nitificationEntity
                + ", isComplete="
                + isComplete
                + ", downloadCount="
                + downloadCount
                + ", downloadApkType="
                + downloadApkType
                + '}';
    }
}
