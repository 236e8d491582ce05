package com.cm.selfview;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 放轮播图Fragment的布局：FragmentActivity会把布局里的fragment标签都当成support Fragment，
 * 所以平台Fragment（CycleViewPager，类名写在android:tag里）由它在布局加载完时加到自己里面，
 * 用它的id就能findFragmentById
 */
public class CycleViewPagerSlot extends FrameLayout {

	public CycleViewPagerSlot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The add runs on the next pass of the main looper, when this layout is in the window, and before
	 * any answer to a request that the inflating code sends.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be an Activity. Inflating with a wrapped context makes this cast throw.
		FragmentManager fm = ((Activity) getContext()).getFragmentManager();
		// android:tag must hold a platform Fragment's full class name, and the layout must give
		// this view an id to serve as the container.
		fm.beginTransaction().add(getId(), Fragment.instantiate(getContext(), (String) getTag())).commit();
	}
}
