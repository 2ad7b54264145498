package com.cydalio.erp.hdsh.erp.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL参数解析。
 */
public class UrlBack {

    private UrlBack() {
    }

    /**
     * "a=1&b=2"(或带"?"的完整URL，取"?"之后部分) -> {a=1, b=2}，按出现顺序；没有"="的项值为""，空项忽略。
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
