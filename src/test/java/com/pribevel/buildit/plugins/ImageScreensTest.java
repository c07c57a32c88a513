/*
 * Checks the slideshow, news ticker and upload-photo screens, each shown in the body fragment
 * tagged "activityBody". The helpers write PNG files, start the host, and poll in real time while
 * queued work runs, because the slideshow and ticker move on their own timers. Timer threads are
 * recorded before a screen opens and compared after it is closed, to check that closing stops
 * them. The upload tests drive the camera and gallery buttons through their view tags and deliver
 * results back to the activity.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.HostTestSupport;
import com.pribevel.buildit.R;
import com.pribevel.buildit.ViewHostActivity;
import com.pribevel.buildit.utils.AUL_Log;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 28-30: image slideshow, news ticker, upload photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

	static byte[] png(int w, int h) {
		// Makes a w by h image filled with green and returns it as PNG bytes. The quality argument
		// has no effect for PNG.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static ViewHostActivity host(String body) {
		// The settings object is empty, so only the screen object matters.
		return HostTestSupport.startHost("[{}," + body + "]").get();
	}

	static View bodyView(ViewHostActivity a) {
		// Fails with a NullPointerException when no body fragment is attached.
		return a.getSupportFragmentManager().findFragmentByTag("activityBody").getView();
	}

	interface Check {
		/**
		 * One condition polled by waitFor, written as a lambda.
		 */
		boolean done();
	}

	/** Lets the screen's own timers run (they post to the main looper) until the check holds, within a bound. */
	static boolean waitFor(long boundMs, Check check) throws InterruptedException {
		// The bound is wall-clock time, because the screens' timers run on real threads. The check
		// runs after each idle, and a 20 ms sleep between polls gives those threads time. The
		// method returns false once the bound has passed.
		long end = System.currentTimeMillis() + boundMs;
		while (System.currentTimeMillis() < end) {
			HostTestSupport.idle();
			if (check.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	static ImageView page(ViewPager vp, int position) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			// Pages sit side by side at multiples of the pager width, so page 1 has its left edge
			// at the width. The method throws when the page is not currently a child of the pager.
			if (vp.getChildAt(i).getLeft() == position * vp.getWidth()) {
				return (ImageView) vp.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	static Bitmap shown(ImageView view) {
		// Throws ClassCastException if the image holds any drawable other than a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Closes the screen shown in the body, as leaving it does. */
	static void closeBody(View body) {
		ViewHostActivity a = (ViewHostActivity) body.getContext();
		// commitNow removes the fragment at once, so the timer check that follows sees the screen
		// already closed.
		a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().findFragmentByTag("activityBody")).commitNow();
	}

	static ViewPager slideShow(int seconds, String images) throws Exception {
		// As on a device, a file that isn't there decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HostTestSupport.putFile("s1.png", png(90, 50));
		HostTestSupport.putFile("s2.png", png(50, 90));
		// The body's first child is the pager; its second child is the page indicator.
		ViewGroup root = (ViewGroup) bodyView(host("{\"st\":\"swpImgS\",\"swpImgSTime\":" + seconds + ",\"swpImgSImgs\":" + images + "}"));
		return (ViewPager) root.getChildAt(0);
	}

	// Job 28; a closed slideshow leaves no timer behind.
	@Test
	public void slideShowPagesImagesAndMovesOnByItself() throws Exception {
		Set<Thread> timersBefore = HostTestSupport.timerThreads();
		final ViewPager vp = slideShow(2, "[\"s1.png\",\"gone.png\",\"s2.png\"]");
		assertEquals(3, vp.getAdapter().getCount());
		// The 90 by 50 source is scaled so that its longer side becomes 320.
		assertEquals(320, Math.max(shown(page(vp, 0)).getWidth(), shown(page(vp, 0)).getHeight()));
		// A file that is absent shows the missingresource drawable at that drawable's own size.
		Bitmap missing = BitmapFactory.decodeResource(vp.getResources(), R.drawable.missingresource);
		assertEquals(missing.getWidth(), shown(page(vp, 1)).getWidth());
		assertEquals(missing.getHeight(), shown(page(vp, 1)).getHeight());

		// With a 2-second period, the pager should reach page 1 within 4 seconds.
		assertTrue(waitFor(4000, () -> vp.getCurrentItem() == 1));
		CirclePageIndicator indicator = (CirclePageIndicator) ((ViewGroup) vp.getParent()).getChildAt(1);
		// Moving the indicator moves the pager to the same page.
		indicator.setCurrentItem(2);
		assertEquals(2, vp.getCurrentItem());

		closeBody(vp);
		// Closing the body must have ended every timer thread it started.
		HostTestSupport.assertTimersEnded(timersBefore);
	}

	static MotionEvent touch(long time, int action) {
		// Makes a touch at (50, 50) with no meta state, whose down time and event time are the
		// same.
		return MotionEvent.obtain(time, time, action, 50, 50, 0);
	}

	@Test
	public void slideShowPausesWhileTouchedWrapsAndZooms() throws Exception {
		final ViewPager vp = slideShow(1, "[\"s1.png\",\"s2.png\"]");
		ImageView image = page(vp, 0);
		long t = SystemClock.uptimeMillis();
		// A DOWN with no UP means the finger is still on the image.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN));
		HostTestSupport.idle();
		vp.setCurrentItem(1, false);
		// With a 1-second period, the page must still be 1 after 1.6 seconds while the image is
		// held.
		assertFalse(waitFor(1600, () -> vp.getCurrentItem() != 1));
		image.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP));
		// Lifting the finger restarts the timer. From the last of two pages it wraps back to page
		// 0.
		assertTrue(waitFor(3000, () -> vp.getCurrentItem() == 0));

		// A double tap zooms the image in.
		image = page(vp, 0);
		assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
		t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN));
		image.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP));
		// The second tap comes 100 ms after the first ends, close enough to count as a double tap.
		image.dispatchTouchEvent(touch(t + 150, MotionEvent.ACTION_DOWN));
		image.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_UP));
		// The double tap switches the scale type from FIT_CENTER to MATRIX.
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
	}

	// Job 29; a closed ticker leaves no timer behind.
	@Test
	public void newsTickerScrollsByItselfAndTurnsAtEachEnd() throws Exception {
		Set<Thread> timersBefore = HostTestSupport.timerThreads();
		HostTestSupport.putFile("n1.png", png(170, 40));
		HostTestSupport.putFile("n2.png", png(170, 40));
		final HorizontalScrollView ticker = (HorizontalScrollView) bodyView(
				host("{\"st\":\"nwsTkr\",\"nwsTkrImgs\":[\"n1.png\",\"n2.png\"]}"));
		ViewGroup strip = (ViewGroup) ticker.getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertNotNull(((ImageView) strip.getChildAt(1)).getDrawable());
		// end is the largest scroll offset, the strip width less the ticker width.
		final int end = strip.getWidth() - ticker.getWidth();
		assertTrue(end > 0);
		// The four waits follow one full turn: the ticker reaches the end, comes back below it,
		// reaches 0, and moves forward again.
		assertTrue(waitFor(4000, () -> ticker.getScrollX() == end));
		assertTrue(waitFor(4000, () -> ticker.getScrollX() < end - 5));
		assertTrue(waitFor(4000, () -> ticker.getScrollX() == 0));
		assertTrue(waitFor(4000, () -> ticker.getScrollX() > 5));

		closeBody(ticker);
		HostTestSupport.assertTimersEnded(timersBefore);
	}

	static Intent started(ViewHostActivity a, View root, String tag, int request) {
		// Clicks the view with the given tag. The next start-for-result must carry the expected
		// request code.
		root.findViewWithTag(tag).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		return started.intent;
	}

	static Intent emailed(ViewHostActivity a, View root) {
		// The upload button starts a chooser around an ACTION_SEND intent, which is returned.
		root.findViewWithTag("upload").performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/**
	 * The screen's label text and the address the photo is mailed to.
	 */
	static final String UPLOAD = "{\"st\":\"uplImg\",\"uplImgTxt\":\"Send us a photo\",\"uplImgEmlAdd\":\"photos@example.com\"}";

	// Job 30
	@Test
	public void uploadPhotoPicksShowsAndEmailsThePhoto() {
		ViewHostActivity a = host(UPLOAD);
		View root = bodyView(a);
		// The upload button is hidden until a photo has been picked or taken.
		assertEquals(View.INVISIBLE, root.findViewWithTag("upload").getVisibility());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(a, root, "take", 101).getAction());
		Intent pick = started(a, root, "choose", 100);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Registers one stream of a 30 by 20 PNG for the photo URI.
		shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(30, 20)));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// A successful pick result reveals both the upload button and the preview.
		assertEquals(View.VISIBLE, root.findViewWithTag("upload").getVisibility());
		ImageView shown = preview(root);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// A photo narrower than the screen is decoded at full size.
		assertEquals(30, shown(shown).getWidth());
		// A photo far wider than the screen is decoded smaller, but still as wide as the screen.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png(1400, 20)));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		int screen = ConfigMgr.getInstance().getWidth(a);
		// For a screen 480 wide, the decoded width must be between 480 and 959.
		assertTrue(shown(shown).getWidth() >= screen && shown(shown).getWidth() < 2 * screen);

		Intent send = emailed(a, root);
		assertArrayEquals(new String[] {"photos@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail attaches the picked content URI itself.
		assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The preview sits under the buttons and the label. */
	static ImageView preview(View root) {
		// The root's second child is a column, and the preview is that column's third child.
		ViewGroup column = (ViewGroup) ((ViewGroup) root).getChildAt(1);
		return (ImageView) column.getChildAt(2);
	}

	/** Stands in for the system media store, which Android asks to scan a camera output file. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider be created when it is registered.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoShowsNextCaptureIsNewFileDebugModeMailsDebugAddress() throws Exception {
		// A mounted external storage state is set so the screen can pick a camera output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreStandIn under the media store authority, so calls to that authority
		// reach its call method.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ViewHostActivity a = host(UPLOAD);
		View root = bodyView(a);
		Intent take = started(a, root, "take", 101);
		Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The first capture file is numbered 1.
		assertTrue(output.getPath().endsWith("/protectabednz 1.jpg"));
		// A cancelled capture leaves the preview hidden.
		shadowOf(a).receiveResult(take, Activity.RESULT_CANCELED, null);
		assertEquals(View.INVISIBLE, preview(root).getVisibility());

		take = started(a, root, "take", 101);
		File file = new File(take.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		// Writes a real PNG at the path the screen chose, as a camera would.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(40, 30));
		}
		// The OK result carries no data, so the screen has to read the photo from the output path
		// it chose.
		shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, preview(root).getVisibility());
		Uri next = started(a, root, "take", 101).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// After a photo is kept, the next capture gets a different file.
		assertNotEquals(file.getPath(), next.getPath());
		// The screen opened again later does not reuse the first photo's name either.
		ViewHostActivity again = host(UPLOAD);
		Uri reopened = started(again, bodyView(again), "take", 101).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A newly opened screen also avoids the kept file's name.
		assertNotEquals(file.getPath(), reopened.getPath());

		// In debug mode the photo goes to the debug address as the camera file's URI. The mode is
		// static, so finally turns it off again for other tests.
		AUL_Log.setMode(true);
		try {
			Intent send = emailed(a, root);
			assertArrayEquals(new String[] {"debug@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		} finally {
			AUL_Log.setMode(false);
		}
	}
}
