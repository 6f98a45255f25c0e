/*
 * Static helpers that resolve two app storage roots once and then write, read and recursively
 * delete files under them; each root prefers the external app-specific folder and falls back to
 * the internal one. init must run before clearCache, clearNetworkCache or ensureSubDirs, because
 * those build paths from cacheDirPath, which stays null until init sets it; initialized records
 * that init has finished. After the cache is emptied, ensureSubDirs recreates the network and
 * images folders. Failures are printed or logged rather than thrown, so callers only ever see a
 * null result or a missing file.
 */
package com.meldemex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static FileUtils instance = null;
    public static boolean initialized = false;

    public static String
            cacheDirPath,
            filesDirPath;

    public static void init(Context context) {
        // getExternalFilesDir is called twice, once to test for null when external storage is
        // unavailable and once to take the path; the internal files folder is the fallback.
        filesDirPath = context.getExternalFilesDir("misc") != null ?
                context.getExternalFilesDir("misc").getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        ensureDir(filesDirPath);
        cacheDirPath = context.getExternalCacheDir() != null ?
                context.getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
        ensureDir(cacheDirPath);
        ensureSubDirs();
        initialized = true;
    }

    /**
     * Creates filePath if needed and writes data to filePath/fileName, replacing any earlier
     * content because FileOutputStream opens without append. Any failure, including a null data
     * array, is only printed, so the caller cannot tell whether the write happened.
     */
    public static void writeFile(byte[] data, String filePath, String fileName) {
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(filePath + "/" + fileName);
            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and closes outputStream with it; the second
            // close on outputStream then has nothing left to do.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearCache() {
        clearDirectory(cacheDirPath, false);
        ensureSubDirs();
    }

    /**
     * Depth-first delete: each child is cleared with selfAlso true, so files are removed and
     * subfolders are deleted once they are empty, while with selfAlso false the starting folder
     * itself is kept. Example: clearDirectory(cache, false) over cache/network/a.bin removes
     * a.bin, then network, and leaves cache. A null or empty path does nothing.
     */
    public static void clearDirectory(String path, boolean selfAlso) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.isDirectory()) {
                File files[] = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    clearDirectory(files[i].getAbsolutePath(), true);
                }
            }
            if (selfAlso) {
                // A directory is deleted only if it ended up empty, because File.delete cannot
                // remove a non-empty directory, so a file that survived its own delete keeps its
                // parent folders in place.
                if (!dir.isDirectory()) {
                    dir.delete();
                } else if (dir.listFiles().length == 0) {
                    dir.delete();
                }
            }

        }
    }

    /**
     * Creates path with any missing parents and returns the File whether or not that worked;
     * failure is only logged, so callers must not assume the directory exists.
     */
    public static File ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs() || !file.exists()) {
                Log.e("FILE", path + "创建失败");
            }
        }
        return file;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks until read returns -1, sizing the
     * output buffer from the file length so it need not grow. Returns null if the file cannot be
     * opened or read.
     */
    public static byte[] readBytes(File file) {
        byte[] content = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[1024];
            int count;
            while ((count = fileInputStream.read(buf)) != -1)
                out.write(buf, 0, count);
            out.close();
            content = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    public static void clearNetworkCache() {
        // Only the network subfolder is emptied; ensureSubDirs then makes sure both the network
        // and images folders are present again.
        clearDirectory(cacheDirPath + "/network", false);
        ensureSubDirs();
    }

    public static byte[] readFile(String path) {
        return readBytes(new File(path));
    }

    private static void ensureSubDirs() {
        ensureDir(cacheDirPath + "/network");
        ensureDir(cacheDirPath + "/images");
    }
}
