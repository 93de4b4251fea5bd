package cn.jiadao.corelibs.utils;

import java.io.File;

/** Stand-in for the private "corelibs" module's FileUtils (not published): parts of a file path. */
public class FileUtils {
    /** "a/b/c.mp3" gives "mp3"; no dot in the last segment gives "". */
    public static String getFileExtension(String filePath) {
        if (filePath == null || filePath.isEmpty()) return filePath;
        int dot = filePath.lastIndexOf('.');
        int sep = filePath.lastIndexOf(File.separatorChar);
        return dot <= sep ? "" : filePath.substring(dot + 1);
    }

    /** "a/b/c.mp3" gives "c.mp3". */
    public static String getFileName(String filePath) {
        if (filePath == null || filePath.isEmpty()) return filePath;
        return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
    }
}
