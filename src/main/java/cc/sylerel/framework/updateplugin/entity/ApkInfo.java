/*
 * Serializable, read-only record of one update package: where to download it, its size, and the
 * MD5 to check it against.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;

/**
 * 更新包信息
 */
public class ApkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 下载地址 */
    private String url;

    /** 文件大小 */
    private int apkSize;

    /** 文件md5 */
    private String md5;

    /**
     * Values are stored as given, with no checking or normalizing.
     */
    public ApkInfo(String url, int apkSize, String md5) {
        this.url = url;
        this.apkSize = apkSize;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public int getApkSize() {
        return apkSize;
    }

    public String getMd5() {
        return md5;
    }
}
