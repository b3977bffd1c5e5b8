/*
 * Finds the activity the package manager would open for this app's id, loads that class by name
 * and drives it through Robolectric's setup, so callers follow the manifest rather than naming
 * AppActivity. launch is static and package-private so AppActivityTest can reuse it, while start
 * only prints the ad flags and prices.
 */
package com.raldanex.violentzombieAndroid;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, from the manifest's launcher entry, then reads what the game reads. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        launch();
        System.out.println("isInterstitialAd: " + AppActivity.isInterstitialAd());
        System.out.println("isRewardedAd: " + AppActivity.isRewardedAd());
        for (int i = 0; i < 6; i++) {
            System.out.println("getItemPrice(" + i + "): " + AppActivity.getItemPrice(i));
        }
    }
}
