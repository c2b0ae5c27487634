/*
 * Stands in for com.thegrizzlylabs.sardine.Sardine of sardine-android (not served by any registry
 * this project uses), with only the members the app calls.
 */
package com.thegrizzlylabs.sardine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A WebDAV client. Every method fails with an IOException when the server answers with an error.
 */
public interface Sardine {

    /**
     * PROPFIND with depth 1: the resource itself first, then its members.
     */
    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, byte[] data) throws IOException;

    void put(String url, File localFile, String contentType) throws IOException;

    void delete(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    void move(String sourceUrl, String destinationUrl) throws IOException;

    void copy(String sourceUrl, String destinationUrl) throws IOException;

    /**
     * False only when the server answers 404.
     */
    boolean exists(String url) throws IOException;
}
