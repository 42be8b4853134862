/*
 * Exercises SGCheckEnvironment's downloads against a JDK HttpServer on loopback. setUp fills APK
 * with a fixed byte pattern and serves it directly, through a redirect, or slowly. Recorder
 * captures every handler message and progress callback. Tests start a download, await a status in
 * the Recorder, and compare the file on disk with APK byte for byte. The last test also drives
 * SGVersionUpdateNotify as a manifest-declared receiver through the static
 * SGVersionUpdateService.mMap, which maps notification ids to task ids.
 */
package com.zentavo.mobile.service;

import static com.zentavo.mobile.SDKTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download manager and the update-notification receiver, against a file server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 20000 bytes, which setUp fills with i*31 cut to a byte. A misplaced or repeated chunk
     * therefore changes the contents. The array is static, but it is refilled with the same values
     * in every setUp.
     */
    private static final byte[] APK = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final SGCheckEnvironment net = SGCheckEnvironment.getInstance();
    /**
     * The Range header of each request to serveApk, in arrival order. It holds "null" when the
     * header is absent.
     */
    private final List<String> ranges = new ArrayList<String>();
    private final Recorder handler = new Recorder();
    /**
     * Tests pass either this directory or a full file path inside it.
     */
    private final File dir = new File(app.getFilesDir(), "updates");
    private HttpServer files;
    private String base;

    /** Keeps each message's status, task id and percent or code, and the percent callbacks. */
    static class Recorder extends SGUpdateHandler {
        /**
         * Each message is stored as {what, arg1, arg2}. Its obj goes into objects at the same
         * index.
         */
        final List<int[]> messages = new ArrayList<int[]>();
        final List<Object> objects = new ArrayList<Object>();
        final List<Integer> percents = new ArrayList<Integer>();
        final List<Long> totals = new ArrayList<Long>();

        Recorder() {
            // These fills the two callback fields the subclass inherits, so percents and totals
            // record progress apart from the messages.
            onlyPercentCallback = (taskId, percent) -> percents.add(percent);
            detailPercentCallback = (taskId, percent, total) -> totals.add(total);
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(new int[]{msg.what, msg.arg1, msg.arg2});
            objects.add(msg.obj);
            // Records the message first, then lets the base handler do its own processing.
            super.handleMessage(msg);
        }

        boolean has(int status) {
            for (int[] message : messages) {
                if (message[0] == status) {
                    return true;
                }
            }
            return false;
        }
    }

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31);
        }
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/files/app.apk", exchange -> serveApk(exchange, true, true));
        files.createContext("/old/app.apk", exchange -> {
            // A 302 whose Location points at /files/app.apk. A length of -1 sends no body.
            exchange.getResponseHeaders().set("Location", base + "/files/app.apk");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        files.createContext("/slow.apk", exchange -> {
            // Promises 1,000,000 bytes but writes 500 chunks of 1000 bytes with 20 ms pauses,
            // about ten seconds in all, so a test can stop it midway. An error from the client
            // hanging up ends the handler.
            exchange.sendResponseHeaders(200, 1000000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 500; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException stopped) {
                exchange.close();
            }
        });
        files.start();
        base = "http://localhost:" + files.getAddress().getPort();
    }

    @After
    public void tearDown() {
        files.stop(0);
        net.setAddHeaderFieldsMap(false);
    }

    /** Answers a range from its start when ranged, else the whole file; chunked, with no length, when not sized. */
    private void serveApk(HttpExchange exchange, boolean ranged, boolean sized) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = ranged && range != null;
        // Strips every non-digit, so "bytes=4999-" gives 4999.
        int from = partial ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        ranges.add(String.valueOf(range));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        // A length of 0 makes the response chunked, with no Content-Length. Otherwise the length
        // is what remains, for example 20000 - 4999 = 15001.
        exchange.sendResponseHeaders(partial ? 206 : 200, sized ? APK.length - from : 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(APK, from, APK.length - from);
        }
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        // Given true and a directory, the file lands as dir/app.apk. The resume test instead
        // passes false with a full file path.
        int task = net.startDownload(base + "/files/app.apk", dir.getPath(), true, null, handler, app);
        await(() -> handler.has(3));
        File apk = new File(dir, "app.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(apk.getPath(), net.getFilePath(task));
        // The first message is {0, task, 0} and the second carries 200 in arg2. The last percent
        // is 100, and the first total is the full 20000 bytes.
        assertArrayEquals(new int[]{0, task, 0}, handler.messages.get(0));
        assertArrayEquals(new int[]{1, task, 200}, handler.messages.get(1));
        assertEquals(100, (int) handler.percents.get(handler.percents.size() - 1));
        assertEquals(20000L, (long) handler.totals.get(0));
        // The task's connection is dropped asynchronously after completion, hence the await.
        await(() -> net.getConnection(task) == null);
    }

    @Test
    public void downloadResumesWithARange() throws Exception {
        files.createContext("/whole/app.apk", exchange -> serveApk(exchange, false, true));
        files.createContext("/unsized/app.apk", exchange -> serveApk(exchange, true, false));
        File apk = new File(dir, "app.apk");
        // Each pass starts from a 5000-byte partial file. The server honours Range, ignores it
        // with a full 200 body, or honours it without a length.
        dir.mkdirs();
        for (String path : new String[]{"/files/app.apk", "/whole/app.apk", "/unsized/app.apk"}) {
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(Arrays.copyOf(APK, 5000));
            }
            Recorder recorder = new Recorder();
            net.startDownload(base + path, apk.getPath(), false, null, recorder, app);
            await(() -> recorder.has(3) || recorder.has(-1));
            assertFalse(path, recorder.has(-1));
            assertArrayEquals(path, APK, Files.readAllBytes(apk.toPath()));
        }
        // All three requests asked from byte 4999, one before the 5000 bytes already on disk, and
        // each resulting file still equals APK.
        assertEquals("[bytes=4999-, bytes=4999-, bytes=4999-]", ranges.toString());
    }

    @Test
    public void downloadFollowsARedirectAndKeepsTheHeaders() throws Exception {
        // With header fields kept, the task's header map holds the served Content-Type. The
        // redirect target appears among the message objects.
        net.setAddHeaderFieldsMap(true);
        int task = net.startDownload(base + "/old/app.apk", dir.getPath(), true, null, handler, app);
        await(() -> handler.has(3));
        assertTrue(handler.objects.contains(base + "/files/app.apk"));
        assertEquals("application/vnd.android.package-archive", net.getHeaderFieldsMap(task).get("Content-type").get(0));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "app.apk").toPath()));
    }

    @Test
    public void stopEndsARunningDownload() throws Exception {
        int task = net.startDownload(base + "/slow.apk", dir.getPath(), true, null, handler, app);
        await(() -> handler.percents.size() > 0);
        // Stopping the task leads to status -2 and removes its connection.
        net.clearUrlConnection(task, handler);
        await(() -> handler.has(-2));
        assertNull(net.getConnection(task));
    }

    @Test
    public void notificationStopsTheDownloadAndOpensTheInstaller() throws Exception {
        int task = net.startDownload(base + "/slow.apk", dir.getPath(), true, null, handler, app);
        // Waits for a live connection and status 1, so the receiver has a running download to
        // stop.
        await(() -> net.getConnection(task) != null && handler.has(1));
        // Two notification ids map to the same task. Only the id named in the intent is expected
        // to be removed.
        SGVersionUpdateService.mMap.put(7, task);
        SGVersionUpdateService.mMap.put(8, task);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(app, "updates").setSmallIcon(android.R.drawable.stat_sys_download).build());

        // An intent with no extras leaves the map untouched.
        deliver(new Intent(SGVersionUpdateNotify.NOTIFY_ACTION));
        assertEquals(2, SGVersionUpdateService.mMap.size());

        // With id 7, the task and the finish flag set, the receiver removes entry 7 and cancels
        // notification 7. It also drops the task's connection and starts an ACTION_VIEW for the
        // APK type.
        deliver(new Intent(SGVersionUpdateNotify.NOTIFY_ACTION).putExtra("nd2snsNotifyId", 7)
                .putExtra("nd2snsSessionid", task).putExtra("nd2downfinishFlag", true)
                .putExtra("nd2appFilePath", "/data/app.apk"));
        assertEquals(1, SGVersionUpdateService.mMap.size());
        assertEquals(0, shadowOf(notifications).size());
        assertNull(net.getConnection(task));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(SGVersionUpdateService.mMap.containsKey(8));
    }

    /** As Android delivers a broadcast to the receivers the manifest declares for it. */
    private void deliver(Intent intent) throws Exception {
        // Resolves the receivers the manifest declares and requires exactly one. It then
        // instantiates that receiver by class name and calls onReceive directly on this thread.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }
}
