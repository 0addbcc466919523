package com.fenvezo.union.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OKHttpClient {

    private static OkHttpClient defaultClient;
    private static OkHttpClient fasterClient;
    private OKHttpClient() {
    }

    /**
     * The lazily created shared client is reused by every caller. The double-checked null test
     * means the lock is taken only until the first instance exists.
     */
    public static OkHttpClient getOkHttpClient() {
        if (defaultClient == null) {
            synchronized (OKHttpClient.class) {
                if (defaultClient == null) {
                    // Uses OkHttp's default timeouts and retry behaviour.
                    defaultClient = new OkHttpClient();
                }
            }
        }
        return defaultClient;
    }

    /**
     * Has a separate instance from getOkHttpClient but the same class lock. It fails fast: 1.5 s
     * to connect, 1.5 s to read, and no silent retry after a connection failure.
     */
    public static OkHttpClient getFasterOkHttpClient() {
        if (fasterClient == null) {
            synchronized (OKHttpClient.class) {
                if (fasterClient == null) {

                    fasterClient = new OkHttpClient.Builder()
                            .connectTimeout(1500L, TimeUnit.MILLISECONDS)
                            .readTimeout(1500L, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                }
            }
        }
        return fasterClient;
    }

}
