/*
 * Shows name as a confirmation question. Confirm closes the dialog and opens PaySelectDialog with
 * way, number, id, count and the listener, and cancel only closes it.
 */
package com.cm.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvenia.ui.R;

public class HintDialog extends BaseDialog {

	private TextView tv_dialog_hint_title;
	private TextView tv_dialog_hint_cancel;
	private TextView tv_dialog_hint_confirm;
	/**
	 * Only name is shown here; way, number, id and count are passed through unchanged to
	 * PaySelectDialog.
	 */
	String name, way,number,id,count;

	public HintDialog(Context context, String name, String way, String number,String id,String count,
			OnFinishedListener onFinishedListener) {
		super(context);
		this.finishedListener = onFinishedListener;
		this.name = name;
		this.way = way;
		this.number=number;
		this.id=id;
		this.count=count;
	}

	private OnFinishedListener finishedListener;

	@Override
	protected void setCustomView() {
		setContentView(R.layout.dialog_hint);
		tv_dialog_hint_title = (TextView) findViewById(R.id.tv_dialog_hint_title);
		tv_dialog_hint_cancel = (TextView) findViewById(R.id.tv_dialog_hint_cancel);
		tv_dialog_hint_confirm = (TextView) findViewById(R.id.tv_dialog_hint_confirm);

		tv_dialog_hint_title.setText(name);

		tv_dialog_hint_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tv_dialog_hint_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// This class keeps no context field of its own, so the dialog's own context from
				// getContext() builds the payment dialog.
				PaySelectDialog dialog = new PaySelectDialog(getContext(), way,
						number,id,count,finishedListener);
				dialog.show();
			}
		});

	}
}
