/*
 * Stores downloaded bytes as files in an "images" folder under the app's cache directory and reads
 * them back. Each file is keyed by a filename derived from the source URL. initializeStore must
 * run first, because saveCacheFile and getCachedFile both build their paths from the directory it
 * picks. The single lazily created instance shares that directory with all callers. Streams are
 * read and closed through StreamUtility.
 */
package com.galvezo.legacy.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to manage cache of any files downloaded.
 */
public class FileCache {

    private final static String LOG_TAG = FileCache.class.getSimpleName();

    private File mCacheDirectory;

    private static FileCache mInstance;

    private FileCache() {

    }

    public static synchronized FileCache getInstance() {
        if (mInstance == null) {
            mInstance = new FileCache();
        }
        return mInstance;
    }

    public void initializeStore(Context context) {
        // The external cache is used only while external storage is mounted; otherwise the
        // internal cache directory is used. Calling this again picks the folder afresh.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDirectory = new File(context.getExternalCacheDir().getAbsolutePath() + "/images");
        } else {
            mCacheDirectory = new File(context.getCacheDir().getAbsolutePath() + "/images");
        }

        if (mCacheDirectory != null && !mCacheDirectory.exists()) {
            mCacheDirectory.mkdirs();
        }
    }

    /**
     * Returns null when no file exists for the URL, since the FileNotFoundException is caught, and
     * also on a read error.
     */
    public byte[] getCachedFile(String src) {
        String filePath = mCacheDirectory.getAbsolutePath() + "/" + getFilenameFromUrl(src);
        File cacheFile = new File(filePath);

        InputStream inputStream = null;
        byte[] fileBytes = null;

        try {
            inputStream = new FileInputStream(cacheFile);
            fileBytes = StreamUtility.readBytes(inputStream);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            StreamUtility.safelyCloseStream(inputStream);
        }

        return fileBytes;
    }

    public void saveCacheFile(String src, byte[] file) {
        String filePath = mCacheDirectory.getAbsolutePath() + "/" + getFilenameFromUrl(src);
        File cacheFile = new File(filePath);

        FileOutputStream fos = null;
        try {
            // An existing file for the same URL is overwritten, not appended to.
            fos = new FileOutputStream(cacheFile);
            fos.write(file);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtility.safelyCloseStream(fos);
        }
    }

    private String getFilenameFromUrl(String url) {
        String filename = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
        String ext = "";
        int i = url.lastIndexOf('.');
        if (i > 0 && i > url.lastIndexOf('/')) {
            ext = url.substring(i + 1);
        }
        return filename + "." + ext;
    }

}
