package com.sf.flat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sf.flat.da.DAManager;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XWebView extends WebView implements IWebView {
    public XWebView(Context context) {
        super(context);

        init(context);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        LogHelper.log(" XWebView loadUrl:" + url);
    }

    void init(final Context context) {
        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setBlockNetworkImage(false);

        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setNeedInitialFocus(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (message.contains("webGL")) {
                    UIKit.post(() -> XWebView.this.loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport")));
                    result.confirm();
                    return true;
                }

                SharedPreferences pref = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
                String gaUrlType = pref.getString("ga_url_type", null);
                LogHelper.log(message);
                if ("1".equals(gaUrlType)) {
                    //do nothing
                } else {
                    commitErrorMsg(context, message);
                    result.confirm();
                    return true;
                }

                return false;
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (message.contains("webGL")) {
                    UIKit.post(() -> XWebView.this.loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport")));
                    result.confirm();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogHelper.log(consoleMessage.message());
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (JavaScriptSupport.get().onJavaScriptCall(url)) {
                    return true;
                }

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                String js = "";
                js += "var script = document.createElement(\"script\");";
                js += "script.type= 'text/javascript';";
                js += "script.text=\"function sfplatform() {\n" +
                        "    return 1;\n" +
                        "}\";";
                js += "document.getElementsByTagName('head')[0].appendChild(script);";
                XWebView.this.loadUrl("javascript:" + js);
                DAManager.getInstance().onRestartFinish();
            }
        });

        settings.setBlockNetworkLoads(false);
        addJavascriptInterface(JavaScriptSupport.get(), "sfImp");
    }

    // Sends the script error reported by the page to the error collector.
    public void commitErrorMsg(Context context, String message) {
        String type;
        int errCode = errCode(message);

        if (message.indexOf("Error") > 0) {
            if(message.indexOf("_$CB$da") > 0) {
                return;
            }
            type = errString(message);
            message = message.substring(message.indexOf("\n") + 1, message.length());
        } else {
            type = message;
        }


        int appID = Integer.parseInt(Utils.getString(context, "app_id"));
        String deviceUUID = XFramework.getDeviceUUID();

        SharedPreferences pref = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
        String uid = pref.getString("uid", null);

        int homeVer = XGPathHelper.getUpdateHomeVer();

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = pi.versionCode;

        try {
            final JSONObject param = new JSONObject();
            if (type != null) {
                param.put("url", type);
            }
            long currentTime = System.currentTimeMillis();
            param.put("ct", currentTime);
            param.put("e", errCode);
            param.put("i", homeVer);
            param.put("d", versionCode);
            param.put("sc", 0);
            param.put("g", appID);
            param.put("s", 1000);
            param.put("m", message);

            JSONArray arrLog = new JSONArray();
            arrLog.put(param);

            JSONObject sendParam = new JSONObject();
            sendParam.put("dev", deviceUUID);
            if (uid != null) {
                sendParam.put("uid", uid);
            } else {
                sendParam.put("uid", 0);
            }
            sendParam.put("err", arrLog);

            final String reqStr = sendParam.toString();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("https://collector.example:8317/errc/collect/");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.connect();
                        OutputStream os = conn.getOutputStream();
                        os.write(reqStr.getBytes());
                        os.close();
                        int resCode = conn.getResponseCode();
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            byte[] buffer = new byte[1024];
                            InputStream is = conn.getInputStream();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                int len = 0;
                                while ((len = is.read(buffer)) != -1) {
                                    baos.write(buffer, 0, len);
                                }
                                LogHelper.d("onJsAlert", url + " <- " + new String(baos.toByteArray()));
                            } catch (IOException ex) {
                            } finally {
                                baos.close();
                                is.close();
                            }
                        } else {
                            LogHelper.d("onJsAlert", url + " <- err " + resCode);
                        }
                        conn.disconnect();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int errCode(String message)
    {
        int errCode = 0;
        if (message.indexOf("SyntaxError") > 0) {
            errCode = 1;
        } else if (message.indexOf("ReferenceError") > 0) {
            errCode = 2;
        } else if (message.indexOf("RangeError") > 0) {
            errCode = 3;
        } else if (message.indexOf("TypeError") > 0) {
            errCode = 4;
        } else if (message.indexOf("URIError") > 0) {
            errCode = 5;
        } else if (message.indexOf("EvalError") > 0) {
            errCode = 6;
        }
        return errCode;
    }

    public static String errString(String message)
    {
        String errType = "";
        if (message.indexOf("SyntaxError") > 0) {
            errType = "SyntaxError";
        } else if (message.indexOf("ReferenceError") > 0) {
            errType = "ReferenceError";
        } else if (message.indexOf("RangeError") > 0) {
            errType = "RangeError";
        } else if (message.indexOf("TypeError") > 0) {
            errType = "TypeError";
        } else if (message.indexOf("URIError") > 0) {
            errType = "URIError";
        } else if (message.indexOf("EvalError") > 0) {
            errType = "EvalError";
        }
        return errType;
    }

    @Override
    public void onPause() {
        if (mPaused) {
            return;
        }
        mPaused = true;

        JavaScriptSupport.get().doJavaScript("_$CB$onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mPaused == false) {
            return;
        }
        mPaused = false;

        super.onResume();
        JavaScriptSupport.get().doJavaScript("_$CB$onResume");
    }

    @Override
    public void restart(String url) {
        stopLoading();
        clearHistory();
        clearCache(true);
        loadUrl(url);
    }

    public void stopAll() {
        stopLoading();
        clearHistory();
        clearCache(true);
    }

    @Override
    public void setTouchBindView(View hookViewAd) {
        this.hookViewAd = hookViewAd;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(event);
        }
        if (hookViewAd != null) {
            hookViewAd.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View getView2() {
        return this;
    }

    @Override
    public boolean isX5() {
        return true;
    }

    public View hookViewAd;
    private boolean mPaused = false;
}
