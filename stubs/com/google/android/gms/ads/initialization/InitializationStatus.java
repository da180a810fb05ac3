// Stand-in for the Google Mobile Ads SDK's InitializationStatus (the real SDK is not served here):
// carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
