/*
 * Lists the photos saved in a "Creations" folder under EditorAssets.saveDirectory, newest first,
 * in a two-column grid, and lets the user open, share or delete them. onCreate loads the file
 * paths into the static imagePaths list. It then picks one of three layouts: AdGalleryAdapter fed
 * by a grid with several native ads, the same grid with one repeated popup ad, or the plain
 * GalleryAdapter. Each choice records which adapter is in use in sourceMode, which the selection
 * and action-mode code reads later. Opening a photo and leaving the screen both go through a
 * shared interstitial-ad check, which delays the navigation until the ad is closed.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.EditorAssets;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;

import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Activity whose list of photos comes from the static imagePaths. Long-pressing a photo starts a
 * contextual action mode for multi-select.
 */
public class Creations extends AppCompatActivity {


    /**
     * Holds "online" when onlineAdapter drives the grid and "offline" when offlineAdapter does. It
     * stays null when no photos were found. The action-mode callback reads it to pick an adapter,
     * and only a long click on a grid item starts action mode.
     */
    private String sourceMode;
    /**
     * One callback instance serves every action mode this activity starts.
     */
    final private Creations.ActionModeCallback actionModeCallback = new Creations.ActionModeCallback();
    /**
     * Non-null only while the selection action mode is active. Item clicks check it to choose
     * between toggling a selection and opening the viewer. onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode;
    /**
     * Reused between shares. It is emptied before each share, so URIs from a previous share never
     * carry over.
     */
    private final ArrayList<Uri> shareUris = new ArrayList<>();
    /**
     * Rebuilt from scratch by both build methods before AdGalleryAdapter is created. The adapter
     * gets these exact list objects.
     */
    private List<Object> gridItems = new ArrayList<Object>();
    private List<Integer> imageIndexes = new ArrayList<Integer>();

    /**
     * Static, so it outlives this activity instance and other classes can reach it. loadImages
     * empties it and refills it on every onCreate.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Upper bound for the random ad pick. onCreate overwrites the default of 5 with the real
     * number of loaded native ads before using it.
     */
    public static int adCount = 5;
    /**
     * Set only in the two ad-grid branches of onCreate. Selection methods use it when sourceMode
     * is "online".
     */
    private AdGalleryAdapter onlineAdapter;
    /**
     * Set only in the branches without ads. Selection methods use it when sourceMode is "offline".
     */
    private GalleryAdapter offlineAdapter;

    /**
     * Rebuilds the two parallel lists the ad adapter reads. gridItems holds an Integer imagePaths
     * index for each photo and an ad object for each ad slot. imageIndexes holds the matching
     * entry at the same index: the photo's index for a photo, 0 for an ad. Every add goes to both
     * lists at the same index, so their lengths always match.
     */
    private void buildGridWithRandomAds() {
        // New list objects on each call, so a second build never mixes old entries with new ones.
        gridItems = new ArrayList<Object>();
        imageIndexes = new ArrayList<>();

        // Photos go in first, in the sorted imagePaths order. Because the list size equals i at
        // each step, add(i, i) simply appends.
        for (int i = 0; i < imagePaths.size(); i++) {
            gridItems.add(i);
            imageIndexes.add(i, i);
        }

        // Insert a randomly picked native ad at every ninth slot, starting at index 2
        Random random = new Random();
        // The bound is re-read after each insert, so the growing list is scanned to its new end.
        // With 10 photos the first insert at 2 makes 11 entries and the loop stops at 10, so there
        // is one ad. With 18 photos the list reaches 19, a second ad goes in at 11, and the loop
        // ends at 20. With 2 or fewer photos, index 2 is never reached and no ad appears.
        for (int i = 0; i < gridItems.size(); i++) {
            if (i % 9 == 2) {
                // nextInt needs a positive bound. onCreate calls this method only when adCount >
                // 0, so the pick is always between 0 and adCount - 1.
                gridItems.add(i, StartActivity.nativeAds.get(random.nextInt(adCount)));
                // Ad slots carry 0 here, so this list alone cannot tell an ad from the photo at
                // index 0. gridItems holds the real distinction.
                imageIndexes.add(i, 0);
            }
        }
    }

    /**
     * Same layout as buildGridWithRandomAds, used when no native ads are loaded but the popup
     * native ad is.
     */
    private void buildGridWithFixedAd() {
        gridItems = new ArrayList<Object>();
        imageIndexes = new ArrayList<>();


        for (int i = 0; i < imagePaths.size(); i++) {
            gridItems.add(i);
            imageIndexes.add(i, i);
        }

        // Insert the same ad at every ninth slot, starting at index 2
        for (int i = 0; i < gridItems.size(); i++) {
            if (i % 9 == 2) {
                // Every ad slot holds the same object reference.
                gridItems.add(i, StartActivity.popupNativeAd);
                imageIndexes.add(i, 0);
            }
        }
    }

    /**
     * Returns whatever action bar the AppCompat delegate holds. setSupportActionBar in onCreate
     * puts the toolbar there.
     */
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();

    }

    /**
     * Hands the toolbar to the AppCompat delegate so it acts as this activity's action bar.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }


    /**
     * Fills the static imagePaths with the absolute path of each entry in the Creations folder,
     * sorted by last-modified time, newest first. If the folder does not exist or is not a
     * directory, the list stays empty and onCreate shows the empty-state views.
     */
    public void loadImages() {
        // Removing all of its own elements leaves the shared list empty before the refill, so
        // paths from an earlier visit do not stay behind.
        imagePaths.removeAll(imagePaths);
        File folder = new File(EditorAssets.saveDirectory + File.separator + "Creations");

        if (folder.isDirectory()) {
            File[] folderImages = folder.listFiles();
            // compareByModifiedDesc puts the newest files first, so grid position 0 is the most
            // recent save.
            Arrays.sort(folderImages, (file1, file2) -> compareByModifiedDesc(file1, file2));

            // Takes every entry listFiles returns, with no filter by name or type.
            for (File folderImage : folderImages)
                imagePaths.add(folderImage.getAbsolutePath());
        }

    }

    /**
     * Leaving the screen may show the shared interstitial first. In that case finish() is delayed
     * until the ad is closed. Without an ad, or when the show rule is not met, the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        // The listener goes in before the show decision below, so if show() runs, onAdClosed will
        // finish this activity.
        if (SplashScreenActivity.interstitialAd != null)
            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Clears the flag set just before show(), then finishes. It then counts the
                    // shown ad, restarts the shared timer and requests the next ad, so a loaded ad
                    // is ready for the next check.
                    Openads.isShowing = false;
                    finish();
                    SplashScreenActivity.adShowCount++;
                    SplashScreenActivity.countDownTimer.start();
                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                }
            });
        else {
            // No interstitial object exists, so no ad can follow and the activity finishes now.
            finish();
        }

        // Show the interstitial on the first action, or after the timer has run out
        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
            if (SplashScreenActivity.interstitialAd != null) {
                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                    // With no photos the ad is skipped and the screen just closes.
                    if (imagePaths.size() != 0) {
                        // Openads.isShowing stays true from here until onAdClosed resets it.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {
                        finish();
                    }
                } else {
                    // The ad exists but has not finished loading, so leaving does not wait for it.
                    finish();
                }
            }
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: load the paths, size the empty-state image, set up the
        // toolbar, then choose the grid layout from the number of photos, the network and the ad
        // state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);


        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Runs before any view decision, because the size of imagePaths chooses between the empty
        // state and the grid.
        loadImages();

        ImageView no_images=findViewById(R.id.no_images);
        // The placeholder image is a square one third of the screen width wide. On a
        // 1080-pixel-wide screen it is 360 by 360 pixels.
        no_images.getLayoutParams().width=((metrics.widthPixels)/3);
        no_images.getLayoutParams().height=((metrics.widthPixels)/3);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Creations");
        // Shows the up arrow with a custom icon. Tapping it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_page_icon);

        toolbar.setTitleTextColor(Color.parseColor("#009688"));

        TextView textview=findViewById(R.id.textempty);
        Point size=new Point();
        size.set(200,200);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // At least one saved photo: hide the empty-state views and build the grid.
        if (imagePaths.size() != 0) {
            textview.setVisibility(View.INVISIBLE);
            no_images.setVisibility(View.GONE);
            // Ads are placed in the grid only when EditorAssets reports a network connection.
            // Otherwise the plain GalleryAdapter branch at the end is used.
            if (EditorAssets.isNetworkAvailable(Creations.this)) {
                // adCount tracks how many native ads StartActivity has loaded, which sets the
                // random pick's range and whether that branch runs at all.
                adCount = StartActivity.nativeAds.size();
                if (adCount > 0) {
                    buildGridWithRandomAds();
                    // The listener is built inline and receives the adapter position of the tapped
                    // item. The adapter also gets the two lists built just above.
                    onlineAdapter = new AdGalleryAdapter(
                            new AdGalleryAdapter.ItemViewHolder.ItemActionListener() {
                                @Override
                                public void onItemClick(final int position) {
                                    // While action mode is active, a tap only changes the
                                    // selection and never opens the viewer.
                                    if (actionMode != null) {
                                        toggleOnlineSelection(position);
                                    } else {
                                        // Same order as onBackPressed: the callback goes in first,
                                        // so when the ad shows, ImageViewer opens only after it is
                                        // closed. "position" is the imagePaths index.
                                        if (SplashScreenActivity.interstitialAd != null)
                                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    Openads.isShowing = false;

                                                    // ImageViewer receives the tapped position and
                                                    // "gallery" as its source. These extras are the same
                                                    // on every path that opens it.
                                                    Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                    intent.putExtra("position", position);
                                                    intent.putExtra("from", "gallery");
                                                    startActivity(intent);
                                                    // The same bookkeeping as onBackPressed's listener:
                                                    // count the ad, restart the timer and request a new
                                                    // ad.
                                                    SplashScreenActivity.adShowCount++;
                                                    SplashScreenActivity.countDownTimer.start();
                                                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);


                                                }
                                            });
                                        else {
                                            Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                            intent.putExtra("position", position);
                                            intent.putExtra("from", "gallery");
                                            startActivity(intent);
                                            // The return skips the ad decision below, which would
                                            // otherwise reach a branch that opens ImageViewer a
                                            // second time.
                                            return;
                                        }

                                        // Same show rule as onBackPressed. When show() runs, the
                                        // viewer opens from onAdClosed instead of here.
                                        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                                            if (SplashScreenActivity.interstitialAd != null) {
                                                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                                    Openads.isShowing = true;
                                                    SplashScreenActivity.interstitialAd.show();
                                                } else {
                                                    // The ad is not loaded yet, so the viewer opens now.
                                                    // The listener set above stays attached for a later
                                                    // show.
                                                    Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                    intent.putExtra("position", position);
                                                    intent.putExtra("from", "gallery");
                                                    startActivity(intent);
                                                }

                                            }
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                            intent.putExtra("position", position);
                                            intent.putExtra("from", "gallery");
                                            startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public boolean onItemLongClick(int position) {
                                    if (actionMode == null) {
                                        actionMode = startSupportActionMode(actionModeCallback);
                                    }
                                    toggleOnlineSelection(position);
                                    return true;
                                }
                            }, this, gridItems, imageIndexes);
                    // Two columns. The lookup below widens some cells to the full row.
                    GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // View type 0 takes one of the two columns and type 1 spans both, so
                            // an item of type 1 gets a row to itself.
                            int type = onlineAdapter.getItemViewType(position);
                            switch (type) {
                                case 0:
                                    return 1;
                                case 1:
                                    return 2;
                                default:
                                    return -1;
                            }
                        }
                    });
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(onlineAdapter);

                    // Tells the action-mode callback to read selections from onlineAdapter.
                    sourceMode = "online";
                } else {
                    // With no native ads loaded, the grid falls back to the single popup native ad
                    // if StartActivity reports it loaded. Otherwise the grid has no ads.
                    if (StartActivity.popupAdLoaded) {
                        // The listener below repeats the random-ads branch, with the same tap, ad
                        // and long-press handling.
                        buildGridWithFixedAd();
                        onlineAdapter = new AdGalleryAdapter(
                                new AdGalleryAdapter.ItemViewHolder.ItemActionListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        if (actionMode != null) {
                                            toggleOnlineSelection(position);
                                        } else {
                                            if (SplashScreenActivity.interstitialAd != null)
                                                SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        super.onAdClosed();
                                                        Openads.isShowing = false;

                                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                        intent.putExtra("position", position);
                                                        intent.putExtra("from", "gallery");
                                                        startActivity(intent);
                                                        SplashScreenActivity.adShowCount++;
                                                        SplashScreenActivity.countDownTimer.start();
                                                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);


                                                    }
                                                });
                                            else {
                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                                return;
                                            }

                                            if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                                                if (SplashScreenActivity.interstitialAd != null) {
                                                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                                        Openads.isShowing = true;
                                                        SplashScreenActivity.interstitialAd.show();
                                                    } else {
                                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                        intent.putExtra("position", position);
                                                        intent.putExtra("from", "gallery");
                                                        startActivity(intent);
                                                    }

                                                }
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public boolean onItemLongClick(int position) {
                                        if (actionMode == null) {
                                            actionMode = startSupportActionMode(actionModeCallback);
                                        }
                                        toggleOnlineSelection(position);
                                        return true;
                                    }
                                }, this, gridItems, imageIndexes);
                        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int type = onlineAdapter.getItemViewType(position);
                                switch (type) {
                                    case 0:
                                        return 1;
                                    case 1:
                                        return 2;
                                    default:
                                        return -1;
                                }
                            }
                        });
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(onlineAdapter);

                        sourceMode = "online";
                    } else {
                        // No ads at all: a plain two-column grid with no span lookup, so every
                        // cell is one column wide.
                        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                        // GalleryAdapter is given only the listener and this activity. Its
                        // selections are later read as imagePaths indexes.
                        offlineAdapter = new GalleryAdapter(
                                new GalleryAdapter.ItemViewHolder.ItemActionListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        if (actionMode != null) {
                                            toggleOfflineSelection(position);
                                        } else {
                                            if (SplashScreenActivity.interstitialAd != null)
                                                SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        super.onAdClosed();
                                                        Openads.isShowing = false;

                                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                        intent.putExtra("position", position);
                                                        intent.putExtra("from", "gallery");
                                                        startActivity(intent);
                                                        SplashScreenActivity.adShowCount++;
                                                        SplashScreenActivity.countDownTimer.start();
                                                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);


                                                    }
                                                });
                                            else {
                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                                return;
                                            }

                                            if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                                                if (SplashScreenActivity.interstitialAd != null) {
                                                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                                        Openads.isShowing = true;
                                                        SplashScreenActivity.interstitialAd.show();
                                                    } else {
                                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                        intent.putExtra("position", position);
                                                        intent.putExtra("from", "gallery");
                                                        startActivity(intent);
                                                    }

                                                }
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public boolean onItemLongClick(int position) {
                                        if (actionMode == null) {
                                            actionMode = startSupportActionMode(actionModeCallback);
                                        }
                                        toggleOfflineSelection(position);
                                        return true;
                                    }
                                }, this);
                        recyclerView.setAdapter(offlineAdapter);
                        // Tells the action-mode callback to read selections from offlineAdapter.
                        sourceMode = "offline";
                    }
                }
            } else {
                // No network connection: same plain grid and handlers as the branch above where no
                // ad could be loaded.
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                offlineAdapter = new GalleryAdapter(
                        new GalleryAdapter.ItemViewHolder.ItemActionListener() {
                            @Override
                            public void onItemClick(final int position) {
                                if (actionMode != null) {
                                    toggleOfflineSelection(position);
                                } else {
                                    if (SplashScreenActivity.interstitialAd != null)
                                        SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                Openads.isShowing = false;

                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                                SplashScreenActivity.adShowCount++;
                                                SplashScreenActivity.countDownTimer.start();
                                                SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);


                                            }
                                        });
                                    else {
                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                        intent.putExtra("position", position);
                                        intent.putExtra("from", "gallery");
                                        startActivity(intent);
                                        return;
                                    }

                                    if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                                        if (SplashScreenActivity.interstitialAd != null) {
                                            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                                Openads.isShowing = true;
                                                SplashScreenActivity.interstitialAd.show();
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("from", "gallery");
                                                startActivity(intent);
                                            }

                                        }
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                        intent.putExtra("position", position);
                                        intent.putExtra("from", "gallery");
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public boolean onItemLongClick(int position) {
                                if (actionMode == null) {
                                    actionMode = startSupportActionMode(actionModeCallback);
                                }
                                toggleOfflineSelection(position);
                                return true;
                            }
                        },this);
                recyclerView.setAdapter(offlineAdapter);

                sourceMode = "offline";
            }
        } else {
            // No photos: no adapter is set and sourceMode stays null, so the grid stays empty
            // behind the visible placeholder and text.
            no_images.setVisibility(View.VISIBLE);
            textview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sorts in descending order, returning -1 when file1 is newer. Comparing the long timestamps
     * instead of subtracting them avoids an int cast that could wrap and flip the sign. Ties
     * return 0, and Arrays.sort on objects is stable, so files with equal times keep their listing
     * order.
     */
    private static int compareByModifiedDesc(File file1, File file2) {
        if (file1.lastModified() > file2.lastModified()) {
            return -1;
        } else if (file1.lastModified() < file2.lastModified()) {
            return 1;
        }
        return 0;
    }

    /**
     * Updates the action mode after each tap on the plain grid. Zero selected items ends the mode.
     * One or more updates the subtitle with the count.
     */
    private void toggleOfflineSelection(int position) {
        offlineAdapter.toggleSelection(position);
        int count = offlineAdapter.getSelectedCount();

        if (count == 0) {
            // Finishing the mode calls onDestroyActionMode, which clears the selections and sets
            // actionMode to null. The next tap then opens the viewer again.
            actionMode.finish();
            offlineAdapter.notifyDataSetChanged();
        } else if (count == 1) {
            // Example: the first long press gives count 1 and the singular "1 item selected". A
            // second selected item gives "2 items selected".
            actionMode.setSubtitle(count + " item selected");
            offlineAdapter.notifyDataSetChanged();
        } else {
            actionMode.setSubtitle(count + " items selected");
            // invalidate makes the framework call onPrepareActionMode again. It runs only when two
            // or more items are selected.
            actionMode.invalidate();
            // A full refresh so every visible cell redraws its selected or unselected state.
            offlineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors toggleOfflineSelection for the ad grid, with the same three cases for zero, one and
     * more items.
     */
    private void toggleOnlineSelection(int position) {
        onlineAdapter.toggleSelection(position);
        int count = onlineAdapter.getSelectedCount();

        if (count == 0) {
            actionMode.finish();
            onlineAdapter.notifyDataSetChanged();
        } else if (count == 1) {
            actionMode.setSubtitle(String.valueOf(count) + " item selected");
            onlineAdapter.notifyDataSetChanged();
        } else {
            actionMode.setSubtitle(String.valueOf(count) + " items selected");
            actionMode.invalidate();
            onlineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar up arrow takes the same path as the back key, so the same interstitial rule
        // applies to both.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base behavior. Photos are reloaded only in onCreate, not on each
        // return to this screen.
        super.onResume();
    }

    /**
     * Drives the contextual bar during multi-select. It offers delete and share from
     * R.menu.gallery_menu and clears the adapter's selections when the bar closes.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            // The subtitle starts as singular because the mode opens from a long press that
            // selects exactly one item right after.
            mode.setSubtitle("1 item selected");
            mode.getMenuInflater().inflate(R.menu.gallery_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // Rebuilt on each menu click from the current selection, so delete and share act only
            // on what is selected now.
            final ArrayList<String> selectedPaths = new ArrayList<>();

            if (sourceMode.equals("online")) {
                for (int i = 0; i < onlineAdapter.getSelectedItems().size(); i++) {
                    // Each value from getSelectedItems is used directly as an imagePaths index, so
                    // the adapter must report photo indexes and not raw grid positions.
                    selectedPaths.add(imagePaths.get(onlineAdapter.getSelectedItems().get(i)));
                }
            } else {
                for (int i = 0; i < offlineAdapter.getSelectedItems().size(); i++) {
                    selectedPaths.add(imagePaths.get(offlineAdapter.getSelectedItems().get(i)));
                }
            }

            // Captured before the dialog opens, so the confirmation text matches the number of
            // selected files.
            final int size = selectedPaths.size();

            // Delete asks for confirmation in a custom dialog. Share sends the files at once
            // without one.
            if (id == R.id.delete1) {

                final Dialog dialog = new Dialog(Creations.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_completed);
                // Not cancelable, so only the two buttons can close the dialog.
                dialog.setCancelable(false);


                TextView tv = dialog.findViewById(R.id.dialouge_text);
                // Picks singular wording for one file and puts the count into the message for
                // more.
                if (size == 1)
                    tv.setText(Html.fromHtml("<font color='#000000'>Are you sure you want to delete this image?</font>"));
                else
                    tv.setText(Html.fromHtml("<font color='#000000'> Are you sure you want to delete this </font></font><font color='#000000'>" + size + "<font color='#000000'> images? </font>"));


                // A transparent window background, so the custom layout sets how the dialog looks.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                dialog.findViewById(R.id.positive_button).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // After closing the dialog, each selected file is deleted and the
                                // activity is restarted so the grid is rebuilt without them.
                                dialog.cancel();
                                for (int i = 0; i < selectedPaths.size(); i++) {
                                    new File(selectedPaths.get(i)).delete();
                                    // A media-scan broadcast for the deleted path, so media
                                    // indexes can drop their entry for the file.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedPaths.get(i)))));
                                }


                                // With FLAG_ACTIVITY_CLEAR_TOP, the new Creations runs onCreate
                                // again, which reloads imagePaths from the folder and builds a new
                                // grid.
                                Intent i = new Intent(getApplicationContext(), Creations.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);

                                // Ends the action mode, then closes this instance, which the
                                // restarted one replaces.
                                mode.finish();
                                finish();
                            }
                        });


                dialog.findViewById(R.id.negative_button).setOnClickListener(
                        view -> dialog.dismiss());

                dialog.show();


            } else if (id == R.id.share1) {

                // From API 23 up, each file is shared through FileProvider as a content URI. The
                // authority string must match the provider the app registers. Older versions pass
                // plain file URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        Uri photoUri = FileProvider.getUriForFile(Creations.this, "com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.provider", new File(selectedPaths.get(i)));
                        shareUris.add(photoUri);
                    }
                } else {
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        Uri photoUri = Uri.fromFile(new File(selectedPaths.get(i)));
                        shareUris.add(photoUri);
                    }
                }

                // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets one share carry any number
                // of images, including one, and the chooser lets the user pick the receiving app.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(
                        shareIntent, "Share images to.."));

                // Ends the action mode once the chooser is started. onDestroyActionMode then
                // clears the selection.
                mode.finish();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (sourceMode.equals("online")) {
                onlineAdapter.clearSelections();
            } else {
                offlineAdapter.clearSelections();
            }
            // Nulling the field sends later taps back to opening the viewer, and lets the next
            // long press start a new mode.
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }


}
