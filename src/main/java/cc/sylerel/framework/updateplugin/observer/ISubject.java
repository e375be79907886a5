/*
 * Lets download observers be added to, and removed from, whatever publishes download events.
 */
package cc.sylerel.framework.updateplugin.observer;

/**
 * 被观察者: 管理下载观察者
 */
public interface ISubject {

    void registerObserver(IDownloadObserver o);

    void removeObserver(IDownloadObserver o);
}
