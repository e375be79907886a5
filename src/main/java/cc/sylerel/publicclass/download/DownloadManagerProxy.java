/*
 * Starts ordinary file downloads through DownloadHelper, always tagged as the normal APK type and
 * saved under the base directory that ToolsUtils resolves for the name "download". Both methods
 * resolve that same name, so a download lands where prepare pointed.
 */
package cc.sylerel.publicclass.download;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

import java.util.TreeMap;

/**
 * 普通文件 (如游戏安装包) 的下载, 交给 {@link DownloadHelper} 的下载引擎
 */
public class DownloadManagerProxy {

    private static final String DOWNLOAD_DIR = "download";

    /** 准备下载目录 */
    public static void prepare() {
        ToolsUtils.getDownloadBaseDir(DOWNLOAD_DIR);
    }

    /**
     * 下载, 参数同 {@link DownloadHelper} 的前六个; 完成后通知栏点击安装
     */
    public static void startDownload(String url, boolean isShowNotification, int downloadType, int fileSize,
            String title, String extra) {
        // A fresh, empty parameter map goes with each request, so no extra parameters are sent.
        DownloadHelper.startDownload(url, isShowNotification, downloadType, fileSize, title, extra,
                DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL, ToolsUtils.getDownloadBaseDir(DOWNLOAD_DIR),
                new TreeMap<String, String>(), null, null);
    }
}
