// Stand-in for the Google Mobile Ads SDK's MediaContent (the real SDK is not served here).
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();

    boolean hasVideoContent();
}
