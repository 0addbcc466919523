/*
 * Supplies two lazily built shared OkHttp clients: a default one, and one with 1.5 second connect
 * and read timeouts and no retry on connection failure. Both carry SERVER_SETTING, which sends
 * requests meant for a fixed list of server hosts to a base url taken from the fenvezo.server
 * system property and keeps their path and query. Any other request passes through unchanged.
 */
package com.fenvezo.union.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OKHttpClient {

    private static OkHttpClient defaultClient;
    private static OkHttpClient fasterClient;
    private OKHttpClient() {
    }

    /** The hosts of the SDK's own fixed server URLs. */
    private static final List<String> SERVER_HOSTS = Arrays.asList("ads.example", "ads.nimbus.example",
            "ads.union-platform.example", "ads.adnetwork.example", "ads.sdk-host.example", "api.vendor.example",
            "report.example", "is.snssdk.com");

    /**
     * The system property fenvezo.server (e.g. http://127.0.0.1:8765) points every request to one of
     * the SDK's fixed servers at that base, path and query kept. Unset, a url is returned as it is.
     */
    public static String resolveServerUrl(String url) {
        String base = System.getProperty("fenvezo.server");
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // The url comes back unchanged when the property is unset or empty, when the url is null
        // or can't be parsed, or when its host is not in the list.
        if (base == null || base.isEmpty() || parsed == null || !SERVER_HOSTS.contains(parsed.host())) {
            return url;
        }
        String query = parsed.encodedQuery();
        // Trailing slashes are cut from the base so the path's leading slash is not doubled; e.g.
        // a base ending in "/" plus the path /v1/ad and the query x=1 gives base/v1/ad?x=1. The
        // scheme, host and port of the original url are dropped.
        return base.replaceAll("/+$", "") + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    /** Applies {@link #resolveServerUrl(String)} to each request of a client. */
    public static final Interceptor SERVER_SETTING = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String resolved = resolveServerUrl(url);
            // The original request goes on untouched when the url did not change; otherwise a copy
            // with the new url keeps the same method, headers and body.
            return chain.proceed(resolved.equals(url) ? request : request.newBuilder().url(resolved).build());
        }
    };

    public static OkHttpClient getOkHttpClient() {
        // Built once, on the first call; the second null check inside the lock stops two threads
        // from each building a client.
        if (defaultClient == null) {
            synchronized (OKHttpClient.class) {
                if (defaultClient == null) {
                    defaultClient = new OkHttpClient.Builder().addInterceptor(SERVER_SETTING).build();
                }
            }
        }
        return defaultClient;
    }

    public static OkHttpClient getFasterOkHttpClient() {
        if (fasterClient == null) {
            synchronized (OKHttpClient.class) {
                if (fasterClient == null) {

                    // Short timeouts and no retry make a failed connection give up fast instead of
                    // trying again.
                    fasterClient = new OkHttpClient.Builder()
                            .connectTimeout(1500L, TimeUnit.MILLISECONDS)
                            .readTimeout(1500L, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(false)
                            .addInterceptor(SERVER_SETTING)
                            .build();

                }
            }
        }
        return fasterClient;
    }

}
