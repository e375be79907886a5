/*
 * Gives every download callback an empty body, so subclasses override only the events they need.
 * Each observer is tied to one download URL.
 */
package cc.sylerel.framework.updateplugin.impl;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;

import java.io.File;
import java.util.TreeMap;

public class SimpleDownloadObserverImpl implements IDownloadObserver {
    protected String mDownloadUrl = "";

    public SimpleDownloadObserverImpl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    @Override
    public void onPrepare(DownloadEntity entity) {}

    @Override
    public void onDownloadListener(DownloadEntity entity, int totalBytes, int currentBytes) {}

    @Override
    public void onPause(DownloadEntity entity) {}

    @Override
    public void onSuccess(DownloadEntity entity, File targetFile) {}

    @Override
    public void onSuccessed(String url, int apkType, TreeMap<String, String> params,
            File downloadFile) {}

    @Override
    public void onFail(DownloadEntity entity, Throwable t) {}

    @Override
    public void onError(DownloadEntity entity) {}

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the URL, which lets DownloadSubjectImpl reject duplicates and
        // remove by URL. o must be a SimpleDownloadObserverImpl and the URL must be non-null.
        SimpleDownloadObserverImpl observer = (SimpleDownloadObserverImpl) o;
        return this.mDownloadUrl.equals(observer.mDownloadUrl);
    }
}
