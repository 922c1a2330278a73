package com.sf.flat.http;

/**
 * DownloadTask calls this on the definition's handler, in reporting order.
 */
public interface IDownloadTaskListener {
    // tag: the exception on Error, else null.
    void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object tag);
}
