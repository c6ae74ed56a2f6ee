/*
 * Checks that HttpUtils builds requests with the right method, timeouts and headers. It then sends
 * the GET and the POST to the local ad server, which answers "ok" on this path and records each
 * hit.
 */
package com.fentalix.adsdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentalix.adsdk.TestSupport;
import com.fentalix.adsdk.github.kevinsawicki.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.util.HashMap;

/** Under Robolectric like the others, so that all tests share one ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Swapping out the ad path makes the server answer every request with 200 and "ok" instead of
     * an ad response.
     */
    private final String url = TestSupport.server.baseUrl().replace("/adx_sdk/", "/track/http-utils");

    @Test
    public void requestsCarryTheirMethodTimeoutsAndHeaders() {
        HttpRequest get = HttpUtils.get(url);
        // With no timeout given, connect and read both use 8000 ms; a given timeout replaces that
        // default.
        assertEquals(8000, get.getConnection().getConnectTimeout());
        assertEquals(8000, get.getConnection().getReadTimeout());
        HttpRequest post = HttpUtils.post(url, 3000);
        assertEquals(3000, post.getConnection().getReadTimeout());
        assertEquals(3000, HttpUtils.get(url, 3000).getConnection().getConnectTimeout());
        assertEquals(8000, HttpUtils.post(url).getConnection().getConnectTimeout());
        assertEquals("POST", HttpUtils.requestByType(url, true).getConnection().getRequestMethod());
        assertEquals("GET", HttpUtils.requestByType(url, false).getConnection().getRequestMethod());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Ad", "7");
        // A header with a null value is skipped, so the connection never gets it.
        headers.put("X-None", null);
        HttpUtils.addToRequest(post, headers);
        HttpURLConnection connection = post.getConnection();
        // Besides the map's entries, addToRequest sets two fixed headers.
        assertEquals("1", connection.getRequestProperty("Access-osType"));
        assertEquals("zhijian", connection.getRequestProperty("Access-app_source"));
        assertEquals("7", connection.getRequestProperty("X-Ad"));
        assertNull(connection.getRequestProperty("X-None"));

        assertEquals(200, post.code());
        assertEquals("POST", post.getConnection().getRequestMethod());
        assertEquals("ok", get.body());
        // Two hits, because only get and post are sent, by body() and code(); the other requests
        // are built only to inspect their connections.
        assertEquals(2, TestSupport.hits("/track/http-utils"));
    }
}
