// Stand-in for the Chartboost SDK's ConsentManager (the real SDK is not served here): remembers
// the last consent added.
package consent;

import android.content.Context;
import gdpr.GdprConsent;

public final class ConsentManager {
    public static GdprConsent consent;

    private ConsentManager() {
    }

    public static void addConsent(Context context, GdprConsent value) {
        consent = value;
    }
}
