package com.sf.flat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class XWebViewTest {
    private final Page page = new Page();

    // The page raises an alert, or a confirm; answers {handled, confirmed}.
    private boolean[] dialog(boolean confirm, String message) {
        // answer[0] is what the client returned; answer[1] is set when the result is confirmed.
        boolean[] answer = {false, false};
        JsResult result = new JsResult(r -> answer[1] = r.getResult());
        WebChromeClient chrome = page.shadow.getWebChromeClient();
        answer[0] = confirm ? chrome.onJsConfirm(page.webView, "", message, result) : chrome.onJsAlert(page.webView, "", message, result);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    @Test
    public void bridgeStoresItemsAndTheViewOpensOtherLinks() {
        // Stored as the string "42" in the bridge's preferences file.
        assertTrue(page.call("sfimp://setItem?key=uid&value=42"));
        SharedPreferences pref = page.activity.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
        assertEquals("42", pref.getString("uid", null));

        // Plain links are taken and loaded into the same view.
        assertTrue(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://game.example/a"));
        assertEquals("http://game.example/a", page.shadow.getLastLoadedUrl());

        // An unknown call is taken but changes nothing: the URL stays the same and one item stays
        // stored.
        assertTrue(page.shadow.getWebViewClient().shouldOverrideUrlLoading(page.webView, "sfimp://noSuchCall?key=uid&value=1"));
        ShadowLooper.idleMainLooper();
        assertEquals("http://game.example/a", page.shadow.getLastLoadedUrl());
        assertEquals(1, pref.getAll().size());
    }

    @Test
    public void webGLCheckIsConfirmedAndAnswered() {
        // An alert and a confirm carrying the check are both confirmed and answered with
        // _$CB$onWGLSupport(). The about:blank load between them shows the second answer is new.
        assertArrayEquals(new boolean[] {true, true}, dialog(false, "webGL ok"));
        assertEquals("javascript:_$CB$onWGLSupport()", page.shadow.getLastLoadedUrl());
        page.webView.loadUrl("about:blank");
        assertArrayEquals(new boolean[] {true, true}, dialog(true, "webGL?"));
        assertEquals("javascript:_$CB$onWGLSupport()", page.shadow.getLastLoadedUrl());
    }

    @Test
    public void scriptErrorsAreReportedToTheCollector() throws Exception {
        char[] password = "changeit".toCharArray();
        // The server presents a key from the JVM trust store, so the app's HTTPS post verifies
        // against it.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8317), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        server.createContext("/errc/collect/", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // home_ver 7 comes back as "i" in the report.
            page.call("sfimp://setItem?key=home_ver&value=7");
            // Both alerts are confirmed, but the one from _$CB$daOnClose is not reported; the one
            // post is for game.js.
            assertTrue(dialog(false, "Uncaught TypeError: x of _$CB$daOnClose\n at da.js:1")[1]);
            assertTrue(dialog(false, "Uncaught TypeError: a is undefined\n at game.js:3")[1]);

            // The post arrives off the main thread, so the test waits for it.
            String post = posts.poll(20, TimeUnit.SECONDS);
            assertTrue(post, post.startsWith("POST "));
            JSONObject report = new JSONObject(post.substring(5));
            assertFalse(report.getString("dev").isEmpty());
            assertEquals(0, report.getInt("uid"));
            JSONObject err = report.getJSONArray("err").getJSONObject(0);
            // "url" holds the error kind and "m" the text after the first line. "e" is TypeError's
            // code, 4.
            assertEquals("TypeError", err.getString("url"));
            assertEquals(" at game.js:3", err.getString("m"));
            assertEquals(4, err.getInt("e"));
            assertEquals(1001, err.getInt("g"));
            assertEquals(1, err.getInt("d"));
            assertEquals(7, err.getInt("i"));
            assertEquals(1000, err.getInt("s"));
            // One error gives one post.
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));

            // With ga_url_type 1, the alert is neither handled nor confirmed, and nothing is
            // posted.
            page.call("sfimp://setItem?key=ga_url_type&value=1");
            assertArrayEquals(new boolean[2], dialog(false, "Uncaught RangeError: deep\n at game.js:9"));
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorKindsHaveTheirCodesAndNames() {
        // Codes are 1-based positions in this list; a plain Error gives 0 and an empty name.
        String[] kinds = {"SyntaxError", "ReferenceError", "RangeError", "TypeError", "URIError", "EvalError"};
        for (int i = 0; i < kinds.length; i++) {
            String message = "Uncaught " + kinds[i] + ": x";
            assertEquals(i + 1, XWebView.errCode(message));
            assertEquals(kinds[i], XWebView.errString(message));
        }
        assertEquals(0, XWebView.errCode("Uncaught Error: x"));
        assertEquals("", XWebView.errString("Uncaught Error: x"));
    }

    @Test
    public void pauseAndResumeReachThePageOnce() {
        // The activity already forwards pause and resume, so these direct calls repeat them; the
        // page must still hear each only once.
        page.controller.pause();
        page.xWebView.onPause();
        ShadowLooper.idleMainLooper();
        page.controller.resume();
        page.xWebView.onResume();
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>(Page.loaded());
        // Only the page's lifecycle callbacks are compared.
        calls.removeIf(url -> !url.contains("$CB$on"));
        assertEquals(List.of("javascript:_$CB$onPause()", "javascript:_$CB$onResume()"), calls);
        // The underlying WebView is paused and resumed as well.
        assertTrue(page.shadow.wasOnPauseCalled() && page.shadow.wasOnResumeCalled());
    }

    @Test
    public void restartClearsAndLoadsTheNewPage() {
        // Encoded so the url's own ?a=1 stays inside the parameter.
        page.call("sfimp://restart?url=" + Uri.encode("http://game.example/v2?a=1"));
        assertEquals("http://game.example/v2?a=1", page.shadow.getLastLoadedUrl());
        // History and the disk cache are cleared along with the restart.
        assertTrue(page.shadow.wasClearHistoryCalled() && page.shadow.didClearCacheIncludeDiskFiles());
    }

    @Test
    public void touchesReachTheBoundViewAndThePage() {
        List<View> touched = new ArrayList<>();
        View bound = new View(page.activity);
        bound.setOnTouchListener((v, e) -> touched.add(v));
        page.webView.setOnTouchListener((v, e) -> touched.add(v));
        page.xWebView.setTouchBindView(bound);

        // The WebView's listener hears the touch first, then the bound view.
        page.xWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(List.of(page.webView, bound), touched);
    }
}
