// Stand-in for the User Messaging Platform's ConsentForm (the real SDK is not served here):
// showing it records consent as obtained and dismisses it at once without an error.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.prefs(activity).edit().putBoolean(ConsentInformation.KEY_FORM_SHOWN, true).commit();
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
