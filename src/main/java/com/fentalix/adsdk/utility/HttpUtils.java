/*
 * Builds GET or POST requests on the bundled HttpRequest, each with noProxy and equal connect and
 * read timeouts, and adds SDK headers plus caller headers. requestByType picks the method, and
 * addToRequest then decorates the request.
 */
package com.fentalix.adsdk.utility;

import com.fentalix.adsdk.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Set;

/**
 * description ：有些仅仅需要请求的时候携带一些字段的，可以在该方法中添加
 */
public class HttpUtils {

    /**
     * 8 * 1000 = 8000, used as both connect and read timeout by the overloads that take no timeOut
     * argument.
     */
    private static int NET_TIME_OUT = 8 * 1000;

    public static HttpRequest get(String url) {
        return HttpRequest.get(url).noProxy().connectTimeout(NET_TIME_OUT).readTimeout(NET_TIME_OUT);
    }


    public static HttpRequest get(String url, int timeOut) {
        return HttpRequest.get(url).noProxy().connectTimeout(timeOut).readTimeout(timeOut);
    }

    public static HttpRequest post(String url) {
        return HttpRequest.post(url).noProxy().connectTimeout(NET_TIME_OUT).readTimeout(NET_TIME_OUT);
    }

    public static HttpRequest post(String url, int timeOut) {
        return HttpRequest.post(url).noProxy().connectTimeout(timeOut).readTimeout(timeOut);
    }


    public static HttpRequest requestByType(String url, boolean isPost) {
        HttpRequest httpRequest;
        if (isPost) {
            httpRequest = post(url);
        } else {
            httpRequest = get(url);
        }
        return httpRequest;
    }

    /**
     * The two fixed headers are set on every call, then map entries with null values are skipped;
     * a null or empty map adds only the fixed pair.
     */
    public static void addToRequest(HttpRequest httpRequest, HashMap<String, String> map) {
        httpRequest.header("Access-osType", "1");
        httpRequest.header("Access-app_source", "zhijian");
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (map.get(key) != null) {
                    httpRequest.header(key, map.get(key));
                }
            }
        }
    }
}
