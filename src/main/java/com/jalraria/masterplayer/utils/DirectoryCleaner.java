/*
 * clean deletes only the plain files directly inside the folder; subfolders and their contents
 * stay, and a delete that fails is ignored.
 */
package com.jalraria.masterplayer.utils;

import java.io.File;

/** Deletes the files in one folder. A folder that doesn't exist is left as it is. */
public class DirectoryCleaner {
    private final File folder;

    public DirectoryCleaner(File folder) {
        this.folder = folder;
    }

    public void clean() {
        File[] files = folder.listFiles();
        // listFiles also gives null for a path that is not a folder, or on an I/O error.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete();
        }
    }
}
