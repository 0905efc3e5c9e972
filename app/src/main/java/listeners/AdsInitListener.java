/*
 * Holds the activity and, when consent settles, requests a banner into its bannerAd view, which
 * must already be set by then.
 */
package listeners;

import com.belnono.tunnel.activities.MainActivity;
import com.google.android.gms.ads.AdRequest;

// Loads the banner once ad consent is settled
public class AdsInitListener {

    private final MainActivity activity;

    public AdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onConsentSettled() {
        activity.bannerAd.loadAd(new AdRequest());
    }
}
