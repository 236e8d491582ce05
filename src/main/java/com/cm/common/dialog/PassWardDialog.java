/*
 * Shows a password prompt for one piece of content. Confirm compares the typed text with the
 * password given to the constructor. On a match it opens PostInfoActivity with the typed password
 * and the content id as extras; otherwise it shows a short error toast. Cancel only closes the
 * dialog.
 */
package com.cm.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.home.ui.PostInfoActivity;
import com.renvenia.ui.R;

/**
 * 功能描述：<br>
 * 输入密码后查看内容
 */
public class PassWardDialog extends BaseDialog {
	private EditText et_dialog_pwd;
	private TextView tv_dialog_pwd_cancel, tv_dialog_pwd_confirm;
	private OnFinishedListener finishedListener;
	String pwd;
	String id;
	Context context;

	/**
	 * The context is kept so confirm can launch the activity and the toast. pwd must be non-null,
	 * since confirm calls equals on it.
	 */
	public PassWardDialog(Context context,String pwd,String id, OnFinishedListener finishedListener) {
		super(context);
		this.finishedListener = finishedListener;
		this.pwd=pwd;
		this.id=id;
		this.context=context;
	}

	@Override
	protected void setCustomView() {

		setContentView(R.layout.dialog_pass_word);
		et_dialog_pwd = (EditText) findViewById(R.id.et_dialog_pwd);

		tv_dialog_pwd_cancel = (TextView) findViewById(R.id.tv_dialog_pwd_cancel);
		tv_dialog_pwd_confirm = (TextView) findViewById(R.id.tv_dialog_pwd_confirm);
		
		tv_dialog_pwd_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tv_dialog_pwd_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pwd.equals(et_dialog_pwd.getText().toString())){
					Intent it = new Intent(context, PostInfoActivity.class);
					it.putExtra("view_password", et_dialog_pwd.getText().toString());
					it.putExtra("id", id);
					context.startActivity(it);
				}else{
					Toast.makeText(context, "密码输入错误", Toast.LENGTH_SHORT).show();
				}
				// This runs after both branches, so a wrong password also closes the dialog and
				// the user must open it again to retry.
				dismiss();
			}
		});
	}
}
