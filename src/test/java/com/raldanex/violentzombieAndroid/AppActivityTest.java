/*
 * Checks AppActivity's static bridge between the game and Android under Robolectric. Each test
 * clears the static ad and vibrator fields and starts the app through StartApp.launch. From then
 * on it captures System.out, which callbacks reads back after running the main looper, so purchase
 * tests can compare the exact line the game is answered with. The tests share nothing else, and
 * restoreOut returns the console stream after each one.
 */
package com.raldanex.violentzombieAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs every test in a Robolectric sandbox, so View, Looper and the package manager work on the
 * plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The six flags of sticky immersive full screen; assertEquals compares the whole mask, so a
     * missing or extra flag fails the check.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Taken when JUnit builds the instance for a test, which is before start swaps the stream, so
     * it holds the real console.
     */
    private final PrintStream stdout = System.out;
    /**
     * Fills from the moment start redirects System.out; the PrintStream wrapping it flushes on
     * every println, so nothing lingers unread.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The activity launch returned; tests call its focus and purchase callbacks directly.
     */
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // A new process: nothing that an earlier start set up is left.
        AppActivity.mInterstitialAd = null;
        AppActivity.mRewardedAd = null;
        AppActivity.vibrator = null;
        // Robolectric's setup takes the activity through create, start, resume and becoming
        // visible, so everything startSetsUpEngineAdsAndVibrator checks is already in place when a
        // test begins.
        activity = (AppActivity) StartApp.launch();
        // Redirected only after launch, so anything printed while starting never reaches printed
        // and cannot spoil the first lines a test reads.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        // Without this the next test, and the runner, would write into a buffer nobody reads.
        System.setOut(stdout);
    }

    /**
     * The Cocos2dxActivity shown here passes its GL view to setContentView, which makes it child 0
     * of the content frame.
     */
    private View glView() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The game's native stand-in prints each callback it answers. */
    private String callbacks() {
        // Runs whatever is queued on the main thread first, so callbacks posted there have printed
        // before the buffer is read.
        shadowOf(Looper.getMainLooper()).idle();
        // trim drops the newline println leaves, so one line compares equal to a bare expected
        // string; two lines would stay joined by a newline and fail.
        String lines = printed.toString().trim();
        // Emptied so each call returns only what was printed since the last one.
        printed.reset();
        return lines;
    }

    @Test
    public void startSetsUpEngineAdsAndVibrator() {
        // The static mAct must hold this very instance, not an earlier one.
        assertSame(activity, AppActivity.mAct);
        assertTrue(glView() instanceof Cocos2dxGLSurfaceView);
        // Both ads must be loaded by start alone, before any show is called.
        assertTrue(AppActivity.isInterstitialAd());
        assertTrue(AppActivity.isRewardedAd());
        assertNotNull(AppActivity.vibrator);
    }

    @Test
    public void systemBarsHiddenAtStartAndOnRegainedFocus() {
        // The flags are expected already at start, before any focus change.
        assertEquals(IMMERSIVE, glView().getSystemUiVisibility());
        // Losing focus and then wiping the flags to 0, as if the bars had come back, sets up the
        // case; regaining focus must restore all six.
        activity.onWindowFocusChanged(false);
        glView().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, glView().getSystemUiVisibility());
    }

    @Test
    public void interstitialShowReplacesLoadedAdOrLoadsOne() {
        // Showing must leave a different, non-null ad behind: the shown one is dropped and a fresh
        // one loaded in its place.
        Object shown = AppActivity.mInterstitialAd;
        AppActivity.showInterstitialAd();
        assertNotNull(AppActivity.mInterstitialAd);
        assertNotSame(shown, AppActivity.mInterstitialAd);
        // With no ad at all, show must still end with one loaded, so the null case starts a load
        // instead of failing.
        AppActivity.mInterstitialAd = null;
        AppActivity.showInterstitialAd();
        assertTrue(AppActivity.isInterstitialAd());
    }

    @Test
    public void rewardedShowReplacesLoadedAdOrLoadsOne() {
        // The same two checks as for the interstitial, made against the rewarded field.
        Object shown = AppActivity.mRewardedAd;
        AppActivity.showRewardedAd();
        assertNotNull(AppActivity.mRewardedAd);
        assertNotSame(shown, AppActivity.mRewardedAd);
        AppActivity.mRewardedAd = null;
        AppActivity.showRewardedAd();
        assertTrue(AppActivity.isRewardedAd());
    }

    @Test
    public void shareOpensChooserForTextWithStoreLink() {
        // shareGame is static and takes no activity, yet the started intent must show up on this
        // activity.
        AppActivity.shareGame();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Beat Zombies", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is fixed, so any message may come before the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.raldanex.violentzombieAndroid"));
    }

    @Test
    public void pricesKeepDefaultsWithoutStoreAndOutOfRangeIsEmpty() {
        // Idle first so anything start queued on the main thread has run before the prices are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Three prices repeated, expected for indexes 0 to 5.
        String[] defaults = {"0.6", "1.4", "3.8", "0.6", "1.4", "3.8"};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(defaults[i], AppActivity.getItemPrice(i));
        }
        // Both indexes just outside 0 to 5 must give an empty string rather than an exception.
        assertEquals("", AppActivity.getItemPrice(-1));
        assertEquals("", AppActivity.getItemPrice(6));
    }

    /**
     * Builds a purchase from its JSON alone; only purchaseState varies, with 0 expected to lead to
     * paymentOKCallback and 4 to paymentFailedCallback.
     */
    private static Purchase purchase(int state) throws Exception {
        return new Purchase("{\"orderId\":\"o1\",\"packageName\":\"" + BuildConfig.APPLICATION_ID
                + "\",\"productId\":\"so_beatzombies_10002\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t1\"}", "signature");
    }

    /**
     * Only the response code is set; nothing here reads a debug message.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void purchaseAnswersTheGame() throws Exception {
        // Paying is expected to answer at once with failure code 1 for the very id asked for.
        AppActivity.pay("so_beatzombies_10001");
        assertEquals("paymentFailedCallback(so_beatzombies_10001, 1)", callbacks());

        // Set to the purchase's own product id, so the id in each callback line is 10002 whether
        // it comes from goodsId or from the purchase.
        AppActivity.goodsId = "so_beatzombies_10002";
        // OK with state 0 gives the OK callback; the next call, OK with state 4, must still fail
        // with code 1.
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(0)));
        assertEquals("paymentOKCallback(so_beatzombies_10002)", callbacks());
        activity.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(4)));
        assertEquals("paymentFailedCallback(so_beatzombies_10002, 1)", callbacks());
        // A cancel comes with a null list, which must be handled and reported as failure code 1
        // for the same id.
        activity.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("paymentFailedCallback(so_beatzombies_10002, 1)", callbacks());
    }

    @Test
    public void vibratesForOneSecond() {
        // The shadow records the duration passed to vibrate; 1000 ms is one second.
        AppActivity.onClickVibrator();
        assertEquals(1000, shadowOf(AppActivity.vibrator).getMilliseconds());
    }
}
