/*
 * Holds an editable copy of a bitmap and changes it by touch in four modes: mode 1 (DEFAULT_MODE)
 * clears pixels along a brush stroke, mode 4 paints the stroke with the shader from
 * EraserActivity.shader, mode 2 flood-fills the tapped colour region to transparent on an
 * AsyncTask, and mode 3 closes a lasso path that commitStroke cuts inside or outside. Each
 * finished edit is appended to a set of parallel history lists at historyIndex + 1, and anything
 * past it is discarded. Undo and redo rebuild the image from originalBitmap and replay entries
 * 0..historyIndex through redrawHistory. Pinch gestures go to ScaleGestureHelper, which scales and
 * moves the parent view, and setScale then rescales brush size, cursor size and finger offset to
 * match.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import dialogs.LoadingHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import util.DisplayUtils;
import util.ShaderView;

import gesture.AngleTracker;

public class EraserImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Mode number that erases with a CLEAR brush; createBrushPaint, redrawHistory, onDraw and
     * onTouch all compare against it.
     */
    public static int DEFAULT_MODE = 1;
    /**
     * Static, so the current mode is shared by every instance; setMODE writes it through the class
     * rather than the instance.
     */
    public static int mode = 1;
    public static boolean isTouching;
    /**
     * These static animations are reloaded from resources at the start of every onTouch call, so
     * each event uses fresh Animation objects.
     */
    public static Animation fadeOutAnim;
    public static Animation fadeInAnim;
    public static Animation slideInRightAnim;
    public static Animation slideUpAnim;
    public static Animation slideInRightExitAnim;
    /**
     * Bitmap pixel tapped for the last flood fill; FloodFillTask reads it on its worker thread as
     * the seed point.
     */
    public Point touchPoint;
    public boolean rotateEnabled;
    /**
     * maxScale and minScale clamp the cumulative view scale in applyTransform.
     */
    public float maxScale;
    public float minScale;
    public boolean scaleEnabled = true;
    public boolean translateEnabled = true;
    private int imageHeight;
    private int imageWidth;
    private int screenWidth;
    private UndoRedoListener undoRedoListener;
    private Canvas drawCanvas;
    /**
     * Per-channel tolerance for isSimilarColor, where 30 means red, green and blue may each differ
     * by up to 30.
     */
    private int threshold;
    float touchX;
    float touchY;
    /**
     * strokeWidths, squareShapes, paths, modes, pointLists and insideFlagsHistory are parallel
     * lists; index i in each describes the same history entry, so every insert or remove must
     * touch all six together.
     */
    private ArrayList<Integer> strokeWidths;
    private int radius;
    private int defaultRadius;
    private ArrayList<Boolean> squareShapes;
    private ArrayList<Path> paths;
    private ArrayList<Integer> moveCounts;
    /**
     * Index of the last applied history entry; -1 means nothing is applied and the image equals
     * originalBitmap.
     */
    private int historyIndex;
    /**
     * Set when a lasso is closed on ACTION_UP; commitStroke only acts while it is true, and undo,
     * redo and leaving mode 3 clear it.
     */
    private boolean isDirty;
    /**
     * In mode 3, false means a lasso is being drawn and onDraw shows the dashed path;
     * applyPathToBitmap and setMODE set it back to true.
     */
    private boolean needsRedraw;
    private Paint outlinePaint;
    private Paint dashedPaint;
    /**
     * Base outline thickness in pixels, divided by the current scale wherever it is used so the
     * outline keeps its on-screen width.
     */
    private final int minStroke;
    /**
     * Last flag given to commitStroke; it is stored with every history entry and replayed for
     * lasso entries as the eraseInside argument.
     */
    private boolean drawOutside;
    private Context context;
    /**
     * Guards against starting a second FloodFillTask while one is running; onPostExecute clears
     * it.
     */
    private boolean isFlooding;
    /**
     * True from lasso ACTION_DOWN until the first commitStroke of that lasso; it tells
     * commitStroke whether to add a new history entry or redo the last cut.
     */
    private boolean pathStarted;
    private boolean squareShape;
    private boolean touchEnabled;
    private ScaleGestureHelper scaleHelper;
    /**
     * Set on every brush touch so the next onDraw stamps tempPath into the bitmap.
     */
    private boolean needsMaskRedraw;
    /**
     * Lasso path in view-local coordinates, started on ACTION_DOWN and closed back to startX,
     * startY on ACTION_UP.
     */
    private Path currentPath;
    private final ArrayList<Boolean> insideFlagsHistory;
    private final ArrayList<Integer> modes;
    /**
     * Vertical distance in view-local pixels between the finger and the point being edited,
     * derived from offset and scale.
     */
    private int offsetY;
    /**
     * Finger offset before DisplayUtils.dpToPx and scaling; setOffset and setScale derive offsetY
     * from it.
     */
    private int offset;
    /**
     * Which side of the screen the magnifier sits on; drawShaderMagnifier only flips it when the
     * finger nears the top corners.
     */
    private boolean leftSide;
    private float startX;
    private float startY;
    private Paint overlayPaint;
    private Paint brushPaint;
    /**
     * Current view scale set by applyTransform; radius, circleSize and offsetY are divided by it.
     */
    private float scale;
    private ShaderView shaderView;
    /**
     * Brush stroke in progress; it is replaced on each ACTION_DOWN and copied into paths on
     * ACTION_UP.
     */
    private Path tempPath;
    /**
     * Cursor size for modes 2 and 3, scaled like radius; onDraw draws it at a quarter or a half of
     * this value.
     */
    private int circleSize;
    private int defaultCircleSize;
    /**
     * Raised by setters and fill completion; onDraw skips stamping tempPath for one frame while it
     * is set, then clears it.
     */
    private boolean needsInvalidate;
    /**
     * For flood-fill entries, the pixels that the fill cleared; brush and lasso entries store null
     * here.
     */
    private final ArrayList<Vector<Point>> pointLists;
    private ActionListener actionListener;
    /**
     * Mutable working bitmap that is shown and drawn into through drawCanvas; setImageBitmap
     * rebuilds it.
     */
    private Bitmap bitmap = null;
    /**
     * Copy of the first non-null bitmap ever given to setImageBitmap; undo and redo replay history
     * on top of it.
     */
    private Bitmap originalBitmap;
    /**
     * Result of the running flood fill, made on the worker thread; setMODE recycles it when
     * leaving mode 2.
     */
    private Bitmap tempBitmap = null;
    /**
     * Snapshot taken before the first commit of a lasso, so commitStroke can reapply the same
     * lasso with the other flag; setMODE recycles it when leaving mode 3.
     */
    private Bitmap savedBitmap = null;
    private LoadingHelper loadingHelper;
    /**
     * Number of ACTION_MOVE events in the current brush stroke, pushed to moveCounts and reset on
     * ACTION_UP.
     */
    private int moveCount;

    /**
     * Sets defaults in raw units and then calls init, which passes radius and circleSize through
     * DisplayUtils.dpToPx and configures the paints.
     */
    public EraserImageView(Context context) {
        super(context);
        this.threshold = 30;
        this.touchX = 200.0F;
        this.touchY = 200.0F;
        this.strokeWidths = new ArrayList<>();
        this.radius = 18;
        this.defaultRadius = 18;
        this.squareShapes = new ArrayList<>();
        this.paths = new ArrayList<>();
        this.moveCounts = new ArrayList<>();
        this.historyIndex = -1;
        this.isDirty = false;
        this.needsRedraw = true;
        this.outlinePaint = new Paint();
        this.dashedPaint = new Paint();
        // Uses getContext, which is only available after the super constructor has run.
        this.minStroke = DisplayUtils.dpToPx(this.getContext(),2);
        this.drawOutside = true;
        this.isFlooding = false;
        this.pathStarted = false;
        this.squareShape = false;
        this.rotateEnabled = true;
        this.scaleEnabled = true;
        this.touchEnabled = true;
        this.needsMaskRedraw = false;
        this.translateEnabled = true;
        this.currentPath = new Path();
        this.insideFlagsHistory = new ArrayList<>();
        this.maxScale = 8.0F;
        this.minScale = 0.5F;
        this.modes = new ArrayList<>();
        this.offsetY = 200;
        this.offset = 200;
        this.leftSide = true;
        this.overlayPaint = new Paint();
        this.brushPaint = new Paint();
        this.scale = 1.0F;
        this.shaderView = null;
        this.tempPath = new Path();
        this.circleSize = 18;
        this.defaultCircleSize = 18;
        this.needsInvalidate = false;
        this.pointLists = new ArrayList<>();
        // Must come last: init reads radius, scale and the already-created brushPaint,
        // outlinePaint and dashedPaint fields.
        this.init(context);
    }

    // Drops history entries after the current index and notifies the listeners
    private void discardRedoEntries() {
        // Removing at index i without advancing i shifts the next entry into i, so the loop ends
        // once the size drops to historyIndex + 1; with size 5 and historyIndex 1, index 2 is
        // removed three times, leaving two entries.
        if (paths.size() > historyIndex + 1) {
            for (int i = historyIndex + 1; i < paths.size(); ) {
                paths.remove(i);
                strokeWidths.remove(i);
                modes.remove(i);
                squareShapes.remove(i);
                pointLists.remove(i);
                insideFlagsHistory.remove(i);
            }
        }
        if (undoRedoListener != null) {
            // The listener gets the count of applied entries (historyIndex + 1) and the count left
            // to redo, which is always 0 after a new edit.
            undoRedoListener.onUndoChanged(true, historyIndex + 1);
            undoRedoListener.onRedoChanged(false, modes.size() - (historyIndex + 1));
        }
        if (actionListener != null) actionListener.onActionEnd(mode);
    }

    /**
     * Changes a view's pivot without moving it on screen. It maps the local origin through the
     * view matrix before and after the change and subtracts the shift from the translation, so the
     * view stays put.
     */
    private static void setPivotKeepPosition(View view, float newPivotX, float newPivotY) {
        if (view.getPivotX() == newPivotX && view.getPivotY() == newPivotY) return;
        float[] prePos = new float[]{0, 0};
        view.getMatrix().mapPoints(prePos);
        view.setPivotX(newPivotX);
        view.setPivotY(newPivotY);
        float[] postPos = new float[]{0, 0};
        view.getMatrix().mapPoints(postPos);
        float dy = postPos[1] - prePos[1];
        float dx = postPos[0] - prePos[0];
        view.setTranslationX(view.getTranslationX() - dx);
        view.setTranslationY(view.getTranslationY() - dy);
    }

    /**
     * Applies a closed lasso to the working bitmap. With eraseInside true it draws a transparent
     * colour with SRC_IN, whose result takes the source's zero alpha, so pixels inside the path
     * become transparent. Otherwise it keeps a copy, clears the whole bitmap, fills the path
     * opaque and draws the copy back with SRC_IN, so only pixels inside the path survive and
     * everything outside is cleared.
     */
    private void applyPathToBitmap(Path path, boolean eraseInside) {
        Paint clearPaint;
        if (eraseInside) {
            clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            drawCanvas.drawPath(path, clearPaint);
        } else {
            Bitmap saved = bitmap.copy(bitmap.getConfig(), true);
            Canvas savedCanvas = new Canvas(saved);
            savedCanvas.drawBitmap(bitmap, 0, 0, null);
            // From here on the bitmap must be fully transparent, so that the path alone decides
            // where the saved pixels come back through SRC_IN.
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            drawCanvas.drawPath(path, clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            drawCanvas.drawBitmap(saved, 0, 0, clearPaint);
            saved.recycle();
        }
        needsRedraw = true;
    }

    /**
     * Builds a fresh brush and stores it in the brushPaint field as well as returning it. Square
     * brushes fill each stamped rectangle and set no stroke width; round brushes stroke the path
     * at brushRadius. Mode 1 uses CLEAR so drawn pixels become transparent, mode 4 draws with the
     * activity's BitmapShader, and any other mode gets a plain paint.
     */
    private Paint createBrushPaint(int mode, int brushRadius, boolean square) {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);
        if (square) {
            brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brushPaint.setStrokeJoin(Paint.Join.MITER);
            brushPaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeWidth(brushRadius);
        }
        brushPaint.setAntiAlias(true);
        if (mode == DEFAULT_MODE) {
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (mode == 4) {
            brushPaint.setColor(Color.WHITE);
            BitmapShader shader = EraserActivity.shader;
            brushPaint.setShader(shader);
        }
        return brushPaint;
    }

    /**
     * Requires an Activity context, because it casts the context to read the screen width that
     * drawShaderMagnifier uses to place the magnifier.
     */
    private void init(Context context) {
        scaleHelper = new ScaleGestureHelper(new ScaleGestureHandler());
        this.context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Both radius values pass through dpToPx, so the brush size is in pixels; setRadius later
        // replaces defaultRadius the same way.
        this.radius = DisplayUtils.dpToPx(getContext(),radius);
        this.defaultRadius = DisplayUtils.dpToPx(getContext(),radius);
        this.circleSize = DisplayUtils.dpToPx(getContext(),50);
        this.defaultCircleSize = DisplayUtils.dpToPx(getContext(),50);
        brushPaint.setAlpha(0);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushPaint.setAntiAlias(true);
        // Stroke width is divided by scale; scale is still 1 here, so this equals defaultRadius.
        brushPaint.setStrokeWidth(scaleValue(defaultRadius, scale));
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(getResources().getColor(R.color.colorAccent));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.MITER);
        outlinePaint.setStrokeWidth(scaleValue(minStroke, scale));
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(getResources().getColor(R.color.colorAccent));
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeJoin(Paint.Join.MITER);
        dashedPaint.setStrokeWidth(scaleValue(minStroke, scale));
        // The blurred, dashed paint draws the open lasso outline in mode 3.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        dashedPaint.setMaskFilter(blurMaskFilter);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * Moves the pivot to the gesture focus without a jump, applies the focus translation and
     * multiplies the current scale by the gesture factor, clamped to the limits; from 6 with a
     * factor of 1.5 the result 9 is clamped to 8. setScale then brings brush sizes in line with
     * the new zoom.
     */
    private void applyTransform(View view, TransformParams transform) {
        setPivotKeepPosition(view, transform.pivotX, transform.pivotY);
        translateByMatrix(view, transform.translateX, transform.translateY);
        float scaleTo = Math.max(transform.minScale, Math.min(transform.maxScale, view.getScaleX() * transform.scale));
        view.setScaleX(scaleTo);
        view.setScaleY(scaleTo);
        setScale(scaleTo);
        this.invalidate();
    }

    /**
     * Replays entries 0..historyIndex in order onto drawCanvas. Callers first reset the bitmap to
     * originalBitmap, so replaying gives the state after those entries. Brush entries redraw their
     * path with the width and shape they were recorded with, fill entries set each recorded pixel
     * to transparent, and lasso entries reapply the path with their stored inside flag.
     */
    private void redrawHistory() {
        for (int index = 0; index <= historyIndex; index++) {
            if (modes.get(index) == DEFAULT_MODE || modes.get(index) == 4) {
                tempPath = new Path(paths.get(index));
                // squareShapes entries hold the squareShape value recorded with each stroke,
                // and strokeWidths hold the radius in bitmap pixels at that time. This lets the
                // replay match the original stroke at any zoom.
                brushPaint = createBrushPaint(modes.get(index), strokeWidths.get(index), squareShapes.get(index));
                brushPaint.setMaskFilter(new BlurMaskFilter(EraserActivity.blurRadius, BlurMaskFilter.Blur.NORMAL));
                drawCanvas.drawPath(tempPath, brushPaint);
                tempPath.reset();
            }
            // Each fill entry reads and writes the whole pixel array once, so its cost grows with
            // the image size, not with the number of recorded points.
            if (modes.get(index) == 2) {
                Vector<Point> pixels = pointLists.get(index);
                int total = imageWidth * imageHeight;
                int[] bitmapArray = new int[total];
                bitmap.getPixels(bitmapArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                for (int j = 0; j < pixels.size(); j++) {
                    Point pt = pixels.get(j);
                    int color = Color.TRANSPARENT;
                    // Row-major index: (3, 2) in a 100-pixel-wide image gives 3 + 2 * 100 = 203.
                    int idx = pixelIndex(pt.x, pt.y, imageWidth);
                    bitmapArray[idx] = color;
                }
                bitmap.setPixels(bitmapArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            }
            if (modes.get(index) == 3) {
                applyPathToBitmap(new Path(paths.get(index)), insideFlagsHistory.get(index));
            }
        }
    }

    /**
     * Drives the magnifier in shaderView, if one is set. It builds a shader over the working
     * bitmap, scales it by scale * 1.5 around the touch point and translates it so that point
     * lands at 75 dp from the top and 75 dp from the left or right screen edge.
     */
    private void drawShaderMagnifier(float cx, float cy, float rawX, float rawY, Paint brush, boolean restoreMode) {
        if (shaderView != null) {
            Paint maskPaint = new Paint();
            Bitmap srcBmp = bitmap;
            // The side only changes when the raw finger position, less offsetY, is within 300 dp
            // of the top. Near the left edge the magnifier moves right, near the right edge it
            // moves left, and in between it keeps its previous side.
            if (rawY - offsetY < DisplayUtils.dpToPx(context,300)) {
                if (rawX < DisplayUtils.dpToPx(context,180)) {
                    leftSide = false;
                }
                if (rawX > screenWidth - DisplayUtils.dpToPx(context,180)) {
                    leftSide = true;
                }
            }
            Shader tile = new BitmapShader(srcBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            maskPaint.setShader(tile);
            Matrix mat = new Matrix();
            // Scaling about (cx, cy) leaves that point fixed, so the following translate moves
            // exactly the touch point to the magnifier centre.
            mat.postScale(scale * 1.5f, scale * 1.5f, cx, cy);
            if (leftSide)
                mat.postTranslate(-(cx - DisplayUtils.dpToPx(context,75)), -(cy - DisplayUtils.dpToPx(context,75)));
            else
                mat.postTranslate(-(cx - (screenWidth - DisplayUtils.dpToPx(context,75))), -(cy - DisplayUtils.dpToPx(context,75)));
            tile.setLocalMatrix(mat);
            brushPaint.setShader(tile);
            // Gives minStroke divided by 1.5 twice; with minStroke 4 the outline is about 1.78.
            brush.setStrokeWidth(scaleValue(minStroke, 1.5f) / 1.5f);
            // The integer division runs before the multiply: a defaultRadius of 37 gives 18 * 1.5
            // = 27.
            shaderView.updateMagnifier(maskPaint, brush, (int)(defaultRadius/2 * 1.5), restoreMode, leftSide, squareShape);
        }
    }

    /**
     * Turns a translation delta into parent coordinates with mapVectors, which applies the view's
     * scale and rotation but not its translation, then adds it to the current translation.
     */
    private static void translateByMatrix(View view, float dx, float dy) {
        Matrix m = view.getMatrix();
        float[] vec = new float[]{dx, dy};
        m.mapVectors(vec);
        view.setTranslationX(view.getTranslationX() + vec[0]);
        view.setTranslationY(view.getTranslationY() + vec[1]);
    }

    // Applies the closed lasso path to the bitmap and records it in the history
    public void commitStroke(boolean eraseInside) {
        drawOutside = eraseInside;
        if (isDirty) {
            if (pathStarted) {
                // Snapshot taken before the cut; the else branch restores it if commitStroke is
                // called again for the same lasso.
                savedBitmap = bitmap.copy(bitmap.getConfig(), true);
                applyPathToBitmap(currentPath, drawOutside);
                // The new entry goes right after historyIndex, and discardRedoEntries then drops
                // any entries that used to follow it.
                paths.add(historyIndex + 1, new Path(currentPath));
                strokeWidths.add(historyIndex + 1, radius);
                modes.add(historyIndex + 1, mode);
                squareShapes.add(historyIndex + 1, squareShape);
                pointLists.add(historyIndex + 1, null);
                insideFlagsHistory.add(historyIndex + 1, drawOutside);
                ++historyIndex;
                discardRedoEntries();
                invalidate();
                pathStarted = false;
            } else {
                // A second call for the same lasso, with pathStarted already cleared, first
                // restores the pre-cut snapshot, so the new flag replaces the earlier cut rather
                // than stacking on it. setImageBitmap draws the snapshot into a fresh bitmap, so
                // savedBitmap stays intact for further calls.
                setImageBitmap(savedBitmap);
                applyPathToBitmap(currentPath, drawOutside);
                insideFlagsHistory.add(historyIndex, drawOutside);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.warn_draw_path), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes effect on the next stroke; it is recorded per stroke in squareShapes.
     */
    public void setSquareShape(boolean square) {
        this.squareShape = square;
        this.needsInvalidate = true;
    }

    /**
     * Attaches this view as its own touch listener, or detaches it; setImageBitmap reattaches it
     * while touch is enabled.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        if (enabled) {
            this.setOnTouchListener(this);
        } else {
            this.setOnTouchListener(null);
        }
    }

    public boolean isSquareShape() {
        return this.squareShape;
    }

    /**
     * Clearing isDirty stops commitStroke from reapplying a lasso over the replayed state. With 5
     * entries and historyIndex 2, redo moves to 3, reports 4 applied and 1 to redo, and leaves
     * redo enabled; the next redo reaches index 4 and disables it.
     */
    public void redo() {
        isDirty = false;
        if (historyIndex + 1 < paths.size()) {
            setImageBitmap(originalBitmap);
            ++historyIndex;
            redrawHistory();
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(true, modes.size() - (historyIndex + 1));
            }
            if (historyIndex + 1 >= paths.size() && undoRedoListener != null) {
                undoRedoListener.onRedoChanged(false, modes.size() - (historyIndex + 1));
            }
        }
    }

    /**
     * Shows the first loaded image again without touching the history lists or historyIndex.
     */
    public void resetImage() {
        this.setImageBitmap(this.originalBitmap);
    }

    /**
     * Resets the image to originalBitmap even when historyIndex is already -1; only then does it
     * step back and replay. Going from index 0 to -1 replays nothing and reports 0, which disables
     * undo.
     */
    public void undo() {
        isDirty = false;
        setImageBitmap(originalBitmap);
        if (historyIndex >= 0) {
            --historyIndex;
            redrawHistory();
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(true, modes.size() - (historyIndex + 1));
            }
            if (historyIndex < 0 && undoRedoListener != null) {
                undoRedoListener.onUndoChanged(false, historyIndex + 1);
            }
        }
    }

    /**
     * Divides the base sizes by the zoom factor so they keep their on-screen size: a defaultRadius
     * of 36 at scale 2 gives a radius of 18 in view-local pixels.
     */
    public void setScale(float factor) {
        this.scale = factor;
        this.radius = (int) scaleValue(defaultRadius, scale);
        this.circleSize = (int) scaleValue(defaultCircleSize, scale);
        this.offsetY = (int) scaleValue(DisplayUtils.dpToPx(context,offset), scale);
    }

    /**
     * Returns a new mutable copy, so later edits to the view do not change what the caller holds.
     */
    public Bitmap getFinalBitmap() {
        return this.bitmap.copy(bitmap.getConfig(), true);
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawCanvas only exists after the first setImageBitmap, so nothing is stamped or drawn as
        // a cursor before an image is set.
        if (this.drawCanvas == null) return;
        // Stamps the whole in-progress stroke into the bitmap each frame, using the current
        // radius, shape and blur radius.
        if (!needsInvalidate && needsMaskRedraw) {
            brushPaint = createBrushPaint(mode, radius, squareShape);
            brushPaint.setMaskFilter(new BlurMaskFilter(EraserActivity.blurRadius, BlurMaskFilter.Blur.NORMAL));
            if (tempPath != null) drawCanvas.drawPath(tempPath, brushPaint);
            needsMaskRedraw = false;
        }
        if (mode == 2) {
            overlayPaint = new Paint();
            overlayPaint.setColor(getResources().getColor(R.color.colorAccent));
            outlinePaint.setStrokeWidth(scaleValue(minStroke, scale));
            // Fill cursor: a circle of circleSize / 4 with a crosshair at the edit point, plus a
            // small dot at touchY + offsetY where the finger is.
            canvas.drawCircle(this.touchX, this.touchY, this.circleSize / 4, outlinePaint);
            canvas.drawCircle(this.touchX, this.touchY + this.offsetY, scaleValue(DisplayUtils.dpToPx(getContext(),7), scale), overlayPaint);
            overlayPaint.setStrokeWidth(scaleValue(DisplayUtils.dpToPx(getContext(),1), scale));
            canvas.drawLine(this.touchX - this.circleSize / 4, this.touchY, this.touchX + this.circleSize / 4, this.touchY, overlayPaint);
            canvas.drawLine(this.touchX, this.touchY - this.circleSize / 4, this.touchX, this.touchY + this.circleSize / 4, overlayPaint);
            needsRedraw = true;
        }
        if (mode == 3) {
            overlayPaint = new Paint();
            overlayPaint.setColor(getResources().getColor(R.color.colorAccent));
            outlinePaint.setStrokeWidth(scaleValue(minStroke, scale));
            // Lasso cursor, like the fill cursor but at circleSize / 2.
            canvas.drawCircle(this.touchX, this.touchY, this.circleSize / 2, outlinePaint);
            canvas.drawCircle(this.touchX, this.touchY + this.offsetY, scaleValue(DisplayUtils.dpToPx(getContext(),7), scale), overlayPaint);
            overlayPaint.setStrokeWidth(scaleValue(DisplayUtils.dpToPx(getContext(),1), scale));
            canvas.drawLine(this.touchX - this.circleSize / 2, this.touchY, this.touchX + this.circleSize / 2, this.touchY, overlayPaint);
            canvas.drawLine(this.touchX, this.touchY - this.circleSize / 2, this.touchX, this.touchY + this.circleSize / 2, overlayPaint);
            // The dashed outline shows only while a lasso is being drawn; once it is cut,
            // needsRedraw is true and the outline is hidden.
            if (!needsRedraw) {
                dashedPaint.setStrokeWidth(scaleValue(minStroke, scale));
                canvas.drawPath(currentPath, dashedPaint);
            }
        }
        if (mode == DEFAULT_MODE || mode == 4) {
            overlayPaint = new Paint();
            overlayPaint.setColor(getResources().getColor(R.color.colorAccent));
            outlinePaint.setStrokeWidth(scaleValue(minStroke, scale));
            // The outline matches the brush: radius is used as the stroke width, so a circle of
            // radius / 2 or a square of side radius covers the area the stroke clears.
            if (squareShape) {
                int halfRad = radius / 2;
                canvas.drawRect(this.touchX - (float) halfRad, this.touchY - (float) halfRad, this.touchX + (float) halfRad, this.touchY + (float) halfRad, outlinePaint);
            } else {
                canvas.drawCircle(this.touchX, this.touchY, radius / 2, outlinePaint);
            }
            canvas.drawCircle(this.touchX, this.touchY + this.offsetY, scaleValue(DisplayUtils.dpToPx(getContext(),7), scale), overlayPaint);
        }
        needsInvalidate = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent evt) {
        int action = evt.getAction();
        // Loaded on every event, so the anonymous listeners set below attach to the instances
        // created for this event.
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        slideInRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideInRightExitAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);

        // Only single-finger events edit the image; events with more pointers skip to the scale
        // helper below.
        if (evt.getPointerCount() == 1) {
            if (actionListener != null) actionListener.onActionStart(evt.getAction());
            if (mode == 2) {
                needsRedraw = false;
                touchX = evt.getX();
                // The edit point sits offsetY above the finger, so the finger does not cover the
                // area being changed.
                touchY = evt.getY() - offsetY;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        if (EraserActivity.brushActive) {
                            EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                            EraserActivity.backButton.setVisibility(View.GONE);
                            EraserActivity.headerText.setVisibility(View.GONE);
                            if (EraserActivity.autoHintDismissed != 1) {
                                EraserActivity.autoHint.setVisibility(View.INVISIBLE);
                                EraserActivity.autoHint.setAnimation(fadeOutAnim);
                            }
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouching = false;
                        if (EraserActivity.brushActive) {
                            EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                            EraserActivity.backButton.setVisibility(View.GONE);
                            EraserActivity.headerText.setVisibility(View.GONE);
                            if (EraserActivity.autoHintDismissed != 1) {
                                EraserActivity.autoHint.startAnimation(slideInRightExitAnim);
                                EraserActivity.autoHint.setVisibility(View.VISIBLE);
                            }
                        }
                        // The shifted point can fall outside the bitmap, and getPixel throws for
                        // out-of-range coordinates, so a tap there is ignored.
                        if (touchX >= 0 && touchY >= 0 && touchX < bitmap.getWidth() && touchY < bitmap.getHeight()) {
                            touchPoint = new Point((int) touchX, (int) touchY);
                            int targetColor = bitmap.getPixel((int) touchX, (int) touchY);
                            // Taps made while a fill is running are dropped rather than queued.
                            if (!isFlooding) {
                                isFlooding = true;
                                new FloodFillTask(targetColor).execute();
                            }
                        }
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
            if (mode == 3) {
                touchX = evt.getX();
                touchY = evt.getY() - offsetY;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        if (EraserActivity.brushActive) {
                            EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                            EraserActivity.backButton.setVisibility(View.GONE);
                            EraserActivity.headerText.setVisibility(View.GONE);
                            if (EraserActivity.cutHintDismissed != 1) {
                                EraserActivity.cutHint.startAnimation(fadeOutAnim);
                                EraserActivity.cutHint.setVisibility(View.INVISIBLE);
                            }
                            EraserActivity.seekContainer.setAnimation(fadeOutAnim);
                            EraserActivity.offsetSeekbarLayout.setAnimation(fadeOutAnim);
                            EraserActivity.seekContainer.setVisibility(View.INVISIBLE);
                            EraserActivity.offsetSeekbarLayout.setVisibility(View.INVISIBLE);
                        }
                        // Starts a new lasso and hides the committed state: needsRedraw false
                        // makes onDraw show the dashed path.
                        pathStarted = true;
                        needsRedraw = false;
                        startX = touchX;
                        startY = touchY;
                        currentPath = new Path();
                        currentPath.moveTo(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentPath.lineTo(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouching = false;
                        if (EraserActivity.brushActive) {
                            EraserActivity.header.startAnimation(fadeInAnim);
                            EraserActivity.seekContainer.startAnimation(slideInRightExitAnim);
                            EraserActivity.offsetSeekbarLayout.startAnimation(slideInRightExitAnim);
                            if (EraserActivity.cutHintDismissed != 1) {
                                EraserActivity.cutHint.startAnimation(slideInRightExitAnim);
                                EraserActivity.cutHint.setVisibility(View.VISIBLE);
                            }
                            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                                    EraserActivity.backButton.setVisibility(View.GONE);
                                    EraserActivity.headerText.setVisibility(View.GONE);
                                    EraserActivity.seekContainer.setVisibility(View.VISIBLE);
                                    EraserActivity.offsetSeekbarLayout.setVisibility(View.VISIBLE);
                                    EraserActivity.outsideCutLayout.startAnimation(slideUpAnim);
                                    EraserActivity.insideCutLayout.startAnimation(slideUpAnim);
                                    EraserActivity.lassoCutLayout.startAnimation(slideUpAnim);
                                    slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            EraserActivity.lassoCutLayout.setVisibility(View.VISIBLE);
                                            EraserActivity.outsideCutLayout.setVisibility(View.VISIBLE);
                                            EraserActivity.insideCutLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                        // Closes the lasso back to its first point and sets isDirty, so
                        // commitStroke can cut with it; the action end is reported with the code
                        // 5.
                        currentPath.lineTo(touchX, touchY);
                        currentPath.lineTo(startX, startY);
                        isDirty = true;
                        if (actionListener != null) actionListener.onActionEnd(5);
                        break;
                    default:
                        // Any other action returns false, so that event also skips the scale
                        // helper.
                        return false;
                }
            }
            if (mode == DEFAULT_MODE || mode == 4) {
                // Half of the stroke width; with a radius of 18 each square stamp spans from
                // touchX - 9 to touchX + 9.
                int halfRad = radius / 2;
                touchX = evt.getX();
                touchY = evt.getY() - offsetY;
                // Every brush event asks onDraw to stamp tempPath again, so erasing shows while
                // the finger moves.
                needsMaskRedraw = true;
                outlinePaint.setStrokeWidth(scaleValue(minStroke, scale));
                drawShaderMagnifier(touchX, touchY, evt.getRawX(), evt.getRawY(), outlinePaint, true);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                        EraserActivity.backButton.setVisibility(View.GONE);
                        EraserActivity.headerText.setVisibility(View.GONE);
                        if (EraserActivity.eraseHintDismissed != 1) {
                            EraserActivity.eraseHint.setAnimation(fadeOutAnim);
                            EraserActivity.eraseHint.setVisibility(View.INVISIBLE);
                        }
                        brushPaint.setStrokeWidth(radius);
                        tempPath = new Path();
                        // A square brush starts with a stamped rectangle; a round brush starts a
                        // polyline that its stroke width widens.
                        if (squareShape) {
                            tempPath.addRect(touchX - halfRad, touchY - halfRad, touchX + halfRad, touchY + halfRad, Path.Direction.CW);
                        } else {
                            tempPath.moveTo(touchX, touchY);
                        }
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (tempPath != null) {
                            moveCount++;
                            Log.e("movetest", "In Action Move" + touchX + " " + touchY);
                            // Square brushes add one rectangle per move event, so a fast move
                            // leaves spaced stamps rather than a solid band.
                            if (squareShape) {
                                tempPath.addRect(touchX - halfRad, touchY - halfRad, touchX + halfRad, touchY + halfRad, Path.Direction.CW);
                            } else {
                                tempPath.lineTo(touchX, touchY);
                            }
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouching = false;
                        EraserActivity.header.setBackgroundResource(R.drawable.transparent);
                        EraserActivity.backButton.setVisibility(View.GONE);
                        EraserActivity.headerText.setVisibility(View.GONE);
                        if (EraserActivity.eraseHintDismissed != 1) {
                            EraserActivity.eraseHint.startAnimation(slideInRightAnim);
                            EraserActivity.eraseHint.setVisibility(View.VISIBLE);
                        }
                        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        drawShaderMagnifier(touchX, touchY, evt.getRawX(), evt.getRawY(), outlinePaint, false);
                        if (tempPath != null) {
                            if (squareShape) {
                                tempPath.addRect(touchX - halfRad, touchY - halfRad, touchX + halfRad, touchY + halfRad, Path.Direction.CW);
                            } else {
                                tempPath.lineTo(touchX, touchY);
                            }
                            invalidate();
                            // Records the stroke with the current radius and shape, which
                            // redrawHistory uses to replay it at the same size.
                            paths.add(historyIndex + 1, new Path(tempPath));
                            strokeWidths.add(historyIndex + 1, radius);
                            modes.add(historyIndex + 1, mode);
                            squareShapes.add(historyIndex + 1, squareShape);
                            pointLists.add(historyIndex + 1, null);
                            insideFlagsHistory.add(historyIndex + 1, drawOutside);
                            ++historyIndex;
                            discardRedoEntries();
                            // moveCounts is appended to here but is not trimmed with the six
                            // history lists.
                            moveCounts.add(moveCount);
                            moveCount = 0;
                        }
                        break;
                    default:
                        return false;
                }
            }
        }
        // Every event that reaches this point, single or multi-touch, is passed to the scale
        // helper together with the parent view, so gestures move and scale the parent.
        scaleHelper.handleTouch((View) view.getParent(), evt);
        invalidate();
        drawShaderMagnifier(touchX, touchY, evt.getRawX(), evt.getRawY(), outlinePaint, false);
        return true;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        // A null bitmap is ignored and leaves the current image and canvas unchanged.
        if (bmp == null) return;
        // Only the first image becomes the replay base; later calls from undo, redo or a fill do
        // not replace it.
        if (originalBitmap == null) originalBitmap = bmp.copy(bmp.getConfig(), true);
        this.imageWidth = bmp.getWidth();
        this.imageHeight = bmp.getHeight();
        // Draws into a new bitmap of the same size and config, so the caller's bitmap is only read
        // and all edits go to this working copy.
        this.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, bmp.getConfig());
        this.drawCanvas = new Canvas();
        drawCanvas.setBitmap(this.bitmap);
        drawCanvas.drawBitmap(bmp, 0, 0, null);
        if (touchEnabled) {
            this.setTouchEnabled(this.touchEnabled);
        }
        super.setImageBitmap(this.bitmap);
    }

    /**
     * Leaving mode 2 frees the flood-fill copy. Leaving mode 3 drops the lasso state and its
     * saved bitmap, so a later commitStroke shows the warning instead of reapplying.
     */
    public void setMODE(int mnum) {
        EraserImageView.mode = mnum;
        if (mnum != 2) {
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
        }
        if (mnum != 3) {
            this.needsRedraw = true;
            this.isDirty = false;
            if (savedBitmap != null) {
                savedBitmap.recycle();
                savedBitmap = null;
            }
        }
    }

    /**
     * Takes a value for DisplayUtils.dpToPx: if 200 converts to 400 pixels, scale 2 gives offsetY
     * = 200.
     */
    public void setOffset(int newOffset) {
        this.offset = newOffset;
        this.offsetY = (int) scaleValue(DisplayUtils.dpToPx(context,offset), scale);
        this.needsInvalidate = true;
    }

    /**
     * The new size is converted and divided by the current scale, the same way as in setScale.
     */
    public void setRadius(int newRadius) {
        this.defaultRadius = DisplayUtils.dpToPx(getContext(),newRadius);
        this.radius = (int) scaleValue(defaultRadius, scale);
        this.needsInvalidate = true;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setThreshold(int newThreshold) {
        this.threshold = newThreshold;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /**
     * Row-major index; the caller must keep x and y inside the image.
     */
    public int pixelIndex(int x, int y, int width) {
        return x + y * width;
    }

    /**
     * Integer divided by float; a factor of 0 gives infinity, which turns into Integer.MAX_VALUE
     * when callers cast it to int.
     */
    public float scaleValue(int value, float factor) {
        return (value / factor);
    }

    /**
     * onUndoChanged receives the number of applied entries, and onRedoChanged the number of
     * entries that can still be redone.
     */
    public interface UndoRedoListener {
        void onUndoChanged(boolean enabled, int historyIndex);

        void onRedoChanged(boolean enabled, int redoIndex);
    }

    /**
     * Values passed from one onScale call to applyTransform.
     */
    private class TransformParams {
        public float maxScale;
        public float minScale;
        public float pivotX;
        public float pivotY;
        public float scale;
        public float translateX;
        public float translateY;
    }

    /**
     * Stores the focus point when a gesture starts; each onScale then sends the helper's scale and
     * the focus movement since the start to applyTransform, pivoting on the starting focus.
     */
    private class ScaleGestureHandler extends ScaleGestureHelper.ScaleGestureListener {
        private float focusX;
        private float focusY;
        private AngleTracker startSpan = new AngleTracker();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureHelper scaleGestureHelper) {
            this.focusX = scaleGestureHelper.getFocusX();
            this.focusY = scaleGestureHelper.getFocusY();
            this.startSpan.set(scaleGestureHelper.getSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureHelper scaleGestureHelper) {
            TransformParams transform = new TransformParams();
            transform.scale = scaleEnabled ? scaleGestureHelper.getScale() : 1f;
            if (rotateEnabled) {
                AngleTracker.getAngle(startSpan, scaleGestureHelper.getSpanVector());
            }
            // Translation is the focus movement since onScaleBegin, or 0 when translateEnabled is
            // false.
            transform.translateX = translateEnabled ? (scaleGestureHelper.getFocusX() - focusX) : 0f;
            transform.translateY = translateEnabled ? (scaleGestureHelper.getFocusY() - focusY) : 0f;
            transform.pivotX = focusX;
            transform.pivotY = focusY;
            transform.minScale = minScale;
            transform.maxScale = maxScale;
            applyTransform(view, transform);
            return false;
        }
    }

    /**
     * Flood fill that clears a region of similar colour: onPreExecute shows a loading dialog,
     * doInBackground fills a copy, and onPostExecute shows the result and records it in the
     * history.
     */
    private class FloodFillTask extends AsyncTask<Void, Void, Bitmap> {
        Vector<Point> points;
        int color;

        public FloodFillTask(int color) {
            this.color = color;
        }

        /**
         * A colour of 0 never matches, so pixels already cleared to 0 stop the scan. Alpha is
         * ignored. With threshold 30, (200,100,50) and (220,90,70) differ by 20, 10 and 20 and
         * count as similar.
         */
        public boolean isSimilarColor(int color1, int color2) {
            if (color1 != 0 && color2 != 0) {
                if (color1 == color2) {
                    return true;
                }
                return Math.abs(Color.red(color1) - Color.red(color2)) <= threshold
                        && Math.abs(Color.green(color1) - Color.green(color2)) <= threshold
                        && Math.abs(Color.blue(color1) - Color.blue(color2)) <= threshold;
            }
            return false;
        }

        /**
         * Runs on a worker thread. It fills a copy of the bitmap and returns it; the bitmap and
         * the history lists are left to onPostExecute, and isFlooding keeps a second fill from
         * starting until then. A colour of 0 means the tapped pixel is already fully transparent,
         * and in that case nothing is filled or recorded.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            if (this.color != 0) {
                points = new Vector<>();
                // The fill runs on a copy so the shown bitmap is not changed off the UI thread.
                tempBitmap = bitmap.copy(bitmap.getConfig(), true);
                // The replacement colour 0 makes filled pixels transparent, and isSimilarColor
                // rejects 0, which keeps the fill from revisiting them.
                floodFill(tempBitmap, new Point(touchPoint.x, touchPoint.y), color, 0);
                return tempBitmap;
            }
            return null;
        }

        /**
         * Runs on the UI thread. It shows the filled copy and records the fill in the history.
         * Clearing isFlooding here lets the next tap start a new fill.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                setImageBitmap(result);
                // A fill has no path, so an empty Path keeps the lists aligned; the points are
                // copied into a new Vector for replay.
                paths.add(historyIndex + 1, new Path());
                strokeWidths.add(historyIndex + 1, radius);
                modes.add(historyIndex + 1, 2);
                squareShapes.add(historyIndex + 1, squareShape);
                pointLists.add(historyIndex + 1, new Vector<>(points));
                insideFlagsHistory.add(historyIndex + 1, drawOutside);
                ++historyIndex;
                discardRedoEntries();
                needsInvalidate = true;
            }
            // Dismisses the dialog shown in onPreExecute, whether or not anything was filled.
            loadingHelper.dismiss();
            invalidate();
            isFlooding = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper = new LoadingHelper(getContext());
            loadingHelper.show();
        }

        /**
         * Same trimming and notifications as the outer discardRedoEntries, run on the UI thread
         * from onPostExecute.
         */
        private void discardRedoEntries() {
            if (paths.size() > historyIndex + 1) {
                for (int i = historyIndex + 1; i < paths.size(); ) {
                    paths.remove(i);
                    strokeWidths.remove(i);
                    modes.remove(i);
                    squareShapes.remove(i);
                    pointLists.remove(i);
                    insideFlagsHistory.remove(i);
                }
            }
            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(true, historyIndex + 1);
                undoRedoListener.onRedoChanged(false, modes.size() - (historyIndex + 1));
            }
            if (actionListener != null) actionListener.onActionEnd(mode);
        }

        /**
         * Scanline fill on an int array. Each queued point that still matches is cleared westward
         * and then eastward from x + 1. Matching pixels directly above and below each cleared
         * pixel are queued as new seeds, and every cleared pixel is recorded in points. Queued
         * points that were cleared in the meantime fail the check, so they are skipped.
         */
        private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
            if (targetColor != 0) {
                int total = imageWidth * imageHeight;
                int[] pixelArray = new int[total];
                image.getPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                Queue<Point> queue = new LinkedList<>();
                queue.add(node);
                while (queue.size() > 0) {
                    Point currentNode = queue.poll();
                    if (isSimilarColor(pixelArray[pixelIndex(currentNode.x, currentNode.y, imageWidth)], targetColor)) {
                        Point eastNode = new Point(currentNode.x + 1, currentNode.y);
                        // currentNode.x is decremented in place; eastNode was taken from its
                        // starting x, so the east walk still begins just right of the seed.
                        while (currentNode.x >= 0 && isSimilarColor(pixelArray[pixelIndex(currentNode.x, currentNode.y, imageWidth)], targetColor)) {
                            pixelArray[pixelIndex(currentNode.x, currentNode.y, imageWidth)] = replacementColor;
                            points.add(new Point(currentNode.x, currentNode.y));
                            if (currentNode.y > 0 && isSimilarColor(pixelArray[pixelIndex(currentNode.x, currentNode.y - 1, imageWidth)], targetColor)) {
                                queue.add(new Point(currentNode.x, currentNode.y - 1));
                            }
                            if (currentNode.y + 1 < imageHeight && isSimilarColor(pixelArray[pixelIndex(currentNode.x, currentNode.y + 1, imageWidth)], targetColor)) {
                                queue.add(new Point(currentNode.x, currentNode.y + 1));
                            }
                            --currentNode.x;
                        }
                        while (eastNode.x < imageWidth && isSimilarColor(pixelArray[pixelIndex(eastNode.x, eastNode.y, imageWidth)], targetColor)) {
                            pixelArray[pixelIndex(eastNode.x, eastNode.y, imageWidth)] = replacementColor;
                            points.add(new Point(eastNode.x, eastNode.y));
                            if (eastNode.y > 0 && isSimilarColor(pixelArray[pixelIndex(eastNode.x, eastNode.y - 1, imageWidth)], targetColor)) {
                                queue.add(new Point(eastNode.x, eastNode.y - 1));
                            }
                            if (eastNode.y + 1 < imageHeight && isSimilarColor(pixelArray[pixelIndex(eastNode.x, eastNode.y + 1, imageWidth)], targetColor)) {
                                queue.add(new Point(eastNode.x, eastNode.y + 1));
                            }
                            ++eastNode.x;
                        }
                    }
                }
                // The array is written back once, after the queue is empty.
                image.setPixels(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            }
        }
    }

    /**
     * onActionStart gets the raw MotionEvent action; onActionEnd gets the current mode, or 5 after
     * a lasso is closed.
     */
    public interface ActionListener {
        void onActionStart(int action);

        void onActionEnd(int mode);
    }
}
