// Stand-in for the zoomable image view library (no served version has the detector getters the app
// calls): an ImageView that pinch-zooms its picture about the pinch's focus.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
	private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private float scale = 1f;

	public ImageViewTouch(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > MIN_SCALE ? MIN_SCALE : 2f, 200);
				return true;
			}
		});
	}

	/** Zooms to the scale about the view's centre; the duration is not animated here. */
	public void zoomTo(float newScale, long durationMs) {
		zoomBy(newScale / scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		factor = newScale / scale;
		scale = newScale;
		if (scale == MIN_SCALE) {
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		Matrix matrix = new Matrix(getImageMatrix());
		setScaleType(ScaleType.MATRIX);
		matrix.postScale(factor, factor, focusX, focusY);
		setImageMatrix(matrix);
	}

	public ScaleGestureDetector getmScaleDetector() {
		return mScaleDetector;
	}

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	/** End of a touch: nothing is left to settle, so the event is not consumed. */
	public boolean onUp(MotionEvent event) {
		return false;
	}
}
