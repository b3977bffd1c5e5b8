// Stand-in for the mobile ads SDK: the state after initialising.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the SDK's InitializationStatus.
 */
public interface InitializationStatus {
}
