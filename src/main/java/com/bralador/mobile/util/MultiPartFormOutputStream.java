/*
 * Writes a multipart/form-data body straight to the wrapped stream as each write method is called,
 * with no buffering of its own. Callers send getContentType with the same boundary that was given
 * to the constructor, and write fields and files in any order. They then call close once, which
 * ends the body and closes the wrapped stream, so nothing may be written after it.
 */
package com.bralador.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Writes a multipart/form-data request body (RFC 7578): text fields and files, each part opened by
 * the boundary, and the closing boundary on close.
 */
public class MultiPartFormOutputStream
{
    private static final String CRLF = "\r\n";
    private static final String PREFIX = "--";

    private final OutputStream out;
    private final String boundary;

    public MultiPartFormOutputStream(OutputStream out, String boundary)
    {
        this.out = out;
        this.boundary = boundary;
    }

    public static String createBoundary()
    {
        // Ten dashes followed by the current millisecond and nanosecond clocks in hex.
        return "----------" + Long.toString(System.currentTimeMillis(), 16) + Long.toString(System.nanoTime(), 16);
    }

    public static String getContentType(String boundary)
    {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value) throws IOException
    {
        write(PREFIX + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF);
        write(value == null ? "" : value);
        write(CRLF);
    }

    public void writeFile(String name, String fileName, File file) throws IOException
    {
        // The MIME type is guessed from fileName, not from the file's contents; an unknown
        // extension falls back to application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        write(PREFIX + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
        write("Content-Type: " + (mimeType != null ? mimeType : "application/octet-stream") + CRLF + CRLF);
        // File bytes are copied unchanged in 8 KB chunks, and the input is closed in finally even
        // when a write fails.
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            in.close();
        }
        write(CRLF);
    }

    /**
     * Writes the closing boundary and closes the stream.
     */
    public void close() throws IOException
    {
        // The closing delimiter is the boundary with two dashes on both sides.
        write(PREFIX + boundary + PREFIX + CRLF);
        out.flush();
        out.close();
    }

    private void write(String text) throws IOException
    {
        // Header lines and field values are all encoded as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
