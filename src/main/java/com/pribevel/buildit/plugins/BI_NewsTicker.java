/*
 * Shows a horizontal strip of images that scrolls by itself and reverses at each end, and lets the
 * user fling it. getContentFiles queues the configured image names for download, and createView
 * later loads the same names from the app's files directory. createView builds the view, then
 * ScrollingTask starts a Timer whose ticks reach onProgressUpdate on the UI thread, which keeps
 * the direction and the last offset in fields. ScrollGestureListener shares scrollDirection and
 * autoScrollEnabled with that loop: it pauses the loop during a fling, and a short-lived thread
 * turns it back on after a delay.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.Timer;
import java.util.TimerTask;

public class BI_NewsTicker extends Plugin {

    private static final String SCREEN_TYPE = "nwsTkr";
    private static final String KEY_IMAGES = "nwsTkrImgs";
    /**
     * The direction values double as the pixel step passed to smoothScrollBy, so each tick moves
     * the strip by one pixel.
     */
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_LEFT = -1;

    FragmentActivity currentActivity;
    String[] images;
    LinearLayout imageList;
    CustomScrollView scrollView;
    
    /**
     * Offset seen at the end of the previous tick; an unchanged offset while moving right means
     * the right end was reached.
     */
    int previousScrollX = 0;
    int scrollDirection = DIRECTION_RIGHT;
    /**
     * Volatile because the delay thread started in onFling writes it while the UI thread reads it
     * on every tick.
     */
    volatile boolean autoScrollEnabled = true;
    // drives the auto-scroll of the current view; cancelled when that view is destroyed
    Timer timer;

    /**
     * Adds each name that getImages returns to the download queue; nothing is queued when it
     * returns null.
     */
    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        String[] images = getImages(onion);

        if ((images != null) && (images.length > 0)) {
            for (int i = 0; i < images.length; i++) {
                String img = images[i];
                AUL_Log.d("NewsTicker", "Add image: " + img);
                configMgr.getUDM().getDlQue().addFile(img);
            }
        }
    }

    /**
     * Turns the stored list text into names by dropping brackets, quotes and backslashes and then
     * splitting at commas; for example ["a.png","b.png"] becomes a.png,b.png and then the two
     * names a.png and b.png. Spaces are kept as part of the names.
     */
    public static String[] getImages(Config onion) {
        String imagesStr = onion.stringForKey(KEY_IMAGES);
        imagesStr = imagesStr.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\\\", "");
        String[] images = null;

        if (imagesStr != null) {
            images = imagesStr.split(",");
        }

        return images;
    }

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    @Override
    public View createView(final FragmentActivity activity) {

        currentActivity = activity;

        scrollView = new CustomScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        
        // create new scroll layout
        imageList = new LinearLayout(activity);
        imageList.setOrientation(LinearLayout.HORIZONTAL);
        imageList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // images and currentActivity must both be set before addImages runs, since it reads both.
        images = getImages(getConfig());
        addImages();
        scrollView.addView(imageList);
        
        // The task only schedules the timer; the scrolling itself happens in onProgressUpdate on
        // each tick.
        new ScrollingTask().execute();

        return scrollView;
    }
    
    /**
     * Adds one ImageView per configured name, tagged with its index as a string, and loads each
     * drawable from the file of that name in the app's files directory.
     */
    private void addImages() {
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(currentActivity);
            imageView.setTag(Integer.toString(i));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable image = Drawable.createFromPath(currentActivity.getFilesDir() + "/" + images[i]);
            imageView.setImageDrawable(image);
            imageList.addView(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the ticker first and then lets the base class set up the frame around it.
        View view = createView(getActivity());

        super.setupFrameUi();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks; a new view starts its own.
        if (timer != null) {
            timer.cancel();
        }
    }

    // A custom HorizontalScrollView to handle flinging the newsticker.
    class CustomScrollView extends HorizontalScrollView {

        public CustomScrollView(Context context) {
            super(context);
            // The touch listener returns whatever the detector returns, and the listener's methods
            // return false, so the scroll view still handles the touch itself.
            final GestureDetector gestureDetector = new GestureDetector(currentActivity, new ScrollGestureListener(), null, true);
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    class ScrollingTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // Each timer tick runs on the timer's thread, and publishProgress hands it to
            // onProgressUpdate on the UI thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    publishProgress(DIRECTION_RIGHT);
                }
            };
            // Kept in a field so that onDestroyView can cancel it; a 25 ms period gives about 40
            // one-pixel steps per second.
            timer = new Timer();
            timer.schedule(task, 0, 25);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Re-enable auto-scrolling once the ticker has stopped at either end.
            if (((scrollDirection == DIRECTION_RIGHT) && (scrollView.getScrollX() == previousScrollX)) || ((scrollDirection == DIRECTION_LEFT) && (scrollView.getScrollX() == 0))) {
                autoScrollEnabled = true;
            }

            if (autoScrollEnabled) {

                super.onProgressUpdate(progress);
                // Do the scrolling
                if (scrollDirection == DIRECTION_RIGHT) {

                    scrollView.smoothScrollBy(DIRECTION_RIGHT, 0);
                    // An offset equal to the previous tick's offset means the strip could not move
                    // further right, so the next ticks head left; for example, an offset of 480 on
                    // two ticks in a row turns the strip left.
                    if (scrollView.getScrollX() == previousScrollX) {
                        scrollDirection = DIRECTION_LEFT;
                    }

                }
                else {

                    scrollView.smoothScrollBy(DIRECTION_LEFT, 0);
                    if (scrollView.getScrollX() == 0) {
                        scrollDirection = DIRECTION_RIGHT;
                    }
                }
            }
            // Recorded on every tick, even while paused, so that the end checks compare against
            // the latest offset.
            previousScrollX = scrollView.getScrollX();
        }
    }

    // Gesture listener that pauses auto-scrolling while the user flings the ticker.
    class ScrollGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Stops the timer's ticks from moving the strip while the fling plays out.
            autoScrollEnabled = false;

            // Set the scroll direction based on the fling velocity
            if (velocityX > 0) {
                scrollDirection = DIRECTION_LEFT;
            }
            else if (velocityX < 0) {
                scrollDirection = DIRECTION_RIGHT;
            }

            // Do the scroll, with the velocity scaled down a bit
            scrollView.fling((int) (velocityX / 2));

            // Sleep and reenable auto-scrolling
            final int sleepTime = (int) (Math.abs(velocityX) * 0.25);
            // The thread only resets the flag and touches no views, so it can run off the UI
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    autoScrollEnabled = true;
                }
            });
            thread.start();

            // Returning false leaves the gesture unconsumed.
            return false;
        }

        /**
         * The remaining callbacks do nothing and return false where a result is needed, so only
         * flings change the ticker.
         */
        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    }
}
