/*
 * Carries the update description for one APK: source URL, size, file name, notification title and
 * show-notification flag, plus extra string parameters. The show flag is kept as a String rather
 * than a boolean, so its meaning depends on how callers parse it. Equality compares apkUrl only.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;
import java.util.TreeMap;

public class PluginUpdateBean implements Serializable {

    /** APK 地址 */
    private String apkUrl;

    /** APK 大小 */
    private int fileSize;

    /** apk名称 */
    private String apkName;

    /**
     * Sorted-key map; the setter keeps the caller's map rather than a copy.
     */
    private TreeMap<String, String> extendsParams;

    @Override
    public boolean equals(Object o) {
        // Requires o to be a PluginUpdateBean and apkUrl to be non-null; only the URL is compared.
        PluginUpdateBean entity = (PluginUpdateBean) o;
        return this.apkUrl.equals(entity.apkUrl);
    }

    /** 发送通知的标题文字 */
    private String nitifyTitle;

    /** 是否显示通知 */
    private String isShowNotification;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setExtendsParams(TreeMap<String, String> extendsParams) {
        this.extendsParams = extendsParams;
    }

    public TreeMap<String, String> getExtendsParams() {
        return extendsParams;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getIsShowNotification() {
        return isShowNotification;
    }

    public String getNitifyTitle() {
        return nitifyTitle;
    }

    public void setIsShowNotification(String isShowNotification) {
        this.isShowNotification = isShowNotification;
    }

    public void setNitifyTitle(String nitifyTitle) {
        this.nitifyTitle = nitifyTitle;
    }

    @Override
    public String toString() {
        // fileSize is left out of this text.
        return "PluginUpdateBean{"
                + "apkUrl='"
                + apkUrl
                + '\''
                + ", apkName='"
                + apkName
                + '\''
                + ", extendsParams="
                + extendsParams
                + ", isShowNotification='"
                + isShowNotification
                + '\''
                + ", nitifyTitle='"
                + nitifyTitle
                + '\''
                + '}';
    }
}
