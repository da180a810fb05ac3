// Stand-in for the Tapjoy SDK's PrivacyPolicy (the real SDK is not served here): remembers which
// settings were applied.
package privacy;

public final class PrivacyPolicy {
    public boolean gdprApplied;
    public boolean consentApplied;
    public boolean usPrivacyApplied;

    public void applyGdpr() {
        gdprApplied = true;
    }

    public void applyConsent() {
        consentApplied = true;
    }

    public void applyUsPrivacy() {
        usPrivacyApplied = true;
    }
}
