/*
 * Static about screen whose only actions are closing itself and opening the feedback screen.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

public class AboutUsActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	/**
	 * ViewInject binds the view by id and routes its clicks to the onClick method named here,
	 * which dispatches on the view id.
	 */
	@ViewInject(id = R.id.ll_aboutus_back, click = "onClick")
	private LinearLayout ll_aboutus_back;
	@ViewInject(id = R.id.rl_opinion_back, click = "onClick")
	private RelativeLayout rl_opinion_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base activity's title bar is hidden; going back is done through ll_aboutus_back.
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.about_us_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_aboutus_back:
			finish();
			break;
		case R.id.rl_opinion_back:
			Intent it = new Intent(AboutUsActivity.this,
					OpinionActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
