/*
 * Behaves exactly as GoodBookAdapter under another type name; it overrides nothing.
 */
package com.cm.home.adapter;

import android.content.Context;

import com.cm.shop.adapter.GoodBookAdapter;

/**
 * 首页课程列表的适配器类型；HomeFragment 只声明了这个字段，列表实际用 GoodBookAdapter
 */
public class HomeFmAdapter extends GoodBookAdapter {

	public HomeFmAdapter(Context context) {
		super(context);
	}
}
