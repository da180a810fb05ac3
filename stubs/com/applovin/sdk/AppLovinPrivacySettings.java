// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (the real SDK is not served here):
// remembers the last values set.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    public static boolean hasUserConsent;
    public static boolean isAgeRestrictedUser;
    public static boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        isAgeRestrictedUser = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
