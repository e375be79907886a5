package cc.sylerel.framework.updateplugin.network;

import java.io.File;

/**
 * 下载回调, 各方法默认不做事; 在下载线程上回调
 */
public class NetworkCallbackAdapter {

    /** 下载进度: 总大小, 已下载大小 */
    public void onDownloadListener(int totalBytes, int currentBytes) {
    }

    /** 网络或读写出错 */
    public void onFail(Throwable e) {
    }

    /** 下载地址有问题 (服务器没有给出文件) */
    public void onError() {
    }

    /** 已暂停 */
    public void onPause() {
    }

    /** 下载完成 */
    public void onSuccess(File saveFile) {
    }

    /** 不知道文件大小 */
    public void unKnowApkSizeListen() {
    }

    /** 文件大小, 取不到时为 -1 */
    public void getFileSize(int fileSize) {
    }
}
