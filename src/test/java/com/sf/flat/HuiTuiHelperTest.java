package com.sf.flat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HuiTuiHelperTest {
    /**
     * 30 bytes; every installed file must match them byte for byte.
     */
    private static final byte[] APK = "PK-the-promoted-app-0123456789".getBytes();
    private final Page page = new Page();
    /**
     * Written on the server's threads while the test reads it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * /slow.apk holds its answer until this is counted down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server = serve();

    // Serves APK at /app.apk (from the Range start, with 206), a 404 elsewhere; /slow.apk waits for release.
    private HttpServer serve() {
        try {
            // Port 0 takes a free port; downloadApp reads it back.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String range = exchange.getRequestHeaders().getFirst("Range");
                String path = exchange.getRequestURI().getPath();
                requests.add(path + " " + range);
                if (path.equals("/slow.apk")) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else if (!path.equals("/app.apk")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Keeps only the digits: "bytes=10-" gives 10, so 20 of the 30 bytes go out with
                // 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
                exchange.getResponseBody().write(APK, from, APK.length - from);
                exchange.close();
            });
            server.start();
            return server;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stop() {
        // Releases first so a held /slow.apk handler can return.
        release.countDown();
        server.stop(0);
    }

    private String downloadApp(String path, String gid) {
        // An empty path sends an empty url parameter.
        String url = path.isEmpty() ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return "sfimp://downloadApp?url=" + Uri.encode(url) + "&gid=" + Uri.encode(gid);
    }

    private void download(String path, String gid) throws InterruptedException {
        page.call(downloadApp(path, gid));
        finish();
    }

    private void finish() throws InterruptedException {
        // Up to 500 rounds of 10 ms, running posted main-thread work, until the helper stops.
        for (int i = 0; i < 500 && HuiTuiHelper.get().isRunning; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent installer() {
        // Takes the next started activity; null when none was started.
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void downloadOpensTheInstaller() throws Exception {
        download("/app.apk", "g1");
        Intent intent = installer();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.ga.baike.gift.and.fileProvider", intent.getData().getAuthority());
        File apk = new File(intent.getData().getPath());
        assertEquals("g1.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadRules() throws Exception {
        // The second call arrives while the first runs and is dropped, so only /slow.apk is
        // requested.
        page.call(downloadApp("/slow.apk", "g2"), downloadApp("/app.apk", "g3"));
        release.countDown();
        finish();
        assertEquals(List.of("/slow.apk null"), requests);
        assertTrue(installer().getData().getPath().endsWith("/g2.apk"));

        // A 404 opens no installer, and the same gid can then be tried again.
        download("/missing.apk", "g4");
        assertNull(installer());
        download("/app.apk", "g4");
        assertTrue(installer().getData().getPath().endsWith("/g4.apk"));

        requests.clear();
        // An empty url and a gid with ".." in it start nothing and send no request.
        download("", "g5");
        download("/app.apk", "../x");
        assertFalse(HuiTuiHelper.get().isRunning);
        assertEquals(List.of(), requests);

        download("/app.apk", "g6");
        File apk = new File(installer().getData().getPath());
        // Cut to 10 bytes: the next download asks for bytes=10- and appends 20 bytes to make the
        // whole file again.
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(10);
        }
        requests.clear();
        download("/app.apk", "g6");
        assertEquals(List.of("/app.apk bytes=10-"), requests);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }
}
