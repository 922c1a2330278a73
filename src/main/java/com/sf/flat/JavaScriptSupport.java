package com.sf.flat;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONObject;

// The bridge between the page and the app, added to the web view as "sfImp".
public class JavaScriptSupport {
    /**
     * One bridge for the whole app; setWebView must run before any call reaches doJavaScript or
     * restart.
     */
    private static final JavaScriptSupport javaScriptSupport = new JavaScriptSupport();
    private IWebView webView;

    public static JavaScriptSupport get() {
        return javaScriptSupport;
    }

    public void setWebView(IWebView webView) {
        this.webView = webView;
    }

    // javascript:func(a,b), strings quoted as JSON strings.
    public static String builderJavaScript(String func, Object... args) {
        StringBuilder js = new StringBuilder("javascript:").append(func).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            // A null argument is not a String, so it becomes null in JS. Example: ("f", 5L, "x y",
            // null) gives javascript:f(5,"x y",null), and a JSONObject prints as an object
            // literal.
            js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        return js.append(')').toString();
    }

    public void doJavaScript(String func, Object... args) {
        String js = builderJavaScript(func, args);
        // Bridge calls arrive on a background thread, and WebView.loadUrl must run on the main
        // thread; webView is read when the post runs.
        UIKit.post(() -> webView.loadUrl(js));
    }

    // Takes sfimp://<call>?<name>=<value>&...; any other URL is not the bridge's.
    @JavascriptInterface
    public boolean onJavaScriptCall(String url) {
        // The prefix check is case-sensitive; a URL that is not taken is left to the caller.
        if (url == null || !url.startsWith("sfimp://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Returns true before the call runs; any answer reaches the page later through
        // doJavaScript.
        UIKit.post(() -> call(uri));
        return true;
    }

    private void call(Uri uri) {
        DAManager da = DAManager.getInstance();
        switch (uri.getAuthority()) {
            case "setItem":
                // Values are stored as strings, and XGPathHelper reads them back from the same
                // file.
                XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit()
                        .putString(uri.getQueryParameter("key"), uri.getQueryParameter("value")).apply();
                break;
            case "downloadApp":
                HuiTuiHelper.get().start(uri.getQueryParameter("url"), uri.getQueryParameter("gid"));
                break;
            case "restart":
                webView.restart(uri.getQueryParameter("url"));
                break;
            case "daInit":
                da.init(intOf(uri, "timeout"), intOf(uri, "expire"), uri.getQueryParameter("appId"), uri.getQueryParameter("userId"));
                break;
            case "daPreload":
                da.preload(intOf(uri, "daType"), uri.getQueryParameter("pos"), uri.getQueryParameter("token"), longOf(uri, "pid"));
                break;
            case "daPlay":
                da.play(intOf(uri, "daType"), uri.getQueryParameter("pos"), uri.getQueryParameter("token"), longOf(uri, "pid"), longOf(uri, "earnGD"));
                break;
            case "daIsPreloaded":
                // The answer comes back as a callback carrying pos, since this call returns
                // nothing to the page.
                String pos = uri.getQueryParameter("pos");
                doJavaScript("_$CB$daIsPreloaded", pos, da.isPreloaded(intOf(uri, "daType"), pos));
                break;
            case "daDropPreload":
                da.dropPreload(intOf(uri, "daType"), uri.getQueryParameter("pos"));
                break;
            default:
                LogHelper.log("sfImp unknown call: " + uri);
        }
    }

    /**
     * Keeps the low 32 bits: 4294967297 becomes 1.
     */
    private static int intOf(Uri uri, String name) {
        return (int) longOf(uri, name);
    }

    private static long longOf(Uri uri, String name) {
        // The value must be a decimal integer; Long.parseLong throws NumberFormatException
        // otherwise, null included.
        return Long.parseLong(uri.getQueryParameter(name));
    }
}
