package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.EditorAssets;
import app.common.EraserImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The background eraser. The photo is shown in imageAdd; stickers picked in Sticker_Selection are
 * laid over it as EraserImageView layers, which one finger moves, two fingers scale and rotate, and
 * a double tap offers to delete. Save returns the composed layers' file as "eraser_pat".
 */
public class BgEraserSelection extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by app.common.EraserImageView (the layers) and by the sticker screens, so they are all
     * set in onCreate, before any layer exists.
     */
    public static ViewGroup imageAdd;
    public static Dialog confirmDialog;
    public static int screenWidth;
    public static int screenHeight;
    public static String savedJsonPath;

    private ImageView image;
    private String name;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_bg_eraser_selection);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The sticker categories are part of the list FrameSelection downloads and saves here.
        savedJsonPath = getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "MenEditor.txt";

        imageAdd = (RelativeLayout) findViewById(R.id.image_add);
        image = (ImageView) findViewById(R.id.bg_eraser_image);
        confirmDialog = createConfirmDialog();
        this.name = "img_" + String.format("%d.png", System.currentTimeMillis());

        image.setImageBitmap(EditorAssets.lastPreviewBitmap);

        findViewById(R.id.bg_eraser_back).setOnClickListener(this);
        findViewById(R.id.bg_eraser_save).setOnClickListener(this);
        findViewById(R.id.bg_eraser_hint).setOnClickListener(this);
        findViewById(R.id.bg_eraser_sticker).setOnClickListener(this);
    }

    /**
     * Shown by a layer on a double tap; "Delete" removes that layer (EraserImageView.currentView).
     */
    private Dialog createConfirmDialog() {
        Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.custom_dialog_completed);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) dialog.findViewById(R.id.dialouge_text)).setText(R.string.bge_delete_sticker);
        dialog.findViewById(R.id.positive_button).setOnClickListener(view -> {
            imageAdd.removeView(EraserImageView.currentView);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(view -> dialog.dismiss());
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bg_eraser_back) {
            onBackPressed();
        } else if (id == R.id.bg_eraser_save) {
            Intent intent = new Intent();
            intent.putExtra("eraser_pat", save(captureView(imageAdd)));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.bg_eraser_hint) {
            startActivity(new Intent(this, Hint_Act.class));
        } else if (id == R.id.bg_eraser_sticker) {
            startActivityForResult(new Intent(this, Sticker_Selection.class), 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 50 && data != null) {
            addSticker(data.getStringExtra("sticker"));
        }
    }

    /**
     * A new layer fills imageAdd and shows the sticker centred (EraserImageView.setBitmap).
     */
    private void addSticker(String path) {
        Bitmap sticker = BitmapFactory.decodeFile(path);
        if (sticker == null) {
            return;
        }
        EraserImageView layer = new EraserImageView(this);
        layer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageAdd.addView(layer);
        layer.setBitmap(sticker);
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap, so what the layers leave
     * uncovered stays transparent.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes a PNG into a hidden ".BgEraser" folder under saveDirectory and returns its path.
     */
    private String save(Bitmap bmp) {
        File filedir = new File(EditorAssets.saveDirectory + File.separator + ".BgEraser");
        filedir.mkdirs();
        File file = new File(filedir, name);
        try {
            FileOutputStream str = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, str);
            str.flush();
            str.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
