package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import g3.d_2;
import g3.k_2;
import g3.m_2;

import h3.a_2;

/**
 * Shows an app-open ad when the app comes to the foreground and keeps at most one ad preloaded.
 */
public class Openads implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static and shared with SplashScreenActivity, which also sets it around its own interstitial.
     * While it is true, showAdIfAvailable only loads and never shows.
     */
    public static boolean isShowing;
    private Activity currentActivity;
    private final MyApplication application;
    private a_2.a_3 loadCallback;
    private a_2 appOpenAd = null;

    public Openads(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not
        // on each activity start.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private d_2 buildAdRequest() {
        return new d_2.a_2().d();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void loadAd() {
        // A cached ad is kept, so repeated calls do not start parallel loads.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new a_2.a_3() {
            @Override
            public void c(a_2 ad) {
                appOpenAd = ad;


            }

            // A failed load leaves appOpenAd null, so the next foreground start tries again.
            @Override
            public void b(m_2 loadAdError) {
            }
        };
        d_2 request = buildAdRequest();
        a_2.a(this.application, application.getResources().getString(R.string.openadid),
                request, 1, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (!isShowing && isAdAvailable()) {
            k_2 fullScreenContentCallback =
                    new k_2() {
                        @Override
                        public void a() {
                            // An ad is shown only once, so it is dropped here. The shared count
                            // and the cooldown timer are updated so the next ad waits, and then a
                            // replacement is preloaded.
                            appOpenAd = null;
                            isShowing = false;
                            SplashScreenActivity.adShowCount++;
                            SplashScreenActivity.countDownTimer.start();


                            loadAd();
                        }

                        @Override
                        public void b(g3.a_2 adError) {

                        }

                        @Override
                        public void c() {
                            isShowing = true;
                        }
                    };
            // Show only before the first interstitial, or once the cooldown timer after it has finished
            if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {


                appOpenAd.b(currentActivity, fullScreenContentCallback);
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
        // Tracked so the ad has an activity to display over.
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
        this.currentActivity = null;
    }

}
