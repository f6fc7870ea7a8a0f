/*
 * A ViewPager that adds only a package-visible Handler field and the two constructors used from
 * code and from layout XML.
 */
package com.fentanex.nature.wallpapers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager. scrollHandler holds a pending scroll, which the viewer drops whenever
 * another page is selected.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * Null until assigned from outside; nothing in this class creates or clears it.
	 */
	Handler scrollHandler;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
