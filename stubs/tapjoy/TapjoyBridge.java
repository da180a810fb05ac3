// Stand-in for the Tapjoy SDK's TapjoyBridge (the real SDK is not served here): hands out one
// shared privacy policy.
package tapjoy;

import privacy.PrivacyPolicy;

public final class TapjoyBridge {
    private static final PrivacyPolicy PRIVACY_POLICY = new PrivacyPolicy();

    private TapjoyBridge() {
    }

    public static PrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }
}
