// Stand-in for the Fyber SDK's InneractiveAdManager (the real SDK is not served here): remembers
// the last privacy values set.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    public static boolean gdprConsent;
    public static String gdprConsentString;
    public static String usPrivacyString;

    private InneractiveAdManager() {
    }

    public static void setGdprConsent(boolean value) {
        gdprConsent = value;
    }

    public static void setGdprConsentString(String value) {
        gdprConsentString = value;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }
}
