/*
 * Downloads an APK from a URL into a storage folder and then opens the system package installer
 * for it. One shared instance from get() holds url, gid and the isRunning flag. start does nothing
 * while a download is in flight, and otherwise sets isRunning from the result of download.
 * download builds the target path from the data folder, a "download" subfolder and gid, refuses
 * any path that resolves outside that subfolder, and registers a callback on the main handler that
 * leads to onSuccess or onError. Both of those clear isRunning, so a later start can run again.
 */
package com.sf.flat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sf.flat.http.DownloadService;
import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.http.IDownloadTask;
import com.sf.flat.support.utils.IOUtils;
import com.sf.flat.support.utils.StringHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.File;
import java.io.IOException;

public class HuiTuiHelper {
    public String url;
    public String gid;
    public int type;

    /**
     * Returns the single instance created when the class loads, so every caller shares its fields.
     */
    public static HuiTuiHelper get() {
        return huituiHelper;
    }

    private DownloadService downloadService = new DownloadService();
    private IDownloadTask downloadTask = null;
    private static HuiTuiHelper huituiHelper = new HuiTuiHelper();
    /**
     * Guards start against overlapping downloads. It is set only by start and cleared by onSuccess
     * and onError.
     */
    public boolean isRunning = false;
    public static final String BASEDIR = "xgamecenter";

    public void start(String url, String gid) {
        if (isRunning) {
            return;
        }
        this.url = url;
        this.gid = gid;
        // Becomes true only when a task was actually created, so a failed setup leaves the helper
        // idle.
        isRunning = download(url);
    }

    private void onError() {
        isRunning = false;
    }

    private void onSuccess(File file) {
        UIKit.post(() -> {
            //安装app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(MainActivity.getMainActivity(), "com.ga.baike.gift.and.fileProvider", file);
                //Granting Temporary Permissions to a URI
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            MainActivity.getMainActivity().startActivity(intent);
        });
        // This is cleared right after posting, before the installer is actually started on the UI
        // thread.
        isRunning = false;
    }

    //获取SD卡存储路径，当SD卡空间不足时获取app存储路径
    private String getAppDataPath() {
        String path;
        // External storage is used when IOUtils accepts the 300 threshold. Otherwise the path
        // falls back to a private app folder named BASEDIR.
        if (IOUtils.isAvailableSpaceSDCard(300)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASEDIR
                    + File.separator;
        } else {
            path = XFramework.getApplicationContext().getDir(BASEDIR, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
        }

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    private String getAPPDownLoadPath() {
        StringBuilder base = new StringBuilder();
        base.append(this.getAppDataPath());
        base.append("download");
        base.append(File.separator);
        File file = new File(base.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return base.toString();
    }

    private String getAppPath() {
        // gid becomes the file name as given. For example, gid "42" gives ".../download/42.apk".
        return getAPPDownLoadPath() + gid + ".apk";
    }

    private boolean isInDownloadDir(File file) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator stops a sibling folder
        // such as "download2" from matching the prefix.
        String base = new File(getAPPDownLoadPath()).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean download(String url) {
        try {
            if (StringHelper.isEmptyContent(url)) {
                // An empty URL returns false without calling onError. isRunning still ends up
                // false because start assigns this result.
                return false;
            }
            String path = getAppPath();
            File file = new File(path);
            // This rejects a gid such as "../x" that would put the file outside the download
            // folder.
            if (!isInDownloadDir(file)) {
                onError();
                return false;
            }
            DownloadTaskDefinition taskDefinition = new DownloadTaskDefinition(url, file, (task, status, tag) -> {
                // Started events are ignored and Finished installs the file. Any other event ends
                // the run only when the task itself reports Error or Canceled.
                if (status != DownloadTaskStatus.Started) {
                    if (status == DownloadTaskStatus.Finished) {
                        onSuccess(file);
                    } else {
                        if (task.getStatus() == DownloadTaskStatus.Error || task.getStatus() == DownloadTaskStatus.Canceled) {
                            onError();
                        }
                    }
                }
            }, XFramework.getMainHandler());
            taskDefinition.setParameter("@RESUME", true);
            downloadTask = this.downloadService.createTask(taskDefinition, true);
            // A null task from createTask is handled the same way as an error.
            if (downloadTask == null) {
                onError();
                return false;
            }
            return true;
        } catch (Throwable ex) {
            // Any exception during path setup or task creation resets the state, and the method
            // then returns false.
            onError();
        }
        return false;
    }

}
