// Stand-in for the mobile ads SDK: why an ad failed.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
