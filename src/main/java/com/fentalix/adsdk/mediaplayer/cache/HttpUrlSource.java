/*
 * Streams a remote resource as a Source: open connects and stores the length and mime type in a
 * new SourceInfo, read pulls bytes from the response stream, and close disconnects. Calls are
 * meant to run in the order open, read, close. Before open, length() is -1, getMime() is null and
 * read throws. Every IOException is rethrown as a ProxyCacheException that names the url.
 */
package com.fentalix.adsdk.mediaplayer.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * A Source read over HTTP. open(offset) asks for the bytes from offset on with a Range header; an
 * origin that ignores it is skipped forward to the offset.
 */
public class HttpUrlSource implements Source {

    /**
     * Ten seconds, used both for connecting and for each blocking read.
     */
    private static final int TIMEOUT = 10 * 1000;

    private final String url;
    private SourceInfo sourceInfo;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url) {
        this.url = url;
        this.sourceInfo = new SourceInfo(url, -1, null);
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        try {
            // NO_PROXY makes the connection go direct and ignore any system proxy setting.
            connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // At offset 0 no Range header is sent, so the whole body is asked for.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ProxyCacheException("Error opening " + url + ": HTTP " + code);
            }
            long contentLength = connection.getContentLength();
            boolean partial = code == HttpURLConnection.HTTP_PARTIAL;
            // This is the length of the whole resource, not of this response. A Range from 1000
            // answered with 206 and Content-Length 4000 gives 5000. A 200 with 5000 gives 5000. A
            // missing Content-Length, which is reported as -1, gives -1.
            long length = contentLength < 0 ? -1 : (partial ? offset + contentLength : contentLength);
            sourceInfo = new SourceInfo(url, length, connection.getContentType());
            inputStream = connection.getInputStream();
            // One skip call is made and not retried. If it moves fewer bytes than asked, for
            // example 300 of 1000, that is an error.
            if (!partial && offset > 0 && inputStream.skip(offset) < offset) {
                throw new ProxyCacheException("Error skipping to " + offset + " of " + url);
            }
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + url, e);
        }
    }

    @Override
    public long length() throws ProxyCacheException {
        return sourceInfo.length;
    }

    public String getMime() {
        return sourceInfo.mime;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading " + url + ": not opened");
        }
        try {
            // This may fill less than the whole buffer, and it returns -1 at the end of the
            // stream.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }

    @Override
    public void close() throws ProxyCacheException {
        // Does nothing if open never ran.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
