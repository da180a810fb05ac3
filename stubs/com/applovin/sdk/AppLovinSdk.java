// Stand-in for the AppLovin SDK's AppLovinSdk (the real SDK is not served here): remembers its
// key and whether it was initialized.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public final String sdkKey;
    public boolean initialized;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public void initializeSdk() {
        initialized = true;
    }
}
