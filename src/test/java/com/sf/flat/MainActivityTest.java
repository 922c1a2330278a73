package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheHomePageWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        XWebView xWebView = (XWebView) content.getChildAt(0);
        ShadowWebView page = shadowOf((WebView) xWebView.getView());

        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        assertSame(JavaScriptSupport.get(), page.getJavascriptInterface("sfImp"));

        page.getWebViewClient().onPageFinished((WebView) xWebView.getView(), page.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastLoadedUrl().contains("function sfplatform()"));
    }
}
