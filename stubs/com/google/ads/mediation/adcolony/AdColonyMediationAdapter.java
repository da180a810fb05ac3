// Stand-in for the AdColony mediation adapter's AdColonyMediationAdapter (the real adapter is not
// served here): hands out one shared set of app options.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public final class AdColonyMediationAdapter {
    private static final AdColonyAppOptions APP_OPTIONS = new AdColonyAppOptions();

    private AdColonyMediationAdapter() {
    }

    public static AdColonyAppOptions getAppOptions() {
        return APP_OPTIONS;
    }
}
