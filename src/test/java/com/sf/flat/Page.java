package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.stream.Collectors;

// Starts MainActivity and plays the page's side of the web view.
public class Page {
    /**
     * setup runs create, start and resume, so the bridge and the home page are in place.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    /**
     * The XWebView is the content view's first child.
     */
    public final XWebView xWebView = (XWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    public final WebView webView = (WebView) xWebView.getView();
    public final ShadowWebView shadow = shadowOf(webView);

    // The page calls sfImp with each URL, then the main thread runs what is due.
    public boolean call(String... urls) {
        boolean taken = true;
        for (String url : urls) {
            // &= still runs every call after a refusal; the result is false if any URL was
            // refused.
            taken &= ((JavaScriptSupport) shadow.getJavascriptInterface("sfImp")).onJavaScriptCall(url);
        }
        // The bridge posts its work, so that work runs only here.
        ShadowLooper.idleMainLooper();
        return taken;
    }

    public void finished() {
        // Plays the web view finishing the last loaded URL.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    // Every URL that XWebView loaded since the last clear, in order.
    public static List<String> loaded() {
        // The leading space is part of the logged message.
        String prefix = " XWebView loadUrl:";
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.startsWith(prefix))
                .map(msg -> msg.substring(prefix.length())).collect(Collectors.toList());
    }
}
