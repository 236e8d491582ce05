/*
 * Settings menu that routes clicks to the phone-change and about screens, closes on back, and logs
 * the user out. Logout clears every entry in the account preferences, starts the login screen and
 * finishes this activity.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

/**
 * 设置
 */
public class SettingActivity extends DGBaseActivity<Account>implements
View.OnClickListener{
	@ViewInject(id=R.id.ll_home_bookactivitys_info_back,click="onClick")
	private LinearLayout ll_home_bookactivitys_info_back;
	@ViewInject(id=R.id.tv_setting_account,click="onClick")
	private TextView tv_setting_account;
	@ViewInject(id=R.id.tv_setting_adoutmy,click="onClick")
	private TextView tv_setting_adoutmy;
	@ViewInject(id=R.id.btn_setting_exit,click="onClick")
	private Button btn_setting_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.setting_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//视图返回
		case R.id.ll_home_bookactivitys_info_back:
			finish();
			break;
		//跳转到手机号更换页面
		case R.id.tv_setting_account:
			// Settings is not finished here, so it stays on the back stack under the phone-change
			// screen.
			Intent it=new Intent(SettingActivity.this,PhoneChangeActivity.class);
			startActivity(it);
			break;
		//跳转至关于我们
		case R.id.tv_setting_adoutmy:
			Intent in=new Intent(SettingActivity.this,AboutUsActivity.class);
			startActivity(in);
			break;
		case R.id.btn_setting_exit:
			// clear removes every key in the account file, and commit writes synchronously, so the
			// stored account is already empty when the login screen starts.
			SharedPreferences sp=getSharedPreferences("account", MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.clear();
			editor.commit();
			Intent itt=new Intent(SettingActivity.this,LoginActivity.class);
			itt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		    itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(itt);
			finish();
			break;
		default:
			break;
		}
	}
	
}
