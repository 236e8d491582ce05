/*
 * Abstract FragmentActivity base in which each of the three setContentView overloads first
 * installs the content, then calls AnnotationUtils.initInjectedView with this activity and
 * FinalActivity.class.
 */
package com.cm.viewinject.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每次setContentView之后自动绑定注解控件
 * 
 */
public abstract class FinalActivity extends FragmentActivity {
	@Override
	public void setContentView(int layoutResID) {
		// The super call comes first so the new content is in place before injection runs.
		super.setContentView(layoutResID);
		AnnotationUtils.initInjectedView(this, FinalActivity.class);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		AnnotationUtils.initInjectedView(this, FinalActivity.class);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		AnnotationUtils.initInjectedView(this, FinalActivity.class);
	}
}
