/*
 * Account security hub showing the logged-in phone number and linking to phone change, password
 * change and a refund-channel dialog. Clicks on all four injected views reach onClick, which
 * switches on the view id.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.mine.dialog.DepositReturnDialog;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

public class AccountSafeActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(id = R.id.ll_account_safe_back, click = "onClick")
	private LinearLayout ll_account_safe_back;

	@ViewInject(id = R.id.tv_account_safe_phone, click = "onClick")
	private TextView tv_account_safe_phone;
	@ViewInject(id = R.id.tv_account_safe_ped, click = "onClick")
	private TextView tv_account_safe_ped;
	@ViewInject(id = R.id.tv_account_safe_deposit, click = "onClick")
	private TextView tv_account_safe_deposit;

	private BaseDialog.OnFinishedListener finishedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.account_safe_activity);
		// The number is read once per onCreate from CommonCache.getLoginInfo, so it is not
		// refreshed while the screen stays open.
		tv_account_safe_phone.setText("手机号码："
				+ CommonCache.getLoginInfo(this).telphone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_safe_back:
			finish();
			break;
		case R.id.tv_account_safe_phone:

			Intent it = new Intent(AccountSafeActivity.this,
					PhoneChangeActivity.class);
			startActivity(it);

			// Finishing here drops this screen from the back stack, so backing out of
			// PhoneChangeActivity does not return here; the password case below does the same.
			finish();

			break;
		case R.id.tv_account_safe_deposit:
			// The dialog is shown over this activity and launches the refund screen itself.
			DepositReturnDialog dialog = new DepositReturnDialog(this,
					finishedListener);
			dialog.show();
			break;
		case R.id.tv_account_safe_ped:
			Intent in = new Intent(AccountSafeActivity.this,
					ChangePwdActivity.class);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
}
