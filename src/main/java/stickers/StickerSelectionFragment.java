/*
 * Shows one sticker category in a three-column grid and hands the chosen sticker's file path back
 * to the hosting activity. onCreateView works out the category name and its folder under the app
 * files directory, then lists the files already saved there. parseStickers then reads the saved
 * json, builds the Sticker list and picks an adapter. When the network is up and ads are loaded,
 * it uses StickerAdapter with ad rows; otherwise it uses the ad-free LocalStickerAdapter. A click
 * either answers at once with a matching saved file or runs DownloadStickerTask, which writes
 * <id>.png through saveStickerBitmap. Both routes end with setResult and finish, with the path in
 * the "sticker" extra.
 */
package stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.BgEraserSelection;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Sticker_Selection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.EditorAssets;
import app.common.NativeAdViewHolder;

import dialogs.LoadingHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSelectionFragment extends Fragment {

    /**
     * Set on the worker thread by DownloadStickerTask and returned from it; it holds the latest
     * decoded download, or null when decoding produced nothing.
     */
    private Bitmap downloadedBitmap;
    /**
     * The whole parsed json file, keyed by category names of the form "<list entry> Stickers".
     */
    private JSONObject jsonObject;
    /**
     * Ids of saved stickers, taken from the file name before its first dot; localPaths holds the
     * matching absolute path at the same index.
     */
    private ArrayList<String> localNames;
    private ArrayList<String> localPaths;
    private RecyclerView recyclerView;
    private DisplayMetrics displayMetrics;
    /**
     * Index into Sticker_Selection.stringStickerList, taken from the "position" argument; it stays
     * 0 when no arguments are set.
     */
    private int position;
    private StickerAdapter adapter;
    private String stickerPath;

    private ArrayList<Sticker> stickers;

    /**
     * Grid rows for StickerAdapter: Integer placeholders stand for stickers and ad objects for ad
     * rows, and only an instanceof UnifiedNativeAd check tells them apart.
     */
    private final List<Object> stickerObjects = new ArrayList();
    /**
     * Runs parallel to stickerObjects: a sticker row holds its index into stickers, and an ad row
     * holds 0.
     */
    private final List<Object> indexes = new ArrayList();
    /**
     * Count of StartActivity.nativeAds, set by setupGrid before addAdItems uses it as the bound of
     * its random pick.
     */
    private  int stickerAdCnt = 0;

    /**
     * Runs before getFiles so the category folder exists when it is listed; mkdirs also creates
     * any missing parent folders.
     */
    private void createStickerFolder() {

        File file = new File(stickerPath);

        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Rebuilds localNames and localPaths from the folder contents. Each name is cut at its first
     * dot, so "abc.png" gives id "abc", and that id must equal a sticker id for a click to reuse
     * the file. A name with no dot makes substring throw.
     */
    private void getFiles() {

        localNames = new ArrayList<>();
        localPaths = new ArrayList<>();

        File dir = new File(stickerPath);

        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                String s = f.getName();
                localNames.add(s.substring(0, s.indexOf(".")));
                localPaths.add(f.getAbsolutePath());
            }
        }

    }

    /**
     * Adds one placeholder per sticker, then inserts a random loaded ad wherever the growing index
     * is a multiple of 22, and finally drops the ad placed at row 0. With 30 stickers there are 30
     * rows, then an ad at 0 (31 rows) and another at 22 (32 rows). Removing row 0 leaves 31 rows
     * with the ad at row 21. With fewer than 22 stickers no ad remains.
     */
    private void addAdItems(int listSize) {
        for (int i = 0; i < listSize; ++i) {
            stickerObjects.add(Integer.valueOf(i));
            indexes.add(i, Integer.valueOf(i));
        }

        Random random = new Random();
        for (int i = 0; i < stickerObjects.size(); ++i) {
            if (i % 22 == 0) {
               // nextInt needs a positive bound, and setupGrid calls this method only when
               // stickerAdCnt is above zero.
               stickerObjects.add(i, StartActivity.nativeAds.get(random.nextInt(stickerAdCnt)));
                indexes.add(i, Integer.valueOf(0));
            }
        }

        // Removing row 0 from both lists keeps them aligned while dropping the ad that was placed
        // before the first sticker.
        stickerObjects.remove(0);
        indexes.remove(0);
    }

    /**
     * Builds the same row layout as addAdItems, but every ad row holds StartActivity.popupNativeAd
     * instead of a random pick, so that one ad object fills all ad rows.
     */
    private void addFixedAdItems(int listSize) {
        for (int i = 0; i < listSize; ++i) {
            stickerObjects.add(Integer.valueOf(i));
            indexes.add(i, Integer.valueOf(i));
        }

        for (int i = 0; i < stickerObjects.size(); ++i) {
            if (i % 22 == 0) {
                stickerObjects.add(i, StartActivity.popupNativeAd);
                indexes.add(i, Integer.valueOf(0));
            }
        }

        stickerObjects.remove(0);
        indexes.remove(0);
    }

    // Loads the sticker list of the given category from the saved json file
    private void parseStickers(String category) {
        // The path comes from BgEraserSelection. An IOException while reading keeps whatever text
        // was read so far, and the JSON parse below decides whether to go on.
        File file = new File(BgEraserSelection.savedJsonPath);
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                    sb.append('\n');
                } else {
                    bufferedReader.close();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            jsonObject = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // When the text does not parse, no sticker list is built and no adapter is set, so the
            // grid stays empty.
            return;
        }

        try {
            // A missing category key throws JSONException, which is caught below and again leaves
            // the grid without an adapter.
            JSONArray jsonArray = jsonObject.getJSONArray(category);

            stickers = new ArrayList();

            // Each entry needs both "id" and "url". getString throws on a missing one, which jumps
            // to the catch and skips the adapter choice.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String stickerId = jsonObject.getString("id");
                String stickerUrl = jsonObject.getString("url");

                Sticker sticker = new Sticker();

                sticker.setId(stickerId);
                sticker.setUrl(stickerUrl);

                stickers.add(sticker);


            }

            // Both adapters load thumbnails from the sticker urls; the network check only decides
            // whether ad rows can be built.
            if (EditorAssets.isNetworkAvailable(getContext())){
                setupGrid();
            }else{
                showLocalAdapter();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes the bitmap as <id>.png in stickerPath and returns its absolute path. An existing file
     * is deleted first so a fresh download replaces it. If the write fails, the partial file is
     * deleted and null is returned, as when the outer block throws.
     */
    private String saveStickerBitmap(Bitmap bitmap, String stickerId) {
        String savedPath = null;
        try {
            File stickerDirectory = new File(stickerPath);
            // Creates the folder again if it is missing, since the file is written straight into
            // it.
            stickerDirectory.mkdirs();
            File file = new File(stickerDirectory, stickerId + ".png");
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // PNG ignores the quality argument. A null bitmap from a failed download also
                // throws here, so it ends in the delete-and-null path and the caller reports
                // RESULT_CANCELED.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                    throw new IOException("The image could not be written");
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                return null;
            }
            // The scan callback does nothing, and the path is returned without waiting for the
            // scan.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.toString()}, null, (path, uri) -> onMediaScanned(path, uri));
            savedPath =  file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return savedPath;
    }

    private static void onMediaScanned(String path, Uri uri) {
    }

    // Showall stickers from LocalAdapter
    private void showLocalAdapter() {
        // Keeps the layout manager already set, a plain three-column grid, because there are no ad
        // rows whose span would need changing.
        LocalStickerAdapter localAdapter = new LocalStickerAdapter();
        recyclerView.setAdapter(localAdapter);
    }

    /**
     * Picks the ad source: random picks from StartActivity.nativeAds when any exist, otherwise the
     * single popup ad if it is flagged as loaded, otherwise the ad-free LocalStickerAdapter.
     * stickerObjects is cleared before it is refilled.
     */
    public void setupGrid() {

        stickerObjects.clear();
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);
        stickerAdCnt = StartActivity.nativeAds.size();
        if (stickerAdCnt > 0) {
            addAdItems(stickers.size());
            adapter = new StickerAdapter();
            // Three columns: a sticker row spans one column, and an ad row (view type 1) spans all
            // three so it sits on its own line.
            GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
            lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int n) {

                    switch (adapter.getItemViewType(n)) {
                        case 0: // Sticker View Adapter
                            return 1;

                        case 1://Native Ad View
                            return 3;

                        default:
                            return -1;
                    }
                }

            });
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        } else if (StartActivity.popupAdLoaded) {
            addFixedAdItems(stickers.size());
            adapter = new StickerAdapter();
            GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
            lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int n) {

                    switch (adapter.getItemViewType(n)) {
                        case 0: // Sticker View Adapter
                            return 1;

                        case 1://Native Ad View
                            return 3;

                        default:
                            return -1;
                    }
                }

            });
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        } else {
            showLocalAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View mView = layoutInflater.inflate(R.layout.all_fragment, viewGroup, false);
        // Read before any view holder is created, since both holders size their cells from
        // widthPixels.
        displayMetrics = getResources().getDisplayMetrics();
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position", 0);
        }
        // The category name serves as the json key in parseStickers and as the last folder of
        // stickerPath; for example, entry "Hair" gives "Hair Stickers".
        String name = Sticker_Selection.stringStickerList.get(position) + " Stickers";
        Context context = getContext();
        // Throws if the fragment is not attached, before any path is built.
        Objects.requireNonNull(context);
        stickerPath = context.getFilesDir() + File.separator + "MenPhotoEditor" + File.separator + ".Downloads" + File.separator + "Stickers" + File.separator + name;

        createStickerFolder();

        recyclerView = mView.findViewById(R.id.recyclerview_stickers);
        // A plain grid, so the view has a layout manager even when parseStickers sets no adapter;
        // setupGrid replaces it when ad rows are used.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Order matters here: the folder exists, recyclerView is found and the local files are
        // listed before parseStickers, which may set an adapter on recyclerView whose clicks read
        // localNames.
        getFiles();
        parseStickers(name);

        return mView;
    }

    /**
     * Downloads one sticker, saves it and ends the activity with the saved path. The decoded image
     * lands in the shared field downloadedBitmap, and that field is what gets returned; a failed
     * download returns null.
     */
    private class DownloadStickerTask extends AsyncTask<Void, Void, Bitmap> {
        String url;
        String stickerId;
        /**
         * Created and shown in onPreExecute on the main thread, and dismissed in onPostExecute.
         */
        LoadingHelper progressDialog;

        public DownloadStickerTask(String stickerUrl, String stickerId) {

            this.url = stickerUrl;
            this.stickerId = stickerId;

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Runs off the main thread. Any failure to open or read the url returns null, which
            // saveStickerBitmap turns into a null path.
            try (InputStream inputStream = new URL(url).openStream()) {
                // decode
                downloadedBitmap = BitmapFactory.decodeStream(inputStream);


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return downloadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A fragment that has left its activity has no one to answer.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();

            // Saving runs on the main thread after the dialog closes. A null path still finishes
            // the activity, with RESULT_CANCELED and a null extra.
            String savedPath = saveStickerBitmap(bitmap, stickerId);
            Intent intent = new Intent();
            intent.putExtra("sticker", savedPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().setResult(savedPath != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            getActivity().finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingHelper(getContext());
            progressDialog.show();

        }
    }

    /**
     * Ad-free grid with one cell per sticker, where each adapter position is the sticker's index
     * in stickers.
     */
    public class LocalStickerAdapter extends RecyclerView.Adapter<LocalStickerAdapter.LocalStickerViewHolder> {
        private LayoutInflater inflater;

        LocalStickerAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public void onBindViewHolder(LocalStickerViewHolder localStickerHolder, @SuppressLint("RecyclerView") final int position) {

            final Sticker sticker = stickers.get(position);

            RequestBuilder requestBuilder = Glide
                    .with(getContext())
                    .load(sticker.getUrl())
                    .placeholder(R.drawable.loading_i);
            requestBuilder.into(localStickerHolder.imageView);

            // Content descriptions number the cells from 0, so the first one reads "Stickers 0".
            localStickerHolder.imageView.setContentDescription("Stickers " + position);


            // A saved file whose id equals the sticker id is returned at once without any network
            // use. Otherwise a download runs only when the network is available, and offline a
            // centered custom toast is shown. The empty-list branch skips the lookup and behaves
            // like the not-found case.
            localStickerHolder.imageView.setOnClickListener(view -> {

                // check Stickers available or not in local Directory
                if (localNames.size() > 0) {

                    if (localNames.contains(sticker.getId())) {

                        // contains has already found a match, so this loop always returns at the
                        // first index holding that id.
                        for (int i = 0; i < localNames.size(); i++) {
                            if (localNames.get(i).equals(sticker.getId())) {
                                String savedPath = localPaths.get(i);
                                Intent intent = new Intent();
                                intent.putExtra("sticker", savedPath);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                return;
                            }
                        }

                    } else {

                        if (EditorAssets.isNetworkAvailable((getContext()))) {

                            new DownloadStickerTask(sticker.getUrl(),
                                    sticker.getId()).execute();

                        } else {

                            View layout = getLayoutInflater().inflate(R.layout.custom_toast,
                                    getActivity().findViewById(R.id.custom_toast_layout));
                            TextView text = layout.findViewById(R.id.toasttext);
                            text.setText("Please check the connection.. ");
                            Toast toast = new Toast(getActivity());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(layout);
                            toast.show();

                        }
                    }
                } else {

                    if (EditorAssets.isNetworkAvailable((getContext()))) {

                        new DownloadStickerTask(sticker.getUrl(),
                                sticker.getId()).execute();

                    } else {

                        View layout = getLayoutInflater().inflate(R.layout.custom_toast,
                                getActivity().findViewById(R.id.custom_toast_layout));
                        TextView text = layout.findViewById(R.id.toasttext);
                        text.setText("Please check the connection.. ");
                        Toast toast = new Toast(getActivity());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();

                    }

                }
            });
        }


        @Override
        public LocalStickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View inflate = inflater.inflate(R.layout.sticker_recycler_item, null);
            return new LocalStickerViewHolder(inflate);
        }


        class LocalStickerViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            private final ImageView imageView;


            /**
             * Sizes come from the screen width: on a 1080 px wide screen the image is 308 px
             * square (1080 / 3.5) inside a 360 px square card (1080 / 3), leaving a margin around
             * each image.
             */
            LocalStickerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageview);
                cardView = view.findViewById(R.id.card);

                imageView.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5F);
                imageView.getLayoutParams().height = (int) (displayMetrics.widthPixels / 3.5F);


                cardView.getLayoutParams().width = displayMetrics.widthPixels / 3;
                cardView.getLayoutParams().height = displayMetrics.widthPixels / 3;

            }
        }

    }

    /**
     * Grid over stickerObjects that mixes sticker cells with full-width ad rows; indexes turns a
     * sticker row into its position in stickers.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return stickerObjects.size();
        }

        @Override
        public int getItemViewType(int n) {
            // Type 1 is an ad row and 0 a sticker row; the span lookup in setupGrid and
            // onCreateViewHolder both rely on these two values.
            return stickerObjects.get(n) instanceof UnifiedNativeAd ? 1 : 0;
        }

        /**
         * Uses the same local lookup as LocalStickerAdapter, but a download starts without a
         * network check; if it fails, the activity still finishes with RESULT_CANCELED.
         */
        private void onStickerClicked(final Sticker sticker, View view) {

            // check Stickers available or not in local Directory
            if (localNames.size() > 0) {

                if (localNames.contains(sticker.getId())) {

                    for (int i = 0; i < localNames.size(); i++) {
                        if (localNames.get(i).equals(sticker.getId())) {
                            String savedPath = localPaths.get(i);
                            Intent intent = new Intent();
                            intent.putExtra("sticker", savedPath);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            return;
                        }
                    }

                } else {

                    new DownloadStickerTask(sticker.getUrl(),
                            sticker.getId()).execute();

                }

            } else {
                new DownloadStickerTask(sticker.getUrl(),
                        sticker.getId()).execute();
            }

        }

        /**
         * Fills the ad layout's headline, body, call-to-action, icon, price, store and rating
         * views from the ad. Optional assets that are null are made INVISIBLE rather than GONE, so
         * they keep their space in the layout.
         */
        private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {

            MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);

            unifiedNativeAdView.setMediaView(mediaView);
            // Images added to the media view later get adjustViewBounds, so they keep their aspect
            // ratio inside it.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            unifiedNativeAdView.setMediaView(mediaView);
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });


            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // The icon is hidden when the ad supplies none; otherwise its drawable is shown.
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                unifiedNativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {

                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable((icon.getDrawable()));
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // The ad is registered with its view last, after every asset view has been filled or
            // hidden.
            unifiedNativeAdView.setNativeAd(nativeAd);


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int viewType = getItemViewType(position);

            if (viewType != 1) {
                // Maps the grid row to its sticker: with 30 stickers, row 22 comes after the ad at
                // row 21 and reads index 21.
                int stickerIndex = (Integer) indexes.get(position);
                StickerViewHolder stickerHolder = (StickerViewHolder) holder;

                final Sticker sticker = stickers.get(stickerIndex);

                RequestBuilder requestBuilder = Glide
                        .with(getContext())
                        .load(sticker.getUrl())
                        .placeholder(R.drawable.loading_i);
                // Glide shows the placeholder until the url loads; the click is attached to the
                // image, not the card.
                requestBuilder.into(stickerHolder.imageView);

                // clicking event...
                stickerHolder.imageView.setOnClickListener(view -> onStickerClicked(sticker, view));

            } else {
                // onCreateViewHolder builds ad rows as NativeAdViewHolder, so this cast matches
                // view type 1.
                bindNativeAd((UnifiedNativeAd) stickerObjects.get(position),
                        ((NativeAdViewHolder) holder).getAdView());
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {

            // Any type other than 1 gets a sticker cell.
            switch (n) {
                case 0:
                default:
                    View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_recycler_item, viewGroup, false);
                    return new StickerViewHolder(v1);
                case 1:
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_unified, viewGroup, false);
                    return new NativeAdViewHolder(v);
            }


        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            CardView cardView;

            StickerViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.card);
                imageView = view.findViewById(R.id.imageview);
                // The card is two-thirds of the screen width wide and a quarter of it tall, for
                // example 720 by 270 px on a 1080 px screen; unlike LocalStickerViewHolder, the
                // image itself is not resized.
                cardView.getLayoutParams().width = (int) (displayMetrics.widthPixels / 1.5F);
                cardView.getLayoutParams().height = (int) (displayMetrics.widthPixels / 4F);
            }
        }
    }
}
