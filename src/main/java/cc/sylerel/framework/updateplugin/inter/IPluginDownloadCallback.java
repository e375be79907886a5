/*
 * Receives the download entities once a batch of plugin downloads has finished.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;

import java.util.ArrayList;

/**
 * 一批插件下载完毕的回调
 */
public interface IPluginDownloadCallback {

    void onComplete(ArrayList<DownloadEntity> downloadEntityList);
}
