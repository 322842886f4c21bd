/*
 * Picks the cut-out named by the intent's "from" extra, scales it to the free area once that area
 * is measured, and gives it to an EraserImageView, which does the editing. This screen wires
 * buttons, seek bars and hints to that view and publishes its views and settings in statics the
 * view reads. Modes are plain ints: the erase button selects DEFAULT_MODE, and the auto, lasso and
 * restore buttons select 2, 3 and 4. The magnifier follows touches, and the header returns after
 * each recorded edit.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.BgEraserSelection;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Dresses_Activity;

import util.ShaderView;

/**
 * The manual eraser. Opened for a result with "from" = "dress" or "bg", it edits Dresses_Activity's
 * or BgEraserSelection's cut-out in an EraserImageView. Save hands the edited picture back through the statics finalBitmap and
 * saved with RESULT_OK; back closes without a result.
 */
public class EraserActivity extends AppCompatActivity {
    public static Bitmap finalBitmap;
    public static boolean saved;

    // Read by EraserImageView. The views belong to the open eraser screen.
    public static BitmapShader shader;
    public static float blurRadius = 1;
    /**
     * True only from the end of a successful onCreate until onDestroy; an early finish for a
     * missing cut-out leaves it false.
     */
    public static boolean brushActive;
    public static View header;
    public static View backButton;
    public static View headerText;
    public static View eraseHint;
    public static View autoHint;
    public static View cutHint;
    public static View seekContainer;
    public static View offsetSeekbarLayout;
    public static View outsideCutLayout;
    public static View insideCutLayout;
    public static View lassoCutLayout;
    /** 1 once the user has closed that hint; it stays closed for the rest of the process. */
    public static int eraseHintDismissed;
    /**
     * Same 0/1 flag as eraseHintDismissed, for the auto and cut hints.
     */
    public static int autoHintDismissed;
    public static int cutHintDismissed;

    private EraserImageView eraserView;
    private ShaderView shaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        // Cleared on each open, so BgEraserSelection, which checks saved as well as finalBitmap,
        // does not take a picture from an earlier save when this visit ends without one.
        saved = false;
        Bitmap source = null;
        // Calling equals on the constant keeps a missing extra from throwing; any other value
        // leaves source null.
        if ("dress".equals(getIntent().getStringExtra("from"))) {
            source = Dresses_Activity.foregroundbmp;
        } else if ("bg".equals(getIntent().getStringExtra("from"))) {
            source = BgEraserSelection.foregroundbmp;
        }
        if (source == null) {
            // The return is needed: finish() only schedules the close, and the rest of onCreate
            // would otherwise read a null picture.
            finish();
            return;
        }

        header = findViewById(R.id.eraser_header);
        backButton = findViewById(R.id.eraser_back);
        headerText = findViewById(R.id.eraser_title);
        eraseHint = findViewById(R.id.erase_hint);
        autoHint = findViewById(R.id.auto_hint);
        cutHint = findViewById(R.id.cut_hint);
        seekContainer = findViewById(R.id.seek_container);
        offsetSeekbarLayout = findViewById(R.id.offset_seekbar_layout);
        outsideCutLayout = findViewById(R.id.outside_cut_layout);
        insideCutLayout = findViewById(R.id.inside_cut_layout);
        lassoCutLayout = findViewById(R.id.lasso_cut_layout);
        shaderView = findViewById(R.id.magnifier);
        View undo = findViewById(R.id.eraser_undo);
        View redo = findViewById(R.id.eraser_redo);
        TextView shape = findViewById(R.id.brush_shape);

        // Created in code and added to the container only once the free area is measured, below.
        eraserView = new EraserImageView(this);
        eraserView.setMODE(EraserImageView.DEFAULT_MODE);
        eraserView.setShaderView(shaderView);
        eraserView.setUndoRedoListener(new EraserImageView.UndoRedoListener() {
            // The colour fill, too, reports on the main thread, once its worker has finished.
            @Override
            public void onUndoChanged(boolean enabled, int historyIndex) {
                // runOnUiThread runs the update at once when already on the main thread and posts
                // it otherwise.
                runOnUiThread(() -> undo.setEnabled(enabled));
            }

            @Override
            public void onRedoChanged(boolean enabled, int redoIndex) {
                runOnUiThread(() -> redo.setEnabled(enabled));
            }
        });
        eraserView.setActionListener(new EraserImageView.ActionListener() {
            @Override
            public void onActionStart(int action) {
                // The magnifier shows while a finger is down and hides when it lifts.
                shaderView.setVisibility(action == MotionEvent.ACTION_UP ? View.INVISIBLE : View.VISIBLE);
            }

            // The view hides the header on every touch; it comes back once the edit is recorded.
            // 5 is a closed lasso, which waits for a cut button.
            @Override
            public void onActionEnd(int mode) {
                if (mode != 5) {
                    runOnUiThread(() -> {
                        header.setBackgroundResource(R.color.colorPrimary);
                        backButton.setVisibility(View.VISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                    });
                }
            }
        });

        // The view draws its bitmap 1:1 and reads touches as bitmap pixels, so the picture is
        // scaled to fit the free area once that area has its size.
        View area = findViewById(R.id.eraser_area);
        FrameLayout container = findViewById(R.id.eraser_container);
        Bitmap picture = source;
        area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because global layout fires on every layout pass; running again
                // would rescale and add eraserView a second time, and adding a view that already
                // has a parent throws.
                area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The smaller ratio keeps the aspect and fits both sides: a 2000 by 2500 picture
                // in a 1080 by 1500 area gives min(0.54, 0.6) = 0.54, so 1080 by 1350; a smaller
                // picture is scaled up.
                float fit = Math.min((float) area.getWidth() / picture.getWidth(), (float) area.getHeight() / picture.getHeight());
                Bitmap fitted = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * fit), Math.round(picture.getHeight() * fit), true);
                // The restore brush paints the untouched picture back.
                shader = new BitmapShader(fitted, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                eraserView.setImageBitmap(fitted);
                // The view is sized to the bitmap exactly, keeping the 1:1 drawing.
                container.addView(eraserView, new FrameLayout.LayoutParams(fitted.getWidth(), fitted.getHeight()));
            }
        });

        backButton.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.eraser_save).setOnClickListener(v -> {
            // The result is set before finish so the caller receives RESULT_OK; the bitmap travels
            // through the static, not the intent.
            finalBitmap = eraserView.getFinalBitmap();
            saved = true;
            setResult(RESULT_OK);
            finish();
        });
        undo.setOnClickListener(v -> eraserView.undo());
        redo.setOnClickListener(v -> eraserView.redo());
        findViewById(R.id.mode_erase).setOnClickListener(v -> selectMode(EraserImageView.DEFAULT_MODE));
        findViewById(R.id.mode_auto).setOnClickListener(v -> selectMode(2));
        findViewById(R.id.mode_lasso).setOnClickListener(v -> selectMode(3));
        findViewById(R.id.mode_restore).setOnClickListener(v -> selectMode(4));
        // These rows act on a closed lasso: the inside row passes true and the outside row passes
        // false.
        insideCutLayout.setOnClickListener(v -> eraserView.commitStroke(true));
        outsideCutLayout.setOnClickListener(v -> eraserView.commitStroke(false));
        shape.setOnClickListener(v -> {
            // The label is read back after the toggle, so it names the shape now in use.
            eraserView.setSquareShape(!eraserView.isSquareShape());
            shape.setText(eraserView.isSquareShape() ? R.string.brush_square : R.string.brush_round);
        });
        // dismissHint always returns 1, which stores the flag selectMode checks before showing
        // that hint again.
        eraseHint.setOnClickListener(v -> eraseHintDismissed = dismissHint(v));
        autoHint.setOnClickListener(v -> autoHintDismissed = dismissHint(v));
        cutHint.setOnClickListener(v -> cutHintDismissed = dismissHint(v));

        SeekBar offset = findViewById(R.id.offset_seekbar);
        // Set before the listener is attached, so this initial progress does not call back into
        // setOffset.
        offset.setProgress(eraserView.getOffset());
        setProgressListener(offset, value -> eraserView.setOffset(value));
        setProgressListener(findViewById(R.id.size_seekbar), value -> eraserView.setRadius(value));
        setProgressListener(findViewById(R.id.threshold_seekbar), value -> eraserView.setThreshold(value));

        // Run again after setup so the hints and the lasso row match the starting mode.
        selectMode(EraserImageView.DEFAULT_MODE);
        brushActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowered even when onCreate finished early.
        brushActive = false;
    }

    /** Switches the view's mode and shows that mode's hint (unless closed) and no other. */
    private void selectMode(int mode) {
        eraserView.setMODE(mode);
        // The erase and restore modes share one hint.
        boolean brush = mode == EraserImageView.DEFAULT_MODE || mode == 4;
        eraseHint.setVisibility(brush && eraseHintDismissed != 1 ? View.VISIBLE : View.GONE);
        autoHint.setVisibility(mode == 2 && autoHintDismissed != 1 ? View.VISIBLE : View.GONE);
        cutHint.setVisibility(mode == 3 && cutHintDismissed != 1 ? View.VISIBLE : View.GONE);
        // Hidden on every switch, including a switch into the lasso mode.
        lassoCutLayout.setVisibility(View.GONE);
    }

    private static int dismissHint(View hint) {
        // Any animation set on the hint is stopped before the hint is hidden.
        hint.clearAnimation();
        hint.setVisibility(View.GONE);
        return 1;
    }

    private interface ProgressListener {
        void onProgress(int value);
    }

    /**
     * Every progress change is forwarded, whether it comes from the user or from code, since
     * fromUser is not checked.
     */
    private static void setProgressListener(SeekBar seekBar, ProgressListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
