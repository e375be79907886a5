package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;

import java.io.File;
import java.util.TreeMap;

/**
 * 下载引擎的回调, 都在主线程上
 */
public interface IDownloadCallback {

    /** 准备下载 */
    void onPrepare(DownloadEntity entity);

    /** 下载进度: 总大小, 已下载大小 */
    void onDownloadListener(DownloadEntity entity, int totalBytes, int currentBytes);

    /** 暂停 */
    void onPause(DownloadEntity entity);

    /** 下载成功 */
    void onSuccess(DownloadEntity entity, File targetFile);

    /** 之前已下载成功的任务再次发起下载时回调 */
    void onSuccessed(String url, int apkType, TreeMap<String, String> params, File downloadFile);

    /** 下载失败, 还有重试次数时会再试 ({@link DownloadEntity#getDownloadCount()}) */
    void onFail(DownloadEntity entity, Throwable t);

    /** 下载地址有问题 */
    void onError(DownloadEntity entity);
}
