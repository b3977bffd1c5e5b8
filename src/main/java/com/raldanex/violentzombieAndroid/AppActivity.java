/*
 * Hosts the Cocos2d-x game surface and exposes static entry points that native game code calls for
 * ads, in-app purchases, sharing, vibration and item prices. onCreate stores the instance in mAct,
 * and every static method goes through mAct, so none of them may run before onCreate. onCreate
 * then starts ad loading, crash reporting and the billing connection, whose setup callback fills
 * goodsPrice with store prices. A purchase runs pay, then querySkuDetails, then payBuySkuDetails,
 * and the result arrives in onPurchasesUpdated. That result reaches native code through
 * paymentOKCallback or paymentFailedCallback, keyed by the goodsId that pay remembered. Ad state
 * lives in mInterstitialAd and mRewardedAd: null means no ad is ready, and each is cleared and
 * reloaded once shown.
 */
package com.raldanex.violentzombieAndroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity registers itself as the PurchasesUpdatedListener of its own BillingClient, so the
 * result of every billing flow it launches comes back to onPurchasesUpdated.
 */
public class AppActivity extends Cocos2dxActivity implements PurchasesUpdatedListener {
    /**
     * Reassigned on every onCreate, so after the activity is recreated it points to the newest
     * instance.
     */
    public static AppActivity mAct;
    private Cocos2dxGLSurfaceView glSurfaceView;

    private BillingClient billingClient;
    /**
     * Product id from the most recent pay call; paymentOK and paymentFailed report this id rather
     * than an id read from the Purchase.
     */
    public static String goodsId;
    /**
     * Display prices in slots 0 to 5, matching so_beatzombies_10001 to 10006 in order; these
     * defaults are returned until querySkuDetailsPrice replaces each slot with the store's price
     * string.
     */
    public static String[] goodsPrice = {"0.6","1.4","3.8","0.6","1.4","3.8"};

    /**
     * Null whenever no interstitial is ready; set by a successful load, and cleared by a failed
     * load or once the ad is shown.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Same life cycle as mInterstitialAd, but for the rewarded ad.
     */
    public static RewardedAd mRewardedAd;

    public static Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;

        // The completion callback is empty, and ad loads start right after this call without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Preloads both ad kinds so that a later show call can find one ready.
        loadInterstitialAd();
        loadRewardedAd();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // setListener(this) routes purchase results to onPurchasesUpdated; the builder is given
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(mAct).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are fetched only after setup finishes, because queries need a connected
                // client.
                querySkuDetailsPrice();
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    
    /**
     * True only between a successful load and the moment the ad is shown.
     */
    public static Boolean isInterstitialAd() {
        return (mInterstitialAd != null);
    }
    public static void loadInterstitialAd() {
        // load an interstitial ad
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(mAct, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
            }
        });
    }
    public static void showInterstitialAd() {
        // show an interstitial ad
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // With no ad ready the call shows nothing and starts a new load instead, so a
                // later call may succeed.
                if (mInterstitialAd != null) {
                    // Set the full screen content callback.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown; preload the next ad.
                            mInterstitialAd = null;
                            loadInterstitialAd();
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                        }
                    });
                    mInterstitialAd.show(mAct);
                }else {
                    loadInterstitialAd();
                }
            }
        });
    }

    public static Boolean isRewardedAd() {
        return (mRewardedAd != null);
    }
    public static void loadRewardedAd() {
        // load a rewarded ad
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(mAct, "YOUR_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
            }
        });
    }
    
    public static void showRewardedAd() {
        // show a rewarded ad
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // With no ad ready, nothing is shown and a new load starts, so the game gets no
                // reward event from this call.
                if (mRewardedAd != null) {
                    // Set the full screen content callback.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown; preload the next ad.
                            mRewardedAd = null;
                            loadRewardedAd();
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                        }
                    });
                    // The reward listener is empty, so no reward is passed back to game code from
                    // here.
                    mRewardedAd.show(mAct, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                        }
                    });
                }else {
                    loadRewardedAd();
                }
            }
        });
    }
    /**
     * Opens the system share chooser with the title and store link as plain text; any exception is
     * only printed, so the game keeps running.
     */
    public static void shareGame() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String title = "Beat Zombies";
            String downloadUrl = "https://play.google.com/store/apps/details?id=com.raldanex.violentzombieAndroid";
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + downloadUrl);
            mAct.startActivity(Intent.createChooser(intent, title + ":"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Keeps the view so hideSystemUI can set flags on it; hideSystemUI must not run before
        // this assignment.
        glSurfaceView = super.onCreateView();
        hideSystemUI();
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can drop the immersive flags while focus is away, so they are applied again
        // whenever focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }


    private void hideSystemUI() {
        // IMMERSIVE_STICKY hides the status and navigation bars and lets a swipe show them only
        // briefly; the LAYOUT flags lay the view out as if the bars were gone, so it does not
        // resize when they appear.
        glSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Does nothing; calls to it have no effect.
     */
    public static void onMobclickAgentEvent(String id, String tag) {
    }

    /**
     * The id is saved before the async query so that the later result can be reported against it.
     */
    public static void pay(String goodsId) {
        AppActivity.goodsId = goodsId;
        querySkuDetails(goodsId);
    }

    /**
     * Queries all six in-app products and copies each returned price into its fixed goodsPrice
     * slot; on a non-OK result or a null list, the defaults stay.
     */
    public static void querySkuDetailsPrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add("so_beatzombies_10001");
        skuList.add("so_beatzombies_10002");
        skuList.add("so_beatzombies_10003");
        skuList.add("so_beatzombies_10004");
        skuList.add("so_beatzombies_10005");
        skuList.add("so_beatzombies_10006");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mAct.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // Example: a returned so_beatzombies_10003 writes goodsPrice[2], which
                        // getItemPrice(2) then returns; ids outside the six are skipped.
                        if ("so_beatzombies_10001".equals(sku)) {
                            goodsPrice[0] = price;
                        }else if ("so_beatzombies_10002".equals(sku)) {
                            goodsPrice[1] = price;
                        }else if ("so_beatzombies_10003".equals(sku)) {
                            goodsPrice[2] = price;
                        }else if ("so_beatzombies_10004".equals(sku)) {
                            goodsPrice[3] = price;
                        }else if ("so_beatzombies_10005".equals(sku)) {
                            goodsPrice[4] = price;
                        }else if ("so_beatzombies_10006".equals(sku)) {
                            goodsPrice[5] = price;
                        }
                    }
                }
            }
        });
    }
    /**
     * Fetches details for all six products and launches billing for the one whose id equals
     * goodsId; it reports failure code 1 on a non-OK result, an empty list or no match.
     */
    public static void querySkuDetails(final String goodsId) {
        List<String> skuList = new ArrayList<>();
        skuList.add("so_beatzombies_10001");
        skuList.add("so_beatzombies_10002");
        skuList.add("so_beatzombies_10003");
        skuList.add("so_beatzombies_10004");
        skuList.add("so_beatzombies_10005");
        skuList.add("so_beatzombies_10006");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mAct.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    if(skuDetailsList.size() == 0){
                        paymentFailed(1);
                    }else {
                        boolean b = false;
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();

                            // Only an exact, case-sensitive id match starts the billing flow.
                            if (goodsId.equals(sku)){
                                b = true;
                                payBuySkuDetails(skuDetails);
                            }
                        }
                        // Example: pay("so_beatzombies_10009") gets details for the six known ids,
                        // none match, and paymentFailed(1) runs.
                        if (!b) {
                            paymentFailed(1);
                        }
                    }
                }else {
                    // 支付失败
                    paymentFailed(1);
                }
            }
        });
    }

    /**
     * Opens the purchase screen; the outcome is delivered later to onPurchasesUpdated, not
     * returned here.
     */
    public static void payBuySkuDetails(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mAct.billingClient.launchBillingFlow(mAct, flowParams);
    }

    /**
     * Forwards to native code with the id saved by pay.
     */
    public static void paymentOK() {
        paymentOKCallback(goodsId);
    }

    /**
     * Every call in this class passes errorCode 1, so native code cannot tell a cancel, a query
     * failure or a missing product apart.
     */
    public static void paymentFailed(int errorCode) {
        paymentFailedCallback(goodsId, errorCode);
    }

    /**
     * Returns an empty string for any index outside 0 to 5, for example getItemPrice(6) or
     * getItemPrice(-1).
     */
    public static String getItemPrice(int index) {
        if (index >= 0 && index < goodsPrice.length) {
            return goodsPrice[index];
        }else {
            return "";
        }
    }
    /**
     * Always returns an empty string, whatever the index.
     */
    public static String getItemNum(int index) {
        return "";
    }

    /**
     * Implemented in native code and reached through JNI.
     */
    public static native void paymentOKCallback(String goodsId);

    public static native void paymentFailedCallback(String goodsId, int errorCode);

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A single PURCHASED entry in the batch is enough for success. Example: a batch holding
        // only one PENDING purchase never sets purchased, so paymentFailed(1) runs.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            if (purchased) {
                paymentOK();
            } else {
                paymentFailed(1);
            }
        }else {
            // 支付失败
            paymentFailed(1);
        }
    }

    /**
     * The argument is in milliseconds, so each call vibrates for one second.
     */
    public static void onClickVibrator() {
        vibrator.vibrate(1000);
    }

    /**
     * Empty override, so changes in pointer capture are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
