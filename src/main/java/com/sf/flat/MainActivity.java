package com.sf.flat;

import android.app.Activity;
import android.os.Bundle;

import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

public class MainActivity extends Activity {
    /**
     * Set in onCreate; DAManager.init takes the activity from here.
     */
    private static MainActivity mainActivity;
    private XWebView webView;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Runs before the web view and the bridge exist, because UIKit and the bridge need the
        // main handler and the application context.
        XFramework.init(this);
        webView = new XWebView(this);
        setContentView(webView);
        // The bridge gets the view before the home page loads and can call into it.
        JavaScriptSupport.get().setWebView(webView);
        webView.loadUrl(Utils.getString(this, "home_url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
