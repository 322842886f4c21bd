/*
 * Shows one swatch per palette entry, records the tapped position and passes it to an optional
 * listener; the frame around each swatch follows the recorded position whenever the cells are
 * rebound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import app.common.EditorAssets;

/**
 * The colour strip of the sticker editors: one swatch per entry of EditorAssets.materialColors, in
 * that order, so the clicked position indexes that table. The last clicked swatch is framed once
 * refresh() runs.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private OnItemClickListener listener;
    /**
     * -1 matches no position, so no swatch is framed until the first tap.
     */
    private int selectedPosition = -1;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        // The table holds colour resource ids, which are resolved here to colours; getItemCount
        // returns the table's length, so position always falls within it.
        holder.swatch.setBackgroundColor(ContextCompat.getColor(context, EditorAssets.materialColors[position]));
        // The item view's own background is the frame: black when selected, transparent otherwise.
        // Both cases are set because holders are recycled and would otherwise keep an old frame.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.black : R.color.transparent));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than taken from the bind argument, which
            // can be stale once items move.
            selectedPosition = holder.getAdapterPosition();
            if (listener != null) {
                listener.onItemClick(v, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return EditorAssets.materialColors.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
        }
    }
}
