// Stand-in for the AppLovin SDK's AppLovinSdkSettings (the real SDK is not served here): holds nothing.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
