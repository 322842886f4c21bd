/*
 * Shows a just-saved edited photo with actions to open it full screen, share it, return to the
 * start screen, rate the app or send feedback. onCreate reads the image path from the launching
 * intent, sizes views from display metrics, and then fills two ad areas. One is a native ad,
 * either preloaded in StartActivity.adSlots or requested fresh through AdLoader. The other is a
 * grid of promoted apps parsed from a JSON file in internal storage. The rating card and feedback
 * dialog share the default SharedPreferences, where a 5-star choice stores "opened" so the card
 * stays hidden on later visits.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations.ImageViewer;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.ratingbar.RotationRatingBar;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

import model.PromoAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoShare extends AppCompatActivity {

    /**
     * Absolute path of the edited image, read once from the "pathSave" extra and used for the
     * preview, the viewer and sharing.
     */
    private String savedImagePath;
    /**
     * Promo JSON under the app's internal files directory; set in onCreate before
     * loadPromotionalAds reads it.
     */
    public String adsFilePath;
    private RecyclerView adsRecycler;

    /**
     * Found in setupRatingViews; onRatingSelected reads its value when the yes button is pressed.
     */
    private RotationRatingBar ratingBar;
    /**
     * Key "opened" set to 1 hides the rating card on every later visit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds only the ad delivered to loadAdMobAd so the next load can destroy it; an ad shown
     * through showNativeAd is not stored here.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Loading label over the ad area; hidden once an ad is bound, and left visible if a request
     * fails.
     */
    private TextView adload;
    private View btnRate;
    /**
     * Backing list read directly by PromoAdAdapter; it starts empty, so the grid shows nothing
     * until loadPromotionalAds replaces it.
     */
    private ArrayList<PromoAd> promoAds = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Finishes directly; the toolbar back arrow also ends up here through
        // onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's content out of screenshots, screen recordings and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.photo_share);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_page_icon);

        toolbar.setTitleTextColor(Color.parseColor("#009688"));

        RelativeLayout add_layout = findViewById(R.id.add_layout);
        btnRate = findViewById(R.id.rate_text);
        adload = findViewById(R.id.adload);
        FrameLayout fl_adplaceholder = findViewById(R.id.fl_adplaceholder);
        FrameLayout image_card = findViewById(R.id.image_card);
        ImageView saved_image = findViewById(R.id.saved_image);
        FrameLayout native_ad_ll = findViewById(R.id.native_ad_ll);

        // The launching intent must carry extras; a missing Bundle throws here and onCreate fails.
        savedImagePath = getIntent().getExtras().getString("pathSave");

        // decodeFile returns null when the file can't be decoded, which leaves the preview empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(savedImagePath);

        DisplayMetrics displayMetrics;
        int screenWidth, screenHeight;

        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Preview height follows screen height, e.g. 2340 / 2.6 = 900 px.
        saved_image.getLayoutParams().height = (int) (screenHeight / 2.6f);
        saved_image.setImageBitmap(myBitmap);

        // Must be set before setupRatingViews, which reads "opened" through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        setupRatingViews();

        // With no network, the whole ad block is hidden and no ad is requested.
        if (EditorAssets.isNetworkAvailable(this)) {

            // Slot index 1 is used, so more than one slot must exist; otherwise a fresh ad is
            // requested.
            if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 1) {
                int order = 1;

                NativeAdHolder adHolder = StartActivity.adSlots.get(order);

                // A preloaded ad is shown at once; a slot that has not loaded falls back to a new
                // request.
                if (adHolder.isLoaded()) {
                    adload.setVisibility(View.GONE);
                    showNativeAd(fl_adplaceholder, adHolder.getNativeAd());
                } else {
                    if (EditorAssets.isNetworkAvailable(this)) {
                        loadAdMobAd(fl_adplaceholder);
                    }
                }

            } else {
                if (EditorAssets.isNetworkAvailable(this)) {
                    loadAdMobAd(fl_adplaceholder);
                }
            }

        } else {
            add_layout.setVisibility(View.GONE);
        }


        CardView more = findViewById(R.id.more);
        ImageView home = findViewById(R.id.home);


        // Share button height is one seventh of screen width, e.g. 1080 / 7 = 154.28, cast down to
        // 154 px.
        int shareCardHeight = (int) (screenWidth / 7.0f);

        more.getLayoutParams().height = shareCardHeight;


        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);


        image_card.setOnClickListener(this::openImageViewer);

        more.setOnClickListener(this::shareImage);

        home.setOnClickListener(this::openStartActivity);


        adsFilePath = getFilesDir().getAbsolutePath() + File.separator + ".AppTrendsto" + File.separator + "pramotionaladds.txt";
        adsRecycler = findViewById(R.id.ads_recyclerview);

        // Grid height is half the screen width, e.g. 540 px on a 1080 px screen, with three
        // columns.
        adsRecycler.getLayoutParams().height = (int) (screenWidth / 2.0f);
        adsRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        // Sets an adapter straight away so the grid has one before the file is parsed; it shows no
        // items while promoAds is empty.
        adsRecycler.setAdapter(new PromoAdAdapter(true));

        // loadPromotionalAds catches its own exceptions, so this catch never sees a parse error.
        // The promo area becomes visible whenever the file exists, even if nothing was parsed.
        File f = new File(adsFilePath);
        if (f.exists()) {
            try {
                loadPromotionalAds("share_ads");
                native_ad_ll.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            native_ad_ll.setVisibility(View.GONE);
        }


    }

    /**
     * Click handler for the image card; opens the full-screen viewer on the same saved file.
     */
    private void openImageViewer(View view) {
        Intent intent = new Intent(this, ImageViewer.class);
        intent.putExtra("filepath", savedImagePath);
        intent.putExtra("from", "photoshare");
        startActivity(intent);
    }

    /**
     * Share button handler; the wildcard image type lets the chooser list every app that accepts
     * images.
     */
    private void shareImage(View view) {
        shareFile("image/*");
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing StartActivity in the task, and
     * finish() also drops this screen from the back stack.
     */
    private void openStartActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Handler for the "no" button. It opens the feedback dialog and hides the card for this visit
     * only, because nothing is written to preferences.
     */
    private void dismissRatingPrompt(View view) {
        showRateFeedbackDialog();
        btnRate.setVisibility(View.GONE);
    }

    /**
     * Handler for the "yes" button. Ratings 1 to 3 open the feedback dialog, 4 and 5 open the
     * store listing, and 0 shows a hint toast. Only 5 stores "opened"=1, so after choosing 4 the
     * card appears again on the next visit.
     */
    private void onRatingSelected(View view) {
        if (ratingBar.getRating() == 1 || ratingBar.getRating() == 2 || ratingBar.getRating() == 3) {
            showRateFeedbackDialog();
        } else if (ratingBar.getRating() == 4) {
            try {
                // The market: scheme needs a store app to handle it; if startActivity throws, the
                // catch opens the same listing as a web address.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else if (ratingBar.getRating() == 5) {
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Written only after startActivity returns; if the market launch throws, the catch
                // branch records it instead.
                prefsEditor.putInt("opened", 1).commit();
            } catch (Exception e) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                prefsEditor.putInt("opened", 1).commit();
            }
        } else if (ratingBar.getRating() == 0) {
            Toast.makeText(getApplicationContext(), "Please click on 5 star rating icons", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each asset of the native ad to its view. The asset views are registered on adView
     * before setNativeAd, which ties the SDK's impression and click tracking to those views. A
     * missing body, call-to-action, price, store or rating hides its view with INVISIBLE, which
     * keeps its space; a missing icon uses GONE. Any exception, such as a view of another type, is
     * printed and leaves the ad partly bound.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // MediaView adds its own children; image children get adjustViewBounds so the picture
            // keeps its aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View view, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View view, View child) {

                }
            });

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);

            // Both showNativeAd and loadAdMobAd reach this line, so the loading label is hidden on
            // either path.
            adload.setVisibility(View.GONE);

            VideoController vc = nativeAd.getVideoController();

            // Callbacks are attached only when the ad carries video; the end handler adds nothing
            // beyond the default.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {

                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one native ad for the unit id in resources and shows it in the placeholder once it
     * arrives, after onCreate has returned. A failed request is ignored, which leaves the
     * placeholder as it was and the loading label visible.
     */
    private void loadAdMobAd(FrameLayout fl_adplaceholder) {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                        // Destroys the ad from a previous load so that only one loaded ad is held
                        // at a time.
                        if (PhotoShare.this.nativeAd != null) {
                            PhotoShare.this.nativeAd.destroy();
                        }

                        PhotoShare.this.nativeAd = nativeAd;

                        // Inflated without a parent, so the root's layout_ attributes are not
                        // applied; the root itself is used as the ad view.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);

                        populateNativeAdView(nativeAd, adView);

                        // Clears earlier content so that only the new ad view remains in the
                        // placeholder.
                        fl_adplaceholder.removeAllViews();
                        fl_adplaceholder.addView(adView);
                        adload.setVisibility(View.GONE);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Builds and shows the feedback dialog. It can't be cancelled with back or outside taps, so
     * only the cancel label or the OK card closes it, each after its bounce animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showRateFeedbackDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only to produce layout params; attachToRoot false leaves the
        // view to the dialog.
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ratefeedback, viewGroup, false);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);

        // A transparent window background means only what the ratefeedback layout draws is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Each button gets its own Animation object because each one holds a separate listener.
        final Animation cancelBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        final Animation okBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);


        final CardView cardView_ok = dialogView.findViewById(R.id.buttonOk);
        final TextView tv_cancel = dialogView.findViewById(R.id.cancel);

        final EditText feedbackText = dialogView.findViewById(R.id.userreview);
        feedbackText.setHint("Suggest us what went wrong and we'll work on it...");

        // Touching the field clears the hint, and the hint is not restored afterwards.
        feedbackText.setOnTouchListener((view, event) -> clearHintOnTouch(feedbackText, view, event));

        tv_cancel.setOnClickListener(view -> animateAndDismiss(tv_cancel, cancelBounce, dialog, view));

        cardView_ok.setOnClickListener(view -> animateAndSendFeedback(cardView_ok, okBounce, feedbackText, dialog, view));

        dialog.show();


        // Set after show() so the size applies to the shown window: full width, with content
        // height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns false so the touch is not consumed and the EditText still takes focus and places the
     * cursor.
     */
    private static boolean clearHintOnTouch(EditText editText, View view, MotionEvent motionEvent) {
        editText.setHint("");
        return false;
    }

    /**
     * The dialog is dismissed in onAnimationEnd, so the bounce plays out first. Each click
     * replaces the listener on the shared Animation, so only one dismissal is wired at a time.
     */
    private void animateAndDismiss(TextView tv_cancel, Animation cancelBounce, AlertDialog dialog, View view) {
        tv_cancel.startAnimation(cancelBounce);
        cancelBounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Sends feedback once the OK bounce ends. Text that is blank after trim shows a toast and
     * keeps the dialog open. Otherwise a send intent carries the app name as subject and the text
     * with a thank-you appended, restricted by setPackage to one mail app. The dialog closes only
     * if startActivity did not throw; an exception is swallowed and the dialog stays open.
     */
    private void animateAndSendFeedback(CardView cardView_ok, Animation okBounce, EditText feedbackText, AlertDialog dialog, View view) {
        cardView_ok.startAnimation(okBounce);
        okBounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String feedback = feedbackText.getText().toString().trim();
                // matches("") is true only for the empty string, which after trim also covers
                // whitespace-only input.
                if (feedback.matches("")) {
                    Toast.makeText(PhotoShare.this, "Please write feedback..", Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback + " , Thank you for your feedback...");
                        emailIntent.setType("text/html");
                        emailIntent.setPackage("com.google.android.gm");
                        startActivity(Intent.createChooser(emailIntent, "Send mail"));

                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Needs btnRate and prefs to be set first, as onCreate does. "opened"=1 hides the card; any
     * other value, or a missing key (read as 0), shows it.
     */
    public void setupRatingViews() {

        ratingBar = findViewById(R.id.rotationratingbar_main);

        LinearLayout no_thanks = findViewById(R.id.no);
        LinearLayout yes_thanks = findViewById(R.id.yes);

        if (prefs.getInt("opened", 0) == 1) {
            btnRate.setVisibility(View.GONE);
        } else {
            btnRate.setVisibility(View.VISIBLE);
        }


        no_thanks.setOnClickListener(this::dismissRatingPrompt);
        yes_thanks.setOnClickListener(this::onRatingSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow finishes the screen; super still runs afterwards for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills promoAds from the JSON file at adsFilePath. The "all_ads" array gives each app's
     * number, name, icon link and store link. The object under the type key holds "app_numbers", a
     * comma-separated list that picks which apps to show and in what order. For "3,1,9" with apps
     * 1, 2 and 3, the result is app 3 then app 1, and 9 is skipped. Parts are compared without
     * trimming.
     */
    public void loadPromotionalAds(String type) {
        String json = null;
        try {
            ArrayList<PromoAd> allAds = new ArrayList<>();

            File file = new File(adsFilePath);
            StringBuilder text = new StringBuilder();

            // Reads the whole file into one string; lines are joined with '\n', which the JSON
            // parser treats as whitespace.
            BufferedReader br = new BufferedReader(new FileReader(file));

            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            br.close();

            json = text.toString();

            JSONObject obj = new JSONObject(json);

            // getJSONArray, getJSONObject and getString throw JSONException on a missing key,
            // which aborts the whole load into the catch below.
            JSONArray allAdsJson = obj.getJSONArray("all_ads");

            for (int i = 0; i < allAdsJson.length(); i++) {
                JSONObject adJson = allAdsJson.getJSONObject(i);

                String number = adJson.getString("app_number");
                String name = adJson.getString("app_name");
                String icon = adJson.getString("app_icon_link");
                String store = adJson.getString("app_play_store_link");

                PromoAd promoAd = new PromoAd();

                promoAd.setName(name);
                promoAd.setIconLink(icon);
                promoAd.setNumber(number);
                promoAd.setStoreLink(store);

                allAds.add(promoAd);
            }
            //------ TYPE ADS --------------------

            JSONObject obj2 = new JSONObject(json);
            // onCreate passes "share_ads" as the type, so that section chooses the apps shown
            // here.
            String adNumbers = obj2.getJSONObject(type).getString("app_numbers");

            String[] numberArray = adNumbers.split(",");
            // Replaced only after both sections have parsed; an earlier failure keeps the previous
            // list.
            promoAds = new ArrayList<>();
            for (String number :
                    numberArray) {
                for (int i = 0; i < allAds.size(); i++) {
                    PromoAd promoAd = allAds.get(i);
                    // Only the first match is taken per number, but a number listed twice adds the
                    // same app twice.
                    if (promoAd.getNumber().equals(number)) {
                        promoAds.add(promoAd);
                        break;
                    }
                }
            }

            // A new adapter is set because promoAds now points to a new list and no change
            // notification is sent.
            adsRecycler.setAdapter(new PromoAdAdapter(false));

        } catch (Exception e) {
            // On failure the previous list and adapter stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Shares the saved image through a chooser with the given MIME type. Any exception, such as
     * FileProvider rejecting a file outside its configured paths, is printed and no chooser
     * appears.
     */
    public void shareFile(String type) {
        try {


            String filename = savedImagePath;
            File mainfile = new File(filename);


            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);

            Uri uri = null;
            // From API 23 on, a content URI comes from FileProvider, whose authority must match
            // the provider declared as package name plus ".provider"; older versions share a plain
            // file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider", mainfile);
            } else {
                uri = Uri.fromFile(mainfile);
            }


            // Queried before EXTRA_STREAM is added. Matching depends only on the action and the
            // MIME type, so every possible share target gets read access to the URI.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

            // Grants go to each matching package because the user has not yet picked a target.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter for the promo grid. It reads the outer promoAds field on every call, so it reflects
     * whichever list is in place. Display metrics are captured once, at construction, for sizing
     * icons.
     */
    public class PromoAdAdapter extends RecyclerView.Adapter<PromoAdAdapter.PromoAdViewHolder> {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        public PromoAdAdapter(boolean isHome) {
        }

        @NonNull
        @Override
        public PromoAdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pramotional_ad_item, parent, false);
            PromoAdViewHolder viewHolder = new PromoAdViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PromoAdViewHolder holder, int position) {
            PromoAd promoAd = promoAds.get(position);
            // Glide loads the icon asynchronously into the recycled view and replaces any earlier
            // load aimed at that view.
            Glide.with(getApplicationContext()).load(promoAd.getIconLink()).into(holder.adImage);
            holder.adText.setText(promoAd.getName());
            // The lambda captures this position's app, so a recycled holder gets a new target on
            // every bind.
            holder.adImage.setOnClickListener(view -> openAdLink(promoAd, view));
        }

        @Override
        public int getItemCount() {
            return promoAds.size();
        }

        public class PromoAdViewHolder extends RecyclerView.ViewHolder {
            public ImageView adImage;
            public TextView adText;

            public PromoAdViewHolder(@NonNull View itemView) {
                super(itemView);

                adImage = itemView.findViewById(R.id.ad_image);
                adText = itemView.findViewById(R.id.ad_text);

                // Icons are square, one sixth of screen width, e.g. 180 px on a 1080 px screen.
                adImage.getLayoutParams().width = displayMetrics.widthPixels / 6;
                adImage.getLayoutParams().height = displayMetrics.widthPixels / 6;
            }
        }

        /**
         * Opens the store link with ACTION_VIEW; a bad link or no app to handle it is caught and
         * printed.
         */
        private void openAdLink(PromoAd promoAd, View view) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(promoAd.getStoreLink()));
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an already loaded ad, such as a preloaded slot from StartActivity. A fresh layout is
     * inflated, its child with id ad is bound, and it replaces the placeholder's content. The ad
     * is not stored in nativeAd, so a later load does not destroy it.
     */
    public void showNativeAd(FrameLayout fl_adplaceholder, UnifiedNativeAd nativeAd) {
        try {
            final View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateNativeAdView(nativeAd, adView.findViewById(R.id.ad));
            fl_adplaceholder.removeAllViews();
            fl_adplaceholder.addView(adView);
            fl_adplaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
