/*
 * First step of changing the account's phone number. The screen opens showing the current number
 * from the cached login info. Pressing the change button swaps that panel for the new-number input
 * and the next link, and the next link opens ChangePhoneDialog with the typed number.
 */
package com.cm.mine.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.mine.dialog.ChangePhoneDialog;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

/**
 * 更改手机号码
 */
public class PhoneChangeActivity extends DGBaseActivity<Account>implements
View.OnClickListener{
	@ViewInject(id=R.id.tv_change_phone)
	private TextView tv_change_phone;
	@ViewInject(id=R.id.btn_change_phone,click="onClick")
	private Button btn_change_phone;
	@ViewInject(id=R.id.ll_change_now)
	private LinearLayout ll_change_now;
	@ViewInject(id=R.id.ll_change_new)
	private LinearLayout ll_change_new;
	@ViewInject(id=R.id.tv_change_naxt,click="onClick")
	private TextView tv_change_naxt;
	@ViewInject(id=R.id.et_change_phone)
	private EditText et_change_phone;
	@ViewInject(id=R.id.ll_change_back,click="onClick")
	private LinearLayout ll_change_back;
	@ViewInject(id=R.id.tv_change_title)
	private TextView tv_change_title;
	BaseDialog.OnFinishedListener onFinishedListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.phone_change_activity);
		// The number is read from the cached login info once at creation and is not refreshed
		// while this screen stays open.
		tv_change_phone.setText("当前手机号："+CommonCache.getLoginInfo(PhoneChangeActivity.this).telphone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_back:
			finish();
			break;
		case R.id.tv_change_naxt:
			// The typed number is passed on exactly as entered; nothing here checks that it is
			// non-empty or well formed.
			ChangePhoneDialog dialog=new ChangePhoneDialog(PhoneChangeActivity.this, et_change_phone.getText().toString(),onFinishedListener);
			dialog.show();
			break;
		case R.id.btn_change_phone:
			// Only visibility and the title change here; no request is made until the next link is
			// pressed.
			ll_change_new.setVisibility(View.VISIBLE);
			ll_change_now.setVisibility(View.GONE);
			tv_change_naxt.setVisibility(View.VISIBLE);
			tv_change_title.setText("更换手机号");
			break;
		default:
			break;
		}
	}
	
}
