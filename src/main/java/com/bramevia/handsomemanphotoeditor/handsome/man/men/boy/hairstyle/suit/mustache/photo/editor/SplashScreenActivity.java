/*
 * Splash screen that plays a chained entrance animation, then shows a preloaded interstitial ad if
 * one is ready and moves on to StartActivity. It also owns the static ad state that Openads reads:
 * the interstitial, the 50-second cooldown timer, the timerFinished flag and adShowCount.
 * Navigation happens in one of two places. When no interstitial is loaded, it happens directly,
 * 1.5 s after the last animation. Otherwise it happens in onAdClosed once the shown interstitial
 * is dismissed, which also counts the ad, starts the cooldown and loads the next interstitial.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Created here but started only after an ad closes; Openads also restarts it after its own ad.
     */
    public static CountDownTimer countDownTimer;
    public static AdRequest adRequest;
    public static InterstitialAd interstitialAd;
    public static boolean timerFinished = false;
    /**
     * Counts full-screen ads closed in this process, by both this screen and Openads; zero means
     * none yet.
     */
    public static int adShowCount = 0;
    private Animation slideDownAnimation;
    private Animation fromLeftAnimation;
    private Animation fromRightAnimation;
    private Animation dotsAnimation;
    ImageView mainImage;
    ImageView secondImage;
    ImageView thirdImage;
    LinearLayout dotsLayout;
    CoustomTextView pagerTitle;
    CoustomTextView pagerTitle1;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The secure flag keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_splash__screen);
        // Set before the app-open ad could appear over the splash; reset when leaving this screen.
        Openads.isShowing = true;
        MobileAds.initialize(
                SplashScreenActivity.this, getString(R.string.admob_app_id));
        List<String> testDevices = new ArrayList<>();
        // Requests from the device id in this string resource get test ads.
        testDevices.add(getString(R.string.test_device));
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.intertitial_id));
        interstitialAd.loadAd(adRequest);
        // 50,000 ms with 50 ms ticks: each tick keeps timerFinished false, so restarting the timer
        // clears a finished state, and onFinish sets it true 50 s after the last start.
        countDownTimer = new CountDownTimer(50000, 50) {
            @Override
            public void onTick(long l) {
                timerFinished = false;
            }

            @Override
            public void onFinish() {
                timerFinished = true;
            }
        };
        getResources().getDisplayMetrics();
        RelativeLayout slideDownLayout = findViewById(R.id.slide_down_relative);
        mainImage = findViewById(R.id.image_view);

        pagerTitle = findViewById(R.id.pager_title_splash);
        pagerTitle1 = findViewById(R.id.pager_title1_splash);
        dotsLayout = findViewById(R.id.ll_dot);
        secondImage = findViewById(R.id.image_view2);
        thirdImage = findViewById(R.id.image_view3);
        LinearLayout layout = findViewById(R.id.splash_ll);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/f9.ttf");
        pagerTitle.setTypeface(custom_font);
        pagerTitle1.setTypeface(custom_font);

        // Separate Animation objects are loaded even where resources repeat, because each needs
        // its own listener to drive a different next step.
        Animation mainImageAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_splash);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_splash);
        fromLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_left);
        dotsAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_left);
        fromRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_right);
        // Chain: the main image slides down, then the second and third images enter; the second
        // image's end shows both titles; the first title's end schedules navigation and the second
        // title's end reveals the dots.
        mainImage.startAnimation(mainImageAnimation);
        mainImageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                secondImage.setVisibility(View.VISIBLE);
                secondImage.startAnimation(fromLeftAnimation);
                thirdImage.startAnimation(slideDownAnimation);
                thirdImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                pagerTitle.setVisibility(View.VISIBLE);
                pagerTitle.startAnimation(fromRightAnimation);
                pagerTitle1.setVisibility(View.VISIBLE);
                pagerTitle1.startAnimation(dotsAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dotsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                dotsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {

                        // Both branches end at StartActivity, either directly here or through the
                        // callback onAdClosed() below after the interstitial.
                        if (interstitialAd.isLoaded()) {
                            // isShowing stays true during the interstitial, so the app-open ad
                            // cannot appear on top of it.
                            Openads.isShowing = true;
                            interstitialAd.show();
                        } else {
                            Openads.isShowing = false;
                            Intent mainIntent = new Intent(SplashScreenActivity.this, StartActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                };

                // Waits 1.5 s after the title animation before choosing between the ad and
                // StartActivity.
                handler.postDelayed(r, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Openads.isShowing = false;
                Intent mainIntent = new Intent(SplashScreenActivity.this, StartActivity.class);
                startActivity(mainIntent);
                finish();
                // Code after finish() still runs, because finish only schedules the activity to
                // close; the counter, timer and reload therefore happen on every close.
                adShowCount += 1;
                countDownTimer.start();

                // A fresh request and load leave the static interstitial loaded again after the
                // splash closes.
                adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
}
