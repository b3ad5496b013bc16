package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the obfuscated Google Analytics exception hit builder (HitBuilders.ExceptionBuilder).
 */
public class f {

    private final Map<String, String> params = new HashMap<String, String>();

    public f() {
        params.put("&t", "exception");
    }

    // setDescription
    public f a(String description) {
        params.put("&exd", description);
        return this;
    }

    // setFatal
    public f a(boolean fatal) {
        params.put("&exf", fatal ? "1" : "0");
        return this;
    }

    // build
    public Map<String, String> a() {
        return new HashMap<String, String>(params);
    }
}
