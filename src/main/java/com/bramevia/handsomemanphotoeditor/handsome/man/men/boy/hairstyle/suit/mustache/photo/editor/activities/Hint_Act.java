/*
 * Shows a hint screen with five tool buttons sized to the screen width, and closes itself when the
 * close view is tapped. The display metrics are read once in onCreate and are used only for that
 * sizing. Closing goes through onBackPressed, so a tap and the system back key take the same path.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

public class Hint_Act extends AppCompatActivity {

    /**
     * Filled in onCreate; its widthPixels value sets the size of every tool button.
     */
    DisplayMetrics displayMetrics;
    public ImageView closeButton;
    public ImageButton eraseButton;
    public ImageButton effectsButton;
    public ImageButton textButton;
    public ImageButton stickerButton;
    public ImageButton backgroundButton;

    /**
     * Routes the close tap to onBackPressed, so closing behaves exactly like the back key.
     */
    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Marking the window secure makes the system block screenshots and block showing this
        // screen on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_hint_);

        displayMetrics = getResources().getDisplayMetrics();

        CardView sizeCard = findViewById(R.id.sizecard);
        CardView bgCard = findViewById(R.id.bgcard);
        CardView effectsCard = findViewById(R.id.effectscard);

        eraseButton = findViewById(R.id.era_btn);
        effectsButton = findViewById(R.id.effcts_btn);
        textButton = findViewById(R.id.text_btn);
        stickerButton = findViewById(R.id.stk_btn);
        backgroundButton = findViewById(R.id.bg_btn);
        closeButton = findViewById(R.id.closeacth);

        // Each tool button is a square a ninth of the screen width.
        eraseButton.getLayoutParams().width = displayMetrics.widthPixels / 9;
        // On a screen 1080 pixels wide, 1080 / 9 gives 120 pixels per side; integer division drops
        // any remainder.
        eraseButton.getLayoutParams().height = displayMetrics.widthPixels / 9;

        // Changing the layout params in onCreate needs no requestLayout call, because the views
        // have not been measured yet.
        effectsButton.getLayoutParams().width = displayMetrics.widthPixels / 9;
        effectsButton.getLayoutParams().height = displayMetrics.widthPixels / 9;

        textButton.getLayoutParams().width = displayMetrics.widthPixels / 9;
        textButton.getLayoutParams().height = displayMetrics.widthPixels / 9;

        stickerButton.getLayoutParams().width = displayMetrics.widthPixels / 9;
        stickerButton.getLayoutParams().height = displayMetrics.widthPixels / 9;

        backgroundButton.getLayoutParams().width = displayMetrics.widthPixels / 9;
        backgroundButton.getLayoutParams().height = displayMetrics.widthPixels / 9;

        closeButton.setOnClickListener(view -> {
            Hint_Act.this.onCloseClicked(view);
        });
    }
}
