package com.sf.flat.http;

import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadTaskDefinition {
    final String url;
    final File file;
    final IDownloadTaskListener listener;
    /**
     * The listener runs on this handler.
     */
    final Handler handler;
    /**
     * Read on the download thread, so set them before the task starts.
     */
    final Map<String, Object> parameters = new HashMap<>();

    public DownloadTaskDefinition(String url, File file, IDownloadTaskListener listener, Handler handler) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        this.handler = handler;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
