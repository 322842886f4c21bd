/*
 * Shows a list preference's choices as single-choice rows, each with an icon beside its text, and
 * commits the chosen entry value as soon as a row is tapped. onPrepareDialogBuilder swaps the
 * framework's list for an adapter that adds an icon by row position. Its click handler asks the
 * change listener before storing the value, then closes the dialog.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

/**
 * A list preference whose choices show the particle they stand for. It stores the entry value,
 * "0" snowflakes, "1" hearts, "2" bubbles, "3" rain, as the wallpaper reads it.
 */
public class ImageListPreference extends ListPreference {
    /**
     * Icons are picked by row position, so this array must keep the same order and length as the
     * preference's entries.
     */
    private static final int[] IMAGES = {R.drawable.snowflake0, R.drawable.loveup, R.drawable.waterbubble_2, R.drawable.rainbig};

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.select_dialog_singlechoice, getEntries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(IMAGES[position], 0, 0, 0);
                return row;
            }
        };
        // The row matching the stored value starts checked; when no entry matches,
        // findIndexOfValue gives -1 and no row is checked.
        builder.setSingleChoiceItems(adapter, findIndexOfValue(getValue()), (dialog, which) -> {
            String value = getEntryValues()[which].toString();
            // A change listener can veto the choice; the dialog closes either way.
            if (callChangeListener(value)) {
                setValue(value);
            }
            dialog.dismiss();
        });
        // Tapping a row already commits, so the dialog shows no OK button.
        builder.setPositiveButton(null, null);
    }
}
