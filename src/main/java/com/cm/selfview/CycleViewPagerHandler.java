/*
 * A Handler subclass that keeps the Context given to its constructor and adds no message handling
 * of its own.
 */
package com.cm.selfview;

import android.content.Context;
import android.os.Handler;

/**
 * 无限轮播handler
 * 
 */
public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}
