/*
 * Adds nothing to FmZlgdAdapter; rows show a price whenever the course's price is non-null.
 */
package com.cm.home.adapter;

import android.content.Context;

/**
 * 精品课堂课程列表的适配器：专读共栏的行，加上价格
 */
public class FmJpktAdapter extends FmZlgdAdapter {

	public FmJpktAdapter(Context context) {
		super(context);
	}
}
