/*
 * Copies streams in 1024-byte chunks, reads a whole InputStream into a byte array, and closes
 * streams while ignoring close errors. readBytes builds on copyStream but closes only its own
 * output buffer, so callers still own and must close the input.
 */
package com.galvezo.legacy.library.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to assist with standard stream manipulation.
 */
public final class StreamUtility {

    private static final int BUFFER_SIZE = 1024;

    private StreamUtility() {
        //Contains only static methods.
    }

    /**
     * Loops until read returns -1, writing only the bytes actually read. Neither stream is closed
     * or flushed here.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        while (true) {
            int numberOfBytesRead = inputStream.read(buffer, 0, BUFFER_SIZE);
            if (numberOfBytesRead == -1) {
                break;
            }
            outputStream.write(buffer, 0, numberOfBytesRead);
        }
    }

    /**
     * Returns null if reading fails, because the IOException is printed rather than thrown. An
     * empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;

        bos = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, bos);
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safelyCloseStream(bos);
        }

        return bytes;
    }


    /**
     * Accepts null, so it can run in a finally block even when opening the stream failed.
     */
    public static void safelyCloseStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

}
