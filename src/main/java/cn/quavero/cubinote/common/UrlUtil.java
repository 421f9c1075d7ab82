/*
 * Splits a URL's query into a name-to-value map with Uri.decode, ignoring everything from '#' on.
 */
package cn.quavero.cubinote.common;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL's query.
 */
public class UrlUtil {

    /**
     * The query parameters of url by name, their %XX escapes decoded ('+' is kept, as Base64 values
     * need it); empty when the URL has no query. For example "http://h/p?guid=YWI=&type=x" gives
     * guid = "YWI=" and type = "x".
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        // Null and URLs without '?' both give an empty map, never null.
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        // Each pair splits at its first '=': "a=b=c" gives a = "b=c", "flag" alone gives flag =
        // "". Empty pieces from "&&" are skipped, and a repeated name keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(Uri.decode(pair), "");
            } else {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }
}
