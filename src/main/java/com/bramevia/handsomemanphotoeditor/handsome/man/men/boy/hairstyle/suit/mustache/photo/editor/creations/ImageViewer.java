/*
 * Shows one saved image with share, delete and set-wallpaper actions, plus a banner ad when a
 * network is available. onCreate reads the launching intent: when from is "gallery" it takes
 * position and category and looks the path up in Creations.imagePaths, otherwise it takes the path
 * from the filepath extra and hides delete. filePath, position, category and from are then shared
 * by the click handlers, which rely on onCreate having set them. Deleting a gallery image removes
 * the file and its imagePaths entry and reopens Creations, while other sources have their
 * media-store row deleted through the content resolver. Setting a wallpaper stores the path in
 * default preferences and opens the system live-wallpaper screen.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Wallpaper_Service;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageViewer extends AppCompatActivity {
    /**
     * category holds the gallery category, or for non-gallery sources the same path as filePath.
     */
    private String category, filePath;
    /**
     * Index into Creations.imagePaths, read only on the gallery path.
     */
    private int position;

    /**
     * Chooses the branch in onCreate and onDeleteConfirmed; only the exact value "gallery" is
     * treated as the gallery case.
     */
    private String from;
    /**
     * Default preferences, where shareFile looks for a text keyed by the file's name.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Deletes media-store rows whose _data column equals the file's path, trying the canonical
     * path first. If that removes nothing and the absolute path differs, as when a symbolic link
     * is involved, it retries with the absolute path. If canonicalization throws, the absolute
     * path is used for the first try and the retry is skipped because the two paths are then
     * equal.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int delete = contentResolver.delete(uri, "_data=?", new String[]{canonicalPath});
        if (delete == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Runs on a background thread: it stores the chosen path under the "wallimage" key of default
     * preferences, then starts the system wallpaper activity.
     */
    private class WallpaperTask extends AsyncTask<String, Void, String> {

        /**
         * Built from filePath when the task is constructed, so filePath must already be set by
         * onCreate.
         */
        private final File file = new File(filePath);

        WallpaperTask() {
        }

        @Override
        protected String doInBackground(final String... args) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ImageViewer.this).edit();
            editor.putString("wallimage", this.file.getPath());
            // apply updates the in-memory preferences at once and writes to disk later.
            editor.apply();
            try {
                Intent intent = new Intent();
                // From Jelly Bean on, the intent names Wallpaper_Service as the live wallpaper to
                // preview; older versions get the general chooser and a centered toast inflated
                // from photo_toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    String packageName = Wallpaper_Service.class.getPackage().getName();
                    String canonicalName = Wallpaper_Service.class.getCanonicalName();
                    // The component extra is added only when the class has a canonical name;
                    // without it the intent opens with no component named.
                    if (canonicalName != null) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(packageName, canonicalName));
                    }
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    View view = getLayoutInflater().inflate(R.layout.photo_toast, (ViewGroup) ImageViewer.this.findViewById(R.id.custom_toast_layout));
                    // The toast is posted to the UI thread because doInBackground runs off it.
                    ImageViewer.this.runOnUiThread(
                            () -> {
                                Toast toast = new Toast(ImageViewer.this.getApplicationContext());
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setView(view);
                                toast.show();
                            }

                    );
                }
                // Uses request code 0; any exception in this block is printed and swallowed, and
                // the task returns null either way.
                ImageViewer.this.startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }
    }


    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * True when the active network is connected or connecting, false when there is no active
     * network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Adds a banner view into add_bannerlayout. The width passed to the AdSize factory is the
     * screen width in dp, e.g. 1080 px at density 3.0 gives 360.
     */
    public void loadBannerAd() {
        FrameLayout frameLayout = findViewById(R.id.add_bannerlayout);
        AdView adView = new AdView(this);
        // The request built below also marks the device named by the test_device string as a test
        // device.
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        frameLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Sends filePath through a chooser with the given MIME type; above Lollipop MR1 the URI comes
     * from the FileProvider authority formed from the package name plus ".provider", below it a
     * plain file URI is used. Any failure, such as a path the provider does not cover, is printed
     * and no chooser is shown.
     */
    public void shareFile(String type) {
        try {
            File file = new File(filePath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            Uri photoURI;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider",
                        file);
            } else {
                photoURI = Uri.fromFile(file);
            }
            // Candidate apps are matched on action and MIME type only. Every match is granted read
            // access to the URI, because the chooser's eventual target is not known in advance.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            // When preferences hold an entry keyed by the file's name, its value is added as share
            // text prefixed with "Location:".
            if (sharedPreferences.contains(file.getName())) {
                share.putExtra(Intent.EXTRA_TEXT, "Location:" + sharedPreferences.getString(file.getName(), ""));
            }
            startActivity(Intent.createChooser(share, "Share to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImageViewer.this);
        setupToolbar();
        ImageView imageView = findViewById(R.id.viwe_image);
        LinearLayout share = findViewById(R.id.share);
        LinearLayout delete = findViewById(R.id.delete);
        LinearLayout setWallpaper = findViewById(R.id.setwall);
        CardView cardView = findViewById(R.id.imageidddd);
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams cardParam = cardView.getLayoutParams();
        // The image card is the screen height divided by 2.6, e.g. 2340 px gives 900 px.
        cardParam.height = (int) (height / 2.6f);
        Point screenSize = new Point();
        screenSize.set((int) (width / 1.2), (int) (height / 1.2));
        Intent intent = getIntent();
        // The launching intent must carry extras including from.
        from = intent.getExtras().getString("from");
        if (from.equals("gallery")) {
            // position must be a valid index into Creations.imagePaths when this runs.
            position = intent.getExtras().getInt("position");
            category = intent.getExtras().getString("category");
            filePath = Creations.imagePaths.get(position);
            com.bumptech.glide.Glide.with(this).load(new File(filePath)).into(imageView);
        } else {
            // Delete is removed from the layout for non-gallery sources.
            delete.setVisibility(View.GONE);
            category = intent.getExtras().getString("filepath");
            filePath = category;
            com.bumptech.glide.Glide.with(this).load(new File(filePath)).into(imageView);
        }
        // These handlers read filePath, position and from, all of which are set above.
        share.setOnClickListener(view -> onShareClicked(view));
        delete.setOnClickListener(view -> showDeleteDialog(view));
        setWallpaper.setOnClickListener(view -> onSetWallpaperClicked(view));
        RelativeLayout ad_lay = findViewById(R.id.ad_lay);
        // With no network the whole ad container is hidden instead of left empty.
        if (isNetworkConnected()) {
            loadBannerAd();
        } else {
            ad_lay.setVisibility(View.GONE);
        }
    }


    private void onShareClicked(View view) {
        shareFile("image/*");
    }

    /**
     * Builds a titleless, transparent, centered dialog from custom_dialog_completed; the positive
     * button deletes and the negative one only dismisses, and setCancelable lets back close it
     * without deleting.
     */
    private void showDeleteDialog(View view) {
        Dialog dialogPhoto = new Dialog(ImageViewer.this);
        // requestFeature has to run before setContentView, which is why it comes first.
        dialogPhoto.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogPhoto.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialogPhoto.setContentView(R.layout.custom_dialog_completed);
        dialogPhoto.setCancelable(true);
        dialogPhoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPhoto.getWindow().setGravity(Gravity.CENTER);
        dialogPhoto.findViewById(R.id.positive_button).setOnClickListener(clickedView -> onDeleteConfirmed(dialogPhoto, clickedView));
        dialogPhoto.findViewById(R.id.negative_button).setOnClickListener(clickedView -> onDeleteCancelled(dialogPhoto, clickedView));
        dialogPhoto.show();
    }

    private static void onDeleteCancelled(Dialog dialogPhoto, View clickedView) {
        dialogPhoto.dismiss();
    }

    private void onDeleteConfirmed(Dialog dialogPhoto, View clickedView) {
        dialogPhoto.dismiss();
        // On the gallery path the delete runs only when the file exists; otherwise the dialog
        // closes and the viewer stays open.
        if (from.equals("gallery")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                // position is an int, so this removes by index and later paths shift down by one.
                // Creations is then reopened with CLEAR_TOP and the same category, and this screen
                // finishes.
                Creations.imagePaths.remove(position);
                Intent i = new Intent(ImageViewer.this, Creations.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("category", category);
                startActivity(i);
                finish();
            }
        } else {
            // Non-gallery path: the media-store row is deleted with no exists check, then the
            // screen closes without a transition animation.
            deleteFileFromMediaStore(getContentResolver(), new File(filePath));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private void onSetWallpaperClicked(View view) {
        // An AsyncTask can execute only once, so each tap creates a new task.
        new WallpaperTask().execute();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.img_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setTitle("Photo Viewer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_page_icon);
        toolbar.setTitleTextColor(Color.parseColor("#009688"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves as back, and the event is still passed to the
            // superclass afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
