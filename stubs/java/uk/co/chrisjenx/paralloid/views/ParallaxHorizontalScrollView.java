// Stand-in for the parallax scroll view library, which is not served: a HorizontalScrollView that
// moves the views given to parallaxViewBy by its own scroll times their factor.
package uk.co.chrisjenx.paralloid.views;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParallaxHorizontalScrollView extends HorizontalScrollView {
	private final Map<View, Float> parallaxViews = new LinkedHashMap<View, Float>();

	public ParallaxHorizontalScrollView(Context context) {
		super(context);
	}

	/** From now on the view is scrolled to this view's scroll times the factor. */
	public void parallaxViewBy(View view, float factor) {
		parallaxViews.put(view, factor);
		view.scrollTo((int) (getScrollX() * factor), view.getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (Map.Entry<View, Float> entry : parallaxViews.entrySet()) {
			View view = entry.getKey();
			view.scrollTo((int) (l * entry.getValue()), view.getScrollY());
		}
	}
}
