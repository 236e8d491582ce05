/*
 * Shows the refund confirmation screen, whose single button leads on to SettingActivity.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

public class DepositReturnSuccessActivity extends DGBaseActivity<Account> implements View.OnClickListener {
	@ViewInject(id = R.id.btn_deposit_return, click = "onClick")
	private Button btn_deposit_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.deposit_return_success_activity);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_deposit_return:
			// Opens SettingActivity and finishes this screen, so Back does not return to the
			// confirmation.
			Intent it = new Intent(DepositReturnSuccessActivity.this, SettingActivity.class);
			startActivity(it);
			finish();
			break;

		default:
			break;
		}
		
	}
}
