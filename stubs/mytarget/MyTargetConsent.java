// Stand-in for the myTarget SDK's consent settings (the real SDK is not served here): plain fields.
package mytarget;

public final class MyTargetConsent {
    public static Boolean userConsent;
    public static boolean userAgeRestricted;
    public static Boolean ccpaUserConsent;

    private MyTargetConsent() {
    }
}
