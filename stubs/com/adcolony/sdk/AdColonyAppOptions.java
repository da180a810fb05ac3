// Stand-in for the AdColony SDK's AdColonyAppOptions (the real SDK is not served here): f() sets
// a privacy framework's consent-required flag, e() records a consent string ("1") for a framework.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AdColonyAppOptions {
    public final Map<String, Boolean> consentRequired = new HashMap<>();
    public final Map<String, String> consentStrings = new HashMap<>();

    public void f(String framework, boolean required) {
        consentRequired.put(framework, required);
    }

    public void e(String framework) {
        consentStrings.put(framework, "1");
    }
}
