package com.renvilia.spotlime.utils;

import android.content.Context;

/**
 * Base pixel dimension class to resize dimensions with a scale factor (base 640 px width)
 *
 */
public class BasePixelDimensions {

	private static final int SCREEN_WIDTH = 640;
	private final int screenWidth;
	private final float screenWidthRatio;
	
	public BasePixelDimensions(int screenWidthPixels) {
		this.screenWidth = screenWidthPixels;
		this.screenWidthRatio = (float) screenWidth/ (float) SCREEN_WIDTH;
	}
	
	public BasePixelDimensions(Context activityContext){
		this(activityContext.getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Scales a size meant for a 640 px wide screen. For example, 100 on a 1080 px screen gives
	 * 1080*100/640 = 168.75, truncated to 168.
	 */
	protected int getPixelDimension(int dimension){
		return (int) (screenWidth * dimension / (float) SCREEN_WIDTH);
	}
}
