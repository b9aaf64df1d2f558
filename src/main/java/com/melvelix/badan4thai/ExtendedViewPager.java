package com.melvelix.badan4thai;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The image pager of dialog_image. ViewPager.canScroll asks each page's views
 * canScrollHorizontally, so a zoomed TouchImageView pans until its edge before the pager pages.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
