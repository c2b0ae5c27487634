/*
 * Stands in for com.thegrizzlylabs.sardine.DavResource of sardine-android (not served by any
 * registry this project uses), with only the members the app calls.
 */
package com.thegrizzlylabs.sardine;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One resource of a PROPFIND answer (a DAV:response element).
 */
public final class DavResource {

    private final URI href;
    private final Long contentLength;
    private final Date modified;
    private final boolean directory;

    public DavResource(Element response) {
        href = URI.create(text(response, "href"));
        String length = text(response, "getcontentlength");
        // A length that is not a number throws NumberFormatException here; sardine logs it and
        // falls back to -1 instead.
        contentLength = length.isEmpty() ? -1L : Long.valueOf(length);
        modified = parseDate(text(response, "getlastmodified"));
        directory = response.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
    }

    private static String text(Element element, String name) {
        NodeList list = element.getElementsByTagNameNS("DAV:", name);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    private static Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The size in bytes, or -1 when the server gave none.
     */
    public Long getContentLength() {
        return contentLength;
    }

    /**
     * The last modification date, or null when the server gave none.
     */
    public Date getModified() {
        return modified;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The decoded path of the href; a collection's ends with '/'.
     */
    public String getPath() {
        return href.getPath();
    }

    /**
     * The last segment of the path, without a trailing '/'.
     */
    public String getName() {
        String path = getPath();
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
