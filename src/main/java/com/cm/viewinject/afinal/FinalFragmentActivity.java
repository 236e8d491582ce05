/*
 * Abstract FragmentActivity base with the same shape as FinalActivity: each setContentView
 * overload installs the content, then calls AnnotationUtils.initInjectedView, here passing
 * FinalFragmentActivity.class.
 */
package com.cm.viewinject.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每次setContentView之后自动绑定注解控件
 * 
 */
public abstract class FinalFragmentActivity extends FragmentActivity {
	@Override
	public void setContentView(int layoutResID) {
		// Content is set before injection so the injected fields see the layout just installed.
		super.setContentView(layoutResID);
		AnnotationUtils.initInjectedView(this, FinalFragmentActivity.class);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		AnnotationUtils.initInjectedView(this, FinalFragmentActivity.class);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		AnnotationUtils.initInjectedView(this, FinalFragmentActivity.class);
	}
}
