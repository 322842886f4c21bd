package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.EditorAssets;
import app.common.EraserImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing.EraserActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import dialogs.LoadingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The background eraser. The photo is cut out of its background, refined by hand in EraserActivity
 * and shown in imageAdd; stickers picked in Sticker_Selection are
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
    /**
     * The cut-out, which EraserActivity edits when opened with "from" = "bg".
     */
    public static Bitmap foregroundbmp;

    private ImageView image;
    private String name;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bg_eraser_selection);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The sticker categories are part of the list FrameSelection downloads and saves here.
        savedJsonPath = getFilesDir().getAbsolutePath() + File.separator + "MenPhotoEditor" + File.separator + "MenEditor.txt";

        imageAdd = findViewById(R.id.image_add);
        image = findViewById(R.id.bg_eraser_image);
        confirmDialog = createConfirmDialog();
        this.name = "img_" + String.format("%d.png", System.currentTimeMillis());
        loadingHelper = new LoadingHelper(this);

        // Static: a cut-out left by an earlier visit is not this photo's.
        foregroundbmp = null;
        if (EditorAssets.lastPreviewBitmap != null) {
            runSegmentation(EditorAssets.lastPreviewBitmap);
        }

        findViewById(R.id.bg_eraser_back).setOnClickListener(this);
        findViewById(R.id.bg_eraser_save).setOnClickListener(this);
        findViewById(R.id.bg_eraser_hint).setOnClickListener(this);
        findViewById(R.id.bg_eraser_sticker).setOnClickListener(this);
        findViewById(R.id.bg_eraser_erase).setOnClickListener(this);
    }

    /**
     * Cuts the person out of the photo with body segmentation, as Dresses_Activity does.
     */
    private void runSegmentation(Bitmap photo) {
        loadingHelper.show();
        loadingHelper.setContent("Please Wait....", "fourloading.json");
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setExact(true)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        analyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(photo).create()).addOnSuccessListener(segmentation -> {
            foregroundbmp = segmentation.getForeground();
            image.setImageBitmap(foregroundbmp);
            loadingHelper.dismiss();
        }).addOnFailureListener(e -> {
            loadingHelper.dismiss();
            Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Shown by a layer on a double tap; "Delete" removes that layer (EraserImageView.currentView).
     */
    private Dialog createConfirmDialog() {
        Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_completed);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
            String path = save(captureView(imageAdd));
            intent.putExtra("eraser_pat", path);
            setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            finish();
        } else if (id == R.id.bg_eraser_hint) {
            startActivity(new Intent(this, Hint_Act.class));
        } else if (id == R.id.bg_eraser_erase) {
            Intent intent = new Intent(this, EraserActivity.class);
            intent.putExtra("from", "bg");
            startActivityForResult(intent, 222);
        } else if (id == R.id.bg_eraser_sticker) {
            if (new File(savedJsonPath).exists()) {
                startActivityForResult(new Intent(this, Sticker_Selection.class), 50);
            } else {
                fetchStickerList();
            }
        }
    }

    /**
     * The list is not saved yet: it is fetched as FrameSelection fetches it, from the URL in the
     * Realtime Database child "menjsonlink", then the sticker picker opens.
     */
    private void fetchStickerList() {
        loadingHelper.show();
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String url = snapshot.child("menjsonlink").getValue(String.class);
                Volley.newRequestQueue(BgEraserSelection.this).add(new JsonObjectRequest(Request.Method.GET, url, null, response -> {
                    saveJsonToFile(response.toString());
                    loadingHelper.dismiss();
                    startActivityForResult(new Intent(BgEraserSelection.this, Sticker_Selection.class), 50);
                }, error -> onStickerListFailed()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                onStickerListFailed();
            }
        });
    }

    private void onStickerListFailed() {
        loadingHelper.dismiss();
        Toast.makeText(this, R.string.bge_list_failed, Toast.LENGTH_SHORT).show();
    }

    private void saveJsonToFile(String json) {
        File file = new File(savedJsonPath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 50 && data != null) {
            addSticker(data.getStringExtra("sticker"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 222 && EraserActivity.finalBitmap != null && EraserActivity.saved) {
            // The edited cut-out replaces the shown one and is what the next edit starts from.
            foregroundbmp = EraserActivity.finalBitmap;
            image.setImageBitmap(foregroundbmp);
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
     * Writes a PNG into a hidden ".BgEraser" folder under saveDirectory and returns its path, or
     * null when the write failed.
     */
    private String save(Bitmap bmp) {
        File filedir = new File(EditorAssets.saveDirectory + File.separator + ".BgEraser");
        filedir.mkdirs();
        File file = new File(filedir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
