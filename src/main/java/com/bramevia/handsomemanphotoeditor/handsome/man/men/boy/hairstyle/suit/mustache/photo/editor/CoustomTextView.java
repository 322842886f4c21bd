/*
 * Text view that can draw an outline around its glyphs. Stroke settings come from XML attributes
 * at inflation or from setStroke. onDraw paints the normal filled text first and then, when a
 * stroke color has been set, a second stroked pass on top using the same paint.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.AttrIds;

public class CoustomTextView extends TextView {

    private float strokeMiter;
    private float strokeWidth;
    /**
     * Boxed so that null means no outline; onDraw skips the stroke pass until setStroke has run.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;

    public CoustomTextView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Applies a stroke only when the attribute at index 1, read as the color, is present; the
     * width defaults to 1 px, the miter to 10 and the join index to 0.
     */
    public void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.strokeTextAttrIds);
            if (typedArray.hasValue(1)) {
                float strokeWidth = typedArray.getDimensionPixelSize(4, 1);
                int strokeColor = typedArray.getColor(1, Color.BLACK);
                float strokeMiter = typedArray.getDimensionPixelSize(3, 10);
                Paint.Join strokeJoin = null;
                // Join index 0, 1 and 2 map to miter, bevel and round; any other value leaves the
                // join null.
                switch (typedArray.getInt(2, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }
                setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
            }
        }
    }

    /**
     * Only stores the values; they take effect at the next onDraw.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int textColor = getCurrentTextColor();
        if (strokeColor != null) {
            // Draw the outline over the filled text, then restore the fill style and text color
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
    }

}
