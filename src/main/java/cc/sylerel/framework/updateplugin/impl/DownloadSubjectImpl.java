/*
 * Acts as the single fan-out point for download events. It receives each download callback and
 * forwards it, with the same arguments, to every registered observer in registration order. The
 * one shared instance is created eagerly when the class loads and is reached through getInstance.
 * Registration skips an observer that equals one already present, so with
 * SimpleDownloadObserverImpl at most one observer per download URL is kept.
 */
package cc.sylerel.framework.updateplugin.impl;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.inter.IDownloadCallback;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.observer.ISubject;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadSubjectImpl implements ISubject, IDownloadCallback {

    private static final DownloadSubjectImpl instance = new DownloadSubjectImpl();

    // Observers remove themselves from inside a callback, so the loops walk a snapshot.
    private List<IDownloadObserver> observers = new CopyOnWriteArrayList<IDownloadObserver>();

    public static DownloadSubjectImpl getInstance() {
        return instance;
    }

    @Override
    public void onPrepare(DownloadEntity entity) {
        // An observer that throws ends the loop, so the observers after it do not receive this
        // event.
        for (IDownloadObserver observer : observers) {
            observer.onPrepare(entity);
        }
    }

    @Override
    public void onDownloadListener(DownloadEntity entity, int totalBytes, int currentBytes) {
        for (IDownloadObserver observer : observers) {
            observer.onDownloadListener(entity, totalBytes, currentBytes);
        }
    }

    @Override
    public void onPause(DownloadEntity entity) {
        for (IDownloadObserver observer : observers) {
            observer.onPause(entity);
        }
    }

    @Override
    public void onSuccess(DownloadEntity entity, File targetFile) {
        for (IDownloadObserver observer : observers) {
            observer.onSuccess(entity, targetFile);
        }
    }

    @Override
    public void onSuccessed(String url, int apkType, TreeMap<String, String> params,
            File downloadFile) {
        for (IDownloadObserver observer : observers) {
            observer.onSuccessed(url, apkType, params, downloadFile);
        }
    }

    @Override
    public void onFail(DownloadEntity entity, Throwable t) {
        for (IDownloadObserver observer : observers) {
            observer.onFail(entity, t);
        }
    }

    @Override
    public void onError(DownloadEntity entity) {
        for (IDownloadObserver observer : observers) {
            observer.onError(entity);
        }
    }

    @Override
    public void registerObserver(IDownloadObserver o) {
        // contains uses equals, so a second observer with the same download URL is rejected and
        // only logged.
        if (!observers.contains(o)) {
            observers.add(o);
        } else {
            AKLogUtil.e("已经添加过此观察者 ;");
        }
    }

    @Override
    public void removeObserver(IDownloadObserver o) {
        // Removes the first equal entry, and an absent observer is ignored. With
        // SimpleDownloadObserverImpl, any instance built for the same URL removes the registered
        // one.
        observers.remove(o);
    }
}
