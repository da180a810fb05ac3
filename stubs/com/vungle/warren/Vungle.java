// Stand-in for the Vungle SDK's Vungle (the real SDK is not served here): remembers the last
// consent values set.
package com.vungle.warren;

public final class Vungle {
    public static Consent consentStatus;
    public static String consentMessageVersion;
    public static Consent ccpaStatus;

    private Vungle() {
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consentStatus = status;
        consentMessageVersion = messageVersion;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}
