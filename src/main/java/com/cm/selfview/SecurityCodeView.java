/*
 * Shows six boxes with a transparent, cursorless number field stretched over them, so taps and
 * keys reach the field while the boxes show its text. On every change a TextWatcher copies each
 * character into its box and then tells the listener about a deletion or a full entry. The length
 * filter caps the text at six characters, so there is always a box for each one.
 */
package com.cm.selfview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.ui.R;

/**
 * 6位验证码输入框：每格显示一位，输满回调inputComplete，删除回调deleteContent
 * 
 */
public class SecurityCodeView extends RelativeLayout {
	private static final int COUNT = 6;
	private EditText editText;
	private TextView[] textViews = new TextView[COUNT];
	private InputCompleteListener inputCompleteListener;

	public SecurityCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout ll = new LinearLayout(context);
		for (int i = 0; i < COUNT; i++) {
			textViews[i] = new TextView(context);
			textViews[i].setGravity(Gravity.CENTER);
			textViews[i].setTextSize(20);
			textViews[i].setTextColor(getResources().getColor(R.color.dark_grey));
			textViews[i].setBackgroundResource(R.drawable.layer_codes);
			// Zero width with weight 1 splits the row evenly among the boxes; the margins of 4 are
			// raw pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(4, 0, 4, 0);
			ll.addView(textViews[i], lp);
		}
		addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 透明的输入框盖在格子上，接收键盘输入
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COUNT) });
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(Color.TRANSPARENT);
		editText.setCursorVisible(false);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				for (int i = 0; i < COUNT; i++) {
					// Every box is rewritten, so pastes and deletions of several characters at
					// once also show correctly.
					textViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
				}
				if (inputCompleteListener != null) {
					// before > count means text was removed, at any length. A change that leaves
					// six characters, including replacing one in a full field, calls
					// inputComplete.
					if (before > count) {
						inputCompleteListener.deleteContent(true);
					} else if (s.length() == COUNT) {
						inputCompleteListener.inputComplete();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Added last, so it lies on top of the boxes and gets the touches.
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
		this.inputCompleteListener = inputCompleteListener;
	}

	/**
	 * 已输入的验证码
	 */
	public String getEditContent() {
		// Up to six characters of the number field's text.
		return editText.getText().toString();
	}

	public interface InputCompleteListener {
		void inputComplete();

		void deleteContent(boolean isDelete);
	}
}
