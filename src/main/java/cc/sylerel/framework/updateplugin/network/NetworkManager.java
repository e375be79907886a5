/*
 * Downloads one URL into a partial file, resuming from that file's length with a Range request,
 * then renames it to the save file. downloadFile blocks the caller and calls the listener on the
 * same thread: progress on whole-percent changes, then onSuccess, onFail, onError or onPause.
 * Another thread can pause by setting state 1, and the bytes already written stay in the partial
 * file for the next call.
 */
package cc.sylerel.framework.updateplugin.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件: 先写入临时文件, 从临时文件已有的长度续传, 完成后改名为保存文件
 */
public class NetworkManager {

    private String mUrl;
    private File mSaveFile;
    private int mSize;
    private File mTempFile;
    /** 0 下载中, 1 暂停 */
    private volatile int mState;
    private NetworkCallbackAdapter mListener = new NetworkCallbackAdapter();

    public NetworkManager(String url, File saveFile, int size) {
        mUrl = url;
        mSaveFile = saveFile;
        mSize = size;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setTempFile(File tempFile) {
        mTempFile = tempFile;
    }

    public void setOnDownloadListener(NetworkCallbackAdapter listener) {
        mListener = listener;
    }

    /**
     * 下载, 在调用的线程上阻塞到完成、暂停或出错
     */
    public void downloadFile() {
        HttpURLConnection conn = null;
        try {
            // This is the resume point: 1,000 bytes in the partial file sends "Range:
            // bytes=1000-".
            long done = mTempFile.exists() ? mTempFile.length() : 0;
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0; // 服务器不支持续传, 从头下载
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any status other than 200 or 206 goes to onError, not onFail, so DownloadHelper
                // does not retry it.
                mListener.onError();
                return;
            }
            int length = conn.getContentLength();
            // A 206 length counts only the remaining bytes: 1,000 done plus 9,000 sent gives a
            // total of 10,000. With no length, the constructor's size is used.
            int total = length >= 0 ? (int) (done + length) : mSize;
            if (total <= 0) {
                mListener.unKnowApkSizeListen();
            }
            mTempFile.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            // Appends only when resuming. After a 200 response, the partial file is overwritten
            // from the start.
            FileOutputStream out = new FileOutputStream(mTempFile, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each write, so a paused download drops the chunk it has just
                    // read.
                    if (mState == 1) {
                        mListener.onPause();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported only when the whole percent changes. With an unknown
                    // total, percent stays -1, equal to its start value, so no progress is
                    // reported.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mListener.onDownloadListener(total, (int) done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Any earlier save file is removed so the rename can take its name. A failed rename
            // goes to onFail.
            mSaveFile.delete();
            if (!mTempFile.renameTo(mSaveFile)) {
                throw new IOException("rename failed: " + mSaveFile);
            }
        } catch (Exception e) {
            mListener.onFail(e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        mListener.onSuccess(mSaveFile);
    }
}
