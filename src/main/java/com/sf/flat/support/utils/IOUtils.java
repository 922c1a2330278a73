package com.sf.flat.support.utils;

import android.os.Environment;
import android.os.StatFs;

public class IOUtils {
    // External storage is mounted and has at least mb MB free.
    public static boolean isAvailableSpaceSDCard(int mb) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Long math: 2048 MB is 2147483648 bytes, past the int range. Unmounted storage fails even
        // for 0.
        return stat.getAvailableBytes() >= mb * 1024L * 1024L;
    }
}
