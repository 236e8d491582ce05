/*
 * Shows a static screen: it hides the base title bar and sets its own layout, with no data loading
 * or listeners.
 */
package com.cm.mine.ui;

import android.os.Bundle;
import android.view.View;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.renvenia.ui.R;

public class MianImageActivity extends DGBaseActivity<Account> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_iamge_activity_2);
	}
}
