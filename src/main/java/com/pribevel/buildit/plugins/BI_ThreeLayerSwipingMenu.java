package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigArray;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.utils.AUL_BitmapTools;

import uk.co.chrisjenx.paralloid.views.ParallaxHorizontalScrollView;

/**
 * Layers three horizontal strips. The bottom strip is background images listed under "tlsMBGImgs".
 * Above it is a row holding each sub menu entry's back image, and on top a scrolling row holding
 * each entry's top image, one screen width each. Scrolling the top row moves the back row at half
 * its speed, which in turn moves the background strip. Tapping an entry's top image opens that
 * entry.
 */
public class BI_ThreeLayerSwipingMenu extends Plugin {
	
	private static final int DIRECTION_RIGHT = 1;
	private static final int DIRECTION_LEFT = -1;

	LinearLayout bgImageList;
	LinearLayout bkImageList;
	LinearLayout topImageList;
	
	FrameLayout rootLayout;
	
	FragmentActivity currentActivity;
	ParallaxHorizontalScrollView bkScrollView;
	ParallaxHorizontalScrollView topScrollView;
	
	String[] images; 
	int width;
	
	int previousScrollX = 0;
	int scrollDirection = DIRECTION_RIGHT;
	
	boolean autoScrollEnabled = true;
	
	private static final String SCREEN_TYPE = "tlsM";
	
	private static final String KEY_IMAGES = "tlsMBGImgs";
	private static final String KEY_IMAGE_BACK = "tlsMImgBk";
	private static final String KEY_IMAGE_TOP = "tlsMImgTop";

	/**
	 * Bundle key under which startingId survives recreation of the fragment.
	 */
	private static final String STARTING_ID = "tlsM-startingId";

	/**
	 * -2 means no layout id has been assigned yet; createView then takes one from PluginMgr.
	 */
	private int startingId = -2;
	
	/**
	 * Queues for download every image this screen can show: the background list and each sub menu
	 * entry's back and top images. Entries whose back or top image name is empty are skipped.
	 */
	public static void getContentFiles(final Config pluginConfig,
			ConfigMgr configMgr) {
		
		String[] fileArray = getImages(pluginConfig);
		
		if(fileArray != null && fileArray.length > 0) {
		
			for(int i = 0; i < fileArray.length; i++) {
				
				String file = fileArray[i];
				
				configMgr.getUDM().getDlQue().addFile(file );
			}
		}
		
		// The sub menu array may be absent, so it is checked for null before use.
		ConfigArray subMenuArray = pluginConfig.arrayForKey(BI_TableViewSubMenu.getScreenType());
		
		if(subMenuArray != null) {
			
			for(int i = 0; i < subMenuArray.length(); i++) {
				
				Config subMenuItem = subMenuArray.getConfigAtIndex(i);
			
				String backImage = subMenuItem.stringForKey(KEY_IMAGE_BACK);
				
				if(!"".equals(backImage)) {
					
					configMgr.getUDM().getDlQue().addFile(backImage);
				}
				
				String topImage = subMenuItem.stringForKey(KEY_IMAGE_TOP);
				
				if(!"".equals(topImage)) {
					
					configMgr.getUDM().getDlQue().addFile(topImage);
				}
			}
		} 
	}
	
	/**
	 * Turns the stored JSON array text into plain file names by stripping brackets, quotes and
	 * backslashes, then splitting on commas. For example, ["a.png","b.png"] becomes {"a.png",
	 * "b.png"}. A name that itself contains a comma would be split in two.
	 */
	public static String[] getImages(final Config pluginConfig) {
		//Strips the JSON array syntax and splits the file names
		String[] filesToReturn = null;
		
		String imagesStr = pluginConfig.stringForKey(KEY_IMAGES);
		
		imagesStr = imagesStr.replaceAll("\\[", "");
		imagesStr = imagesStr.replaceAll("\\]", "");
		imagesStr = imagesStr.replaceAll("\"", "");
		imagesStr = imagesStr.replaceAll("\\\\", "");
		
		if(imagesStr != null) {
			
			filesToReturn = imagesStr.split(",");
		}
		
		return filesToReturn;
	}
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	@Override
	public View createView(FragmentActivity activity) {

		currentActivity = activity;
		width = ConfigMgr.getInstance().getWidth(activity);
		
		rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (startingId == -2) {
			startingId = PluginMgr.getInstance().getLayoutId();
		}
		// The root layout takes startingId, which screens opened from here use as container when
		// this screen has none. The incremented value goes to each entry's click listener.
		rootLayout.setId(startingId);
		startingId++;
		clickLimiter = false;

		int backgroundColor = ConfigMgr.getInstance().getColourBackground();
		
		//default background is black!
		if(backgroundColor == 0x00000000) {
			backgroundColor = Color.BLACK;
		}
		
		rootLayout.setBackgroundColor(backgroundColor);
		
		// bgImageList must exist before addBkImages runs, because the back scroll view registers
		// it for parallax. It is added first, so it draws underneath.
		addBgImages();
		
		rootLayout.addView(bgImageList);
		
		//Add the background thing
		addBkImages();
		
		rootLayout.addView(bkScrollView);
		
		// The top row is added last, so it draws above the back row and takes the touches.
		addTopImages();
		
		rootLayout.addView(topScrollView);
		
		return rootLayout;
	}
	
	private void addBgImages() {
		
		bgImageList = new LinearLayout(currentActivity);
		bgImageList.setOrientation(LinearLayout.HORIZONTAL);
		bgImageList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		images = getImages(getConfig());
		
		for(int i = 0; i < images.length; i++) {
			
			ImageView imageView = new ImageView(currentActivity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Each background image is loaded from app storage, scaled against the screen width.
			Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir()+"/" + images[i], 
					ConfigMgr.getInstance().getWidth(currentActivity));

			//Loads a bitmap from storage
			imageView.setImageBitmap(image);
			//add image to list
			bgImageList.addView(imageView);
		}
		
	}
	
	private void addBkImages() {

		bkScrollView = new ParallaxHorizontalScrollView(currentActivity);
		// The background strip moves at half this view's scroll. A 200 px scroll shifts it by 100
		// px.
		bkScrollView.parallaxViewBy(bgImageList, 0.5f);
		
		bkImageList = new LinearLayout(currentActivity);
		bkImageList.setOrientation(LinearLayout.HORIZONTAL);
		bkImageList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		ConfigArray subMenuData = getConfig().arrayForKey(BI_TableViewSubMenu.getScreenType());
		
		if(subMenuData != null) {
			
			for(int i = 0; i < subMenuData.length(); i++) {
				
				Config subMenuItem = subMenuData.getConfigAtIndex(i);
			
				String backImage = subMenuItem.stringForKey(KEY_IMAGE_BACK);
				
				if(!"".equals(backImage)) {
					
					FrameLayout imageHolder = new FrameLayout(currentActivity);
					// Each back image sits in a holder as tall as the screen. The image is right
					// aligned and vertically centred inside it.
					imageHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
							ConfigMgr.getInstance().getHeight(currentActivity)));
					
					ImageView imageView = new ImageView(currentActivity);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(width/2, LayoutParams.WRAP_CONTENT,
							Gravity.RIGHT | Gravity.CENTER_VERTICAL));
					
					Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir()+"/" + backImage, width, true);
		
					//Loads a bitmap from storage
					imageView.setImageBitmap(image);
					
					//add image to list
					imageHolder.addView(imageView);
					
					bkImageList.addView(imageHolder);
				}
			}
		}

		//Add the image list to the scroll view
		bkScrollView.addView(bkImageList);
	}
	
	private void addTopImages() {

		topScrollView = new ParallaxHorizontalScrollView(currentActivity);

		topScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		topScrollView.setVerticalScrollBarEnabled(false);
		topScrollView.setHorizontalScrollBarEnabled(false);
		// The back row moves at half this row's scroll, and moves the background strip in turn.
		topScrollView.parallaxViewBy(bkScrollView, 0.5f);
		
		topImageList = new LinearLayout(currentActivity);
		topImageList.setOrientation(LinearLayout.HORIZONTAL);
		topImageList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		ConfigArray subMenuData = getConfig().arrayForKey(BI_TableViewSubMenu.getScreenType());
		
		if(subMenuData != null) {
			
			for(int i = 0; i < subMenuData.length(); i++) {
				
				Config subMenuItem = subMenuData.getConfigAtIndex(i);
			
				String topImage = subMenuItem.stringForKey(KEY_IMAGE_TOP);
				
				if(!"".equals(topImage)) {
					
					FrameLayout imageHolder = new FrameLayout(currentActivity);
					// Each top image gets a screen-wide holder, so every entry takes one screen
					// width in the row.
					imageHolder.setLayoutParams(new LinearLayout.LayoutParams(ConfigMgr.getInstance().getWidth(currentActivity),
							LayoutParams.MATCH_PARENT));
					
					ImageView imageView = new ImageView(currentActivity);
					// The top image is half the screen height tall and centred. With adjusted view
					// bounds, its width follows the bitmap's aspect ratio.
					imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT ,
							ConfigMgr.getInstance().getHeight(currentActivity)/2,
							Gravity.CENTER));
					imageView.setAdjustViewBounds(true);
					
					Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir()+"/" + topImage, 
							ConfigMgr.getInstance().getHeight(currentActivity)/2, true);

					//Loads a bitmap from storage
					imageView.setImageBitmap(image);
					
					// Opens through the container when one exists, otherwise through this screen's
					// root layout.
					View nextContainer = getContainer() != null ? getContainer() : rootLayout;
					setMenuButtonsOnClickListener(subMenuItem, currentActivity, imageView, nextContainer, startingId, SCREEN_TYPE);
					
					//add image to list
					imageHolder.addView(imageView);
					
					topImageList.addView(imageHolder);
				}
			}
		}

		//Add the image list to the scroll view
		topScrollView.addView(topImageList);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A recreation restores the saved layout id, so the screen opened from here finds its
		// container again. A first creation takes a fresh one in createView.
		if (savedInstanceState != null) {
			startingId = savedInstanceState.getInt(STARTING_ID);
		}
		
		View view = createView(getActivity());
		
		super.setupFrameUi();
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// After createView startingId is one past the root layout's id, so that id is saved.
		outState.putInt(STARTING_ID, startingId - 1);
		super.onSaveInstanceState(outState);
	}
}
