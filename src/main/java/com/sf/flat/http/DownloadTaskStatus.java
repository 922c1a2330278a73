package com.sf.flat.http;

/**
 * DownloadTask.run reports Started, then either Finished or Error.
 */
public enum DownloadTaskStatus {
    Started, Finished, Error, Canceled
}
