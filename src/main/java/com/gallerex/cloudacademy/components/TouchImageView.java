/*
 * Feeds every touch to a ScaleGestureDetector and applies each pinch step to one Matrix that
 * becomes the image matrix. The first pinch copies whatever matrix the current scale type produced
 * and switches to MATRIX, so later steps build on it. saveScale holds the total zoom against that
 * starting matrix and stays between MIN_SCALE and MAX_SCALE.
 */
package com.gallerex.cloudacademy.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its image by pinch, between 1x and 4x of the size it was first shown at.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private float saveScale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returns true for every event so the rest of each gesture keeps arriving; nothing here
        // handles taps or drags.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The first pinch starts from the matrix the layout's scale type produced
            if (getScaleType() != ScaleType.MATRIX) {
                matrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float newScale = Math.max(MIN_SCALE, Math.min(saveScale * factor, MAX_SCALE));
            // Derives the step actually applied from the clamped total: at saveScale 3.5 and
            // factor 1.5, newScale is 4 and the step is 4/3.5, about 1.14.
            factor = newScale / saveScale;
            saveScale = newScale;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }
    }
}
