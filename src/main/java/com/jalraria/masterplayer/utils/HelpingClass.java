/*
 * Two checks on Environment.getExternalStorageState: "available" means mounted either writable or
 * read-only, and "read-only" means only the latter.
 */
package com.jalraria.masterplayer.utils;

import android.os.Environment;

/** State of the shared external storage. */
public class HelpingClass {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || isExternalStorageReadOnly();
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }
}
