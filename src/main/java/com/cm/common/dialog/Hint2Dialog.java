/*
 * Asks the user to confirm joining an activity. Confirm closes this dialog and opens
 * PaySelectDialog2 with the id, number, buy_number and listener it was built with, and cancel just
 * closes it.
 */
package com.cm.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvenia.ui.R;

public class Hint2Dialog extends BaseDialog {

	private TextView tv_dialog_hint_title;
	private TextView tv_dialog_hint_cancel;
	private TextView tv_dialog_hint_confirm;
	String number;
	String id;
	int buy_number;
	Context context;

	public Hint2Dialog(Context context, String id,String number,int buy_number,
			OnFinishedListener onFinishedListener) {
		super(context);
		this.finishedListener = onFinishedListener;
		this.number = number;
		this.id=id;
		this.buy_number=buy_number;
		this.context=context;
	}

	private OnFinishedListener finishedListener;

	@Override
	protected void setCustomView() {
		setContentView(R.layout.dialog_hint);
		tv_dialog_hint_title = (TextView) findViewById(R.id.tv_dialog_hint_title);
		tv_dialog_hint_cancel = (TextView) findViewById(R.id.tv_dialog_hint_cancel);
		tv_dialog_hint_confirm = (TextView) findViewById(R.id.tv_dialog_hint_confirm);

		tv_dialog_hint_title.setText("确定参加这次活动吗？");
		
		

		tv_dialog_hint_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tv_dialog_hint_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first leaves only the payment dialog on screen; the context stored at
				// construction is the one passed on to it.
				dismiss();
				PaySelectDialog2 dialog = new PaySelectDialog2(context,id,number,buy_number,
						finishedListener);
				dialog.show();
			}
		});

	}
}
