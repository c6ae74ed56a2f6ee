package com.fentalix.adsdk.github.kevinsawicki.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A small fluent HTTP request over HttpURLConnection: configure with the chained calls, then read
 * code() and body(). The connection is opened lazily, on the first call that needs it.
 */
public class HttpRequest {

    private final URL url;
    private final String method;
    private Proxy proxy;
    private HttpURLConnection connection;

    private HttpRequest(String url, String method) {
        try {
            this.url = new URL(escape(url));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        this.method = method;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    /**
     * Percent-encodes the characters that may not stand in a URL (spaces, quotes, braces, non-ASCII),
     * as Android's own URL handling does; existing escapes are kept.
     */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Connects directly, ignoring any proxy the system is set to use. Call before the first read.
     */
    public HttpRequest noProxy() {
        proxy = Proxy.NO_PROXY;
        return this;
    }

    public HttpURLConnection getConnection() {
        if (connection == null) {
            try {
                connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
                connection.setRequestMethod(method);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return connection;
    }

    public HttpRequest connectTimeout(int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest readTimeout(int timeout) {
        getConnection().setReadTimeout(timeout);
        return this;
    }

    public HttpRequest header(String name, String value) {
        getConnection().setRequestProperty(name, value);
        return this;
    }

    public int code() {
        try {
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * The response body as UTF-8 text; the error stream's body for an error status.
     */
    public String body() {
        HttpURLConnection conn = getConnection();
        try {
            InputStream in = code() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public HttpRequest disconnect() {
        getConnection().disconnect();
        return this;
    }

    /**
     * An IOException of the request, unchecked so that the chained calls stay fluent.
     */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }
}
