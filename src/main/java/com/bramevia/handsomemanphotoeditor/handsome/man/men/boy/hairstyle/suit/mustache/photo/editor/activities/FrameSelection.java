/*
 * Shows a grid of downloadable overlay images for one category and returns the picked item to the
 * caller through setResult. The category comes from the Intent's "type" extra or from the
 * hair-style tabs. setupScreen decides where the list comes from: either a JSON link read from the
 * Firebase database under "menjsonlink" and fetched with Volley, or a copy of that JSON cached in
 * a local file. parseFrameJson fills three index-aligned lists of ids, frame URLs and thumbnail
 * URLs, and BitmapDownloadTask jobs on a shared thread pool fetch thumbnails and full frames into
 * hidden per-category folders in internal storage. Each finished task posts a message to
 * handleMessage, which counts the messages against frameUrls to drive the progress bar and pick
 * the completion step. The online grid reads what scanThumbnailFiles and scanFrameFiles find on
 * disk, so those scans run before any adapter is built or any size is compared.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the back buttons and style tabs. It also implements
 * Handler.Callback, so the Handlers given to each BitmapDownloadTask deliver completion messages
 * to handleMessage on the thread that created them, here the main thread.
 */
public class FrameSelection extends AppCompatActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Ids from the cached JSON, index-aligned with frameUrls and thumbnailUrls; each id goes to
     * its download task together with the URL at the same index.
     */
    public ArrayList<String> frameIds;
    /**
     * Shared by both scan methods, so it holds whichever directory was listed last; read it right
     * after a scan, not later.
     */
    public File[] frameFiles;
    /**
     * Frame URLs for the current category. Its size is the divisor in handleMessage and the count
     * that framePaths must reach before a tap returns a frame instead of opening the download
     * dialog.
     */
    public ArrayList<String> frameUrls;
    /**
     * Thumbnail URLs aligned with frameIds; parseFrameJson compares its size with the number of
     * thumbnail files on disk.
     */
    public ArrayList<String> thumbnailUrls;
    private LinearLayout spikeTab;
    private LinearLayout classicTab;
    private LinearLayout sideFaceTab;
    private LinearLayout colorTab;
    private LinearLayout curlyTab;
    private TextView curlyText;
    private TextView colorText;
    private TextView classicText;
    private TextView sideFaceText;
    private TextView spikeText;
    private TextView adLoadText;
    /**
     * The native ad loaded by loadContentAd, kept so it can be destroyed when a newer one replaces
     * it.
     */
    private UnifiedNativeAd shownNativeAd;
    private OfflineFrameAdapter offlineAdapter;
    private OnlineFrameAdapter onlineAdapter;
    private DialogThumbnailAdapter dialogAdapter;
    private RecyclerView onlineRecycler;
    private RecyclerView offlineRecycler;
    private RecyclerView dialogRecycler;
    private LinearLayout firstStep;
    private LinearLayout secondStep;
    private LinearLayout thirdStep;
    private TextView dialogTitleText;
    private TextView successText;
    private Button positiveButton;
    private ImageView dialogImage;
    private ImageView downloadingImage;
    private ImageView successImage;
    private TextView downloadingText;
    private LinearLayout connectLayout;
    private CardView retryCard;
    /**
     * Messages received in the current download batch; it is set back to zero before a batch so
     * progress starts from empty.
     */
    private int downloadedCount;
    /**
     * File names without extension, in the same newest-first order as thumbnailPaths;
     * onFrameSelected turns the one at the tapped position into the frame file path.
     */
    private ArrayList<String> thumbnailNames;
    /**
     * Absolute paths of frame files on disk for the category, rebuilt by every scanFrameFiles
     * call.
     */
    private ArrayList<String> framePaths;
    /**
     * Absolute paths of thumbnail files, newest first; the online grid and the dialog preview both
     * bind from this list.
     */
    private ArrayList<String> thumbnailPaths;
    /**
     * Current category key: it names the JSON array to read, the hidden per-category folders, the
     * grid layout and the dialog texts.
     */
    private String category;
    private Dialog downloadDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private ThreadPoolExecutor executor;
    private RequestQueue volleyQueue;
    private JsonObjectRequest request;
    private Dialog loadingDialog;
    private DatabaseReference firebaseRef;
    /**
     * Path of the cached JSON list in internal storage, set in onCreate before anything reads it.
     */
    private String localListFile;
    /**
     * Last parsed JSON root; parseFrameJson replaces it on each successful parse.
     */
    private JSONObject jsonRoot;
    /**
     * Set to TRUE by startThumbnailDownloads and FALSE by startFrameDownloads; handleMessage reads
     * it once a batch reaches 100 percent.
     */
    private Boolean downloadingThumbnails;
    /**
     * Paired pulse animations for the download button; onFrameSelected makes each one start the
     * other when it ends.
     */
    private Animation downloadInAnim;
    private Animation downloadOutAnim;

    /**
     * Orders files newest first by modification time. With the first file at 2000 ms and the
     * second at 1000 ms it returns -1, so the first sorts earlier; equal times give 0.
     */
    private static int compareByLastModified(File first, File second) {
        long firstModified = first.lastModified();
        if (firstModified > second.lastModified()) {
            return -1;
        } else {
            return first.lastModified() < second.lastModified() ? 1 : 0;
        }
    }

    /**
     * Load banner ad
     */
    public void loadBannerAd() {
        // Builds the banner view in code and adds it to the layout, then requests an anchored
        // adaptive banner sized for the current orientation.
        final FrameLayout mAddLayout = findViewById(R.id.add_bannerlayout);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(this.getString(R.string.admob_banner_id));
        mAddLayout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Adaptive banner widths are given in density-independent pixels, so the pixel width is
        // divided by density: 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        // The size is set before loadAd, as the ads library expects a size on the view before a
        // request.
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }


    /**
     * Download dialog click events
     */

    private void onDownloadClick(View view) {
        // Stops the looping pulse that onFrameSelected started on the download button.
        view.clearAnimation();

        // Without a network only a toast is shown and the dialog stays on its first step.
        if (EditorAssets.isNetworkAvailable(this)) {
            firstStep.setVisibility(View.GONE);
            secondStep.setVisibility(View.VISIBLE);
            thirdStep.setVisibility(View.GONE);
            // The progress bar and text are zeroed before tasks are queued, so the first message
            // to handleMessage moves them up from 0.
            progressBar.setProgress(0);
            progressText.setText("0");
            // Queues one task per frame URL; the counter that handleMessage increments was reset
            // when onFrameSelected opened the dialog.
            startFrameDownloads();
        } else {
            Toast.makeText(FrameSelection.this, "No internet Connection, Please Check Your Mobile data or Wi-Fi.", Toast.LENGTH_LONG).show();
        }
    }

    private void onDialogCancel(View view) {
        // Dismisses the dialog and puts it back on its first step, so the next time it opens it
        // shows the download prompt rather than progress or success.
        downloadDialog.dismiss();
        firstStep.setVisibility(View.VISIBLE);
        secondStep.setVisibility(View.GONE);
        thirdStep.setVisibility(View.GONE);
    }

    private void onDialogDismiss(View view) {
        // Only dismisses; the visible step is left as it was, and onFrameSelected does not switch
        // steps before showing the dialog again.
        downloadDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Retry layout click event
     */
    private void onRetryClick(View view) {
        // Online: shows what is already on disk at once, hides the retry layout and refetches the
        // list. The Volley response then replaces the three URL lists and reparses.
        if (EditorAssets.isNetworkAvailable(this)){
            showFrameList();
            connectLayout.setVisibility(View.GONE);
            firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The list URL is read from the "menjsonlink" child of the database root;
                    // fetchFrameList builds the request, and it is queued right after.
                    String url = snapshot.child("menjsonlink").getValue(String.class);
                    fetchFrameList(url);
                    volleyQueue.add(request);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        } else {
            // Offline: the cached JSON, if present, is reparsed, which shows the grid or the
            // bundled images depending on what is on disk.
            if (new File(localListFile).exists()) {
                // parseFrameJson appends, so the lists are replaced first.
                frameUrls = new ArrayList<>();
                frameIds = new ArrayList<>();
                thumbnailUrls = new ArrayList<>();
                parseFrameJson(category);
            } else {
                // No cached list and no thumbnails on disk: the listed frame categories hide the
                // bundled grid, every other category shows four bundled images, and the retry
                // layout stays visible.
                if (thumbnailPaths.size() == 0) {
                    switch (category) {
                        case "Suits":
                        case "Formal":
                        case "Sherwani":
                        case "Blazer":
                        case "Police":
                        case "potrate":
                        case "Attitude":
                        case "Fashion":
                        case "Lovepotrate":
                        case "Motivation":
                        case "Animals":
                            offlineRecycler.setVisibility(View.GONE);
                            break;
                        default:
                            showFallbackImages();
                            break;
                    }

                    connectLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "No internet Connection, Please Check Your Mobile data or Wi-Fi.", Toast.LENGTH_LONG).show();
                } else {
                    // Thumbnails already on disk are shown even without a list.
                    connectLayout.setVisibility(View.GONE);
                    showFrameList();
                }
            }
        }
    }

    /**
     * Download dialog ui
     */

    public void createDownloadDialog() {

        // onCreate builds the three-step dialog here and later taps reuse it: the first step is
        // the prompt, the second the progress bar, the third the success view.
        downloadedCount = 0;
        downloadDialog = new Dialog(FrameSelection.this, R.style.DownloadpackDialog);
        // The no-title feature is requested before setContentView, as Android requires for a
        // window.
        downloadDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.custom_download_stickers);
        downloadDialog.setCancelable(true);

        dialogTitleText = downloadDialog.findViewById(R.id.dialouge_text_type);
        successText = downloadDialog.findViewById(R.id.success_text);

        firstStep = downloadDialog.findViewById(R.id.first);
        secondStep = downloadDialog.findViewById(R.id.second);
        thirdStep = downloadDialog.findViewById(R.id.third);
        // Only the first step is visible when the dialog first opens.
        secondStep.setVisibility(View.GONE);
        thirdStep.setVisibility(View.GONE);
        firstStep.setVisibility(View.VISIBLE);
        adLoadText = downloadDialog.findViewById(R.id.adload);
        FrameLayout adContainer = downloadDialog.findViewById(R.id.fl_adplaceholder);

        // Slot 1 of StartActivity.adSlots is used when the list has at least two entries. A loaded
        // ad from it is shown directly; otherwise a fresh native ad is requested when online. With
        // no network the ad area keeps its loading text.
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 1) {
            final NativeAdHolder adHolder = StartActivity.adSlots.get(1);
            if (adHolder.isLoaded()) {
                adLoadText.setVisibility(View.GONE);
                showNativeAd(adContainer, adHolder.getNativeAd());
            } else {
                if (EditorAssets.isNetworkAvailable(getApplicationContext())) loadContentAd(adContainer);
            }
        } else {
            if (EditorAssets.isNetworkAvailable(getApplicationContext())) loadContentAd(adContainer);
        }

        dialogImage = downloadDialog.findViewById(R.id.image_1);
        downloadingImage = downloadDialog.findViewById(R.id.downloading_sticker);
        successImage = downloadDialog.findViewById(R.id.down_sucess_image);
        downloadingText = downloadDialog.findViewById(R.id.text_downloading);
        dialogRecycler = downloadDialog.findViewById(R.id.dialog_recycler);
        ImageButton cancelDialog = downloadDialog.findViewById(R.id.close_dialog);
        progressBar = downloadDialog.findViewById(R.id.progressBar_1);
        progressText = downloadDialog.findViewById(R.id.textView1);
        positiveButton = downloadDialog.findViewById(R.id.positive_button);

        // Four columns for the preview strip; DialogThumbnailAdapter shows at most four items, so
        // the preview fits one row.
        GridLayoutManager dialogRecyclerLayoutManager = new GridLayoutManager(FrameSelection.this, 4);
        dialogRecycler.setLayoutManager(dialogRecyclerLayoutManager);
        dialogAdapter = new DialogThumbnailAdapter();
        dialogRecycler.setAdapter(dialogAdapter);

        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The download button starts the frame download, the close icon dismisses and resets the
        // steps, and the negative button only dismisses.
        positiveButton.setOnClickListener(FrameSelection.this::onDownloadClick);

        cancelDialog.setOnClickListener(FrameSelection.this::onDialogCancel);

        downloadDialog.findViewById(R.id.negative_button).setOnClickListener(FrameSelection.this::onDialogDismiss);
    }

    /**
     * Checks for an active network connection
     */
    public boolean isNetworkAvailable() {
        // onCreate uses this check to decide whether to load the banner or hide its container; a
        // null active network counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void showFallbackImages() {
        // The shared cache is cleared first so the bundled grid holds the four images of the
        // current tab, not leftovers from another category.
        EditorAssets.bitmapCache.clear();
        // i runs from 0 to 3, so favoriteIds must hold at least four resource ids or get throws.
        for (int i = 0; i <= 3; i++) {
            Bitmap hairBitmap = BitmapFactory.decodeResource(getResources(), EditorAssets.favoriteIds.get(i));
            EditorAssets.bitmapCache.add(hairBitmap);
        }

        // A new adapter is attached each time, so the grid reads bitmapCache again from the start.
        offlineAdapter = new OfflineFrameAdapter();
        offlineRecycler.setAdapter(offlineAdapter);
    }

    public void showFrameList() {
        // The scans must run before the adapter is built, because OnlineFrameAdapter reads
        // thumbnailPaths for its count and its binding.
        scanThumbnailFiles();
        scanFrameFiles();
        onlineAdapter = new OnlineFrameAdapter();
        onlineRecycler.setAdapter(onlineAdapter);
    }

    /**
     * Preview grid in the download dialog showing up to four of the category's thumbnails from
     * disk.
     */
    public class DialogThumbnailAdapter extends RecyclerView.Adapter<DialogThumbnailAdapter.DialogThumbnailHolder> {
        /**
         * Screen width in pixels, captured once when the adapter is created.
         */
        private final int screenWidth;

        DialogThumbnailAdapter() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }

        @NonNull
        @Override
        public DialogThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_hair_style_item, parent, false);
            return new DialogThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DialogThumbnailHolder holder, final int position) {
            try {
                // Each cell is a fifth of the screen width: 1080 px gives 216 px, which leaves
                // spare room across a four-column row.
                holder.thumbnail.getLayoutParams().width = (int) (screenWidth / 5f);

                Glide.with(FrameSelection.this).load(thumbnailPaths.get(position)).into(holder.thumbnail);

                // A Resources.NotFoundException from the color lookup is caught and printed, so a
                // missing color does not stop binding.
                holder.thumbnail.setBackgroundColor(getResources().getColor(R.color.transparent));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Caps the preview at four: seven thumbnails show four, two show two, and none shows
            // an empty grid.
            return Math.min(4, thumbnailPaths.size());
        }

        class DialogThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            DialogThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.hair_image_dialog);
            }
        }
    }

    /**
     * Grid of bundled images from EditorAssets.bitmapCache for categories outside the listed frame
     * categories; a tap returns the position instead of a file path.
     */
    public class OfflineFrameAdapter extends RecyclerView.Adapter<OfflineFrameAdapter.OfflineFrameHolder> {

        OfflineFrameAdapter() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        @NonNull
        @Override
        public OfflineFrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hair_style_item, parent, false);
            return new OfflineFrameHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OfflineFrameHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                // The position indexes bitmapCache directly, so the cache must not shrink while
                // this adapter is attached.
                holder.hairImageView.setImageBitmap(EditorAssets.bitmapCache.get(position));
                holder.hairImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "pos" is the tapped index into the bundled images, "type" is the literal
                        // "position", which sets this result apart from the file path used for
                        // downloaded frames, and "from" is "first".
                        Intent intent = new Intent();
                        intent.putExtra("pos", position);
                        intent.putExtra("type", "position");
                        intent.putExtra("from", "first");
                        // setResult comes before finish so the data reaches the caller when this
                        // activity closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } catch (Exception e) {
                decodeSampledBitmap(R.drawable.attitude1, 1);
            }
        }


        @Override
        public int getItemCount() {
            // The count follows the shared cache, four after showFallbackImages fills it.
            return EditorAssets.bitmapCache.size();
        }

        class OfflineFrameHolder extends RecyclerView.ViewHolder {
            ImageView hairImageView;

            OfflineFrameHolder(View itemView) {
                super(itemView);
                hairImageView = itemView.findViewById(R.id.hair_image);
            }
        }
    }

    /**
     * Grid of downloaded thumbnails from thumbnailPaths; a tap either returns the full frame or
     * opens the download dialog.
     */
    public class OnlineFrameAdapter extends RecyclerView.Adapter<OnlineFrameAdapter.OnlineFrameHolder> {

        public OnlineFrameAdapter() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        @NonNull
        @Override
        public OnlineFrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hair_style_item, parent, false);
            return new OnlineFrameHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OnlineFrameHolder holder, final int position) {
            try {
                // Glide loads from the file path and shows the placeholder until the image is
                // decoded.
                Glide.with(FrameSelection.this).load(thumbnailPaths.get(position))
                        .placeholder(R.drawable.loading_i)
                        .into(holder.frameImage);
                // The position captured at bind time is the index into thumbnailPaths and
                // thumbnailNames.
                holder.frameImage.setOnClickListener(view -> onFrameSelected(position, view));
            } catch (Exception e) {
                decodeSampledBitmap(R.drawable.attitude1, 1);
            }
        }

        @SuppressLint("SetTextI18n")
        private void onFrameSelected(int position, View view) {

            // Rescans both folders so the comparison and the name lookup use the current disk
            // state, including files written since the grid was built.
            scanFrameFiles();
            scanThumbnailFiles();
            // The pack counts as downloaded when the number of frame files on disk equals the
            // number of frame URLs in the list. With 12 URLs and 12 files a frame is returned;
            // with 11 files the dialog opens and the whole pack is queued again.
            if (framePaths.size() == frameUrls.size()) {
                // The frame path reuses the tapped thumbnail's name, so a ".png" frame file with
                // that same name must exist in the category's Frames folder.
                String frameFile = getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor"
                        + File.separator + "Frames" + File.separator + "." + category + File.separator
                        + thumbnailNames.get(position) + ".png";
                // Decoded into the shared overlay before finishing; decodeFile returns null when
                // the file cannot be decoded.
                EditorAssets.overlayBitmap = BitmapFactory.decodeFile(frameFile);
                Intent intent = new Intent();
                // "type" carries the absolute frame path here, unlike the bundled-image case.
                intent.putExtra("type", frameFile);
                intent.putExtra("from", "first");
                setResult(RESULT_OK, intent);
                finish();
            } else {

                // The counter and the bar are reset so the next batch's progress starts from zero.
                downloadedCount = 0;
                progressBar.setProgress(0);                             // reset custom download status
                // The button is looked up again and the preview grid rebuilt, so the dialog shows
                // the current category's thumbnails.
                positiveButton = downloadDialog.findViewById(R.id.positive_button);
                GridLayoutManager dialogRecyclerLayoutManager = new GridLayoutManager(FrameSelection.this, 4);
                dialogRecycler.setLayoutManager(dialogRecyclerLayoutManager);
                dialogAdapter = new DialogThumbnailAdapter();
                dialogRecycler.setAdapter(dialogAdapter);
                downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The two listeners restart each other, so the button pulses in and out until
                // onDownloadClick clears the animation.
                positiveButton.startAnimation(downloadInAnim);
                downloadInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        positiveButton.startAnimation(downloadOutAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                downloadOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        positiveButton.startAnimation(downloadInAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // All three dialog images use the newest thumbnail at index 0, not the tapped one;
                // the list is non-empty here because an item was tapped.
                downloadingImage.setImageBitmap(BitmapFactory.decodeFile(thumbnailPaths.get(0)));
                successImage.setImageBitmap(BitmapFactory.decodeFile(thumbnailPaths.get(0)));
                dialogImage.setImageBitmap(BitmapFactory.decodeFile(thumbnailPaths.get(0)));
                // The texts name the category, so one dialog serves every category.
                dialogTitleText.setText("Download " + category + " Pack Now");
                downloadingText.setText(category + " Pack Downloading...");
                successText.setText(category + " Pack Downloaded Successfully");
                downloadDialog.show();
            }
        }

        @Override
        public int getItemCount() {
            // One cell per thumbnail file found by the last scan.
            return thumbnailPaths.size();
        }

        class OnlineFrameHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;

            OnlineFrameHolder(View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.hair_image);
            }
        }
    }

    /**
     * Binds a native ad's assets to its view
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            // The media view is registered first so the ad can render its main image or video
            // there.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // Let images placed in the media view adjust their bounds
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            // Each asset view is registered with the ad view before setNativeAd, so the library
            // can treat clicks on it as ad clicks.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Optional assets: a missing body, call to action, price, store or rating is hidden
            // with INVISIBLE and keeps its space, while a missing icon uses GONE and leaves the
            // layout.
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
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // setNativeAd runs last, after every asset view is filled.
            adView.setNativeAd(nativeAd);
            // The loading text is hidden once an ad is bound, whichever path supplied the ad.
            adLoadText.setVisibility(View.GONE);
            VideoController vc = nativeAd.getVideoController();

            // Video callbacks are attached only when the ad carries video, and onVideoEnd only
            // calls the default.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while binding, such as a view missing from the layout or a failed cast,
            // is printed instead of thrown.
            e.printStackTrace();
        }
    }

    private void loadContentAd(final FrameLayout frameLayout) {
        // Requests one native ad for the download dialog using the content unit id from resources.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroy the previously shown ad before keeping the new one.
                if (shownNativeAd != null) {
                    shownNativeAd.destroy();
                }
                // Keeping the new ad in shownNativeAd lets the next load destroy it.
                shownNativeAd = unifiedNativeAd;
                // The inflated root of ad_unified is cast directly to UnifiedNativeAdView here,
                // whereas showNativeAd looks that view up by id inside the root.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) FrameSelection.this.getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                // removeAllViews runs before addView so only one ad occupies the container.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                adLoadText.setVisibility(View.GONE);
            }
        });

        // Default video options are passed, so video ads follow the library defaults.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // The native options are attached to the builder before build, so the loader applies them
        // to the request.
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored.
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(FrameLayout frameLayout, UnifiedNativeAd nativeAd) {
        try {
            // Shows an ad loaded elsewhere: the whole inflated layout is added, and the ad view
            // inside it is found by the id "ad".
            View adLayout = FrameSelection.this.getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView adView = adLayout.findViewById(R.id.ad);

            populateNativeAd(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adLayout);
            // invalidate asks for a redraw after the children are swapped.
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame data populators
     */

    public void setupScreen() {

        // Runs from onCreate and on every tab click. The first choice is the bundled grid: the
        // listed frame categories hide it, and any other category gets four columns filled by
        // showFallbackImages.
        switch (category) {
            case "Suits":
            case "Formal":
            case "Sherwani":
            case "Blazer":
            case "Police":
            case "potrate":
            case "Attitude":
            case "Fashion":
            case "Lovepotrate":
            case "Motivation":
            case "Animals":
                offlineRecycler.setVisibility(View.GONE);
                break;
            default:
                GridLayoutManager offlineRecyclerLayoutManager = new GridLayoutManager(this, 4);
                offlineRecycler.setLayoutManager(offlineRecyclerLayoutManager);
                showFallbackImages();
                break;
        }

        // Online grid: the frame categories listed here get two wide columns, and all others get
        // four.
        switch (category) {
            case "Attitude":
            case "Fashion":
            case "potrate":
            case "Lovepotrate":
            case "Motivation":
                onlineRecycler = findViewById(R.id.online_recycler);
                GridLayoutManager twoColumnLayoutManager = new GridLayoutManager(this, 2);
                onlineRecycler.setLayoutManager(twoColumnLayoutManager);
                onlineAdapter = new OnlineFrameAdapter();
                break;
            default:
                onlineRecycler = findViewById(R.id.online_recycler);
                GridLayoutManager fourColumnLayoutManager = new GridLayoutManager(this, 4);
                onlineRecycler.setLayoutManager(fourColumnLayoutManager);
                onlineAdapter = new OnlineFrameAdapter();
                break;
        }

        GridLayoutManager dialogRecyclerLayoutManager = new GridLayoutManager(this, 4);
        dialogRecycler.setLayoutManager(dialogRecyclerLayoutManager);
        dialogAdapter = new DialogThumbnailAdapter();

        // Core and maximum sizes are equal and the queue is unbounded, so the pool never exceeds 2
        // × processors and extra tasks wait in line. Example: 4 cores give 8 threads. One pool
        // serves every tab and is shut down in onDestroy.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        int threadCount = cpuCount * 2;

        // Built on the first call and reused on tab clicks; onDestroy shuts it down.
        if (executor == null) executor = new ThreadPoolExecutor(threadCount, threadCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // Folders are created before scanning, so the first visit lists an existing, empty folder.
        createDirectories();
        scanThumbnailFiles();
        scanFrameFiles();
        // The lists are replaced before any parse, because parseFrameJson appends.
        frameUrls = new ArrayList<>();
        frameIds = new ArrayList<>();
        thumbnailUrls = new ArrayList<>();
        // Online path; the bundled grid is set up again in the same way as above.
        if (EditorAssets.isNetworkAvailable(this)) {
            switch (category) {
                case "Suits":
                case "Formal":
                case "Sherwani":
                case "Blazer":
                case "Police":
                case "potrate":
                case "Attitude":
                case "Fashion":
                case "Lovepotrate":
                case "Motivation":
                case "Animals":
                    offlineRecycler.setVisibility(View.GONE);
                    break;
                default:
                    showFallbackImages();
                    break;
            }

            // Fetch the frame list link from Firebase while a refresh is pending
            if (EditorAssets.saveEnabled) {
                // One database read for the list link. fetchFrameList clears saveEnabled when a
                // response arrives, so later calls in the same process take the cached-file branch
                // instead.
                firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        String url = snapshot.child("menjsonlink").getValue(String.class);
                        fetchFrameList(url);
                        volleyQueue.add(request);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        System.out.println("error " + error);
                    }
                });
            } else {
                // Online but with no refresh pending: the cached JSON is parsed when it exists.
                if (new File(localListFile).exists()) {
                    parseFrameJson(category);
                } else {
                    // No cached list and no thumbnails on disk: the retry layout and toast appear
                    // even though a network is present.
                    if (thumbnailPaths.size() == 0) {
                        switch (category) {
                            case "Suits":
                            case "Formal":
                            case "Sherwani":
                            case "Blazer":
                            case "Police":
                            case "potrate":
                            case "Attitude":
                            case "Fashion":
                            case "Lovepotrate":
                            case "Motivation":
                            case "Animals":
                                offlineRecycler.setVisibility(View.GONE);
                                break;
                            default:
                                showFallbackImages();
                                break;
                        }
                        connectLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "No internet Connection, Please Check Your Mobile data or Wi-Fi.", Toast.LENGTH_LONG).show();
                    } else {
                        connectLayout.setVisibility(View.GONE);
                        showFrameList();
                    }
                }
            }
        } else {
            // Offline: the same order applies, with the cached list first, then thumbnails on
            // disk, then bundled images with the retry layout.
            if (new File(localListFile).exists()) {
                parseFrameJson(category);
            } else {
                if (thumbnailPaths.size() == 0) {
                    switch (category) {
                        case "Suits":
                        case "Formal":
                        case "Sherwani":
                        case "Blazer":
                        case "Police":
                        case "potrate":
                        case "Attitude":
                        case "Fashion":
                        case "Lovepotrate":
                        case "Motivation":
                        case "Animals":
                            offlineRecycler.setVisibility(View.GONE);
                            break;
                        default:
                            showFallbackImages();
                            break;
                    }
                    connectLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "No internet Connection, Please Check Your Mobile data or Wi-Fi.", Toast.LENGTH_LONG).show();

                } else {
                    connectLayout.setVisibility(View.GONE);
                    showFrameList();
                }
            }
        }
        // The retry listener is set on each setupScreen call, and each call replaces the previous
        // listener.
        retryCard.setOnClickListener(v -> onRetryClick(v));
    }

    public void parseFrameJson(String category) {
        // Reads the cached file, not a network response, which is why fetchFrameList saves before
        // calling this. The argument is the JSON key. Entries are appended, so callers replace the
        // three lists first; otherwise a second parse doubles them.
        File jsonFile = new File(localListFile);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(jsonFile));
            String line;
            // Lines are joined with newlines; an IOException keeps whatever text was read so far
            // and is otherwise ignored.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException ignored) {

        }

        String jsonContent = text.toString();
        try {
            // A parse failure is printed and jsonRoot keeps its previous value.
            jsonRoot = new JSONObject(jsonContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getJSONArray throws JSONException when the category key is missing, which skips the
            // rest of the method.
            JSONArray jsonArray = jsonRoot.getJSONArray(category);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject objectRoot = jsonArray.getJSONObject(i);
                // Each entry needs "id", "frameurl" and "thumbnail" strings; a missing key stops
                // the loop at that entry and keeps the entries added before it.
                String frameId = objectRoot.getString("id");
                String frameUrl = objectRoot.getString("frameurl");
                String thumbnailUrl = objectRoot.getString("thumbnail");

                frameUrls.add(frameUrl);
                frameIds.add(frameId);
                thumbnailUrls.add(thumbnailUrl);
            }

            // Rescanned so the size check sees files written since setupScreen last scanned.
            scanThumbnailFiles();
            scanFrameFiles();

            // Counts, not names, are compared: 12 URLs with 12 thumbnail files shows the grid,
            // while with 9 files all 12 thumbnails are queued again.
            if (thumbnailPaths.size() == thumbnailUrls.size()) {
                showFrameList();
            } else {
                if (EditorAssets.isNetworkAvailable(this)) {
                    try {
                        // The loading dialog cannot be cancelled and stays up until
                        // handleMessage's thumbnail completion dismisses it.
                        loadingDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    startThumbnailDownloads();
                } else {
                    // Offline with missing thumbnails: bundled images refill the cache and the
                    // retry layout appears.
                    EditorAssets.bitmapCache.clear();
                    try {
                        // An empty favoriteIds skips the loop; fewer than four ids throws
                        // IndexOutOfBoundsException, which is caught with the earlier images
                        // already added.
                        if (EditorAssets.favoriteIds.size() != 0) {
                            for (int i = 0; i <= 3; i++) {
                                Bitmap frameThumbnail = BitmapFactory.decodeResource(getResources(), EditorAssets.favoriteIds.get(i));
                                EditorAssets.bitmapCache.add(frameThumbnail);
                            }
                        }
                    } catch (IndexOutOfBoundsException exp) {
                        exp.printStackTrace();
                        System.out.println("Index out of bounds exception");
                    }
                    offlineAdapter = new OfflineFrameAdapter();
                    offlineRecycler.setAdapter(offlineAdapter);
                    connectLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * downloadingThumbnails must be set before any task is queued, because handleMessage reads it
     * to choose how to finish. One task is queued per thumbnail URL, paired with frameIds by index.
     */
    public void startThumbnailDownloads() {

        downloadingThumbnails = Boolean.TRUE;
        downloadedCount = 0;
        // The loop runs over thumbnailUrls and reads frameIds at the same index; parseFrameJson
        // adds to both together, so their lengths match.
        for (int i = 0; i < thumbnailUrls.size(); i++) {
            String thumbnailUrl = thumbnailUrls.get(i);
            String frameId = frameIds.get(i);

            // Each task gets its index, the URL, the id, the category and ".png", plus a new
            // Handler bound to this thread's looper with this activity as its callback.
            executor.execute(new BitmapDownloadTask(i, this, thumbnailUrl, frameId, new Handler(this), category, ".png", true));
        }

    }

    public void scanFrameFiles() {
        // Rebuilds framePaths from the hidden Frames folder of the category, newest first; a
        // missing folder leaves it empty.
        ArrayList<String> frameFilesList = new ArrayList<>();
        framePaths = new ArrayList<>();
        File frameDir = new File(getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "Frames" + File.separator + "." + category);

        if (frameDir.isDirectory()) {
            frameFiles = frameDir.listFiles();
            // The listFiles result is sorted in place, and the anonymous comparator gives the same
            // order as compareByLastModified.
            Arrays.sort(frameFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });

            for (File f : frameFiles) {
                String fname = f.getName();
                // Names are cut at the first dot, so "abc.png" becomes "abc"; a name with no dot
                // makes indexOf return -1 and substring throw.
                frameFilesList.add(fname.substring(0, fname.indexOf(".")));
                framePaths.add(f.getAbsolutePath());
            }
        }

    }

    public void scanThumbnailFiles() {
        // Does the same work as scanFrameFiles for the Thumbnails folder and also fills
        // thumbnailNames; mkdirs runs first so isDirectory holds.
        thumbnailNames = new ArrayList<>();
        thumbnailPaths = new ArrayList<>();
        File thumbDir;
        thumbDir = new File(getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "Thumbnails" + File.separator + "." + category);
        thumbDir.mkdirs();
        if (thumbDir.isDirectory()) {
            frameFiles = thumbDir.listFiles();
            // Newest first, so index 0 is the most recently written thumbnail.
            Arrays.sort(frameFiles, FrameSelection::compareByLastModified);
            for (File thumbnail : frameFiles) {
                String thumbName = thumbnail.getName();
                // "abc.png" becomes "abc", the name onFrameSelected reuses for the frame file.
                thumbName = thumbName.substring(0, thumbName.indexOf("."));
                thumbnailNames.add(thumbName);
                thumbnailPaths.add(thumbnail.getAbsolutePath());
            }
        }
    }

    private void createDirectories() {
        // Creates both hidden per-category folders under MenPhotoEditor; mkdirs also creates any
        // missing parents.
        File tDir = new File(getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "Thumbnails" + File.separator + "." + category);
        File fDir = new File(getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "Frames" + File.separator + "." + category);

        if (!tDir.exists()) {
            tDir.mkdirs();
        }

        if (!fDir.exists()) {
            fDir.mkdirs();

        }
    }

    private void fetchFrameList(String url) {
        // The loading dialog shows while the request is in flight and is dismissed in both the
        // success and the error listener.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // The queue is built on the first call and stopped in onDestroy; a new request is built on
        // every call. Callers add request to volleyQueue right after this returns.
        if (volleyQueue == null) volleyQueue = Volley.newRequestQueue(this);
        // A GET with no body; the response must be a JSON object.
        request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing saveEnabled stops later setupScreen calls in this process from
                        // fetching again.
                        EditorAssets.saveEnabled = false;
                        // Saved before parsing because parseFrameJson reads from localListFile.
                        saveJsonToFile(response.toString(), FrameSelection.this);

                        // Fresh lists, since parseFrameJson appends.
                        frameUrls = new ArrayList<>();
                        frameIds = new ArrayList<>();
                        thumbnailUrls = new ArrayList<>();

                        // Dismissed before parsing, because parseFrameJson shows the dialog again
                        // while it downloads missing thumbnails.
                        try {
                            FrameSelection.this.loadingDialog.dismiss();
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }

                        parseFrameJson(category);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    if (FrameSelection.this.loadingDialog.isShowing()) {
                        FrameSelection.this.loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On any request or parse error a short toast is shown and the activity finishes
                // without setting result data.
                Toast.makeText(FrameSelection.this, "Try After Some Time", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void saveJsonToFile(String json, Context c) {

        // Replaces the cached list file with the JSON text and creates parent folders when needed;
        // errors are printed, and the stream is closed in finally.
        FileOutputStream fos = null;

        try {
            File file = new File(localListFile);

            if (!file.getParentFile().exists()) // if parent directory does not exist make one
                file.getParentFile().mkdirs();

            if (file.exists()) { // if file exist delete it
                file.delete();
            }

            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(json.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();         // close the stream
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message counts as one finished task, whatever it contains.
        downloadedCount = downloadedCount + 1;
        float total = frameUrls.size();
        // Progress is the share of frameUrls done: 3 of 12 gives 0.25, shown as 25, and the
        // twelfth message gives 100 and takes a completion branch. With an empty frameUrls the
        // float division gives infinity, which casts to Integer.MAX_VALUE and also completes.
        float value = downloadedCount / total;
        int status = (int) (value * 100);
        // Below 100 only the bar and the text are updated.
        if (status < 100) {
            try {
                progressBar.setProgress(status);
                progressText.setText(status + "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (downloadingThumbnails) {
            // downloadingThumbnails is TRUE only for the batch from startThumbnailDownloads; that
            // completion rebuilds the grid from disk and closes the loading dialog. The FALSE batch
            // from startFrameDownloads moves the download dialog to its third step instead.
            showFrameList();
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // The dialog moves to its success step when a frame batch completes.
                thirdStep.setVisibility(View.VISIBLE);
                firstStep.setVisibility(View.GONE);
                secondStep.setVisibility(View.GONE);
            } catch (Exception exp) {
                exp.printStackTrace();

            }
        }
        // Returning true tells the Handler the message was handled.
        return true;
    }

    /**
     * Back button and tab clicks
     */

    @Override
    public void onClick(View v) {
        // Both back controls call onBackPressed. Each tab click highlights its tab, updates the
        // shared id lists and rebuilds the screen for its category.
        int id = v.getId();
        if (id == R.id.online_back) {
            onBackPressed();
        } else if (id == R.id.back_hair_options) {
            onBackPressed();
        } else if (id == R.id.spike_style) {
            // The selected tab gets the theme background and white text, and the other four get
            // the reverse.
            spikeTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
            spikeText.setTextColor(getResources().getColor(R.color.white));
            classicTab.setBackgroundColor(getResources().getColor(R.color.white));
            classicText.setTextColor(getResources().getColor(R.color.app_theme_color));
            colorTab.setBackgroundColor(getResources().getColor(R.color.white));
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            curlyTab.setBackgroundColor(getResources().getColor(R.color.white));
            curlyText.setTextColor(getResources().getColor(R.color.app_theme_color));
            sideFaceTab.setBackgroundColor(getResources().getColor(R.color.white));
            sideFaceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            // Four drawable ids are appended on every click and favoriteIds becomes a shallow
            // copy. After three clicks the list holds twelve entries, yet showFallbackImages still
            // reads only the first four.
            EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[0]);
            EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[1]);
            EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[2]);
            EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[3]);
            EditorAssets.favoriteIds = (ArrayList<Integer>) EditorAssets.recentStyleIds.clone();
            // category is set before setupScreen, which reads it for the folders, the layout and
            // the JSON key.
            category = "Spike";
            setupScreen();
        } else if (id == R.id.classic_style) {
            // Same steps as the Spike tab, with the classic drawable set and category "Classic".
            spikeTab.setBackgroundColor(getResources().getColor(R.color.white));
            spikeText.setTextColor(getResources().getColor(R.color.app_theme_color));
            colorTab.setBackgroundColor(getResources().getColor(R.color.white));
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            curlyTab.setBackgroundColor(getResources().getColor(R.color.white));
            curlyText.setTextColor(getResources().getColor(R.color.app_theme_color));
            sideFaceTab.setBackgroundColor(getResources().getColor(R.color.white));
            sideFaceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            classicTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
            classicText.setTextColor(getResources().getColor(R.color.white));
            EditorAssets.recentClassicIds.add(EditorAssets.classicDrawables[0]);
            EditorAssets.recentClassicIds.add(EditorAssets.classicDrawables[1]);
            EditorAssets.recentClassicIds.add(EditorAssets.classicDrawables[2]);
            EditorAssets.recentClassicIds.add(EditorAssets.classicDrawables[3]);
            EditorAssets.favoriteIds = (ArrayList<Integer>) EditorAssets.recentClassicIds.clone();
            category = "Classic";
            setupScreen();
        } else if (id == R.id.color_style) {
            // Same steps with the color drawable set and category "Color".
            colorTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
            colorText.setTextColor(getResources().getColor(R.color.white));
            spikeTab.setBackgroundColor(getResources().getColor(R.color.white));
            spikeText.setTextColor(getResources().getColor(R.color.app_theme_color));
            classicTab.setBackgroundColor(getResources().getColor(R.color.white));
            classicText.setTextColor(getResources().getColor(R.color.app_theme_color));
            curlyTab.setBackgroundColor(getResources().getColor(R.color.white));
            curlyText.setTextColor(getResources().getColor(R.color.app_theme_color));
            sideFaceTab.setBackgroundColor(getResources().getColor(R.color.white));
            sideFaceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            EditorAssets.recentColorIds.add(EditorAssets.colorDrawables[0]);
            EditorAssets.recentColorIds.add(EditorAssets.colorDrawables[1]);
            EditorAssets.recentColorIds.add(EditorAssets.colorDrawables[2]);
            EditorAssets.recentColorIds.add(EditorAssets.colorDrawables[3]);
            EditorAssets.favoriteIds = (ArrayList<Integer>) EditorAssets.recentColorIds.clone();
            category = "Color";
            setupScreen();
        } else if (id == R.id.curly_style) {
            // Same steps with the curly drawable set and category "Curly".
            spikeTab.setBackgroundColor(getResources().getColor(R.color.white));
            spikeText.setTextColor(getResources().getColor(R.color.app_theme_color));
            classicTab.setBackgroundColor(getResources().getColor(R.color.white));
            classicText.setTextColor(getResources().getColor(R.color.app_theme_color));
            colorTab.setBackgroundColor(getResources().getColor(R.color.white));
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            sideFaceTab.setBackgroundColor(getResources().getColor(R.color.white));
            sideFaceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            curlyTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
            curlyText.setTextColor(getResources().getColor(R.color.white));
            EditorAssets.recentCurlyIds.add(EditorAssets.curlyDrawables[0]);
            EditorAssets.recentCurlyIds.add(EditorAssets.curlyDrawables[1]);
            EditorAssets.recentCurlyIds.add(EditorAssets.curlyDrawables[2]);
            EditorAssets.recentCurlyIds.add(EditorAssets.curlyDrawables[3]);
            EditorAssets.favoriteIds = (ArrayList<Integer>) EditorAssets.recentCurlyIds.clone();
            category = "Curly";
            setupScreen();
        } else if (id == R.id.side_face) {
            // Same steps with the side-face drawable set and category "SideFace".
            sideFaceTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
            sideFaceText.setTextColor(getResources().getColor(R.color.white));
            spikeTab.setBackgroundColor(getResources().getColor(R.color.white));
            spikeText.setTextColor(getResources().getColor(R.color.app_theme_color));
            classicTab.setBackgroundColor(getResources().getColor(R.color.white));
            classicText.setTextColor(getResources().getColor(R.color.app_theme_color));
            colorTab.setBackgroundColor(getResources().getColor(R.color.white));
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            curlyTab.setBackgroundColor(getResources().getColor(R.color.white));
            curlyText.setTextColor(getResources().getColor(R.color.app_theme_color));
            EditorAssets.recentSideFaceIds.add(EditorAssets.sideFaceDrawables[0]);
            EditorAssets.recentSideFaceIds.add(EditorAssets.sideFaceDrawables[1]);
            EditorAssets.recentSideFaceIds.add(EditorAssets.sideFaceDrawables[2]);
            EditorAssets.recentSideFaceIds.add(EditorAssets.sideFaceDrawables[3]);
            EditorAssets.favoriteIds = (ArrayList<Integer>) EditorAssets.recentSideFaceIds.clone();
            category = "SideFace";
            setupScreen();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.setContentView(R.layout.frame_selection);

        // Set first because setupScreen and parseFrameJson read this path.
        localListFile = getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "MenEditor.txt";
        // The loading dialog is built before setupScreen, which may show it.
        createLoadingDialog();

        TextView headerText = findViewById(R.id.online_tool_text);
        RelativeLayout backButton = findViewById(R.id.online_back);
        LinearLayout hairOptions = findViewById(R.id.hair_options);

        LinearLayout toolLayout = findViewById(R.id.tool_lyt);
        connectLayout = findViewById(R.id.connect_layout);
        retryCard = findViewById(R.id.retry);

        ImageView backHairOptions = findViewById(R.id.back_hair_options);
        spikeTab = findViewById(R.id.spike_style);
        classicTab = findViewById(R.id.classic_style);
        colorTab = findViewById(R.id.color_style);
        curlyTab = findViewById(R.id.curly_style);
        sideFaceTab = findViewById(R.id.side_face);

        offlineRecycler = findViewById(R.id.offline_recycler);
        downloadInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.downloadbuttonanimin);
        downloadOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.downloadbuttonanimout);

        spikeText = findViewById(R.id.spike_text);
        classicText = findViewById(R.id.classic_text);
        colorText = findViewById(R.id.color_text_);
        curlyText = findViewById(R.id.curly_text);
        sideFaceText = findViewById(R.id.side_face_text);

        spikeTab.setOnClickListener(this);
        classicTab.setOnClickListener(this);

        colorTab.setOnClickListener(this);
        curlyTab.setOnClickListener(this);
        sideFaceTab.setOnClickListener(this);

        backHairOptions.setOnClickListener(this);

        // The Spike tab starts highlighted.
        spikeTab.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        spikeText.setTextColor(getResources().getColor(R.color.white));

        // category comes from the "type" extra. The switch sets the header text and hides the hair
        // tab row, except for Spike, which swaps the tool layout for the tab row when the tool
        // layout is visible.
        category = getIntent().getStringExtra("type");

        if (category != null) {
            switch (category) {
                case "Curly":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Curly Style");
                    break;
                // Spike keeps the header text from the layout.
                case "Spike":
                    if (toolLayout.getVisibility() == View.VISIBLE) {
                        toolLayout.setVisibility(View.GONE);
                        hairOptions.setVisibility(View.VISIBLE);
                    }
                    break;
                case "Police":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Police");
                    break;
                case "Stoles":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Stoles");
                    break;
                case "Classic":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Classic Style");
                    break;
                case "Sunglasses":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("SunGlasses");
                    break;
                case "Muscles":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Muscles");
                    break;
                case "Backgrounds":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Backgrounds");
                    break;
                case "Earrings":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("EarRings");
                    break;
                case "Sherwani":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Sherwani");
                    break;
                case "potrate":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Backgrounds");
                    break;
                case "Tie":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Ties");
                    break;
                case "Caps":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Caps");
                    break;
                case "Beard":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Beard Style");
                    break;
                case "Chest":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Chest");
                    break;
                case "Color":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Color");
                    break;
                case "Suits":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Suits");
                    break;
                case "Tattoos":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Tattoos");
                    break;
                case "SideFace":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Sideface");
                    break;
                case "EyeBoll":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("EyeBoll Style");
                    break;
                case "Fashion":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Fashion Frames");
                    break;
                case "Attitude":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Attitude Frames");
                    break;
                case "Animals":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Stickers");
                    break;
                case "Sixpacks":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Sixpacks");
                    break;
                case "Mustache":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Mustache Style");
                    break;
                case "Motivation":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Motivation Frames");
                    break;
                case "Lovepotrate":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Love Frames");
                    break;
                case "EyeBrowse":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("EyeBrowse Style");
                    break;
                case "Blazer":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Blazer");
                    break;
                case "Chains":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Chains");
                    break;
                case "Formal":
                    hairOptions.setVisibility(View.GONE);
                    headerText.setText("Formal");
                    break;
                default:
                    // Unlisted categories hide the tab row and keep the header text from the
                    // layout.
                    hairOptions.setVisibility(View.GONE);
                    break;
            }
        }

        // The download dialog must exist before setupScreen, which uses its preview grid.
        createDownloadDialog();

        // The database root reference is needed before setupScreen may read the list link.
        firebaseRef = FirebaseDatabase.getInstance().getReference();
        setupScreen();
        backButton.setOnClickListener(this);
        RelativeLayout adContainer = this.findViewById(R.id.ad_lay);
        // The banner loads only when online; otherwise its container is hidden.
        if (isNetworkAvailable()) {

            loadBannerAd();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }


    private void createLoadingDialog() {
        // Builds a non-cancellable "Please wait..." dialog with a Lottie animation from assets; it
        // is shown during the list fetch and during thumbnail downloads.
        loadingDialog = new Dialog(FrameSelection.this, R.style.Custom_Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        loadingDialog.setContentView(R.layout.loading_thumbnail);
        TextView message = loadingDialog.findViewById(R.id.loading_dialog_txt);
        LottieAnimationView view = loadingDialog.findViewById(R.id.lottie_view);
        message.setText("Please wait...");
        view.setAnimation("fourloading.json");
        loadingDialog.setCancelable(false);
    }

    private Bitmap decodeSampledBitmap(int drawableRes, int inSampleSize) {
        // Decodes a drawable at the given sample size. On OutOfMemoryError it retries with 2
        // raised to the current size, so 1 becomes 2, 2 becomes 4 and 4 becomes 16; any other
        // exception returns null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeResource(getResources(), drawableRes, options);
        } catch (java.lang.OutOfMemoryError e) {
            return decodeSampledBitmap(drawableRes, (int) Math.pow(2.0, inSampleSize));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Both dialogs are dismissed when the activity pauses, so neither is left showing over a
        // paused activity.
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (downloadDialog != null) {
                if (downloadDialog.isShowing())
                    downloadDialog.dismiss();
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued and running tasks finish but rejects new ones; the Volley queue is
        // stopped only if it was created.
        executor.shutdown();
        if (volleyQueue != null) volleyQueue.stop();
    }

    /**
     * Queues one task per entry of frameUrls, paired with frameIds by index, with
     * downloadingThumbnails FALSE and the last argument false. When the batch completes, the
     * download dialog moves to its third step rather than the grid being rebuilt.
     */
    public void startFrameDownloads() {

        // FALSE makes handleMessage show the success step when this batch completes.
        downloadingThumbnails = Boolean.FALSE;
        for (int i = 0; i < frameUrls.size(); i++) {
            String url = frameUrls.get(i);
            String name = frameIds.get(i);

            // Same task arguments as for thumbnails, but with the frame URL and false as the last
            // argument; downloadedCount is reset by onFrameSelected, not here.
            executor.execute(new BitmapDownloadTask(i, this, url, name, new Handler(this), category, ".png", false));
        }

    }

}
