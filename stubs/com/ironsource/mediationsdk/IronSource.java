// Stand-in for the ironSource SDK's IronSource (the real SDK is not served here): remembers the
// consent, the metadata and whether the last lifecycle call was a resume.
package com.ironsource.mediationsdk;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public final class IronSource {
    public static boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static boolean resumed;

    private IronSource() {
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }
}
