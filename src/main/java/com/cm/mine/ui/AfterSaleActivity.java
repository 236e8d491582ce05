/*
 * Informational after-sale screen with the base title bar hidden; its only interaction is the back
 * control, which finishes the activity. Further ids wired to onClick through ViewInject would be
 * handled in the same switch.
 */
package com.cm.mine.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

public class AfterSaleActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(id = R.id.ll_after_sale_back, click = "onClick")
	private LinearLayout ll_after_sale_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.after_sale_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_after_sale_back:
			finish();
			break;
		default:
			break;
		}
	}

}
