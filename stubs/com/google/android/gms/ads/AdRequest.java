// Stand-in for the Google Mobile Ads SDK's AdRequest (the real SDK is not served here):
// an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
