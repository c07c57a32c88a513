/*
 * Shows the images listed in the config as a swipeable pager with a dot indicator, and advances
 * through them on a timer when an interval is configured. getImages turns the stored list string
 * into file names, which getContentFiles uses to queue downloads and ImageAdapter uses to decode
 * each page from the files directory. scheduleTask replaces any running Timer. onTouch is
 * installed on every page image: it cancels the timer while a finger is down and reschedules it on
 * release, and onDestroyView stops it. Timer ticks run off the UI thread, so each one posts its
 * page change through runOnUiThread.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Timer;
import java.util.TimerTask;

public class BI_SwipingImageSlideShow extends Plugin implements View.OnTouchListener {
	private static final String SCREEN_TYPE = "swpImgS";
	private ViewPager viewPager;
	/**
	 * A decoded page wider than this many pixels is scaled down to this width, keeping its aspect
	 * ratio.
	 */
	private static final int GALLERY_MAX_WIDTH = 1280;
	private static final String IMAGES = SCREEN_TYPE+"Imgs";
	
	private static final String FULL_SCREEN = SCREEN_TYPE+"FS";
	private static final String INTERVAL_TIME = SCREEN_TYPE+"Time";
	private Timer timer;
	private int interval;
	private TimerTask timerTask;
	private FragmentActivity currentActivity;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	/**
	 * Queues each listed image name with the download queue; an empty list queues nothing.
	 */
	public static void getContentFiles(Config onion, ConfigMgr configMgr){
		String[] images = getImages(onion);
		if(images != null && images.length > 0){
			for(int i = 0; i < images.length; i++){
				String img = images[i];
				AUL_Log.d("BI_SwipingImageSlideShow", "Add image: "+img);
				configMgr.getUDM().getDlQue().addFile(img);
			}
		}
	}
	
	/**
	 * Removes brackets, double quotes and backslashes, then splits on commas, so ["a.png","b.png"]
	 * gives a.png and b.png. Spaces after commas are kept, and a value that is empty after
	 * stripping gives a single empty name.
	 */
	public static String[] getImages(Config onion){
		String imagesStr = onion.stringForKey(IMAGES);
		imagesStr = imagesStr.replaceAll("\\[", "");
		imagesStr = imagesStr.replaceAll("\\]", "");
		imagesStr = imagesStr.replaceAll("\"", "");
		imagesStr = imagesStr.replaceAll("\\\\","");
		
		if(imagesStr != null)
			return imagesStr.split(",");
		else
			return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView passes this field to createView.
		this.currentActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(currentActivity);
		
		// Runs after createView so the frame setup sees the finished view.
		super.setupFrameUi();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the auto-advance; a new view schedules its own.
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	public View createView(FragmentActivity activity) {
		Config onion = super.getConfig();
		this.currentActivity = activity;
		
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);

		viewPager = new ViewPager(activity);
		
		// A height of 0 with weight 1 lets the pager take all the height the wrap_content
		// indicator leaves.
		LinearLayout.LayoutParams viewPagerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		
		viewPager.setLayoutParams(viewPagerLayoutParams);
		
		ImageAdapter imageAdapter = new ImageAdapter(this, getImages(onion), activity);
		viewPager.setAdapter(imageAdapter);
		viewPager.setBackgroundColor(Color.BLACK);

		layout.addView(viewPager);
		
		CirclePageIndicator pageIndicator = new CirclePageIndicator(activity);
		
		LinearLayout.LayoutParams pageIndicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pageIndicator.setLayoutParams(pageIndicatorLayoutParams);
		pageIndicator.setBackgroundColor(Color.BLACK);
		// Binds the dots to the pager so they follow swipes and timer advances.
		pageIndicator.setViewPager(viewPager);
		layout.addView(pageIndicator);
		
				
			// The config value is in seconds, so 5 becomes 5000 ms. A value of zero or less leaves
			// the slideshow manual.
			interval = onion.intForKey(INTERVAL_TIME)*1000;
			AUL_Log.d("BI_SwipingImageSlideShow", "Interval: "+interval);
			if(interval > 0){
				scheduleTask(activity);
			}

		return layout;
	}
	
	/**
	 * Builds a fresh task for each schedule, because a cancelled TimerTask cannot be scheduled
	 * again.
	 */
	private TimerTask createTimerTask(final FragmentActivity activity){
		return new TimerTask(){
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Wraps to the first page after the last one: with 4 images, page 3 gives
						// 4, which is reset to 0.
						int nextItem = viewPager.getCurrentItem()+1;
						if(nextItem >= viewPager.getAdapter().getCount()){
							nextItem = 0;
						}
						viewPager.setCurrentItem(nextItem, true);
					}
				});
			}
		};
	}
	
	private void scheduleTask(FragmentActivity activity){
		// On the first call timerTask and timer are still null and these calls throw. The empty
		// catch swallows that and any other exception, so a new timer is created either way.
		try{
			timerTask.cancel();
			timer.purge();
			timer.cancel();
		}catch(Exception e){}
		timer = new Timer();
		timerTask = createTimerTask(activity);
		// The first advance comes one full interval after scheduling, and later advances follow
		// every interval.
		timer.scheduleAtFixedRate(timerTask, interval, interval);
	}
	
	private class ImageAdapter extends PagerAdapter{
		private String[] images;
		private BI_SwipingImageSlideShow plugin;
		private FragmentActivity activity;
		
		public ImageAdapter(BI_SwipingImageSlideShow plugin, String[] images, FragmentActivity activity){
			this.images = images;
			this.plugin = plugin;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, as returned from instantiateItem.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageViewTouch imageView = new ImageViewTouch(activity);
			// Routes this page's touches to the plugin's onTouch, which passes them on to the
			// image's own detectors and also pauses the timer.
			imageView.setOnTouchListener(plugin);
			
 		    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
 		    imageView.setLayoutParams(layoutParams);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			int width = ConfigMgr.getInstance().getWidth(activity);
			int height = ConfigMgr.getInstance().getHeight(activity);
			
			// Uses the shorter screen side as the decode size, so a 1080x1920 screen gives 1080.
			int maxSize = 0;
			if( width >= height )
				maxSize = height;
			else
				maxSize = width;
			
			// When the file can't be loaded, a bundled placeholder drawable is shown instead.
			Bitmap bm = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir()+"/"+images[position], maxSize, false);
			
			if(bm == null)
				bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.missingresource);
			
			Bitmap scaledBitmap = null;
			if(bm.getWidth() > GALLERY_MAX_WIDTH){
				// For example, a 2560x1440 bitmap becomes 1280x720.
				int scaledHeight = (int)((float)GALLERY_MAX_WIDTH/bm.getWidth()*bm.getHeight());
				scaledBitmap = Bitmap.createScaledBitmap(bm, GALLERY_MAX_WIDTH, scaledHeight, true);
				imageView.setImageBitmap(scaledBitmap);
			}else 
				imageView.setImageBitmap(bm);
			
			// Resets the page to 1x zoom over 200 ms.
			imageView.zoomTo(1.0f, 200);

			((ViewPager)container).addView(imageView, 0);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((ImageViewTouch)object);
		}
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;
		ImageViewTouch imageView = (ImageViewTouch) view;
		// Because this listener takes over the view's touches, events are fed to the scale
		// detector by hand, and to the gesture detector only while no pinch is in progress.
		imageView.getmScaleDetector().onTouchEvent(event);

		if (!imageView.getmScaleDetector().isInProgress()) {
			imageView.getmGestureDetector().onTouchEvent(event);
		}

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// On release, ImageViewTouch's own onUp decides the return value; the switch below
				// then overrides it.
				ret = imageView.onUp(event);
		}
		
		AUL_Log.d("BI_SwipingImageSlideShow", "TOUCH - Action Masked: "+event.getActionMasked());
		
		// Pause the slideshow while touching, resume it on release
		switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
				if(timerTask != null && timer != null){
					// Stops the timer while the user is touching or dragging. The listener returns
					// true, so the events are consumed here.
					timerTask.cancel();
					timer.purge();
					timer.cancel();
				}
				ret = true;
				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				if(interval > 0){
					// Reschedules from scratch, so the next advance comes a full interval after
					// the release.
					scheduleTask(currentActivity);
				}
				ret = true;
				break;
		}
		
		return ret;
	}

}
