/*
 * Compresses a string's UTF-8 bytes into an in-memory gzip stream and returns the compressed
 * bytes.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.CloseableUtilKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    public static final byte[] compress(String str) throws IOException {
        str.getClass();
        // An empty string gives an empty array, not a gzip stream holding only a header.
        if (str.length() == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        try {
            gzipOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
        } finally {
            // The buffer is read only after this close, because a gzip stream writes its trailer
            // when it finishes on close.
            CloseableUtilKt.closeSafely(gzipOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
