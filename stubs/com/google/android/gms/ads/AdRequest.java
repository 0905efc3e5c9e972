// Stand-in for the ad library's request for an ad: no ad service is reachable here.
package com.google.android.gms.ads;

/**
 * Holds no targeting data, unlike the library's AdRequest, which AdRequest.Builder fills.
 */
public class AdRequest {
}
