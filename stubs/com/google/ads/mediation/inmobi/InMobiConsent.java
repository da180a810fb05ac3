// Stand-in for the InMobi mediation adapter's InMobiConsent (the real adapter is not served
// here): remembers the last consent object.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {
    public static JSONObject gdprConsent;

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consent) {
        gdprConsent = consent;
    }
}
