/*
 * Shows a fixed array of drawable ids as icons with one highlighted index; a tap moves the
 * highlight, rebinds every cell and reports the position to an optional listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

/**
 * The strip of overlay filter icons (drawable ids). A tap highlights the icon and reports its
 * position, which indexes EditorAssets.filterIcons.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Context context;
    /**
     * Drawable resource ids; the array is held as given, and its length fixes the item count.
     */
    private final int[] icons;
    private OnFilterClickListener listener;
    private int selectedPosition;

    public FilterAdapter(Context context, int[] icons, AdapterType type, int selectedPosition) {
        this.context = context;
        this.icons = icons;
        // The caller chooses the first highlighted icon; a value outside 0 to icons.length - 1
        // highlights none.
        this.selectedPosition = selectedPosition;
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    /** Moves the highlight to the icon at position. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageResource(icons[position]);
        // Reset on every bind because recycled holders keep their previous selected state.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.filter_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Clicks on a holder with no current data position are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(position);
            if (listener != null) {
                listener.onFilterSelected(position);
            }
        }
    }

    public interface OnFilterClickListener {
        /**
         * The return type is the boxed Void, so an implementation must return null; the adapter
         * ignores the value.
         */
        Void onFilterSelected(int position);
    }
}
