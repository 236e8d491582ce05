/*
 * Adds only two constructors to MyListView, so it behaves exactly as MyListView does.
 */
package com.cm.find.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cm.selfview.MyListView;

/**
 * 嵌在ScrollView中的ListView，同MyListView
 * 
 */
public class ListViewForScrollView extends MyListView {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
