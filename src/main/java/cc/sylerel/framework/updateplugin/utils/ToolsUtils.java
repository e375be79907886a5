/*
 * Helpers shared by the download code: MD5 checking, toasts from any thread, starting the
 * installer, file names from URLs, dp conversion, the download directory, size text, and a
 * background size probe.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 下载模块的工具方法
 */
public class ToolsUtils {

    /**
     * 校验文件的md5
     *
     * @param md5  期望的md5 (十六进制)
     * @param file 文件
     * @return 一致时为 true
     */
    public static boolean checkMD5(String md5, File file) {
        // Any failure, including a missing file or a null expected MD5, returns false instead of
        // throwing.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte give a 32-character string. The comparison
                // ignores case, so an upper-case expected value also matches.
                hex.append(String.format("%02x", b & 0xff));
            }
            return md5.equalsIgnoreCase(hex.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /** 在主线程上弹出提示, 可以在任意线程调用 */
    public static void showToast(final String text, final int duration) {
        // A new main-looper handler is made per call, so callers on background threads need no
        // looper of their own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(x.app(), text, duration).show();
            }
        });
    }

    /** 打开系统安装界面 */
    public static void installPackage(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a receiver or another caller that
        // is not an activity, such as CompReceiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.app().startActivity(intent);
    }

    /** 下载地址中的文件名 */
    public static String getApkName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 下载目录 (不存在时建立) */
    public static File getDownloadBaseDir(String name) {
        File dir = new File(x.app().getExternalFilesDir(null), name);
        // The result of mkdirs is ignored, so an existing directory is fine.
        dir.mkdirs();
        return dir;
    }

    /** 文件大小的文字, 如 1.50MB */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each band divides by its own power of 1024 and shows two decimals: 1,536 gives "1.50KB"
        // and 1,572,864 gives "1.50MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 在后台线程上询问文件大小, 总会回调 {@link NetworkCallbackAdapter#getFileSize(int)}, 取不到时为 -1
     */
    public static void getFileSize(final String url, final NetworkCallbackAdapter callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int size = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // The size is taken only from a 200 response. getContentLength also gives -1
                    // when the server sends no length.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        size = conn.getContentLength();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs after the finally block on the pool thread, so the callback does not arrive
                // on the main thread.
                callback.getFileSize(size);
            }
        });
    }
}
