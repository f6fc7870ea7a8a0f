/*
 * On detach from its window, this view first runs the normal RecyclerView teardown and then swaps
 * in a null adapter, so a detached list keeps no reference to the adapter.
 */
package com.fentanex.nature.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that detaches any attached adapter when it becomes detached from its window.
 */
public class DetachingRecyclerView extends RecyclerView {
	
	public DetachingRecyclerView(Context context) {
		super(context);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true removes the current item views and recycles them, rather than keeping them
		// for a replacement adapter.
		swapAdapter(null, true);
	}
}
