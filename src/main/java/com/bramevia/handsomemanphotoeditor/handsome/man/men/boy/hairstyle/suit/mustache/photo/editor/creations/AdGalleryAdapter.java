/*
 * Drives a RecyclerView grid that mixes saved images with native ads held in one list of objects.
 * getItemViewType tags each entry 1 for a UnifiedNativeAd and 0 otherwise, and onCreateViewHolder
 * and onBindViewHolder branch on that tag to inflate and fill either an ad layout or an image
 * cell. Image cells take their picture not from items but by mapping the adapter position through
 * the static positions list into Creations.imagePaths, and their clicks report that mapped index.
 * The metrics, resources, items and positions are static so the static ItemViewHolder can read
 * them, and each new adapter overwrites them for every instance.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.NativeAdViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdGalleryAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    /**
     * Filled by the constructor and read by ItemViewHolder to size each cell from the screen
     * width.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * Holds UnifiedNativeAd objects and image entries together, and its size is the item count;
     * being static, the list from the most recently constructed adapter is the one every instance
     * reads.
     */
    public static List<Object> items;
    ItemViewHolder.ItemActionListener listener;
    public Context context;
    public static Resources resources;
    /**
     * Also read by ItemViewHolder's click handlers, which is why it is static rather than an
     * instance field.
     */
    public static List<Integer> positions;

    /**
     * Both lists are kept as the references passed in, so later changes the caller makes to them
     * are what the next bind and count read.
     */
    public AdGalleryAdapter(ItemViewHolder.ItemActionListener listener, Context context, List<Object> infolist, List<Integer> positions) {
        this.context = context;
        this.listener = listener;
        items = infolist;
        displayMetrics = context.getResources().getDisplayMetrics();
        AdGalleryAdapter.positions = positions;
        AdGalleryAdapter.resources = this.context.getResources();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a native ad and 0 for anything else; onCreateViewHolder and
        // onBindViewHolder both switch on exactly these two values.
        return (items.get(position) instanceof UnifiedNativeAd) ? 1 : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vH;
        View v;
        // Any view type other than 1 falls through to the image layout.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                vH = new NativeAdViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gallery_item1, parent, false);
                vH = new ItemViewHolder(v, listener);
                break;
        }
        return vH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // The cast holds because type 1 holders are created as NativeAdViewHolder in
                // onCreateViewHolder.
                populateNativeAd((UnifiedNativeAd) items.get(position), ((NativeAdViewHolder) holder).getAdView());
                break;
            default:
                // positions must be at least as long as items. The value at an image's adapter
                // position is its index in Creations.imagePaths, and that index is used for
                // loading, the date and isSelected().
                int imageIndex = positions.get(position);
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                com.bumptech.glide.Glide.with(context).load(new File(Creations.imagePaths.get(imageIndex))).into(viewHolder.image);
                // The file's last-modified time is shown as month abbreviation, day of month and
                // 12-hour time, e.g. "Mar 7 03:45 PM"; the empty string in the concatenation adds
                // nothing.
                final Date lastModifiedDate =
                        new Date(new File(Creations.imagePaths.get(imageIndex)).lastModified());
                final CharSequence month = DateFormat.format("MMM", lastModifiedDate);
                String time = new SimpleDateFormat("hh:mm a").format(lastModifiedDate);
                viewHolder.dateText.setText(month + "" + " " + lastModifiedDate.getDate() + " " + time);
                // Because the check uses the imagePaths index, ads placed before an image do not
                // change which image is marked.
                if (isSelected(imageIndex)) {
                    viewHolder.container.setBackgroundResource(R.drawable.boarder_crations);
                } else {
                    // Resource 0 clears the border, so a recycled holder does not keep the
                    // highlight of an image it showed before.
                    viewHolder.container.setBackgroundResource(0);
                }
                break;
        }

    }

    /**
     * Headline, body and call-to-action are cast and set with no null check, so the ad layout must
     * supply those three views. Each optional asset (icon, price, store, star rating) is either
     * filled and shown or, when null, hidden with INVISIBLE so its space in the layout is kept.
     * setNativeAd runs last, after every asset view has been filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativAd.getCallToAction());
        NativeAd.Image icon = nativAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativAd.getPrice());
        }
        if (nativAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativAd.getStore());
        }
        if (nativAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativAd);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one image cell and forwards taps and long presses on the image view, not on the whole
     * cell, to the listener after translating the position through positions.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView image;
        TextView dateText;
        LinearLayout container;
        ItemActionListener listener;

        ItemViewHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView1);
            dateText = this.itemView.findViewById(R.id.textViewgallewryt);
            container = this.itemView.findViewById(R.id.hello);
            // When the layout has the container, it is made square at half the screen width less
            // 10 dp, e.g. 1080 px wide at density 3.0 gives 540 − 30 = 510 px per side; without it
            // the layout's own size is kept.
            if (container != null) {
                final int DEFAULT_MARGIN_DP = 10;
                // Uses the static resources and displayMetrics, so no holder may be created before
                // an adapter has been constructed.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_MARGIN_DP, resources.getDisplayMetrics());
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = (displayMetrics.widthPixels / 2) - margin;
                params.height = (displayMetrics.widthPixels / 2) - margin;
                container.setLayoutParams(params);
            }
            this.listener = listener;
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener receives the imagePaths index, not the adapter position.
                listener.onItemClick(positions.get(getBindingAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // The listener's answer becomes the consumed flag; with no listener the long press
                // is left unconsumed.
                return listener.onItemLongClick(positions.get(getBindingAdapterPosition()));
            }
            return false;
        }

        /**
         * In this adapter both callbacks receive an imagePaths index, whatever the parameter names
         * say.
         */
        public interface ItemActionListener {
            void onItemClick(int position);

            boolean onItemLongClick(int postion);
        }
    }

}
