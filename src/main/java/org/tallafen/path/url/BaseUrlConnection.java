/*
 * Base for URL connections over local paths; it answers content type, length and last-modified
 * headers from subclass methods instead of protocol headers. Content type comes from the file-name
 * map for getFilePath or, failing that, from sniffing the start of the input stream, and the
 * result is kept in a field. toUri turns a malformed URL into an IOException that subclass
 * constructors can throw without declaring it.
 */
package org.tallafen.path.url;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.tallafen.path.IoUtils;
import org.tallafen.path.UrlUtil;

public abstract class BaseUrlConnection extends URLConnection {
    protected BaseUrlConnection(URL url) {
        super(url);
    }

    protected abstract String getFilePath();

    private String contentType;

    @Override
    public String getContentType() {
        if (contentType != null) {
            return contentType;
        }
        // The file name is looked up first, so the stream is opened only when the map has no entry
        // for it.
        String type = getFileNameMap().getContentTypeFor(getFilePath());
        if (type == null) {
            InputStream is = null;
            try {
                is = getInputStream();
                // guessContentTypeFromStream needs mark and reset support, which the buffered
                // wrapper supplies.
                BufferedInputStream bis = new BufferedInputStream(is);
                type = guessContentTypeFromStream(bis);
                bis.close();
            } catch (IOException e) {
                // Ignored
                IoUtils.closeQuietly(is);
            }
        }
        // A null type is stored as well, but the null check above means the lookup runs again on
        // the next call.
        return contentType = type;
    }

    @Override
    public String getHeaderField(String field) {
        String result;
        // Field names are compared exactly, so only these lowercase spellings are answered here.
        if (field.equals("content-type")) {
            result = getContentType();
        } else if (field.equals("content-length")) {
            result = String.valueOf(getContentLength());
        } else if (field.equals("last-modified")) {
            long lastModified = getLastModified();
            // Zero is treated as unknown and gives a null header; any other time is formatted in
            // GMT with US day and month names.
            if (lastModified != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                result = sdf.format(new Date(lastModified));
            } else {
                result = null;
            }
        } else {
            result = super.getHeaderField(field);
        }
        return result;
    }

    /**
     * A malformed URI is thrown as an undeclared IOException.
     */
    @SneakyThrows
    protected static URI toUri(URL url) {
        try {
            return UrlUtil.toUri(url);
        } catch (URISyntaxException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }
}
