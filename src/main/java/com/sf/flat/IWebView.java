package com.sf.flat;

import android.view.View;

/**
 * The view MainActivity shows; JavaScriptSupport loads javascript: URLs into it and restarts it
 * through it.
 */
public interface IWebView {
    void loadUrl(String url);

    void onPause();

    void onResume();

    void restart(String url);

    void setTouchBindView(View view);

    View getView2();

    boolean isX5();
}
