/*
 * Same single-string rows as LendSerachAdapter; it adds nothing but its own type name.
 */
package com.cm.mine.ui;

import android.content.Context;

import com.cm.home.adapter.LendSerachAdapter;

/**
 * 编辑资料弹窗（性别、学校、班级）列表的适配器
 */
public class TimeAdapter extends LendSerachAdapter {

	public TimeAdapter(Context context) {
		super(context);
	}
}
