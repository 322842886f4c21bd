package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

/**
 * A settings row with an image and a title. The screen sets both fields after the settings are
 * inflated; the row shows them when it is bound.
 */
public class MyImagePreference extends Preference {
    public String title;
    public int imageResId;

    public MyImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.image_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.pref_title)).setText(title);
        ((ImageView) view.findViewById(R.id.pref_image)).setImageResource(imageResId);
    }
}
