/*
 * Talks to the ad server. getAdConfigs fetches ad entries for one ad position in a background task
 * and reports them to an AdLoadResultListener on the main thread. The uploadTrack overloads send
 * GET requests for tracking and report nothing back. Results pass from the background step to
 * onPostExecute as a four-slot Object array built by makeResult, in which slot 2 holds 0 for
 * success or an error code. Error codes mix HTTP status codes, the server's own code field and the
 * local codes 100001 to 100004, and BASE_URL is fixed once at class load and shared by every
 * request.
 */
package com.fentalix.adsdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalix.adsdk.BuildConfig;
import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.github.kevinsawicki.http.HttpRequest;
import com.fentalix.adsdk.net.bean.BaseParams;
import com.fentalix.adsdk.net.bean.MobiAdConfig;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.utility.Logger;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobiApi {
    private static String TAG = "MobiApi";
    /**
     * Set in the static block: chosen by build type, then replaced by the mobi.api.url system
     * property when that property is set.
     */
    private static String BASE_URL;

    static {
        if (BuildConfig.DEBUG) {
            BASE_URL = "http://203.0.113.1:9088/adx_sdk/";
        } else {
            BASE_URL = "http://203.0.113.2/mbid/";
        }
        // The property is read only once, at class load, so setting it later has no effect on this
        // process.
        BASE_URL = System.getProperty("mobi.api.url", BASE_URL);
    }

    /**
     * Builds the request URL from the device and app parameters for the config's code id and runs
     * the request on MobiSdk.sSingleThreadExecutor. Once the task runs, onSuccess or onFail is
     * called once. If anything throws before the task is queued, for example with a null config,
     * the error is only logged and the listener is never called.
     */
    public static void getAdConfigs(Context ctx, MobiAdConfig mobiAdConfig,
                                    AdLoadResultListener adLoadResultListener) {
        try {
            String url = BASE_URL + new BaseParams(ctx, mobiAdConfig.getCodeId()).appendUrlEnd();
            Logger.e(TAG, "url======" + url);
            AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Object[] objects) {

                    // The arguments arrive in the order given to executeOnExecutor, which is URL,
                    // config and then listener, so these casts must change with that call.
                    String url = (String) objects[0];
                    MobiAdConfig mobiAdConfig = (MobiAdConfig) objects[1];
                    AdLoadResultListener adLoadResultListener = (AdLoadResultListener) objects[2];

                    HttpRequest request = null;

                    try {
                        // Both timeouts are 10 seconds; when one expires, the exception lands in
                        // the catch and is reported with code 100004 and its message.
                        request = HttpRequest.get(url).connectTimeout(10000).readTimeout(10000);
                        final int code = request.code();

                        final String data = request.body();
                        Logger.e(TAG, "MobiApi---data===" + data);
                        // Only a 200 response is parsed. A 302 is reported with its Location
                        // header as the message, and any other status, for example 500, becomes
                        // onFail("http server error", 500).
                        if (code == 200) {
                            return parseAdConfigsResult(adLoadResultListener, data, mobiAdConfig);
                        } else if (code == 302) {
                            return makeResult(adLoadResultListener, null, code, request.getConnection().getHeaderField("Location"));
                        }
                        return makeResult(adLoadResultListener, null, code, "http server error");
                    } catch (Exception e) {
                        return makeResult(adLoadResultListener, null, 100004, e.getMessage());
                    } finally {
                        // The connection is released on success and failure alike.
                        if (request != null) request.disconnect();
                    }
                }

                // Runs on the main thread with the array from makeResult: slot 0 is the listener,
                // slot 1 the ad list, slot 2 the code and slot 3 the message. Code 0 is produced
                // only by a successful parse, so onSuccess always receives a non-null, non-empty
                // list.
                @Override
                protected void onPostExecute(Object[] result) {

                    AdLoadResultListener adLoadResultListener = (AdLoadResultListener) result[0];
                    int code = (int) result[2];
                    if (code == 0) {
                        adLoadResultListener.onSuccess((List<MobiAdEntry.MobiAdListEntry>) result[1]);
                    } else if (code == 302) {
                        // A redirect that the connection did not follow: its target is the message.
                        adLoadResultListener.onFail((String) result[3], code);
                    } else {
                        adLoadResultListener.onFail((String) result[3], code);
                    }
                }
            };
            task.executeOnExecutor(MobiSdk.sSingleThreadExecutor, url, mobiAdConfig, adLoadResultListener);
        } catch (Exception e) {
            Logger.e(TAG, "getAdConfigs======e===" + e.getMessage());
        }
    }


    /**
     * Maps the response body to a result array, turning each element of ads into an entry through
     * MobiAdEntry.MobiAdListEntry.parseAd. For example, {"code":0,"ads":[]} gives 100001, a code-0
     * body with no ads array gives 100002, {"code":7,"msg":"x"} gives onFail("x", 7), and a body
     * that is not JSON, or an exception from parseAd, gives 100003.
     */
    private static Object[] parseAdConfigsResult(AdLoadResultListener adLoadResultListener,
                                                 String jsonString,
                                                 MobiAdConfig mobiAdConfig) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A body without a code field counts as -1, so it goes down the failure branch with
            // the msg field as its message, or an empty string when msg is absent.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONArray sdks = jsonObject.optJSONArray("ads");
                if (sdks != null) {
                    int length = sdks.length();
                    if (length > 0) {
                        List<MobiAdEntry.MobiAdListEntry> adListEntries = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            MobiAdEntry.MobiAdListEntry adListEntry = MobiAdEntry.MobiAdListEntry.parseAd(sdks.optJSONObject(i), mobiAdConfig);
                            adListEntries.add(adListEntry);
                        }
                        return makeResult(adLoadResultListener, adListEntries, 0, "success");
                    } else {
                        return makeResult(adLoadResultListener, null, 100001, "sdks is empty");
                    }
                } else {
                    return makeResult(adLoadResultListener, null, 100002, "sdks is null");
                }
            } else {
                String msg = jsonObject.optString("msg");
                return makeResult(adLoadResultListener, null, code, msg);
            }
        } catch (Exception e) {
            return makeResult(adLoadResultListener, null, 100003, e.getMessage());
        }
    }

    /**
     * Packs a result in the fixed slot order that onPostExecute reads; serializes is null for
     * every failure.
     */
    private static Object[] makeResult(AdLoadResultListener adLoadResultListener, List<MobiAdEntry.MobiAdListEntry> serializes, int errCode, String errMsg) {
        return new Object[]{adLoadResultListener, serializes, errCode, errMsg};
    }

    /**
     * Sends a tracking request for one ad, carrying the same device and app fields as an ad
     * request plus adid.
     */
    public static void uploadTrack(Context ctx, int adId) {
        JSONObject jsonObject = buildBaseUploadJson(ctx, adId);
        uploadTrack(jsonObject);
    }

    /**
     * Rebuilds the query string from BaseParams as a JSON object. The first character is dropped,
     * pairs are split on &, each key runs up to its first =, and the rest is URL-decoded as UTF-8,
     * so ?a=1&b=x%20y becomes {"a":"1","b":"x y"}. If any step throws, the exception is logged and
     * the object built so far is returned.
     */
    private static JSONObject buildBaseUploadJson(Context ctx, int adId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The device and app fields of the ad request, decoded from its query string.
            for (String pair : new BaseParams(ctx, null).appendUrlEnd().substring(1).split("&")) {
                int split = pair.indexOf('=');
                // A later pair with the same key overwrites the earlier one. A pair without =
                // makes indexOf return -1, so substring throws and the loop stops.
                jsonObject.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
            jsonObject.remove("posid");
            jsonObject.put("adid", adId);
        } catch (Exception e) {
            Logger.e(TAG, "buildBaseUploadJson======e===" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Serializes the JSON, URL-encodes it into the data parameter of the tracking endpoint and
     * sends a GET on AsyncTask's default executor, not the one used for ad configs. Responses and
     * errors are ignored, and no timeouts are set here.
     */
    public static void uploadTrack(JSONObject jsonObject) {
        String url = BASE_URL + "/f/t/v1";
        try {
            url += "?data=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object[] objects) {

                    String url = (String) objects[0];
                    HttpRequest request = null;

                    try {
                        request = HttpRequest.get(url).noProxy();
                        final int code = request.code();
                        // The body is read only for a 200, and its content is discarded.
                        if (code == 200) request.body();
                    } catch (Exception e) {
                    } finally {
                        if (request != null) request.disconnect();
                    }
                    return null;
                }
            };
            task.execute(url);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a GET to a ready-made tracking URL, logging the URL first; the outcome is never
     * reported.
     */
    public static void uploadTrack(String url) {
        try {

            AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object[] objects) {

                    String url = (String) objects[0];
                    HttpRequest request = null;
                    Logger.e(TAG, "上报地址===" + url);

                    try {
                        request = HttpRequest.get(url).noProxy();
                        final int code = request.code();
                        if (code == 200) request.body();
                    } catch (Exception e) {
                    } finally {
                        if (request != null) request.disconnect();
                    }
                    return null;
                }
            };
            task.execute(url);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list does nothing. Otherwise each URL gets its own background task, so one
     * failed request does not stop the others.
     */
    public static void uploadTrack(List<String> urls){
        if (urls != null && urls.size()>0){
            for (int i = 0; i < urls.size(); i++) {
                uploadTrack(urls.get(i));
            }
        }
    }

}
