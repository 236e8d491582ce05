/*
 * Dialog offering three ways to receive a deposit refund; each choice opens DepositReturnActivity
 * with a name extra naming the channel and then closes the dialog.
 */
package com.cm.mine.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cm.common.dialog.BaseDialog;
import com.cm.mine.ui.DepositReturnActivity;
import com.renvenia.ui.R;

public class DepositReturnDialog extends BaseDialog {

	private TextView tv_deposit_weixin;
	private TextView tv_deposit_zhifubao;
	private TextView tv_deposit_yinhangka;

	private OnFinishedListener finishedListener;

	private Context context;

	/**
	 * The context is kept so the click handlers can start DepositReturnActivity.
	 */
	public DepositReturnDialog(Context context, OnFinishedListener listener) {
		super(context);
		finishedListener = listener;
		this.context = context;
	}

	@Override
	protected void setCustomView() {
		setContentView(R.layout.dialog_deposit_return);
		tv_deposit_weixin = (TextView) findViewById(R.id.tv_deposit_weixin);
		tv_deposit_zhifubao = (TextView) findViewById(R.id.tv_deposit_zhifubao);
		tv_deposit_yinhangka = (TextView) findViewById(R.id.tv_deposit_yinhangka);

		

		tv_deposit_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, DepositReturnActivity.class);
				// wx, zfb and yhk are the only values this dialog sends in the name extra, one per
				// option, and they are how the refund screen can tell the choices apart.
				it.putExtra("name", "wx");
				context.startActivity(it);
				// Dismissing after the launch leaves the calling screen free of the dialog when
				// the user comes back.
				dismiss();
			}
		});
		tv_deposit_zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, DepositReturnActivity.class);
				it.putExtra("name", "zfb");
				context.startActivity(it);
				dismiss();
			}
		});
		tv_deposit_yinhangka.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, DepositReturnActivity.class);
				it.putExtra("name", "yhk");
				context.startActivity(it);
				dismiss();
			}
		});

	}

}
