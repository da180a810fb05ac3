// Stand-in for the User Messaging Platform's ConsentInformation (the real SDK is not served
// here): a form is always available; consent is REQUIRED until a form has been shown on this
// install (kept in the app's SharedPreferences), then OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {
    static final String PREFS = "ump.consent";
    static final String KEY_FORM_SHOWN = "form_shown";

    private final Context appContext;

    ConsentInformation(Context appContext) {
        this.appContext = appContext;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return prefs(appContext).getBoolean(KEY_FORM_SHOWN, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
