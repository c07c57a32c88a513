/*
 * ScrollView whose focus-driven scroll delta is always zero, so a child gaining focus (for example
 * an entry inside AUL_RootElement's dialog) leaves the scroll position where the user put it. The
 * three constructors only pass through to ScrollView.
 */
package com.pribevel.buildit.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that keeps its scroll position when a child takes focus, instead of scrolling the
 * focused child into view.
 */
public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ScrollView scrolls by this delta to bring a focused child on screen; 0 keeps it still.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
