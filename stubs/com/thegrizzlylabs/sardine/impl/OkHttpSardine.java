/*
 * Stands in for com.thegrizzlylabs.sardine.impl.OkHttpSardine of sardine-android (not served by
 * any registry this project uses), with only the members the app calls, over OkHttp
 * (com.squareup.okhttp3:okhttp).
 */
package com.thegrizzlylabs.sardine.impl;

import com.thegrizzlylabs.sardine.DavResource;
import com.thegrizzlylabs.sardine.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WebDAV over an OkHttpClient.
 */
public class OkHttpSardine implements Sardine {

    /**
     * Sends each WebDAV operation as one OkHttp request through execute, which closes any
     * unsuccessful response and throws an IOException naming the URL, status code and message.
     * list parses the PROPFIND multistatus XML into one DavResource per DAV:response element. get
     * returns the still-open body stream, which the caller must close. setCredentials replaces the
     * shared client, so it affects only later calls.
     */
    private static final String PROPFIND_ALLPROP =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

    private OkHttpClient client = new OkHttpClient();

    /**
     * Basic credentials, sent when the server asks for them (not preemptively).
     */
    public void setCredentials(String username, String password) {
        final String credential = Credentials.basic(username, password);
        client = client.newBuilder().authenticator((route, response) ->
                // Once refused with these credentials, give up.
                response.request().header("Authorization") != null ? null
                        : response.request().newBuilder().header("Authorization", credential).build()).build();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(MediaType.parse("text/xml"), PROPFIND_ALLPROP)).build();
        try (Response response = execute(request)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(response.body().byteStream());
            NodeList responses = document.getElementsByTagNameNS("DAV:", "response");
            List<DavResource> resources = new ArrayList<>();
            for (int i = 0; i < responses.getLength(); i++) {
                resources.add(new DavResource((Element) responses.item(i)));
            }
            return resources;
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build()).body().byteStream();
    }

    @Override
    public void put(String url, byte[] data) throws IOException {
        execute(new Request.Builder().url(url).put(RequestBody.create(null, data)).build()).close();
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        MediaType type = contentType != null ? MediaType.parse(contentType) : null;
        execute(new Request.Builder().url(url).put(RequestBody.create(type, localFile)).build()).close();
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete().build()).close();
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build()).close();
    }

    @Override
    public void move(String sourceUrl, String destinationUrl) throws IOException {
        execute(new Request.Builder().url(sourceUrl).method("MOVE", null)
                .header("Destination", HttpUrl.parse(destinationUrl).toString()).header("Overwrite", "T").build()).close();
    }

    @Override
    public void copy(String sourceUrl, String destinationUrl) throws IOException {
        execute(new Request.Builder().url(sourceUrl).method("COPY", null)
                .header("Destination", HttpUrl.parse(destinationUrl).toString()).header("Overwrite", "T").build()).close();
    }

    @Override
    public boolean exists(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).header("Depth", "0")
                .method("PROPFIND", null).build()).execute();
        response.close();
        if (response.code() == 404)
            return false;
        check(response);
        return true;
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful())
            response.close();
        check(response);
        return response;
    }

    private static void check(Response response) throws IOException {
        if (!response.isSuccessful())
            throw new IOException("Error contacting " + response.request().url()
                    + " (" + response.code() + " " + response.message() + ")");
    }
}
