/*
 * Runs an animated live wallpaper in which each engine draws a background photo and one of four
 * kinds of moving particles (snowflakes, hearts, bubbles, rain drops) onto its surface. A Handler
 * loop drives the frames: onSurfaceCreated measures the surface and posts message 0, and each
 * drawFrame posts the next message after it unlocks the canvas, so the loop lasts only while
 * canvases can be locked. Settings come from the default SharedPreferences, read in onCreate and
 * kept current by onSharedPreferenceChanged, and the item cap is the static maxItems shared with
 * Wallpaper_Settings_Activity. Touches go through a GestureDetector, which marks items near a
 * press so they follow it, and opens StartActivity on a double tap when that is enabled.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import particles.BubbleItem;
import particles.LoveHeartItem;
import particles.RainDropItem;
import particles.SnowflakeItem;

@SuppressLint("HandlerLeak")
public class Wallpaper_Service extends WallpaperService {
    /**
     * Default shared preferences of the application, assigned in onCreate; read again when the
     * surface is created or changed, to reload the background image.
     */
    private SharedPreferences preferences;

    /**
     * Background photo decoded from the path stored under "wallimage". It is static, so every
     * engine of this service draws the same bitmap. It is null when decoding fails, and then
     * drawBackground's catch leaves only the black fill.
     */
    public static Bitmap wallpaperBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each call yields a new engine, so every running instance has its own frame loop and particle
     * lists while sharing wallpaperBitmap.
     */
    public Engine onCreateEngine() { return new WallpaperEngine(); }

    /**
     * Implements both gesture listener interfaces so the one GestureDetector created in onCreate
     * delivers presses and double taps here, and the preference listener so setting changes apply
     * while the wallpaper runs.
     */
    private class WallpaperEngine extends Engine
            implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Frame counter that starts at -1, so the first drawFrame sees 0, and wraps from 10000
         * back to 0; particles spawn when it is a multiple of 5.
         */
        private int frameIndex;

        // Redraws a frame on every message 0; drawFrame schedules the next one
        private Handler myHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 0) {
                    // A NullPointerException thrown before drawFrame's own try, such as one from
                    // the spawn step, is swallowed here; since no next message is posted in that
                    // case, the loop stops.
                    try {
                        drawFrame();
                    } catch (NullPointerException e) {
                    }
                }
            }
        };
        private Paint mPaint;
        private GestureDetector mDetector;

        /**
         * Selects which list drawFrame animates: 0 snowflakes, 1 hearts, 2 bubbles, 3 rain drops;
         * any other value draws no particles. Parsed from "Heart_direction".
         */
        private int heartType;
        private String directionPref;
        /**
         * While false, drawFrame neither spawns nor draws particles, leaving only the background.
         */
        boolean symbolHeart;
        /**
         * Mirrors "double_tap" and decides whether onDoubleTap opens StartActivity.
         */
        boolean doubleTap;

        /**
         * Particle pools that each grow by one item every fifth frame, up to maxItems, while
         * symbolHeart is set; all four grow whatever heartType is, but only the selected one is
         * moved and drawn.
         */
        private ArrayList<BubbleItem> bubbles;
        private ArrayList<SnowflakeItem> snowflakes;
        private ArrayList<RainDropItem> rainDrops;
        private ArrayList<LoveHeartItem> loveHearts;

        private Bitmap bubbleSprite;
        private Bitmap loveSprite;

        /**
         * Surface size measured in onSurfaceCreated and passed to each new particle; zero until
         * then.
         */
        private int screenWidth;
        private int screenHeight;
        private int loveType;

        /**
         * Display size from the resources' DisplayMetrics, fixed at construction; drawBackground
         * centres and scales the photo to this size, not to the measured surface.
         */
        private final int displayWidth;

        private final int displayHeight;
        /**
         * Position of the most recent press, set only in onDown and starting at -1. Items marked
         * as touched move toward it each frame, so they track the last press rather than a moving
         * finger.
         */
        private float touchX;
        private float touchY;

        WallpaperEngine() {
            super();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            displayWidth = displayMetrics.widthPixels;
            displayHeight = displayMetrics.heightPixels;
        }

        /**
         * Resets the existing items of all four lists in place rather than creating new ones, so
         * the list sizes stay the same; called after maxItems changes.
         */
        private void recycleItems() {
            for (LoveHeartItem item : loveHearts) {
                item.reset();
            }
            for (BubbleItem item : bubbles) {
                item.reset();
            }
            for (RainDropItem item : rainDrops) {
                item.reset();
            }
            for (SnowflakeItem item : snowflakes) {
                item.reset();
            }
            for (BubbleItem item : bubbles) {
                item.reset();
            }
        }

        /**
         * Paints white, then the photo. A square photo is drawn at its own pixel size and centred
         * with integer division, so an 800x800 photo on a 1080x1920 display lands at (140, 560).
         * Any other shape is stretched to the display width and the display height plus 130 and
         * drawn from the top-left, so rows past the canvas bottom are clipped. Any exception,
         * including one from a null wallpaperBitmap, is printed, and the canvas keeps what
         * drawFrame had painted before.
         */
        @SuppressLint("WrongConstant")
        private void drawBackground(Canvas canvas) {
            try {
                int width = wallpaperBitmap.getWidth();
                int height = wallpaperBitmap.getHeight();

                if (width == height) {
                    // Square images are drawn centred at their own size
                    canvas.drawColor(Color.parseColor("#ffffff"));
                    canvas.drawBitmap(wallpaperBitmap, (float) ((displayWidth - width) / 2), (float) ((displayHeight - height) / 2), null);
                } else {
                    canvas.drawColor(Color.parseColor("#ffffff"));
                    // A new scaled bitmap is built on every frame; the stretch ignores the aspect
                    // ratio and uses no filtering.
                    canvas.drawBitmap(
                            Bitmap.createScaledBitmap(wallpaperBitmap, displayWidth, displayHeight + 130, false),
                            0.0f,
                            0.0f,
                            mPaint);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Advances the counter, spawns particles, then locks the canvas, paints black, the
         * background and the selected particle kind, and unlocks. The next frame is requested only
         * after a successful unlock, with a 1 ms delay, so drawing runs as fast as the surface
         * allows. If lockCanvas returns null or throws, the exception is printed and no further
         * message is posted, which ends the loop until onSurfaceCreated starts it again.
         */
        private void drawFrame() {
            LoveHeartItem loveHeartItem;
            SnowflakeItem snowflake;
            frameIndex++;
            if (frameIndex >= 10000) {
                frameIndex = 0;
            }
            if (symbolHeart) {
                // Example with maxItems 25: frames 0, 5, ..., 120 each add one item, so every list
                // is full after 25 spawns. Lowering maxItems later stops the growth but does not
                // shrink the lists.
                if (frameIndex % 5 == 0 && bubbles.size() < Wallpaper_Settings_Activity.maxItems) {
                    bubbles.add(new BubbleItem(bubbleSprite, screenHeight, screenWidth));
                }
                if (frameIndex % 5 == 0 && loveHearts.size() < Wallpaper_Settings_Activity.maxItems) {
                    loveHearts.add(new LoveHeartItem(loveSprite, screenHeight, screenWidth, loveType));
                }
                if (frameIndex % 5 == 0 && snowflakes.size() < Wallpaper_Settings_Activity.maxItems) {
                    snowflakes.add(new SnowflakeItem(
                            BitmapFactory.decodeResource(getResources(), R.drawable.snowflake0), screenHeight, screenWidth));
                }
                if (frameIndex % 5 == 0 && rainDrops.size() < Wallpaper_Settings_Activity.maxItems) {
                    rainDrops.add(new RainDropItem(
                            BitmapFactory.decodeResource(getResources(), R.drawable.rainbig),
                            screenWidth,
                            screenHeight));
                }
            }
            SurfaceHolder holder = getSurfaceHolder();
            Canvas lockCanvas = null;
            try {
                try {
                    holder = getSurfaceHolder();
                    lockCanvas = holder.lockCanvas();
                    // The black fill comes first so that a failed background draw leaves a black
                    // frame.
                    lockCanvas.drawRGB(0, 0, 0);
                    drawBackground(lockCanvas);

                    if (symbolHeart) {
                        // Each case handles only the first min(maxItems, size) items, so items
                        // beyond a lowered cap stay in their list but are neither moved nor drawn.
                        // Touched items chase the last press; the others move with a flag that is
                        // false only for bubbles.
                        switch (heartType) {
                            case 2:
                                int bubbleCount = Math.min(Wallpaper_Settings_Activity.maxItems, bubbles.size());
                                for (int i = 0; i < bubbleCount; i++) {
                                    BubbleItem bubble = bubbles.get(i);
                                    if (bubble.isTouched()) {
                                        bubble.followTouch(touchX, touchY);
                                    } else {
                                        bubble.move(false);
                                    }
                                    bubble.draw(lockCanvas, mPaint);
                                }
                                break;
                            case 0:
                                int snowflakeCount = Math.min(Wallpaper_Settings_Activity.maxItems, snowflakes.size());
                                for (int i = 0; i < snowflakeCount; i++) {
                                    snowflake = snowflakes.get(i);
                                    if (snowflake.isTouched()) {
                                        snowflake.followTouch(touchX, touchY);
                                    } else {
                                        snowflake.move(true);
                                    }
                                    snowflake.draw(lockCanvas, mPaint);
                                }
                                break;
                            case 1:
                                int heartCount = Math.min(Wallpaper_Settings_Activity.maxItems, loveHearts.size());
                                for (int i = 0; i < heartCount; i++) {
                                    loveHeartItem = loveHearts.get(i);
                                    if (loveHeartItem.isTouched()) {
                                        loveHeartItem.followTouch(touchX, touchY);
                                    } else {
                                        loveHeartItem.move(true);
                                    }
                                    loveHeartItem.draw(lockCanvas, mPaint);
                                }
                                break;

                            case 3:
                                int rainDropCount = Math.min(Wallpaper_Settings_Activity.maxItems, rainDrops.size());
                                for (int i = 0; i < rainDropCount; i++) {
                                    RainDropItem rainDrop = rainDrops.get(i);
                                    if (rainDrop.isTouched()) {
                                        rainDrop.followTouch(touchX, touchY);
                                    } else {
                                        rainDrop.move(true);
                                    }
                                    rainDrop.draw(lockCanvas, mPaint);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                if (lockCanvas != null) {
                    try {
                        holder.unlockCanvasAndPost(lockCanvas);
                        // Because scheduling sits inside the post's try, an
                        // IllegalArgumentException from unlockCanvasAndPost also ends the loop.
                        myHandler.sendEmptyMessageDelayed(0, 1);
                    } catch (IllegalArgumentException e5) {
                        e5.printStackTrace();
                    }
                }
            }
        }

        /**
         * Creates the lists, paint and sprites, then loads every setting before enabling touch
         * events. Heart_direction must parse as an integer, or parseInt throws a
         * NumberFormatException here; its default "0" selects snowflakes. maxItems is overwritten
         * from "bubblenumber", falling back to its current value, which also changes the cap seen
         * by the settings screen because the field is shared.
         */
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            bubbles = new ArrayList<>();
            snowflakes = new ArrayList<>();
            rainDrops = new ArrayList<>();
            loveHearts = new ArrayList<>();
            loveSprite = BitmapFactory.decodeResource(getResources(), R.drawable.loveup);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // Starting at -1 means the first increment in drawFrame gives 0, so particles spawn on
            // the very first frame.
            frameIndex = -1;

            // Passing the engine, which also implements OnDoubleTapListener, lets the detector
            // report double taps as well.
            mDetector = new GestureDetector(this);
            // -1 marks that no press has happened yet.
            touchY = -1.0f;
            touchX = -1.0f;

            bubbleSprite = BitmapFactory.decodeResource(getResources(), R.drawable.waterbubble_2);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.registerOnSharedPreferenceChangeListener(this);

            wallpaperBitmap = BitmapFactory.decodeFile(preferences.getString("wallimage",null));

            preferences.contains("wallimage");

            preferences.getBoolean("sparkle", true);
            doubleTap = preferences.getBoolean("double_tap", false);

            preferences.getString("wq", "0");
            heartType = Integer.parseInt(directionPref = preferences.getString("Heart_direction", "0"));
            symbolHeart = preferences.getBoolean("symbolheart", true);
            Wallpaper_Settings_Activity.maxItems = preferences.getInt("bubblenumber", Wallpaper_Settings_Activity.maxItems);
            preferences.getString("static_drop_selection", "0");

            setTouchEventsEnabled(true);
        }

        /**
         * Removing pending message 0 stops the frame loop, and unregistering stops preference
         * callbacks from reaching a destroyed engine.
         */
        public void onDestroy() {
            myHandler.removeMessages(0);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        /**
         * Always returns false; it launches StartActivity with position 0 only while double_tap is
         * on.
         */
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (doubleTap) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                intent.putExtra("position", 0);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                // started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Records the press, then marks hearts whose centre is within 100 of it on both axes, and
         * bubbles and snowflakes within 80; rain drops are never marked. The centre is x plus half
         * the sprite width: a heart at x 200 with a 60-wide sprite has its centre at 230, so a
         * press at x 300 is 70 away and qualifies if y is also near. A press exactly on the
         * centre's x is excluded by the != test. Already-touched items stay touched, and only the
         * first min(maxItems, size) items are tested.
         */
        public boolean onDown(MotionEvent e) {
            touchX = e.getX();
            touchY = e.getY();
            int heartCount = Math.min(Wallpaper_Settings_Activity.maxItems, loveHearts.size());
            for (int i = 0; i < heartCount; i++) {
                LoveHeartItem loveHeartItem = loveHearts.get(i);
                float left = loveHeartItem.getX();
                float halfWidth = loveHeartItem.getBitmap().getWidth() / 2.0f;
                float top = loveHeartItem.getY();
                float halfHeight = loveHeartItem.getBitmap().getHeight() / 2.0f;
                if (!loveHeartItem.isTouched() && Math.abs((left + halfWidth) - touchX) <= 100.0f && Math.abs((top + halfHeight) - touchY) <= 100.0f && left + halfWidth != touchX) {
                    loveHeartItem.setTouched(true);
                }
            }
            int bubbleCount = Math.min(Wallpaper_Settings_Activity.maxItems, bubbles.size());
            for (int i = 0; i < bubbleCount; i++) {
                BubbleItem bubbleItem = bubbles.get(i);
                float left = bubbleItem.getX();
                float halfWidth = bubbleItem.getBitmap().getWidth() / 2.0f;
                float top = bubbleItem.getY();
                float halfHeight = bubbleItem.getBitmap().getHeight() / 2.0f;
                if (!bubbleItem.isTouched() && Math.abs((halfWidth + left) - touchX) <= 80.0f && Math.abs((top + halfHeight) - touchY) <= 80.0f && halfWidth + left != touchX) {
                    bubbleItem.setTouched(true);
                }
            }
            int snowflakeCount = Math.min(Wallpaper_Settings_Activity.maxItems, snowflakes.size());

            for (int i = 0; i < snowflakeCount; i++) {
                SnowflakeItem snowflakeItem = snowflakes.get(i);
                float left = snowflakeItem.getX();
                float halfWidth = snowflakeItem.getBitmap().getWidth() / 2.0f;
                float top = snowflakeItem.getY();
                float halfHeight = snowflakeItem.getBitmap().getHeight() / 2.0f;
                if (!snowflakeItem.isTouched() && Math.abs((halfWidth + left) - touchX) <= 80.0f && Math.abs((top + halfHeight) - touchY) <= 80.0f && halfWidth + left != touchX) {
                    snowflakeItem.setTouched(true);
                }
            }

            return true;
        }

        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent motionEvent) {
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        /**
         * Applies a single changed key at once. A new image path re-decodes the shared background.
         * Turning symbolheart off empties the bubble, rain drop and snowflake lists, so they
         * respawn from empty when it is turned back on. A new Heart_direction is parsed into
         * heartType and throws on non-numeric text. Keys not listed are ignored.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "wallimage":
                    wallpaperBitmap = BitmapFactory.decodeFile(sharedPreferences.getString(key, null));
                    return;
                case "symbolheart":
                    symbolHeart = sharedPreferences.getBoolean(key, true);
                    if (!symbolHeart) {
                        bubbles.removeAll(bubbles);
                        rainDrops.removeAll(rainDrops);
                        snowflakes.removeAll(snowflakes);
                        return;
                    }
                    return;
                case "sparkle":
                    sharedPreferences.getBoolean(key, true);
                    return;
                case "wq":
                    sharedPreferences.getString(key, "0");
                    return;
                case "bubblenumber":
                    // The new count caps every list at once; existing items are reset in place.
                    Wallpaper_Settings_Activity.maxItems = sharedPreferences.getInt(key, Wallpaper_Settings_Activity.maxItems);
                    recycleItems();
                    return;
                case "double_tap":
                    doubleTap = sharedPreferences.getBoolean(key, false);
                    return;
                case "static_drop_selection":
                    sharedPreferences.getString(key, "0");
                    return;
                case "Heart_direction":
                    directionPref = sharedPreferences.getString(key, "0");
                    heartType = Integer.parseInt(directionPref);
                    return;
                default:
                    return;
            }
        }

        /**
         * Re-decodes the background from the saved path each time the surface size or format
         * changes, before passing the change on to the base engine.
         */
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            wallpaperBitmap = BitmapFactory.decodeFile(preferences.getString("wallimage", null));
            preferences.contains("wallimage");
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        /**
         * Locks the new surface once, only to read its size into screenWidth and screenHeight,
         * then posts message 0 to start drawing, so particles spawned afterwards use the real
         * surface size. If locking fails, the exception is swallowed and no frame loop starts. The
         * background is then decoded again from the saved path.
         */
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            try {
                Canvas lockCanvas = surfaceHolder.lockCanvas();
                screenHeight = lockCanvas.getHeight();
                screenWidth = lockCanvas.getWidth();
                surfaceHolder.unlockCanvasAndPost(lockCanvas);
                myHandler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
            wallpaperBitmap = BitmapFactory.decodeFile(preferences.getString("wallimage", null));
            preferences.contains("wallimage");
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        /**
         * Forwards every touch to the gesture detector, which calls onDown and onDoubleTap above;
         * touch delivery is enabled at the end of onCreate.
         */
        public void onTouchEvent(MotionEvent motionEvent) {
            super.onTouchEvent(motionEvent);
            mDetector.onTouchEvent(motionEvent);
        }

        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }

        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent motionEvent) {
        }

        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    }
}
