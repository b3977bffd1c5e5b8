// Stand-in for the mobile ads SDK: why an ad failed to load.
package com.google.android.gms.ads;

/**
 * Has no getResponseInfo, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
