/*
 * Wraps one currentBitmap. Each instance step draws into a new ARGB_8888 bitmap, makes that the
 * current one and returns this for chaining. No step recycles the bitmap it replaces, so the
 * caller's input stays usable. The static helpers decode files to a size limit and convert between
 * Drawable and Bitmap.
 */
package com.pribevel.buildit.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Works on one bitmap: each step makes a new bitmap from the current one, so steps can be chained,
 * e.g. new AUL_BitmapTools(bm).addCorners(20).addShadow(offset).getCurrentBitmap().
 */
public class AUL_BitmapTools {
	private static final String TAG = "AUL_BitmapTools";
	/** Alpha of the shadow drawn under the bitmap by addShadow. */
	private static final int SHADOW_ALPHA = 100;

	/**
	 * Replaced by every step; getCurrentBitmap returns the result of the last one.
	 */
	private Bitmap currentBitmap;

	public AUL_BitmapTools(Bitmap bitmap) {
		currentBitmap = bitmap;
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	/** Rounds the corners of the bitmap with the given radius in pixels. */
	public AUL_BitmapTools addCorners(float radius) {
		int width = currentBitmap.getWidth();
		int height = currentBitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, which leaves the corners transparent. Drawing in the
		// other order would not clip anything.
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(currentBitmap, 0, 0, paint);
		currentBitmap = output;
		return this;
	}

	/** Draws a shadow of the bitmap's shape under it, moved by offset; the bitmap grows to hold it. */
	public AUL_BitmapTools addShadow(PointF offset) {
		// Uses the absolute offset to grow the canvas. For offset (-4, 6): the output is 4 wider
		// and 6 taller, left is 4 and top is 0, the shadow lands at (0, 6) and the bitmap at (4,
		// 0).
		int dx = Math.round(Math.abs(offset.x));
		int dy = Math.round(Math.abs(offset.y));
		Bitmap output = Bitmap.createBitmap(currentBitmap.getWidth() + dx, currentBitmap.getHeight() + dy,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The bitmap sits on the side away from the shadow.
		float left = offset.x < 0 ? dx : 0;
		float top = offset.y < 0 ? dy : 0;
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(Color.argb(SHADOW_ALPHA, 0, 0, 0));
		// extractAlpha keeps only the shape, and the paint colour tints it translucent black. The
		// shadow is drawn before the bitmap so the bitmap lies on top.
		canvas.drawBitmap(currentBitmap.extractAlpha(), left + offset.x, top + offset.y, shadowPaint);
		canvas.drawBitmap(currentBitmap, left, top, null);
		currentBitmap = output;
		return this;
	}

	/** Makes a darker copy of the bitmap (the pressed look); amount 0 keeps it, 255 makes it black. */
	public AUL_BitmapTools applyColorFilter(int amount) {
		// The filter multiplies each RGB channel by keep/255 and leaves alpha alone; for example
		// amount 55 gives keep 200, so a channel of 255 becomes 200.
		int keep = 255 - amount;
		Bitmap output = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setColorFilter(new LightingColorFilter(Color.rgb(keep, keep, keep), 0));
		canvas.drawBitmap(currentBitmap, 0, 0, paint);
		currentBitmap = output;
		return this;
	}

	public static Bitmap getScaledBitmap(String path, int maxSize) {
		// Smooth scaling by default.
		return getScaledBitmap(path, maxSize, true);
	}

	/**
	 * Decodes the file so that its larger side is maxSize pixels; a maxSize below 1 (the icons pass
	 * -2) keeps the natural size. filter smooths the scaling. Gives null when the file can't be decoded.
	 */
	public static Bitmap getScaledBitmap(String path, int maxSize, boolean filter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that can't be decoded leaves the size non-positive, which is checked here before
		// any pixel decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			AUL_Log.w(TAG, "Can't decode " + path);
			return null;
		}
		int larger = Math.max(options.outWidth, options.outHeight);
		// Subsample large files while decoding, keeping at least maxSize pixels on the larger side.
		int sampleSize = 1;
		if (maxSize > 0) {
			// Doubles the sample size while the next power of two still leaves at least maxSize
			// pixels. For a larger side of 1000 and maxSize 300: 500 ≥ 300 gives 2, then 250 < 300
			// stops, so the decode is about 500 pixels before the final scale.
			while (larger / (sampleSize * 2) >= maxSize)
				sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			AUL_Log.w(TAG, "Can't decode " + path);
			return null;
		}
		if (maxSize <= 0)
			return bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The scale is taken from the decoded size and can exceed 1; for example a 200-pixel side
		// with maxSize 300 is enlarged by 1.5.
		float scale = (float) maxSize / Math.max(width, height);
		int scaledWidth = Math.max(1, Math.round(width * scale));
		int scaledHeight = Math.max(1, Math.round(height * scale));
		// Returns the decoded bitmap itself when scaling would not change its size.
		if (scaledWidth == width && scaledHeight == height)
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, filter);
		// createScaledBitmap can return its input, so the source is recycled only when a new
		// bitmap came back; otherwise the result itself would be recycled.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the drawable's own bitmap, so the caller shares it with the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size report -1, so each side is clamped to 1 to give
		// createBitmap a positive size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// Uses the system Resources, so the drawable takes the system density, not the app's.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
