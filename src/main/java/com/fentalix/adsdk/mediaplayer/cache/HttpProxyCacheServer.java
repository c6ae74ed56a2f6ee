/*
 * Runs a loopback HTTP server that sits between a media player and a remote video. A daemon thread
 * accepts connections and serves each one on its own daemon thread. serve parses the request head
 * for the encoded source url and an optional Range. The response then comes from the finished
 * cache file if it exists, or else is streamed from HttpUrlSource, while a full request also
 * writes the part file through FileCache. The caching set allows one writer per url, and a part
 * file becomes the served file only after complete renames it.
 */
package com.fentalix.adsdk.mediaplayer.cache;

import android.content.Context;

import com.fentalix.adsdk.mediaplayer.cache.file.DiskUsage;
import com.fentalix.adsdk.mediaplayer.cache.file.FileNameGenerator;
import com.fentalix.adsdk.mediaplayer.cache.file.Md5FileNameGenerator;
import com.fentalix.adsdk.mediaplayer.cache.file.UnlimitedDiskUsage;
import com.fentalix.adsdk.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A local proxy on 127.0.0.1 that caches videos while they play. The player is given
 * getProxyUrl(url); the first full request streams the remote video to the player and into a
 * cache file under the app's cache dir (filling it even if the player stops reading early), and
 * once that file is complete every request, Range requests too, is served from it.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final DiskUsage diskUsage = new UnlimitedDiskUsage();
    /** Urls whose cache file a request is writing now; one writer per url. */
    private final Set<String> caching = Collections.synchronizedSet(new HashSet<String>());
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8, bound to loopback
            // only. If this fails, serverSocket stays null and getProxyUrl falls back to the
            // source url.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
            startThread("HttpProxyCacheServer", new Runnable() {
                @Override
                public void run() {
                    acceptConnections();
                }
            });
        } catch (IOException e) {
            Logger.e(TAG, "Cannot start the proxy: " + e.getMessage());
        }
    }

    /**
     * The loopback url that plays url through the cache; url itself when the proxy did not start.
     */
    public String getProxyUrl(String url) {
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private static void startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptConnections() {
        // Loops until the socket is closed; an accept error is logged and the loop goes on.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                startThread("HttpProxyCacheServer-client", new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                Logger.e(TAG, "accept: " + e.getMessage());
            }
        }
    }

    private void serve(Socket socket) {
        try {
            String[] request = readRequestHead(socket.getInputStream()).split("\r\n");
            // The request line has the form "GET /<encoded url> HTTP/1.1": its second token,
            // without the leading slash, is decoded to the source url.
            String url = URLDecoder.decode(request[0].split(" ")[1].substring(1), "UTF-8");
            long offset = 0;
            long end = -1;
            for (String header : request) {
                String lower = header.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    // Splitting with limit -1 keeps an empty end. "bytes=500-" gives ["500", ""],
                    // so the offset is 500 and the end is -1, meaning to the end. "bytes=0-99"
                    // gives offset 0 and end 99.
                    String[] range = lower.substring(lower.indexOf("bytes=") + 6).trim().split("-", -1);
                    offset = Long.parseLong(range[0].trim());
                    end = range[1].trim().isEmpty() ? -1 : Long.parseLong(range[1].trim());
                }
            }
            File file = new File(cacheRoot, fileNameGenerator.generate(url));
            // Only the final file name is checked, so a part file that is still being written is
            // never served as cache.
            if (file.exists()) {
                serveFromCache(socket.getOutputStream(), url, file, offset, end);
            } else {
                serveFromSource(socket.getOutputStream(), url, file, offset, end);
            }
        } catch (Exception e) {
            Logger.e(TAG, "serve: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads byte by byte up to the blank line that ends the head, so no byte after it is consumed.
     */
    private static String readRequestHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; matched < 4 && (b = in.read()) != -1; ) {
            head.write(b);
            // matched counts how much of \r\n\r\n has been seen: even counts expect \r and odd
            // counts expect \n. A stray \r restarts at 1 and any other byte at 0, so "\r\n\r\n"
            // goes 1, 2, 3, 4 and stops.
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private void serveFromCache(OutputStream out, String url, File file, long offset, long end) throws IOException, ProxyCacheException {
        FileCache cache = new FileCache(file, diskUsage);
        try {
            long total = cache.available();
            // A negative or too large end is clamped to the last byte: for a 1000-byte file and
            // "bytes=200-", last is 999 and 800 bytes are sent.
            long last = end < 0 || end >= total ? total - 1 : end;
            writeResponseHead(out, offset, last, total, URLConnection.guessContentTypeFromName(url));
            byte[] buffer = new byte[8192];
            for (long position = offset; position <= last; ) {
                int read = cache.read(buffer, position, (int) Math.min(buffer.length, last - position + 1));
                // Stops early if the file yields fewer bytes than the range asks for.
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
                position += read;
            }
            out.flush();
        } finally {
            cache.close();
        }
    }

    private void serveFromSource(OutputStream out, String url, File file, long offset, long end) throws IOException, ProxyCacheException {
        HttpUrlSource source = new HttpUrlSource(url);
        source.open(offset);
        // Only a request for the whole video fills the cache, and only one at a time per url.
        FileCache cache = null;
        // caching.add returns false when the url is already being cached, so a second full request
        // only streams through.
        if (offset == 0 && end < 0 && caching.add(url)) {
            // A part file left by an earlier unfinished download is removed, so the new download
            // starts at byte 0.
            new File(file.getPath() + ".download").delete();
            cache = new FileCache(file, diskUsage);
        }
        try {
            long total = source.length();
            // When the length is unknown (-1), last is -1 too: no Content-Length is sent, and the
            // body runs until the source ends.
            long last = total < 0 ? -1 : (end < 0 || end >= total ? total - 1 : end);
            writeResponseHead(out, offset, last, total, source.getMime());
            // For offset 100 and last 199, remaining is 100, so a source that sends more is cut at
            // that count.
            long remaining = last < 0 ? Long.MAX_VALUE : last - offset + 1;
            byte[] buffer = new byte[8192];
            for (int read; remaining > 0 && (read = source.read(buffer)) != -1; ) {
                int count = (int) Math.min(read, remaining);
                if (cache != null) {
                    cache.append(buffer, count);
                }
                remaining -= count;
                try {
                    if (out != null) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    // The player went away: keep filling the cache, else stop.
                    if (cache == null) {
                        throw e;
                    }
                    out = null;
                }
            }
            if (out != null) {
                out.flush();
            }
            // The cache is marked complete only when its length equals the source length, or when
            // the length was unknown; a cut download stays a part file and is deleted by the next
            // full request.
            if (cache != null && (total < 0 || cache.available() == total)) {
                cache.complete();
            }
        } finally {
            source.close();
            if (cache != null) {
                cache.close();
                // The url is removed in the finally block, so a failed download lets a later
                // request cache it.
                caching.remove(url);
            }
        }
    }

    private static void writeResponseHead(OutputStream out, long offset, long last, long total, String mime) throws IOException {
        // The status is 206 whenever the body does not start at 0 or ends before the last byte.
        // For a total of 1000, offset 0 and last 999 give 200, while offset 500 gives 206.
        boolean partial = offset > 0 || (last >= 0 && last < total - 1);
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (last >= 0) {
            head.append("Content-Length: ").append(last - offset + 1).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(last).append('/').append(total).append("\r\n");
            }
        }
        if (mime != null) {
            head.append("Content-Type: ").append(mime).append("\r\n");
        }
        // "Connection: close" matches serve, which closes the socket after each response.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
