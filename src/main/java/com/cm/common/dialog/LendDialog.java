/*
 * Shows a one-button notice whose message is name; the confirm button only closes the dialog.
 */
package com.cm.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvenia.ui.R;

public class LendDialog extends BaseDialog {

	private TextView tv_dialog_lend_title;
	private TextView tv_dialog_lend_confirm;
	String name;
	Context mContext;

	public LendDialog(Context context, String name,
			OnFinishedListener onFinishedListener) {
		super(context);
		this.finishedListener = onFinishedListener;
		this.name = name;
		this.mContext = context;

	}

	private OnFinishedListener finishedListener;

	@Override
	protected void setCustomView() {
		
		setContentView(R.layout.dialog_lend);
		tv_dialog_lend_title = (TextView) findViewById(R.id.tv_dialog_lend_title);
		tv_dialog_lend_confirm = (TextView) findViewById(R.id.tv_dialog_lend_confirm);

		// name is displayed exactly as passed, so the caller supplies the full message text.
		tv_dialog_lend_title.setText(name);

		tv_dialog_lend_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
