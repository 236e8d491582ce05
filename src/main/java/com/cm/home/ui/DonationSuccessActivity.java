/*
 * Displays a fixed layout, and its single button opens DonationActivity.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Donations;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

public class DonationSuccessActivity extends DGBaseActivity<Donations>
		implements View.OnClickListener {

	/** 提交 */
	@ViewInject(id = R.id.btn_donation_success_commint, click = "onClick")
	private Button btn_donation_success_commint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_donation_success_activity);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_donation_success_commint:
			// This screen is not finished, so it stays below DonationActivity in the back stack
			// and is shown again when the user goes back.
			Intent it = new Intent(this, DonationActivity.class);
			startActivity(it);

			break;

		default:
			break;
		}
	}
}
