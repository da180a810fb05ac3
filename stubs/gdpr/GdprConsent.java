// Stand-in for the Chartboost SDK's GdprConsent (the real SDK is not served here).
package gdpr;

public final class GdprConsent {
    public final Level level;

    public GdprConsent(Level level) {
        this.level = level;
    }

    public enum Level {
        BEHAVIORAL,
        NON_BEHAVIORAL
    }
}
