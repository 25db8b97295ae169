package com.soldania.common.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Deletes a file, or a folder with all it holds; a missing one is no error. A link is deleted
     * as a link, and what it points to stays.
     */
    public static void delete(File file) {
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean isValidReadableFile(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * The files (not folders) under root whose name matches regex.
     */
    public static List<File> find(File root, String regex, boolean recurse) {
        List<File> retval = new ArrayList<File>();
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (recurse) {
                        retval.addAll(find(child, regex, recurse));
                    }
                }
                else if (child.getName().matches(regex)) {
                    retval.add(child);
                }
            }
        }
        return retval;
    }
}
