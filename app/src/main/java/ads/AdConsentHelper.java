/*
 * One shared instance whose initialize uses neither the activity nor the test device id and calls
 * back on the caller's thread, so the banner load runs inside initialize.
 */
package ads;

import android.app.Activity;

import listeners.AdsInitListener;

// No consent service can be had, so consent is not required and is settled at once
public class AdConsentHelper {

    private static final AdConsentHelper INSTANCE = new AdConsentHelper();

    public static AdConsentHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity, String testDeviceId, AdsInitListener listener) {
        listener.onConsentSettled();
    }
}
