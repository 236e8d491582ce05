/*
 * Edit text that shows the platform delete icon at its right end while it holds text, and clears
 * itself when that icon area is tapped.
 */
package com.cm.selfview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示删除图标，点击清空
 * 
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts only on finger-up, while the icon shows, and to the right of width minus
		// total right padding: a width of 600 with 80 right padding clears for x above 520.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 构造时父类先回调到这里，此时图标还没创建
		if (mClearDrawable != null) {
			setClearIconVisible(text.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The other three compound drawables are kept as they were.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
