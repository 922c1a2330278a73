package com.sf.flat.http;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService {
    // null when the URL is malformed; when start, the download runs on a thread of its own.
    public IDownloadTask createTask(DownloadTaskDefinition definition, boolean start) {
        DownloadTask task;
        try {
            task = new DownloadTask(definition, new URL(definition.url));
        } catch (MalformedURLException e) {
            return null;
        }
        if (start) {
            // An unstarted task is the caller's to run; getStatus stays null until run begins.
            new Thread(task).start();
        }
        return task;
    }

    private static class DownloadTask implements IDownloadTask, Runnable {
        private final DownloadTaskDefinition definition;
        private final URL url;
        /**
         * Written on the download thread and read from other threads.
         */
        private volatile DownloadTaskStatus status;

        DownloadTask(DownloadTaskDefinition definition, URL url) {
            this.definition = definition;
            this.url = url;
        }

        @Override
        public DownloadTaskStatus getStatus() {
            return status;
        }

        @Override
        public void run() {
            // Started comes first, then Finished, or Error with the IOException as its tag.
            report(DownloadTaskStatus.Started, null);
            try {
                fetch();
                report(DownloadTaskStatus.Finished, null);
            } catch (IOException e) {
                report(DownloadTaskStatus.Error, e);
            }
        }

        private void report(DownloadTaskStatus status, Object tag) {
            this.status = status;
            // The post carries this call's status, so a later report cannot change what the
            // listener sees here; the listener runs on the definition's handler.
            definition.handler.post(() -> definition.listener.onStatusChanged(this, status, tag));
        }

        // With "@RESUME" a partial file is continued from its length: appended on 206, rewritten on 200.
        private void fetch() throws IOException {
            // A missing file has length 0, so it is fetched whole.
            long have = definition.file.length();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // Only Boolean.TRUE turns resume on; the string "true" does not. A 10-byte file
                // asks for "bytes=10-".
                if (Boolean.TRUE.equals(definition.parameters.get("@RESUME")) && have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                // Any code but 200 or 206, such as 404 or 416, ends in Error with this exception.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " " + url);
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(definition.file, code == HttpURLConnection.HTTP_PARTIAL)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            } finally {
                // Runs after the streams close, on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
