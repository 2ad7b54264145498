package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for EasyHttp's EasyConfig (not served by any registry): the global headers sent with every request. */
public final class EasyConfig {

    private static final EasyConfig INSTANCE = new EasyConfig();

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    public synchronized EasyConfig addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public synchronized Map<String, String> getHeaders() {
        return new LinkedHashMap<>(mHeaders);
    }
}
