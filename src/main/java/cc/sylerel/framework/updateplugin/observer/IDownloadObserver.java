package cc.sylerel.framework.updateplugin.observer;

import cc.sylerel.framework.updateplugin.inter.IDownloadCallback;

/**
 * 下载观察者: 收到下载引擎的每个回调
 */
public interface IDownloadObserver extends IDownloadCallback {
}
