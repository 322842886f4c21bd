/*
 * Drives a RecyclerView grid with one cell per entry of Creations.imagePaths, so the adapter
 * position and the imagePaths index are the same number everywhere here. onCreateViewHolder
 * inflates a single image layout, onBindViewHolder loads the picture with Glide, writes the file's
 * last-modified time and sets or clears a selection border, and ItemViewHolder reports taps and
 * long presses by adapter position. Display metrics and resources are static fields filled by the
 * constructor so the static holder can size its cells, and each new adapter replaces them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GalleryAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    public static DisplayMetrics displayMetrics;
    ItemViewHolder.ItemActionListener listener;
    public Context context;
    public static Resources resources;


    public GalleryAdapter(ItemViewHolder.ItemActionListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        GalleryAdapter.displayMetrics = context.getResources().getDisplayMetrics();
        GalleryAdapter.resources = this.context.getResources();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, which is what lets onBindViewHolder cast every holder to
        // ItemViewHolder.
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item1, parent, false);
        return new ItemViewHolder(photoView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // imagePaths is read directly here and in getItemCount, so its size and order must stay in
        // step with what the RecyclerView was last told, or cells show the wrong file.
        com.bumptech.glide.Glide.with(context).load(new File(Creations.imagePaths.get(position))).into(viewHolder.image);
        final Date lastModifiedDate =
                new Date(new File(Creations.imagePaths.get(position)).lastModified());
        // Text reads as month, day of month, then 12-hour time, e.g. "Mar 7 03:45 PM".
        final CharSequence month = DateFormat.format("MMM", lastModifiedDate);
        String time = new SimpleDateFormat("hh:mm a").format(lastModifiedDate);
        viewHolder.dateText.setText(month + "" + " " + lastModifiedDate.getDate() + " " + time);
        if (isSelected(position)) {
            viewHolder.container.setBackgroundResource(R.drawable.boarder_crations);
        } else {
            // Resource 0 removes the border so a recycled holder drops an earlier highlight.
            viewHolder.container.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return Creations.imagePaths.size();
    }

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
            // The cell side is half the screen width less this many dp, e.g. 720 px at density 2.0
            // gives 360 − 20 = 340 px.
            int dps = 10;
            // The resize is skipped when the layout has no container view.
            if (container != null) {
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, resources.getDisplayMetrics());
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = ((displayMetrics.widthPixels) / 2) - margin;
                params.height = ((displayMetrics.widthPixels) / 2) - margin;
                container.setLayoutParams(params);
            }
            this.listener = listener;
            // Only the image carries the listeners, so touches on the date text are not reported.
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The adapter position passed on is also the imagePaths index.
                listener.onItemClick(getBindingAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // With no listener the long press is left unconsumed.
                return listener.onItemLongClick(getBindingAdapterPosition());
            }
            return false;
        }

        public interface ItemActionListener {
            void onItemClick(int position);

            boolean onItemLongClick(int postion);
        }
    }

}
