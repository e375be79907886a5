/*
 * Exercises the update-plugin download engine against a local HTTP server run by the nested Server
 * class. DownloadHelper batches are covered both with the forced MyActivity progress screen and
 * with failing URLs, followed by a single plugin reported to an observer. The DownloadServiceImpl
 * self-update is taken through pause, ranged resume, install and MD5 rejection, and
 * DownloadManagerProxy through its completion notification. setUp runs AkSDK.init, drains the
 * activity it starts and installs a batch callback that copies the finished list into completed.
 * Every wait polls a condition while idling the main looper, so work the engine posts to the main
 * thread is delivered.
 */
package cc.sylerel.framework.updateplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.core.DownloadServiceImpl;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Serves files on 127.0.0.1, honours "Range: bytes=N-", can hold a file at gateAt until the gate opens. */
    static class Server {
        /**
         * Request path to body; any path not put here is answered with 404 and no body.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * Counts every request per path, 404s included, so a test can show that a finished file
         * was not fetched again.
         */
        final Map<String, Integer> hits = new ConcurrentHashMap<>();
        /**
         * One-shot latch: after it is counted down, by a test or by tearDown, every held response
         * and every later one goes straight through.
         */
        final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Written on the server's handler threads and read on the test thread, hence volatile.
         */
        volatile String lastRange;
        /**
         * Byte offset at which a response pauses until the gate opens; at MAX_VALUE split equals
         * the data length, so nothing is held.
         */
        int gateAt = Integer.MAX_VALUE;
        final HttpServer http;

        Server() throws Exception {
            // Port 0 lets the system choose a free port, which put reads back when it builds URLs.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool lets a held response block its thread while other requests are still
            // served.
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                hits.merge(path, 1, Integer::sum);
                byte[] data = files.get(path);
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = 0;
                if (range != null) {
                    lastRange = range;
                    // Strips every non-digit, so "bytes=100000-" gives 100000; only the open-ended
                    // "bytes=N-" form is handled.
                    from = Integer.parseInt(range.replaceAll("\\D", ""));
                    // Example: from 100000 of 300000 bytes gives "bytes 100000-299999/300000" and
                    // a 206 body length of 200000.
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                    ex.sendResponseHeaders(206, data.length - from);
                } else {
                    ex.sendResponseHeaders(200, data.length);
                }
                try (OutputStream out = ex.getResponseBody()) {
                    // gateAt clamped into [from, length]: with gateAt 100000, a full request of
                    // 300000 sends 100000 bytes and waits, while a resume from 150000 has split
                    // 150000, sends nothing, then waits on the gate (already open in the tests).
                    int split = Math.max(from, Math.min(gateAt, data.length));
                    out.write(data, from, split - from);
                    if (split < data.length) {
                        // Flushing pushes the first part to the client before blocking, so the
                        // bytes reach its temp file while the rest is held back.
                        out.flush();
                        gate.await();
                        out.write(data, split, data.length - split);
                    }
                } catch (Exception ignored) {
                    // the client went away (paused, or only asked for the size)
                }
            });
            http.start();
        }

        /**
         * Registers data under path and returns its full URL on this server's chosen port.
         */
        String put(String path, byte[] data) {
            files.put(path, data);
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }
    }

    /** Keeps what the engine reports for one URL. */
    static class Recorder extends SimpleDownloadObserverImpl {
        /**
         * Each entry is {totalBytes, currentBytes}, in the order reported.
         */
        final List<int[]> progress = new ArrayList<>();
        File file;
        Object[] successed;

        Recorder(String url) {
            super(url);
        }

        @Override
        public void onDownloadListener(DownloadEntity entity, int totalBytes, int currentBytes) {
            // Reports for other URLs are ignored, so observers of different downloads keep
            // separate records.
            if (mDownloadUrl.equals(entity.getApkUrl())) progress.add(new int[] {totalBytes, currentBytes});
        }

        @Override
        public void onSuccess(DownloadEntity entity, File targetFile) {
            if (mDownloadUrl.equals(entity.getApkUrl())) file = targetFile;
        }

        @Override
        public void onSuccessed(String url, int apkType, TreeMap<String, String> params, File downloadFile) {
            // The single-plugin test expects this only on the second request, made for a file
            // already on disk.
            if (mDownloadUrl.equals(url)) successed = new Object[] {apkType, params, downloadFile};
        }
    }

    private Application app;
    private Activity game;
    private Server server;
    /**
     * Set by the batch callback to a copy of the finished list; null until the batch ends, which
     * the tests poll for.
     */
    private ArrayList<DownloadEntity> completed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // init with no callback starts a permission screen; the application queue and the game's
        // queue are both drained, so the tests see only activities started by downloads.
        AkSDK.getInstance().init(game, null);
        shadowOf(app).clearNextStartedActivities(); // init's permission screen
        shadowOf(game).getNextStartedActivity();
        server = new Server();
        completed = null;
        // A copy, so the assertions see the list as it was when the callback ran.
        DownloadHelper.setPluginDownloadCallback(list -> completed = new ArrayList<>(list));
    }

    @After
    public void tearDown() {
        // Opening the gate first releases any handler thread still blocked on it before the server
        // stops.
        server.gate.countDown();
        server.http.stop(0);
        // mainHandler is static and the self-update test replaces it; clearing it keeps that
        // handler out of later tests.
        BaseModule.mainHandler = null;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with the size makes the bytes repeatable for a given n, while the different
        // sizes used here get different content.
        new Random(n).nextBytes(b);
        return b;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 20 seconds; each round sleeps 20 ms and then idles the main looper, so
        // runnables and messages posted there run and can change the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PluginUpdateBean bean(String url, String name) {
        PluginUpdateBean bean = new PluginUpdateBean();
        bean.setApkUrl(url);
        bean.setApkName(name);
        bean.setIsShowNotification("1");
        TreeMap<String, String> params = new TreeMap<>();
        // Each bean carries its own params map, and the engine later puts apkPath into it.
        params.put("plugin_name", name);
        bean.setExtendsParams(params);
        return bean;
    }

    private String text(Activity screen, String idName) {
        // Finds the view by id name in the app's package and returns its text; fails if the view
        // is missing or is not a TextView.
        return ((TextView) screen.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void forcedBatchDownloadsInTurnOnTheProgressScreen() throws Exception {
        byte[] a = bytes(30000), b = bytes(70000);
        ArrayList<PluginUpdateBean> beans = new ArrayList<>();
        beans.add(bean(server.put("/a.apk", a), "a"));
        beans.add(bean(server.put("/b.apk", b), "b.apk"));

        // true makes the batch forced: MyActivity is started from the game and stays open until
        // PluginUpdateUIManager closes it.
        DownloadHelper.startDownload(beans, true);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is built from it by hand to
        // receive progress.
        MyActivity screen = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        await(() -> completed != null);

        // Entries come back in the order given, each with its file saved and apkPath set in its
        // params.
        assertEquals(2, completed.size());
        byte[][] expected = {a, b};
        for (int i = 0; i < 2; i++) {
            DownloadEntity entity = completed.get(i);
            assertArrayEquals(expected[i], Files.readAllBytes(entity.getTargetApkFile().toPath()));
            assertEquals(entity.getTargetApkFile().getAbsolutePath(), entity.getExtendsParams().get("apkPath"));
        }
        // A name that already ends in .apk is kept as it is, while "p_2_abc" in the single-plugin
        // test gains .apk.
        assertEquals("b.apk", completed.get(1).getTargetApkFile().getName());
        // The counter shows finished tasks over the batch size, here 2 of 2.
        assertEquals("(2/2)", text(screen, "tv_download_task_count"));
        assertEquals("100%", text(screen, "tv_percent_activity_update"));
        screen.onBackPressed(); // the forced screen stays until the manager closes it
        assertFalse(screen.isFinishing());
        PluginUpdateUIManager.INST().destroyUpdateAct();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedDownloadsStillCompleteTheBatch() throws Exception {
        // Binding a socket and closing it leaves a local port with nothing listening, so
        // connecting to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String refused = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.apk";
        closed.close();
        byte[] c = bytes(20000);
        ArrayList<PluginUpdateBean> beans = new ArrayList<>();
        beans.add(bean("http://127.0.0.1:" + server.http.getAddress().getPort() + "/absent.apk", "m")); // 404
        beans.add(bean(refused, "r"));
        beans.add(bean(server.put("/c.apk", c), "c"));

        // false: no progress screen, as the empty started-activity queue below confirms.
        DownloadHelper.startDownload(beans, false);
        await(() -> completed != null);

        assertNull(shadowOf(game).getNextStartedActivity());
        // Failed entries keep their places, so the callback fires once, with all three entries in
        // their original order.
        assertEquals(3, completed.size());
        assertFalse(completed.get(0).getTargetApkFile().exists());
        assertEquals(0, completed.get(1).getDownloadCount()); // all retries used
        assertFalse(completed.get(1).getTargetApkFile().exists());
        assertArrayEquals(c, Files.readAllBytes(completed.get(2).getTargetApkFile().toPath()));
    }

    @Test
    public void singlePluginReportsProgressThenAFinishedFileAnswersOnSuccessed() throws Exception {
        byte[] data = bytes(100000);
        String url = server.put("/p.apk", data);
        Recorder recorder = new Recorder(url);
        DownloadHelper.registerObserver(recorder);
        TreeMap<String, String> params = new TreeMap<>();

        // The engine puts apkPath into the caller's params map, which is checked below against the
        // saved file.
        DownloadHelper.startDownload(url, "p_2_abc", params, "0", "");
        await(() -> recorder.file != null);
        assertEquals("p_2_abc.apk", recorder.file.getName());
        assertEquals(recorder.file.getAbsolutePath(), params.get("apkPath"));
        int[] last = recorder.progress.get(recorder.progress.size() - 1);
        assertArrayEquals(new int[] {data.length, data.length}, last);
        for (int[] p : recorder.progress) {
            assertEquals(data.length, p[0]); // total first, then bytes so far
        }
        // The first report comes before the end, so progress arrives in steps and not only at
        // completion.
        assertTrue(recorder.progress.get(0)[1] < data.length);

        // Same URL and name again: the file is already on disk, so the engine answers onSuccessed
        // without a second request, shown by the hit count of one.
        DownloadHelper.startDownload(url, "p_2_abc", new TreeMap<String, String>(), "0", "");
        await(() -> recorder.successed != null);
        DownloadHelper.removeObserver(recorder);
        assertEquals(DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN, recorder.successed[0]);
        assertEquals(recorder.file.getAbsolutePath(), ((TreeMap<?, ?>) recorder.successed[1]).get("apkPath"));
        assertEquals(recorder.file, recorder.successed[2]);
        assertEquals(Integer.valueOf(1), server.hits.get("/p.apk"));
    }

    @Test
    public void selfUpdatePausesResumesInstallsAndRejectsAWrongMd5() throws Exception {
        byte[] data = bytes(300000);
        String url = server.put("/game.apk", data);
        // Holds the first response after 100000 of 300000 bytes, giving the test a known point at
        // which to pause.
        server.gateAt = 100000;
        final List<Message> messages = new ArrayList<>();
        // The service reports through this static handler; each message is copied because a
        // Message is recycled once it has been handled.
        BaseModule.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        StringBuilder md5 = new StringBuilder();
        // Lower-case hex MD5, two digits per byte; x & 0xff keeps negative bytes from
        // sign-extending into long strings.
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", x & 0xff));
        DownloadServiceImpl service = DownloadServiceImpl.getInstance();
        service.setApkInfo(new ApkInfo(url, data.length, md5.toString()));

        service.startDownload();
        // Waits until the first held part is on disk in Constant.TEMP_FILE.
        await(() -> Constant.TEMP_FILE.length() >= 100000);
        service.pauseDownload();
        // Opening the gate after the pause lets the blocked response end; the bytes kept before
        // the pause stay in the temp file, and the size checks below rely on them.
        server.gate.countDown();
        // The test treats a message with what 2 as the end of the pause, and a message with what 3
        // as the end of a download, whose obj is TRUE when the MD5 matched.
        await(() -> last(messages, 2) != null);
        long kept = Constant.TEMP_FILE.length();
        assertTrue(kept >= 100000 && kept < data.length);

        service.restartDownload();
        await(() -> last(messages, 3) != null);
        // The resume asks for exactly the bytes not yet on disk, as an open-ended range starting
        // at the kept length.
        assertEquals("bytes=" + kept + "-", server.lastRange);
        assertEquals(Boolean.TRUE, last(messages, 3).obj);
        // The verified file ends up as game.apk under the module's download base path.
        File saved = new File(BaseModule.getInstance().getDownloadBasePath(), "game.apk");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // A verified file leads to an ACTION_VIEW intent for its file URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(110) != null);
        assertNull(shadowOf(nm).getNotification(100)); // the progress notification made way
        // Counts the service's broadcasts under this action prefix; at least one must have gone
        // out, each addressed to this package.
        int sent = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (broadcast.getAction().startsWith("com.hzp.demo.")) {
                assertEquals(app.getPackageName(), broadcast.getPackage()); // for this app's receiver only
                sent++;
            }
        }
        assertTrue(sent > 0);

        messages.clear();
        // Same URL with a wrong MD5: message 3 carries FALSE, the file is removed and no install
        // intent starts.
        service.setApkInfo(new ApkInfo(url, data.length, "00000000000000000000000000000000"));
        service.startDownload();
        await(() -> last(messages, 3) != null);
        assertEquals(Boolean.FALSE, last(messages, 3).obj);
        assertFalse(saved.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Called twice, so a repeated teardown must not throw.
        service.onDestroy();
        service.onDestroy(); // the receiver is already gone
    }

    /**
     * Scans from the end so the latest message with that what wins; returns null until one
     * arrives, which the awaits poll on.
     */
    private static Message last(List<Message> messages, int what) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).what == what) return messages.get(i);
        }
        return null;
    }

    @Test
    public void proxyDownloadsAFileAndItsNotificationInstallsIt() throws Exception {
        byte[] data = bytes(40000);
        String url = server.put("/other-game.apk", data);
        Recorder recorder = new Recorder(url);
        DownloadHelper.registerObserver(recorder);

        DownloadManagerProxy.prepare();
        DownloadManagerProxy.startDownload(url, true, DownloadEntity.TYPE_ALL, 0, "", "");
        await(() -> recorder.file != null);
        DownloadHelper.removeObserver(recorder);
        // The proxy saves under the "download" base directory, keeping the file name taken from
        // the URL.
        assertEquals(new File(ToolsUtils.getDownloadBaseDir("download"), "other-game.apk"), recorder.file);
        assertArrayEquals(data, Files.readAllBytes(recorder.file.toPath()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification's id is the URL's hash plus one; sending its content intent
        // and idling the looper starts the view of the saved file.
        Notification done = shadowOf(nm).getNotification(url.hashCode() + 1);
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(recorder.file), shadowOf(app).getNextStartedActivity().getData());
    }
}
