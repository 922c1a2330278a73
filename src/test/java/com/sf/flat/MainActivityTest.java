package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheHomePageWithTheBridge() {
        Page page = new Page(); // its content view is the XWebView
        // The home_url resource names the bundled index page.
        assertEquals("file:///android_asset/index.html", page.shadow.getLastLoadedUrl());
        // The bridge is registered under "sfImp", the name the page calls.
        assertSame(JavaScriptSupport.get(), page.shadow.getJavascriptInterface("sfImp"));
        // Pages from file URLs read no other files or origins.
        assertFalse(page.webView.getSettings().getAllowFileAccessFromFileURLs() || page.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // Once the page finishes loading, a script defining sfplatform is loaded into it.
        page.finished();
        assertTrue(page.shadow.getLastLoadedUrl().contains("function sfplatform()"));
    }
}
