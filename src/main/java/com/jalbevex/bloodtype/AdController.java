/*
 * Wraps the Mobile Ads SDK for one activity: a banner placed in a given container, a reusable
 * interstitial, and a quit dialog that embeds a native ad. The constructor initializes the SDK and
 * stores the mode flag, which every load path then reads to choose between resource ad unit IDs
 * and fixed test IDs. loadInterstitial creates the interstitial once. It is re-requested after
 * each open and close, and showInterstitial can defer display until the next load completes.
 * Caller-supplied listener holders run on interstitial open, close and failure. The quit dialog
 * reports back through the activity's exitRequested field and finishApp.
 */
package com.jalbevex.bloodtype;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Arrays;
import java.util.List;

public class AdController {
    private MainActivity activity;
    private Context context;
    private RelativeLayout bannerContainer;
    private AdView bannerAdView;
    private TemplateView nativeTemplateView;
    private InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;
    /**
     * Holds the negation of the constructor argument; while false, test ad unit IDs and
     * test-device requests are used instead of the resource IDs.
     */
    private boolean releaseMode; //false: 광고테스트
    /**
     * Added as a test device to every request built while releaseMode is false.
     */
    private final String testDeviceId = "B206D42B236D69CD2A7AC1D2C1483E2D";

    /**
     * Set by hideBanner and cleared by showBanner; loadBanner and clearBanner leave it unchanged,
     * so it reflects only those two calls.
     */
    private boolean bannerRemoved;

    /**
     * Invoked on every interstitial open; unlike the close listener it is kept after firing.
     */
    public AppUtils.ListenerHolder interstitialOpenedListener;
    /**
     * One-shot: onAdClosed invokes it and then sets it to null, so a caller must assign it again
     * before each show whose close it wants to hear about.
     */
    public AppUtils.ListenerHolder interstitialClosedListener;
    /**
     * Invoked on each failed load, including the automatic re-requests made after every open and
     * close.
     */
    public AppUtils.ListenerHolder interstitialFailedListener;
    public boolean adsEnabled;
    public boolean rewardEnabled;
    /**
     * Set by showInterstitial when no ad is ready; the next onAdLoaded clears it and shows the ad,
     * so one pending show request survives until a load succeeds.
     */
    public boolean showInterstitialWhenLoaded;

    public AdController(MainActivity activity, RelativeLayout bannerContainer, boolean releaseMode) {
        this.activity = activity;
        this.context = activity;
        this.bannerContainer = bannerContainer;
        // Stored inverted: passing true here leaves releaseMode false and selects the test ad
        // units.
        this.releaseMode = !releaseMode;
        // Initializes the SDK with an app ID read from resources; being in the constructor, it
        // runs before any load method can be called.
        MobileAds.initialize(activity, activity.getResources().getString(R.string.admai));
    }

    public void pauseBanner() {
        if (bannerAdView != null) bannerAdView.pause();
    }

    public void resumeBanner() {
        if (bannerAdView != null) bannerAdView.resume();
    }

    public void destroyBanner() {
        if (bannerAdView != null) bannerAdView.destroy();
    }

    /**
     * Creates a new AdView on each call and starts its load before adding it to the container;
     * pause, resume, hide, show and clear then act on this latest view only.
     */
    public void loadBanner(float y) {
        bannerAdView = new AdView(context);
        if (bannerAdView != null) {
            bannerAdView.setAdSize(AdSize.BANNER);
            // Release mode reads the banner unit ID from resources; otherwise a fixed test unit ID
            // string is used.
            if (releaseMode) bannerAdView.setAdUnitId(context.getResources().getString(R.string.admbi));
            else bannerAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            // y is a vertical position in pixels inside the container, applied before the view is
            // added.
            bannerAdView.setY(y);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    String errorMessage = null;

                    // Every error code except no-fill becomes a message shown in a Dialog; no-fill
                    // leaves errorMessage null, so nothing appears.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        errorMessage = "error:internal:" + "광고 서버에서 잘못된 응답을 받음,내부적 오류 발생";
                    } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        errorMessage = "error:invalid request:" + "광고 단위 ID가 잘못되거나 광고 요청이 잘못 되었습니다";
                    } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        errorMessage = "error:network:" + "네트워크 연결로 인해 광고 요청에 성공하지 못했습니다";
                    } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        // no ad available: nothing is shown
                    } else {
                        errorMessage = "error:undefined:" + "광고API에 등록되지않은 알수없는 Undefined 오류";
                    }
                    if (errorMessage != null) new Dialog(context).showMessage(errorMessage);
                }

                // The open, left-application and close callbacks each pop a short Dialog naming
                // the event.
                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    new Dialog(context).showMessage("ad opened");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    new Dialog(context).showMessage("ad left app");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                    new Dialog(context).showMessage("ad closed");
                }
            });
            // Test mode tags the request with the test device ID so this device gets test ads.
            AdRequest adRequest = null;
            if (releaseMode)
                adRequest = new AdRequest.Builder().build();
            else {
                adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
            }
            bannerAdView.loadAd(adRequest);
            // Added after loadAd, so the view enters the layout while its request is still in
            // flight.
            bannerContainer.addView(bannerAdView);
        }
    }

    public boolean isBannerRemoved() {
        return bannerRemoved;
    }

    /**
     * Removes the view but keeps the AdView object, so showBanner can re-add the same instance;
     * any exception from the container is caught and printed.
     */
    public void hideBanner() {
        try {
            if (bannerContainer != null && bannerAdView != null) {
                bannerContainer.removeView(bannerAdView);
                bannerRemoved = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showBanner() {
        try {
            if (bannerContainer != null && bannerAdView != null) {
                // Adding a view that already has a parent throws IllegalStateException; the catch
                // swallows it and bannerRemoved is left as it was.
                bannerContainer.addView(bannerAdView);
                bannerRemoved = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Detaches the banner and empties the AdView's children; unlike hideBanner it does not touch
     * bannerRemoved.
     */
    public void clearBanner() {
        try {
            if (bannerAdView != null && bannerContainer != null) {
                bannerContainer.removeView(bannerAdView);
                bannerAdView.removeAllViews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new InterstitialAd with its listener and requests the first ad; showInterstitial
     * does nothing until this has run, because interstitialAd is null before then.
     */
    public void loadInterstitial() {
        try {
            interstitialAd = new InterstitialAd(context);
            if (interstitialAd != null) {
                if (releaseMode) interstitialAd.setAdUnitId(
                        context.getResources().getString(R.string.admfi));
                else interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Consumes a pending show request: the flag is cleared before showing so
                        // each request produces one show.
                        if (showInterstitialWhenLoaded){
                            showInterstitialWhenLoaded = false;
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (interstitialFailedListener != null)
                            interstitialFailedListener.invoke();
                    }

                    @Override
                    public void onAdOpened() {
                        if (interstitialOpenedListener != null)
                            interstitialOpenedListener.invoke();
                        // Requesting while the ad is open preloads the next one, so a later
                        // showInterstitial can find it already loaded.
                        requestInterstitialAd();
                    }

                    @Override
                    public void onAdClosed() {
                        if (interstitialClosedListener != null) {
                            interstitialClosedListener.invoke();
                            interstitialClosedListener = null;
                        }
                        // Requests again after close, keeping an ad queued for the next show.
                        requestInterstitialAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
                requestInterstitialAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showInterstitial() {
        try {
            // All ad access runs through runOnUiThread, so this may be called from any thread; the
            // catch only covers exceptions thrown while posting.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            // Not loaded yet, so the request is remembered and a load is started
                            // for onAdLoaded to show. For example, a call right after
                            // loadInterstitial sets the flag, and the ad appears as soon as that
                            // load finishes.
                            showInterstitialWhenLoaded = true;
                            requestInterstitialAd();
                        }
                    }
                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a request for the current mode and loads it into the existing interstitial; before
     * loadInterstitial has created one it does nothing.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = null;
        try {
            if (interstitialAd != null) {
                if (releaseMode) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
                }
                interstitialAd.loadAd(adRequest);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With network, starts a native ad load and shows a waiting message. The quit dialog appears
     * only from a load callback: with the native ad on success, or as a plain dialog on failure.
     * Without network the plain dialog is shown at once.
     */
    public void showExitDialog(){
        if (AppUtils.isNetworkAvailable(context)) {
            // In test mode the device is registered globally through RequestConfiguration, because
            // the native request below is built without addTestDevice.
            if (!releaseMode) {
                List testDeviceIds = Arrays.asList(testDeviceId);
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
            String admId = releaseMode? context.getResources().getString(R.string.admni): "ca-app-pub-3940256099942544/2247696110";
            AdLoader adLoader = new AdLoader.Builder(context, admId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The template view is looked up in the activity's layout once and
                            // reused on later exits.
                            if (nativeTemplateView == null)
                                nativeTemplateView = activity.findViewById(R.id.my_template);
                            nativeTemplateView.setNativeAd(unifiedNativeAd);
                            // Show the ad.
                            AlertDialogHelper dialog = new AlertDialogHelper(activity);
                            // Quit finishes the app through the activity; cancel only resets
                            // activity.exitRequested to false.
                            dialog.positiveCallback = new AppUtils.ListenerHolder();
                            dialog.positiveCallback.listener = new AppUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(AppUtils.CallbackResult<Object> data) {
                                    activity.finishApp();
                                }
                            };
                            dialog.negativeCallback = new AppUtils.ListenerHolder();
                            dialog.negativeCallback.listener = new AppUtils.TouchListener() {
                                @Override
                                public void onTouchEvent(AppUtils.CallbackResult<Object> data) {
                                    activity.exitRequested = false;
                                }
                            };
                            dialog.showDialogImmediate(true, 0,null,
                                    "종료하시겠습니까?",
                                    "종료(quit)", "취소(cancel)",
                                    null,null,
                                    null, nativeTemplateView);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // No native ad: fall back to the plain quit dialog.
                            Dialog dialog = new Dialog(activity);
                            dialog.positiveEvent = new EventHolder();
                            dialog.positiveEvent.setListener(new EventHolder.EventListener() {
                                @Override
                                public void onEvent() {
                                    activity.finishApp();
                                }
                            });
                            dialog.negativeEvent = new EventHolder();
                            dialog.negativeEvent.setListener(new EventHolder.EventListener() {
                                @Override
                                public void onEvent() {
                                    activity.exitRequested = false;
                                }
                            });
                            // Same texts and callbacks as the offline branch, so the user sees one
                            // quit flow whether or not the ad loads.
                            dialog.showDialog(true, 0,
                                    "종료(Quit)",
                                    "앱을 종료하시겠습니까?\n(Are you sure you want to quit the app?)",
                                    "종료(Quit)", "취소(Cancel)");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()

                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
            // Shown right after starting the load, since the quit dialog only appears once the
            // load succeeds or fails.
            new Dialog(context).showMessage("종료 준비중 입니다...");
        }
        else {
            // No network: the ad is skipped and the plain quit dialog is shown immediately, with
            // the same callbacks as the failure path.
            Dialog dialog = new Dialog(activity);
            dialog.positiveEvent = new EventHolder();
            dialog.positiveEvent.setListener(new EventHolder.EventListener() {
                @Override
                public void onEvent() {
                    activity.finishApp();
                }
            });
            dialog.negativeEvent = new EventHolder();
            dialog.negativeEvent.setListener(new EventHolder.EventListener() {
                @Override
                public void onEvent() {
                    activity.exitRequested = false;
                }
            });
            dialog.showDialog(true, 0,
                    "종료(Quit)",
                    "앱을 종료하시겠습니까?\n(Are you sure you want to quit the app?)",
                    "종료(Quit)", "취소(Cancel)");
        }
    }
}
