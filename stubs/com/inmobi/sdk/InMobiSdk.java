// Stand-in for the InMobi SDK's InMobiSdk (the real SDK is not served here): only the consent key.
package com.inmobi.sdk;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    private InMobiSdk() {
    }
}
