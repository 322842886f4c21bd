/*
 * Shows an app-open ad whenever the whole app returns to the foreground, and keeps one such ad
 * preloaded. The constructor subscribes to activity callbacks, which track the activity the ad is
 * shown over, and to the process lifecycle, whose start event triggers showAdIfAvailable. Whether
 * an ad may show depends on state shared with SplashScreenActivity: isShowing blocks it while the
 * splash or another full-screen ad is up, and adShowCount with timerFinished enforce a cooldown
 * after each shown ad. Every path that does not show an ad calls loadAd, so one is ready next
 * time.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class Openads implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static and shared with SplashScreenActivity, which sets it while its own interstitial flow
     * runs.
     */
    public static boolean isShowing;
    private Activity currentActivity;
    private final MyApplication application;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;

    public Openads(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Fires when the first activity of the process becomes visible, that is when the app comes
     * back from the background, not on each activity change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /**
     * Does nothing while an ad is already held; after a failed load the field stays null, so the
     * next foreground event tries again.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;


            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(this.application, application.getResources().getString(R.string.openadid),
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (!isShowing && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // An ad is shown only once, so it is dropped here. The shared count
                            // and the cooldown timer are updated so the next ad waits, and then a
                            // replacement is preloaded. The timer is null when the live wallpaper
                            // started the process without the splash.
                            appOpenAd = null;
                            isShowing = false;
                            SplashScreenActivity.adShowCount++;
                            if (SplashScreenActivity.countDownTimer != null) {
                                SplashScreenActivity.countDownTimer.start();
                            }


                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowing = true;
                        }
                    };
            // Show only before the first interstitial, or once the cooldown timer after it has finished
            if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {


                // Since && binds tighter than ||: at cold start (count 0, timer not finished) the
                // ad shows; after one ad the count is 1 and the 50 s timer is running, so it only
                // loads; once the timer ends, it shows again.
                appOpenAd.show(currentActivity, fullScreenContentCallback);
            } else {
                loadAd();
            }
        } else {
            loadAd();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed; a later start or resume sets it again.
        this.currentActivity = null;
    }

}
