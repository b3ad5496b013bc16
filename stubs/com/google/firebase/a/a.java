package com.google.firebase.a;

import android.content.Context;

/**
 * Stand-in for the obfuscated Firebase analytics instance. Offline; the code only takes the
 * instance and logs nothing through it.
 */
public final class a {

    private a() {
    }

    // getInstance
    public static a a(Context context) {
        return new a();
    }
}
