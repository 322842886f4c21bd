/*
 * Binds bitmaps from a caller-owned list into thumbnail cells and tracks one highlighted index; a
 * tap moves the highlight, rebinds every cell, then reports the position to an optional listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import java.util.ArrayList;

/**
 * The strip of effect thumbnails. It shows the list it was given, which the screen fills later,
 * so the screen calls notifyDataSetChanged as thumbnails arrive. The position of a thumbnail is
 * its effect index.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, so items the screen adds show up after it notifies the
     * adapter; getItemCount reads the list's size each time.
     */
    private final ArrayList<Bitmap> thumbnails;
    private OnEffectClickListener listener;
    /**
     * Starts at 0, so the first thumbnail is highlighted until another is chosen.
     */
    private int selectedPosition;

    public EffectAdapter(Context context, ArrayList<Bitmap> thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    /** Moves the highlight to the effect at position. */
    public void selectEffect(int position) {
        selectedPosition = position;
        // Rebinding every cell clears the old highlight as well as setting the new one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(thumbnails.get(position));
        // Set on every bind, false included, since a recycled holder may still carry the selected
        // state.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.effect_thumb);
            // The holder is its own click listener, attached once at creation rather than on each
            // bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a data position, for instance
            // while a removal is pending; such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectEffect(position);
            if (listener != null) {
                // v is the cell's root view, so the id passed is that view's id, not the position.
                listener.onEffectSelected(v, position, v.getId());
            }
        }
    }

    public interface OnEffectClickListener {
        void onEffectSelected(View v, int position, int id);
    }
}
