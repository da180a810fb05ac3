// Stand-in for MMKV (its native library cannot load on the JVM): the default store is the app's
// SharedPreferences named "mmkv.default".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;

/**
 * initialize only records the application context and returns the path without creating anything
 * there, unlike MMKV, which sets up its storage in that directory.
 */
public final class MMKV {
    private static volatile Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("MMKV is not initialized");
        }
        return new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
