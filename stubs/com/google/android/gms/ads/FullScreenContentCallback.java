// Stand-in for the mobile ads SDK: what a full-screen ad tells of its showing.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdImpression and onAdClicked hooks.
 */
public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
